package zentemex.ad.sdk.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

/**
 * The ad banner. Once it is attached to a window it asks the ad server for an ad on its own
 * AdRequestThread; the ad arrives on the main thread through displayAd. When no ad comes, the
 * banner is hidden.
 */
public class MasAdView extends LinearLayout {
	private static final String TAG = "MasAdView";

	/** Runs ad views on the main thread. */
	static Handler handler = new Handler(Looper.getMainLooper());

	private static boolean testMode = false;

	private ViewCallback viewCallback = new ViewCallback(this);
	private int primaryTextColor = Color.WHITE;
	private int secondaryTextColor = Color.LTGRAY;
	private int backgroundColor = Color.BLACK;
	private int refreshAnimation = 0;
	private AdRequestThread requestThread;
	private AdContainer currentAdContainer;
	private long requestStartTime;

	public MasAdView(Context context) {
		super(context);
	}

	/**
	 * @param millis how long a newly shown ad fades in; 0 shows it at once
	 */
	public void setRefreshAnimation(int millis) {
		refreshAnimation = millis;
	}

	public int getPrimaryTextColor() {
		return primaryTextColor;
	}

	public int getSecondaryTextColor() {
		return secondaryTextColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	static boolean getTestMode() {
		return testMode;
	}

	static String getUserAgent() {
		return AdProxyConnector.user_agent();
	}

	static ViewCallback getViewCallback(MasAdView v) {
		return v.viewCallback;
	}

	static AdContainer getCurrentAdContainer(MasAdView v) {
		return v.currentAdContainer;
	}

	static long getRequestStartTime(MasAdView v) {
		return v.requestStartTime;
	}

	static void notifyAdFailed(final MasAdView v) {
		Log.w(TAG, "no ad");
		handler.post(new Runnable() {
			public void run() {
				if (v.currentAdContainer == null) {
					v.setVisibility(GONE);
				}
			}
		});
	}

	static void requestFinished(MasAdView v) {
		Log.i(TAG, "ad request finished (" + (SystemClock.uptimeMillis() - v.requestStartTime) + " ms)");
	}

	static void clearRequestThread(MasAdView v) {
		v.requestThread = null;
	}

	void displayAd(AdProxy ad, AdContainer container) {
		container.adproxy = ad;
		removeAllViews();
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		currentAdContainer = container;
		setVisibility(VISIBLE);
		if (refreshAnimation > 0) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(refreshAnimation);
			container.startAnimation(fade);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (requestThread == null && currentAdContainer == null) {
			requestStartTime = SystemClock.uptimeMillis();
			requestThread = new AdRequestThread(this);
			requestThread.start();
		}
	}
}
