package com.braleria.OAM.helper;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpImageDownloader extends BaseImageDownloader {

/**
 * @param context Application context
 * @param connectTimeout Connection timeout in milliseconds
 * @param readTimeout	Socket timeout in milliseconds
 */
public HttpImageDownloader(Context context, int connectTimeout, int readTimeout) {
	super(context, connectTimeout, readTimeout);
}

@Override
protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
	HttpURLConnection conn = null;
	URL __url = null;
	try {
		__url = new URL(imageUri);
	} catch (MalformedURLException e) {
		// an invalid URL is reported to the caller
		throw e;
	}

	try {
		HttpURLConnection opened;
		boolean connected = true;
		// Only HTTPS gets an explicit connect here. Plain HTTP connects implicitly when
		// getInputStream is called.
		if (Scheme.ofUri(imageUri) == Scheme.HTTPS) {
			opened = (HttpsURLConnection) __url.openConnection();
			opened.setConnectTimeout(connectTimeout);
			opened.setReadTimeout(readTimeout);
			try {
				// A failed HTTPS connect is swallowed. It only skips the timeout step below, and
				// the stream is still requested.
				opened.connect();
			} catch (Exception r) {
				connected = false;
			}
		} else {
			opened = (HttpURLConnection) __url.openConnection();
		}
		conn = opened;

		// timeouts are only applied when no connect attempt failed
		if (connected) {
			try {
				conn.setConnectTimeout(connectTimeout);
				// An exception from either setter is dropped, and the connection keeps its default
				// timeouts.
				conn.setReadTimeout(readTimeout);
			} catch (Exception e) {
				// ignored
			}
		}
	} catch (Exception e) {
		// opening the connection failed; report the cause to the caller
		if (e instanceof IOException) throw (IOException) e;
		throw new IOException(e);
	}

	return new FlushedInputStream(new BufferedInputStream(conn.getInputStream()));
}
}
