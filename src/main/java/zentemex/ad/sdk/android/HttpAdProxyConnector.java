/*
 * Performs one blocking HTTP exchange for an AdProxyConnector. connect sets url, then stores the
 * body in buffer on success or the exception in error on any failure, and it ends by
 * disconnecting, which clears active. run calls connect and then reports the outcome to the
 * listener, so the connector can serve as a thread body. requestName, timeout, request_query and
 * request_header come from the superclass.
 */
package zentemex.ad.sdk.android;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Connector over HTTP: posts the query as a form (or GETs the URL when there is none) and keeps
 * the answer's body as its buffer.
 */
final class HttpAdProxyConnector extends AdProxyConnector {
	private HttpURLConnection connection;

	HttpAdProxyConnector(String key, String urlString, AdProxyConnectorListener listener,
			int timeout, Map headers, String query) {
		super(key, urlString, listener, timeout, headers, query);
	}

	@Override
	public boolean connect() {
		try {
			url = new URL(requestName);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestProperty("User-Agent", user_agent());
			// A non-null query switches the request to POST with request_header as Content-Type;
			// with a null query it stays a GET and no body is written.
			if (request_query != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", request_header);
				OutputStream out = connection.getOutputStream();
				out.write(request_query.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// Any status other than 200, including other 2xx codes, becomes an exception, so it
			// takes the same catch path as network errors.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + requestName);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// Reads in 4 KB chunks until end of stream; the whole body is held in memory.
			for (int n; (n = in.read(chunk)) != -1;) {
				body.write(chunk, 0, n);
			}
			in.close();
			buffer = body.toByteArray();
			return true;
		} catch (Exception e) {
			Log.e("AdProxyConnector", "exception caught in AdProxyConnector connect, " + e);
			error = e;
			return false;
		} finally {
			// Runs on both paths, so the connection is released and active is false whether
			// connect returns true or false.
			disconnect();
		}
	}

	@Override
	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		active = false;
	}

	@Override
	public void run() {
		boolean ok = connect();
		if (adproxyConnectorListener != null) {
			if (ok) {
				adproxyConnectorListener.onResponse(this);
			} else {
				adproxyConnectorListener.onError(this, error);
			}
		}
	}
}
