/*
 * Turns one JSON ad response into an AdProxy, fills its AdContainer with an image or icon-and-text
 * layout and a click link, then posts a Viewadd to MasAdView's handler so that the ad reaches the
 * view through ViewCallback on that handler's thread. create parses and validates the reply,
 * postView and createInnerView build the container, and dispatch hands the result to the callback.
 * As an AdProxyConnectorListener it also stores fetched bytes in the images table and posts the
 * view again, or reports failure through the callback on a null buffer or an error.
 */
package zentemex.ad.sdk.android;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class AdProxy implements View.OnClickListener, AdProxyConnectorListener {
	private String click_url;
	private String text1;
	private String text2;
	private String imageurl;
	private String icon1url;
	private String icon2url;
	private String type;
    public static Intent intent;
	protected AdContainer mAdcontainer;
	protected View view;
	private ViewCallback callback = null;
	private int index = -1;
	private int height = 48;
	/**
	 * Maps a connector's request key to the bytes it fetched; postView clears and drops the table
	 * after a successful post.
	 */
	private Hashtable images = new Hashtable();
	private Vector inner_views = new Vector();
	private double scale = -1.0;
	/**
	 * Set from AdContainer by create; until then -1.0, which scaleToDensity treats as no scaling.
	 */
	private double density = -1.0;

	protected AdProxy()
	{
	}

	public static AdProxy create(
			ViewCallback caller,
			String text,
			String[] notifiers,
			int primaryTextColor,
			int secondaryTextColor,
			int backgroundColor,
			AdContainer adcontainer) throws JSONException {

		final int none = 0;
		final int nomal = 1;
		final int overlay = 2;
		int flag = none;
		AdProxy proxy = new AdProxy();
		proxy.callback = caller;
		proxy.mAdcontainer = adcontainer;
		JSONObject jsonobject = new JSONObject(text);
		int objectlen = jsonobject.length();
		// Only objects with exactly 3 keys (type, imageurl, clickurl) or 6 keys (type, two icon
		// URLs, two texts, clickurl) are accepted, and any other count returns null. The count is
		// not matched to the type, so a 3-key type 2 object throws JSONException at the first
		// missing getString.
		if(objectlen == 6 || objectlen == 3){
			proxy.type = jsonobject.getString("type");

			proxy.density = AdContainer.getDensity();
			
			if(proxy.type.equals("1")|| proxy.type.equals("3")){
				proxy.imageurl = jsonobject.getString("imageurl");
				proxy.click_url = jsonobject.getString("clickurl");
				// Type 1 is the normal image ad and type 3 its overlay form; the flag only marks
				// success, since createInnerView picks the link mode from type again.
				flag = proxy.type.equals("1") ? nomal : overlay;
				if (!proxy.postView()) {
					flag = none;
				}
			}
			else if(proxy.type.equals("2") || proxy.type.equals("4")){
				proxy.icon1url = jsonobject.getString("icon1url");
				proxy.icon2url = jsonobject.getString("icon2url");
				proxy.text1 = jsonobject.getString("text1");
				proxy.text2 = jsonobject.getString("text2");
				proxy.click_url = jsonobject.getString("clickurl");
				
				flag = proxy.type.equals("2") ? nomal : overlay;
				if (!proxy.postView()) {
					flag = none;
				}
			}
			else{
				Log.w("AdProxy", "不正なADを所得しました。");
			}

			// An unknown type or a failed postView leaves flag at none, so the caller gets null.
			if (flag == none) {
				proxy = null;
			}
		}else{
			Log.w("AdProxy", "不正なADを所得しました。");
			proxy = null;
		}
		return proxy;
	}

	/**
	 * Does nothing when no callback is set; otherwise the callback decides whether the view shows
	 * this ad.
	 */
	static void dispatch(AdProxy ad) {
		if (ad.callback != null) {
			ad.callback.deliverResponse(ad);
		}
	}

	private boolean postView(){
		try{
			Viewadd viewadd = new Viewadd(mAdcontainer,this);
			// The container must be filled before posting, because Viewadd hands this ad to the
			// view, which displays the container as it stands.
			if (!createInnerView()) {
				return false;
			}
			MasAdView.handler.post(viewadd);
			// release hashtable, if possible
			if (images != null) {
				images.clear();
				images = null;
			}
		}catch(Exception e){
			Log.e("AdProxy", "Handler Illeguler in AdProxy.constructView ");
			return false;
		}
		return true;
	}

	private boolean createInnerView() {
		try{
			// Odd types use the image layout and even types the icon-and-text layout; 1 and 2 link
			// as nomal, 3 and 4 as overlay. A type outside 1 to 4 sets nothing yet still returns
			// true.
			if(type.equals("1")){
				mAdcontainer.setImageView(imageurl);
				mAdcontainer.setImageLink(click_url,"nomal");
			}else if(type.equals("2")){
				mAdcontainer.setIconView(text1,text2,icon1url,icon2url);
				mAdcontainer.setIconLink(click_url,"nomal");
			}else if(type.equals("3")){
				mAdcontainer.setImageView(imageurl);
				mAdcontainer.setImageLink(click_url,"overlay");
			}else if(type.equals("4")){
				mAdcontainer.setIconView(text1,text2,icon1url,icon2url);
				mAdcontainer.setIconLink(click_url,"overlay");
			}
		}catch(Exception ac){
			Log.e("AdProxy", "Handler Illeguler in AdProxy.createInnerView " + ac.getMessage());
			return false;
		}
		return true;
	}

	private void release() {
		if (images != null) {
			images.clear();
			images = null;
		}
		// notifyView reports the ad as failed to the view, if that view is still alive.
		if (callback != null) {
			callback.notifyView();
		}
	}
	
	final double getScaleFactor() {
		return scale;
	}

	/**
	 * Multiplies by the density and truncates toward zero, e.g. 48 at density 1.5 gives 72 and 10
	 * at 1.33 gives 13; while density is not positive the value comes back unchanged.
	 */
	final int scaleToDensity(int value) {
		double r = value;
		if (density > 0) {
			r = value * density;
		}
		return (int) r;
	}

	@Override
	public void onResponse(AdProxyConnector connector) {
		String key = connector.getRequestKey();
		byte[] buffer = connector.getBuffer();
		// A null buffer counts as a failed fetch and takes the same path as onError.
		if (buffer != null) {
			images.put(key, buffer);
			postView();
		} else {
			release();
		}
	}

	@Override
	public void onError(AdProxyConnector connector, Exception e) {
		release();
	}

	public final int getIndex() {
		return index;
	}
	
	public final AdContainer getAdContainer() {
		return mAdcontainer;
	}
public final int getContainerHeight() {
		return height;
	}

	@Override
	public final void onClick(View view) {
	}
	public final void setAdContainer(AdContainer mAdcontainer) {
		this.mAdcontainer = mAdcontainer;
	}

	/**
	 * Posted by AdProxy to the main thread once its AdContainer holds the ad's views: hands the ad,
	 * with that container, to its view.
	 */
	static class Viewadd implements Runnable {
		private AdContainer adcontainer;
		private AdProxy adproxy;

		Viewadd(AdContainer adcontainer, AdProxy adproxy) {
			this.adcontainer = adcontainer;
			this.adproxy = adproxy;
		}

		@Override
		public void run() {
			// The container is set before dispatching because deliverResponse reads it back
			// through getAdContainer.
			adproxy.setAdContainer(adcontainer);
			AdProxy.dispatch(adproxy);
		}
	}


}
