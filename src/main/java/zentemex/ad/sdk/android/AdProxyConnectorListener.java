package zentemex.ad.sdk.android;

/**
 * Hears how an AdProxyConnector's request ended.
 */
public interface AdProxyConnectorListener {
	void onResponse(AdProxyConnector connector);

	void onError(AdProxyConnector connector, Exception e);
}
