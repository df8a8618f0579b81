package flipboard.gui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * a view group that measures its children like a frame; subclasses place them in onLayout
 */
public class ContainerView extends FrameLayout {

	public ContainerView(Context context) {
		super(context);
	}
}
