/*
 * Relays ad results from AdProxy to a MasAdView held only weakly, so a pending request does not
 * keep the view alive, and either call does nothing once the view is gone.
 */
package zentemex.ad.sdk.android;

import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ViewCallback {
	private WeakReference viewRef;
	
	public ViewCallback(MasAdView v) {
		viewRef = new WeakReference(v);
	}

	public void notifyView() {		
		MasAdView view = (MasAdView)viewRef.get();
		if (view != null) {
			MasAdView.notifyAdFailed(view);
		}
	}
	
	/**
	 * Locks the view and shows the ad only if the view's current container does not already belong
	 * to this proxy, logging the time since the request began; exceptions are logged, not
	 * rethrown.
	 */
	final void deliverResponse(AdProxy ad) {
		MasAdView view = (MasAdView)viewRef.get();
		if (view != null) {			
			synchronized (view) {
				try{
					if (( MasAdView.getCurrentAdContainer(view) == null) ||
							!ad.equals(MasAdView.getCurrentAdContainer(view).getAdProxyInstance())) {
						long now = SystemClock.uptimeMillis();
						Log.i("AdProxy", "Mas Ad Response ("
								+ (now - MasAdView.getRequestStartTime(view)) + " ms)");
						view.displayAd(ad, ad.getAdContainer());
					}
				}catch(Exception e){
					Log.e("AdProxy", "Handler Illeguler in ViewCallback.deliverResponse " + e.getMessage());
				}
			}
		}
	}
}
