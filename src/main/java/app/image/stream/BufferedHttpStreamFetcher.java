/*
 * Wraps another ImageDownloader and always opens the stream through it first. When Scheme.ofUri
 * classifies the URI as HTTP or HTTPS, the stream is returned inside a FlushedInputStream; any
 * other scheme gets the stream unchanged.
 */
package app.image.stream;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class BufferedHttpStreamFetcher implements ImageDownloader {
	private final ImageDownloader delegate;

	public BufferedHttpStreamFetcher( final ImageDownloader delegate ) {
		this.delegate = delegate;
	}

	@Override
	public InputStream getStream( final String uri, final Object extra ) throws IOException {
		// The delegate runs before the scheme check, so its IOException reaches the caller for
		// every scheme.
		final InputStream stream = delegate.getStream( uri, extra );
		switch ( Scheme.ofUri( uri ) ) {
			case HTTP:
			case HTTPS:
				return new FlushedInputStream( stream );
			default:
				return stream;
		}
	}
}
