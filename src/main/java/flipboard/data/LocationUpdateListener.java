/*
 * Listens for location fixes and keeps, on the manager, the better of each new fix and the
 * previous one. It stops listening at the third counted fix, and its provider and status callbacks
 * do nothing.
 */
package flipboard.data;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import flipboard.util.AndroidUtil;

final class LocationUpdateListener implements LocationListener {
	
	final DatabaseWriter manager;
	final LocationManager locationManager;
	
	LocationUpdateListener(DatabaseWriter manager, LocationManager locationManager){
		this.manager = manager;
		this.locationManager = locationManager;
	}
	
    @Override
    public final void onLocationChanged(final Location location) {
        this.manager.lastLocation = AndroidUtil.pickBetterLocation(location, this.manager.lastLocation);
        this.manager.locationUpdateCount = 1 + this.manager.locationUpdateCount;
        // The count is the manager's field, not this listener's: fixes one, two and three bring it
        // to 3, and the third removes this listener.
        if (this.manager.locationUpdateCount == 3) {
            this.locationManager.removeUpdates(this);
        }
    }

    @Override
    public final void onProviderDisabled(final String s) {
    }

    @Override
    public final void onProviderEnabled(final String s) {
    }

    @Override
    public final void onStatusChanged(final String s, final int n, final Bundle bundle) {
    }
}
