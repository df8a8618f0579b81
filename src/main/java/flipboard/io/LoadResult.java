package flipboard.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * a finished download: the file it was stored in
 */
public final class LoadResult {
	public final String url;
	public final File file;

	LoadResult(String url, File file) {
		this.url = url;
		this.file = file;
	}

	public byte[] getBytes() throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
