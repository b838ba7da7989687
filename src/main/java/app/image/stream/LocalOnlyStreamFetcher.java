package app.image.stream;

import java.io.InputStream;

/**
 * Wrapper for {@link StreamFetcher} -
 * rejects http and https URIs and passes every other URI to the wrapped fetcher.
 */
public class LocalOnlyStreamFetcher implements StreamFetcher {
	private final StreamFetcher delegate;

	public LocalOnlyStreamFetcher( final StreamFetcher delegate ) {
		this.delegate = delegate;
	}

	@Override
	public InputStream open( final String uri, final Object extra ) {
		// Only the scheme decides: http and https fail with an exception that has no message, and
		// every other URI reaches the delegate unchanged.
		switch ( Scheme.ofUri( uri ) ) {
			case HTTP:
			case HTTPS:
				throw new IllegalStateException();
			default:
				return delegate.open( uri, extra );
		}
	}
}
