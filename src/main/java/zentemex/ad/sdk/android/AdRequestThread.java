package zentemex.ad.sdk.android;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * Thread that requests an ad for a MasAdView.
 */
public class AdRequestThread extends Thread {	
	private WeakReference viewRef;
	
	public AdRequestThread(MasAdView v) {
		viewRef = new WeakReference(v);
	}

	/**
	 * Executed when Thread's start() method is called.
	 * Requests an ad and notifies the view of the result.
	 */
	@Override
	public void run() {

		MasAdView view = (MasAdView)viewRef.get();
		if (view == null) {
			return;
		}
		Context context = view.getContext();
		
		try {
			
			int primaryTextColor = view.getPrimaryTextColor();
			int secondaryTextColor = view.getSecondaryTextColor();
			int backgroundColor = view.getBackgroundColor();
			AdContainer adcontainer = new AdContainer(null,context.getApplicationContext(),view);
			int widthDp = (int)(view.getMeasuredWidth() / AdContainer.getDensity());
			boolean tooNarrow = (view.getMeasuredWidth() > 0) && (widthDp <= 310);
			AdProxy adproxy = null;
			// a request is only made when the view is not measured or wider than 310dp
			if (!tooNarrow) {
				adproxy = AdRequestor.request(
							MasAdView.getViewCallback(view),	// caller (MasAdView)
							context,
					        primaryTextColor,
					        secondaryTextColor,
					        backgroundColor,
							adcontainer,
							widthDp);					    	// Width
				
				
				if (adproxy == null) {
					MasAdView.notifyAdFailed(view);
				}
			}
			
			
			MasAdView.requestFinished(view);
			MasAdView.clearRequestThread(view);
		} catch (OutOfMemoryError t) {
			Log.e("AdRequestThread", "OutOfMemoryError caught in AdRequestThread.run " + t.getMessage());
			MasAdView.notifyAdFailed(view);
		} catch (JSONException t) {
			Log.e("AdRequestThread", "JSONException caught in AdRequestThread.run " + t.getMessage());
			MasAdView.notifyAdFailed(view);
		}catch(Exception e){
			Log.e("AdRequestThread", "Unhandled exception caught in AdRequestThread.run " + e.getMessage());
			MasAdView.notifyAdFailed(view);
		}
	}

}
