/*
 * Builds and sends one ad request and turns the reply into an AdProxy. request checks the INTERNET
 * permission and gathers the app ID, a device identifier with its kind, the user agent, the IP,
 * extra params and a time-based MD5 key from MasAdManager and MasAdView. It sends them as a form
 * query through a connector with a 3 second timeout and passes a non-empty reply to
 * AdProxy.create. md5Hex and toHex produce the lowercase hex digests used for the key and the
 * fallback identifier.
 */
package zentemex.ad.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;

final class AdRequestor {

	private static String apiUrl = "https://api.adserver.example/webapi";

	private static boolean hasNetworkState;

	private static boolean hasPhoneState;
	
	private static String marketFlags = null;

	private static String md5Hex (String message) {
		// Rejects null or empty input before hashing; the bytes come from the platform default
		// charset.
		if (message == null || message.length() == 0)
			throw new IllegalArgumentException("String to encript cannot be null or zero length");
		byte[] digest = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(message.getBytes());
			digest = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return toHex(digest);
	}
	
	private static String toHex(byte[] src){
		
		StringBuffer stringbuf = new StringBuffer(); 
        for(int i=0; i < src.length; i++){
        	// Bytes below 0x10 get a leading zero so each byte gives two hex digits, e.g. 0x0a
        	// gives 0a and -1 gives ff; a 16-byte MD5 digest yields 32 characters.
        	if((src[i] &0xff) < 0x10) {
        		stringbuf.append("0"+Integer.toHexString(src[i] &0xff));
        	}
        	else{
                stringbuf.append(Integer.toHexString(src[i] &0xff));
            }
        }
        return stringbuf.toString();
	}

	static AdProxy request(
			ViewCallback caller,
			Context context,
			int primaryTextColor,
			int secondaryTextColor,
			int backgroundColor,
			AdContainer adcontainer,
			int widthDp) throws JSONException {

		final int SECOND = 1000;
		final int CONNECT_TIMEOUT_IN_SECONDS = 3;
		boolean resume = false;
		AdProxy proxy = null;
		
		// Without INTERNET the request is skipped and null is returned, which AdRequestThread
		// reports as a failed ad.
		if (context.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_DENIED) 
		{
		Log.e("AdRequestor", "INTERNET Permission missing in manifest");
			return null;
		}
			
		// Refreshed on every request and passed to getParams and getDeviceId to say whether
		// network or phone state may be read.
		hasNetworkState = (PackageManager.PERMISSION_DENIED != context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE"));
		hasPhoneState = (PackageManager.PERMISSION_DENIED != context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE"));

		StringBuilder query = new StringBuilder();
		String param = null, aid = null;

		String uid = null;
		String uid_type = "android";
		
		aid = MasAdManager.getADID(context);
		String ua = MasAdView.getUserAgent();
		String ip = "";
		if(MasAdManager.getIpAddress(context) != null){
			ip = MasAdManager.getIpAddress(context);
		}else{
			ip = "127.0.0.1";
		}
		param = MasAdManager.getParams(context, hasNetworkState);
		// The key is the MD5 of the API key followed by the Unix time in seconds, and the same
		// time is sent, e.g. API key abc at time 1000 hashes abc1000.
		long tmpTime = System.currentTimeMillis() / 1000;
		String time = Long.toString(tmpTime);
		String keytmp = MasAdManager.getAPIKEY(context) + time;

		String key = md5Hex(keytmp);
		// The identifier falls back in order: Android ID, then device ID, then the MD5 of user
		// agent plus IP; uid_type labels which one was sent.
		if (MasAdManager.getAndroidId(context) != null) {
			uid = MasAdManager.getAndroidId(context);
			uid_type = "android_id";
		}

		if ( (uid == null)  && (MasAdManager.getDeviceId(context, hasPhoneState) != null) ) {
			uid = MasAdManager.getDeviceId(context, hasPhoneState);	
			uid_type = "android_did";
		}

		if (uid == null) {
			uid = md5Hex(ua + ip);
			uid_type = "android_oid";
		}

		// aid goes first and unencoded; every other field goes through extend_request_param, so
		// null or empty ones are left out.
		query.append("aid").append("=").append(aid);
		AdRequestor.extend_request_param(query, "uid", uid);
		AdRequestor.extend_request_param(query, "type", uid_type);
		AdRequestor.extend_request_param(query, "ua", ua);
		AdRequestor.extend_request_param(query, "ip", ip);
		AdRequestor.extend_request_param(query, "param", param);
		AdRequestor.extend_request_param(query, "time", time);
		AdRequestor.extend_request_param(query, "key", key);

		// Computed once per process: a when no activity resolves the market search intent,
		// otherwise empty.
		if (marketFlags == null) {
			StringBuilder marketBuilder = new StringBuilder();
			PackageManager pmanager = context.getPackageManager();
			Intent intent = new Intent("android.intent.action.VIEW",Uri.parse("market://search?q=pname:jp.zentemex"));
			int flags = 65563;
			List<ResolveInfo> list = pmanager.queryIntentActivities(intent,flags);
			if ((list == null) || (list.size() == 0)) {
				if (marketBuilder.length() > 0) {
					marketBuilder.append(",");
				}
				marketBuilder.append("a");
			}
			marketFlags = marketBuilder.toString();
		}
		
		String req = query.toString();
		String dev = MasAdManager.getAndroidId(context);
		// Passing the query as the body makes the connector use form encoding; the timeout is 3 ×
		// 1000 ms.
		AdProxyConnector connector = AdProxyConnectorFactory.createConnector(apiUrl, null, dev, null, (CONNECT_TIMEOUT_IN_SECONDS*SECOND), null, req);
		resume = connector.connect();

		String response = null;
		
		// A failed connect or an empty reply leaves proxy null; the reply is decoded with the
		// default charset, and any JSONException from create propagates to the caller.
		if (resume) {
			byte[] buffer = connector.getBuffer();			
			response = new String(buffer);
		}
		
		// parse response
		if (resume) {
			if(!response.equals("")){
			 proxy = AdProxy.create(caller,response,response.split(" "),primaryTextColor,secondaryTextColor,backgroundColor,adcontainer);
			}
		}
		
		return proxy;
	}

	private static void extend_request_param(StringBuilder sb, String name,
			String value) {
		// Appends &name=value with both parts UTF-8 URL-encoded, e.g. ua with "a b" gives &ua=a+b;
		// an encoding failure is logged and the field dropped.
		if (value != null && value.length() > 0) {
			try {
				sb.append("&").append(URLEncoder.encode(name, "UTF-8")).append(
						"=").append(URLEncoder.encode(value, "UTF-8"));
			} catch (Exception e) {
				Log.e("AdRequestor",
						"exception caught in AdRequestor extend_request_param, "
								+ e.getMessage());
			}
		}
	}
}
