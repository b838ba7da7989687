package app.image.stream;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for {@link ImageDownloader} -
 * rejects http and https URIs and passes every other URI to the wrapped fetcher.
 */
public class LocalOnlyStreamFetcher implements ImageDownloader {
	private final ImageDownloader delegate;

	public LocalOnlyStreamFetcher( final ImageDownloader delegate ) {
		this.delegate = delegate;
	}

	@Override
	public InputStream getStream( final String uri, final Object extra ) throws IOException {
		// Only the scheme decides: http and https fail with an exception that has no message, and
		// every other URI reaches the delegate unchanged.
		switch ( Scheme.ofUri( uri ) ) {
			case HTTP:
			case HTTPS:
				throw new IllegalStateException();
			default:
				return delegate.getStream( uri, extra );
		}
	}
}
