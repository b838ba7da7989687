package app.image.stream;

import app.image.core.support.HttpInputStreamWrapper;

import java.io.InputStream;

public class BufferedHttpStreamFetcher implements StreamFetcher {
	private final StreamFetcher delegate;

	public BufferedHttpStreamFetcher( final StreamFetcher delegate ) {
		this.delegate = delegate;
	}

	@Override
	public InputStream open( final String uri, final Object extra ) {
		// The delegate opens every URI first. Only http and https streams are then wrapped; any
		// other stream is returned as opened.
		final InputStream stream = delegate.open( uri, extra );
		switch ( Scheme.ofUri( uri ) ) {
			case HTTP:
			case HTTPS:
				return new HttpInputStreamWrapper( stream );
			default:
				return stream;
		}
	}
}
