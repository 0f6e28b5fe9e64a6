/*
 * Base for the request objects the SDK runs: it holds the request key, URL name, timeout, headers,
 * optional form body and retry limit, while subclasses supply connect and disconnect and fill
 * buffer and error. execute runs the object itself on one shared cached thread pool. The request
 * key is what AdProxy uses to file the bytes a connector fetched. user_agent builds a
 * browser-style user agent string from the device build and locale once and reuses it.
 */
package zentemex.ad.sdk.android;

import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AdProxyConnector implements Runnable {
	private static String userAgentCache;
	private static Executor executor = null;
	private String requestKey;
	protected URL url;
	protected int timeout;
	protected Map headers;
	protected boolean active;
	protected byte[] buffer;
	protected Exception error = null;
	protected String requestName;
	protected String request_query;
	protected String request_header;
	protected int retry_count;
	protected int max_retry;
	protected AdProxyConnectorListener adproxyConnectorListener;

	protected AdProxyConnector(String key, String urlString,
			AdProxyConnectorListener listener,
			int timeout, Map headers,String query) {

		this.requestKey = key;
		this.requestName = urlString;
		this.adproxyConnectorListener = listener;
		this.timeout = timeout;
		this.headers = headers;
		this.active = true;
		this.retry_count = 0;
		this.max_retry = 3; // default
		// A non-null query is sent as a form body, so the content type is set to form encoding;
		// without one both stay null and setRequestHeader can set the type later.
		if(query != null){
			this.request_query = query;
			this.request_header = "application/x-www-form-urlencoded";
		}else{
			this.request_query = null;
			this.request_header = null;
		}
	
	}

	public static String user_agent(){
		// Built on the first call and cached in a static, so later locale changes are not
		// reflected.
		if (userAgentCache == null) {
			
			// Version
			StringBuffer uaBuf = new StringBuffer();
			String version = android.os.Build.VERSION.RELEASE;
			if (version.length() > 0) {
				uaBuf.append(version);
			} else {
				uaBuf.append("1.0");
			}

			// Language
			uaBuf.append("; ");
			String language = Locale.getDefault().getLanguage();
			if (language != null) {
				uaBuf.append(language.toLowerCase());
				if (Locale.getDefault().getCountry() != null) {
					uaBuf.append("-");
					uaBuf.append(Locale.getDefault().getCountry().toLowerCase());
				}
			} else {
				uaBuf.append("en");
			}

			// Model
			String model = android.os.Build.MODEL;
			if (model.length() > 0) {
				uaBuf.append("; ");
				uaBuf.append(model);
			}

			// Build:android.os.Build.ID
			String id = android.os.Build.ID;
			if (id.length() > 0) {
				uaBuf.append(" Build/");
				uaBuf.append(id);
			}

			String webkitVersion = "528.5+";

			// specify browser user agent
			String browserUA = "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/"
					+ webkitVersion
					+ " (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1";

			// The built part fills the %s slot, e.g. release 9, locale en_US, model M1 and build
			// ID AB12 give "Android 9; en-us; M1 Build/AB12" inside the fixed browser string.
			userAgentCache = String.format(browserUA, uaBuf);
		}

		return userAgentCache;
	}

	protected final void setRequestHeader(String value) {
		request_header = value;
	}

	public abstract boolean connect();

	public byte[] getBuffer() {
		return buffer;
	}

	public abstract void disconnect();

	public final String getRequestKey() {
		return this.requestKey;
	}

	public final URL getUrl() {
		return this.url;
	}

	public final void execute() {
		// The pool is created on first use and shared by every connector, each of which runs as
		// the submitted Runnable.
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		executor.execute(this);
	}

	public final void setMaxRetry(int max_retry) {
		this.max_retry = max_retry;
	}

}
