package org.garvivo.android.pesomemo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adserver.AdServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command: opens MainActivity in Robolectric, with the ad server stand-in serving
 * the fallback banner, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void mainActivity() throws Exception {
		AdServer server = serveAds(new AdServer());
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			final LinearLayout layoutAd = activity.findViewById(R.id.LayoutAd);
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					View banner = layoutAd.getChildAt(layoutAd.getChildCount() - 1);
					return banner.getVisibility() != View.VISIBLE || ((ViewGroup) banner).getChildCount() > 0;
				}
			});
			print(activity.getWindow().getDecorView(), "");
		} finally {
			server.stop();
		}
	}

	/** Points the app's HTTP at the ad server stand-in and grants what the manifest asks for. */
	public static AdServer serveAds(AdServer server) {
		server.useAsProxy();
		// Android grants the manifest's normal permissions at install; Robolectric needs telling.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		return server;
	}

	/** Runs the main looper until done holds, for up to ten seconds. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String what = view.getClass().getSimpleName();
		if (view.getId() > 0) {
			what += " " + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			what += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			what += " showing " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight();
		}
		System.out.println(indent + what);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
