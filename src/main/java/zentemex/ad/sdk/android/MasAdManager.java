/*
 * Collects what an ad request needs: an API key and an ADID from the manifest meta-data unless set
 * earlier, plus device details such as a resolution code, OS release, network operator, connection
 * type, locale and profile fields set by the app. All state is in static fields shared by every
 * caller. Values set through setAPIKEY or setADID before the first getter call win over the
 * manifest, and the device and Android IDs are read once and then cached. getParams joins every
 * non-empty value as "&key=value" and stores the latest result in requestParams.
 */
package zentemex.ad.sdk.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 広告リクエストに必要なapiKey、ADID、端末情報の取得などを行います。<br/>
 *
 */
public class MasAdManager
{
	/**
	 * Tag used for every log line written by this class.
	 */
	private static String TAG = "MasAdManager";

	/**
	 * The app fills these public profile fields directly, and getParams sends each one only when
	 * it is non-null and non-empty.
	 */
	public static String gender = null;
	public static String age = null;
	public static String address = null;

    /**
     * Once deviceId and androidId are non-null they are never read again from the system.
     */
    private static String deviceId = null;
    private static String androidId = null;
    /**
     * Holds the string built by the most recent getParams call.
     */
    private static String requestParams = null;
    private static String adid = null;
    /**
     * A null apiKey means it is not yet resolved, so getAPIKEY falls back to parseManifest.
     */
    private static String apiKey = null;

    /**
     * APIKEYを設定します。
     * <br/>
     * 本メソッドで設定しなかった場合は、Androidアプリのマニフェストのapkey項目の値が使われます。
     * <br/>
     * <br/>
     * @param key APIKEYを文字列で指定します。
     */
    public static void setAPIKEY(String key)
    {
    	// Setting the key before the first getAPIKEY call keeps the manifest's "apkey" from
    	// replacing it, because parseManifest only fills a null key.
    	apiKey = key;
    }

    /**
     * Androidマニフェストをパースし、APIKEYとADIDを設定します。
     * @param aContext Context
     */
    private static void parseManifest(Context aContext)
    {
        // Every failure, including a missing package, is logged and swallowed, so the fields keep
        // their old values and the getters may return null.
        try
        {
        	PackageManager pm = aContext.getPackageManager();
    		ApplicationInfo ai = pm.getApplicationInfo(aContext.getPackageName(), PackageManager.GET_META_DATA);

        	if (null != ai)
        	{
        		// In test mode, fixed placeholder values overwrite both fields even when the
        		// setters were already called.
        		if (true == MasAdView.getTestMode())
        		{
            		//テストモード
        			apiKey = "YOUR_TEST_APKEY";
        			// The placeholder starts with "A" so that setADID's one-character strip
        			// removes only that letter.
        			setADID("AYOUR_TEST_ADID");
        		}
        		else
        		{
            		// metaData is null when the manifest declares no meta-data entries.
            		if(null != ai.metaData)
                    {
                        String cApiKey = ai.metaData.getString("apkey");
                        // Only a null key is filled, so a key passed to setAPIKEY keeps priority
                        // over the manifest.
                        if (null == apiKey && null != cApiKey)
                    	{
                        	apiKey = cApiKey;
                    	}

                        String cAdid = ai.metaData.getString("aid");
        				// The "aid" value goes through setADID, so it must carry the leading
        				// character that setADID strips.
        				if (null == adid && null != cAdid)
        				{
        					setADID(cAdid);
        				}
                    }
        		}
        	}

    		// The result is discarded; a missing package would throw here as well and is caught
    		// below.
    		pm.getPackageInfo(aContext.getPackageName(), 0);
        }
        catch (Exception e)
        {
            Log.e(TAG, "exception caught in MasAdManager parseManifest, " + e.getMessage());
        }
    }

    /**
     * 広告リクエストを行うために必要なADIDをセットします。
     * 先頭の1文字は取り除かれます。
     * @param aId String
     */
    public static void setADID(String aId)
    {
    	// The check only logs, and the first character is removed either way: "A12345" becomes
    	// "12345", but "12345" becomes "2345". A null aId throws NullPointerException and ""
    	// throws StringIndexOutOfBoundsException.
    	if(!aId.startsWith("A")){
			Log.e(TAG, "ADIDが不正にセットされています。");
    	}

    	adid = aId.substring(1, aId.length());
    }

