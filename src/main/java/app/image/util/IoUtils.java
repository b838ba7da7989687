/*
 * Stream helpers: closeQuietly swallows any exception from close, and copyStream pumps bytes
 * through a 32 KB buffer until read returns -1.
 */
package app.image.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
	private static final int BUFFER_SIZE = 32 * 1024; // 32 Kb

	public static void closeQuietly( final Closeable closeable ) {
		try {
			// A null argument is absorbed too, since the resulting NullPointerException is caught.
			closeable.close();
		} catch ( final Exception ignore ) {
		}
	}

	public static void copyStream( final InputStream is, final OutputStream os ) throws IOException {
		final byte[] bytes = new byte[ BUFFER_SIZE ];
		int count;
		while ( ( count = is.read( bytes, 0, BUFFER_SIZE ) ) != -1 ) {
			// Only count bytes are written, because a read may fill part of the buffer; neither
			// stream is closed here.
			os.write( bytes, 0, count );
		}
	}
}
