package zentemex.ad.sdk.android;

import java.util.Map;

/**
 * Makes the connector for an ad server or image URL.
 */
final class AdProxyConnectorFactory {

	/**
	 * @param androidId the device's id; the ad request already carries it in its query (uid)
	 * @param query the form to post, or null for a GET
	 */
	static AdProxyConnector createConnector(String url, String key, String androidId,
			AdProxyConnectorListener listener, int timeout, Map headers, String query) {
		return new HttpAdProxyConnector(key, url, listener, timeout, headers, query);
	}
}