    /**
     * ADIDを取得します。
     * @param aContext Context
     * @return String adid
     */
    public static String getADID(Context aContext)
    {
    	// The ADID is resolved lazily, and parseManifest also fills a missing apiKey as a side
    	// effect.
    	if (null == adid)
			parseManifest(aContext);

    	if(null == adid)
    		Log.w(TAG, "ADID not defined");

    	return adid;
    }

    /**
     * APIKEYを取得します。
     * @param aContext Context
     * @return String apikey
     */
    public static String getAPIKEY(Context aContext)
    {
    	// Same lazy lookup as getADID, and it can fill adid as a side effect.
    	if (null == apiKey)
			parseManifest(aContext);

    	if(null == apiKey)
    		Log.w(TAG, "APKEY not defined");

    	return apiKey;
    }

    /**
     *  ログ出力します。
     */
    public static void clientError(String aMsg)
    {
        Log.e(TAG, aMsg);
    }

    /**
     *  デバイスIDを取得します。
     */
    public static String getDeviceId(Context aContext, boolean aIsReadPhoneState)
    {
    	// Telephony is consulted only when the caller passes true; otherwise the cached value is
    	// returned, which may be null.
    	if (null == deviceId && true == aIsReadPhoneState)
    	{
            TelephonyManager tm = (TelephonyManager)aContext.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
    	}

        return deviceId;
    }

	public static String getGender()
	{
		return gender;
	}

	public static String getAge()
	{
		return age;
	}

	public static String getAddress()
	{
		return address;
	}

    /**
     * 解像度を取得します。
     * @param aContext Context
     * @return String nv2
     */
    public static String getDisplay(Context aContext)
    {
    	try
    	{
	   		// screenType stays 0 for any resolution not listed, so an unknown screen yields "0",
	   		// not null.
	   		int screenType = 0;

	   		int orientation = aContext.getResources().getConfiguration().orientation;
	   		// In landscape the two sizes are swapped so the lookup always uses portrait
	   		// dimensions; an 800x480 landscape display gives widthType 480 and heightType 800,
	   		// hence screenType 5.
	   		int widthType = orientation == Configuration.ORIENTATION_PORTRAIT ? getScreenWidth(aContext) : getScreenHeight(aContext);
	   		int heightType = orientation == Configuration.ORIENTATION_PORTRAIT ? getScreenHeight(aContext) : getScreenWidth(aContext);

	   		// Only exact width and height pairs match; for example 320x480 gives 3 and 320x500
	   		// gives 0.
	   		switch(widthType){
	   		case 240:
	   			if (heightType == 320){screenType = 1;} else if (heightType == 400){screenType = 2;}
	   			break;
	   		case 320:
	   			if (heightType == 480){screenType = 3;}
	   			break;
	   		case 360:
	   			if (heightType == 640){screenType = 4;}
	   			break;
	   		case 480:
	   			if (heightType == 800) {screenType = 5;}
	   			else if(heightType == 854) {screenType = 6;}
	   			else if(heightType == 864) {screenType = 7;}
	   			else if(heightType == 960) {screenType = 8;}
	   			else if(heightType == 1024) {screenType = 9;}
	   			break;
	   		default:
	   			break;
	   		}

	   		return Integer.toString(screenType);
    	}
    	catch (Exception e)
        {
            Log.e(TAG, "exception caught in MasAdManager getDisplay, " + e.getMessage());
        }

    	// This is reached only after an exception, so callers get null instead of "0".
    	return null;
	}

    public static int getScreenHeight(Context context){
    	Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	// With no default display this returns 0, which the switch in getDisplay maps to screen
    	// type 0.
    	if(disp == null) return 0;
    	return disp.getHeight();
    }

    public static int getScreenWidth(Context context){
    	Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if(disp == null) return 0;
    	return disp.getWidth();
    }

    /**
     * OSのバージョンを取得します。
     */
    private static String getOsVer()
    {
    	String r = Build.VERSION.RELEASE;
    	// Everything from the first hyphen on is dropped, so "4.0.3-abc" becomes "4.0.3"; a
    	// release with no hyphen is returned unchanged.
    	String[] rarray = r.split("-");			// ハイフン以降を除去
    	r = rarray[0];

    	return r;
    }

    /**
     * 本端末のIPアドレスを取得する。
     * @param aContext Context
     * @return String ip
     */
    public static String getIpAddress(Context aContext)
    {
        String r = null;
        try
        {
            // Returns the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6, and returns null when none exists or an error is caught.
            for (Enumeration<NetworkInterface> nilist = NetworkInterface.getNetworkInterfaces(); nilist.hasMoreElements();)
            {
                NetworkInterface ni = nilist.nextElement();
                for (Enumeration<InetAddress> ialist = ni.getInetAddresses(); ialist.hasMoreElements();)
                {
                    InetAddress address = ialist.nextElement();
                    if (!address.isLoopbackAddress())
                    {
                        r = address.getHostAddress();
                        return r;
                    }
                }
            }
        }
        catch(SocketException s)
        {
        	Log.e(TAG, "SocketException caught in MasAdManager getIpAddress, " + s.getMessage());
        }
        catch (Exception e)
        {
            Log.e(TAG, "exception caught in MasAdManager getIpAddress, " + e.getMessage());
        }
        return r;
    }

    /**
     * Android_IDユニークIDを取得する。
     * @param aContext Context
     * @return String id
     */
    public static String getAndroidId(Context aContext)
    {
    	// Cached after the first non-null read for the rest of the process.
    	if (null == androidId)
    		androidId = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        return androidId;
    }

    /**
     * リクエストパラメータの設定を行う。
     * @param context Context
     * @return String r
     */
    public static String getParams(Context context, boolean aIsAccessNetworkState)
    {
    	boolean isWifi = false;
    	boolean isMobile = false;

    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Connection state is probed only when allowed; if getNetworkInfo returns null for an
        // unsupported type, the exception is caught and that flag stays false.
        if (true == aIsAccessNetworkState)
        {
        	try
        	{
        		isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        	}
        	catch(Exception e)
        	{
        		Log.w(TAG, "no supported device.isWifi");
        	}

        	try
        	{
        		isMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        	}
        	catch(Exception e)
        	{
        		Log.w(TAG, "no supported device.isMobile");
        	}
        }

    	String network = tm.getNetworkOperatorName();
    	// Spaces are removed, so "AB C" becomes "ABC"; an empty operator name is later omitted by
    	// appendParam.
    	network = network.replace(" ", "");

     	String osVer = getOsVer();
		String display = getDisplay(context);
		String orientation = Integer.toString(context.getResources().getConfiguration().orientation);
		// Mobile wins over Wi-Fi; with neither connected the value is null and nv05 is left out.
		String conn = (isMobile ? "1" : (isWifi ? "2" : null));
		String language = context.getResources().getConfiguration().locale.getLanguage();
		String country = context.getResources().getConfiguration().locale.getCountry();
		String gender = getGender();
		String age = getAge();
		String address = getAddress();

        // Each pair starts with "&", so the result begins with "&", for example
        // "&nv01=4.0.3&nv02=5&nv03=1", and is empty when every value is empty.
        StringBuilder param = new StringBuilder();
        appendParam(param, "nv01", osVer);
        appendParam(param, "nv02", display);
        appendParam(param, "nv03", orientation);
        appendParam(param, "nv04", network);
        appendParam(param, "nv05", conn);
        appendParam(param, "nv06", language);
        appendParam(param, "nv07", country);
        appendParam(param, "K001", gender);
        appendParam(param, "K003", age);
        appendParam(param, "K006", address);

        MasAdManager.requestParams = param.toString();
        return requestParams;
    }

    private static void appendParam(StringBuilder param, String key, String value)
    {
    	// Values are appended exactly as given, with no URL encoding.
    	if(value != null && value.length() > 0)
    	{
	    	try
	        {
                param.append("&").append(key).append("=").append(value);
	        }
	        catch(Exception e)
	        {
	        	Log.e(TAG, "exception caught in MasAdManager appendParam, " + e.getMessage());
	        }
    	}
    }

}
