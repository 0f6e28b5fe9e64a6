/*
 * Checks the ad banner end to end, with an AdServer installed as the app's HTTP proxy through
 * Launch.serveAds. bannerOf takes the banner as the last child of LayoutAd and idles the main
 * looper until the banner is either hidden or holds an ad. The tests then inspect the
 * AdContainer's children and tap it. One test expects an image ad on the main screen and an icon
 * ad on the settings screen; the other feeds unusable answers and expects a hidden, empty banner
 * each time. The @After method needs every test to assign server first.
 */
package org.garvivo.android.pesomemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adserver.AdServer;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentemex.ad.sdk.android.MasAdView;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
	private AdServer server;

	@After
	public void stopServer() {
		// Fails with a NullPointerException if a test ended before assigning server.
		server.stop();
	}

	/** The screen's fallback banner, once its ad request has ended. */
	static MasAdView bannerOf(Activity activity) throws Exception {
		LinearLayout layoutAd = activity.findViewById(R.id.LayoutAd);
		final MasAdView banner = (MasAdView) layoutAd.getChildAt(layoutAd.getChildCount() - 1);
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting ends when notifyAdFailed has set the banner GONE or displayAd has added
				// a container; a banner that is still visible and empty keeps the loop going, up
				// to idleUntil's limit.
				return banner.getVisibility() != View.VISIBLE || banner.getChildCount() > 0;
			}
		});
		return banner;
	}

	private static Bitmap bitmapOf(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	private static void assertTapOpens(Activity activity, View ad, String url) {
		ad.performClick();
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void bothScreensShowTheServersAdsAndATapOpensItsClickUrl() throws Exception {
		server = Launch.serveAds(new AdServer());
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup imageAd = (ViewGroup) bannerOf(main).getChildAt(0);
		// An image ad's child 0 is its only ImageView; 320 by 50 is the decoded size of the image
		// the server returns.
		assertEquals(320, bitmapOf(imageAd.getChildAt(0)).getWidth());
		assertEquals(50, bitmapOf(imageAd.getChildAt(0)).getHeight());
		assertTapOpens(main, imageAd, AdServer.HOST + "/click?ad=1");

		Activity settings = PesoActivityTest.open(1).get();
		MasAdView banner = bannerOf(settings);
		ViewGroup iconAd = (ViewGroup) banner.getChildAt(0);
		// An icon ad's children follow setIconView's order (icon, text column, icon), so indexes 0
		// and 2 are the two icons.
		assertEquals(48, bitmapOf(iconAd.getChildAt(0)).getWidth());
		assertEquals(40, bitmapOf(iconAd.getChildAt(2)).getWidth());
		TextView text1 = (TextView) ((ViewGroup) iconAd.getChildAt(1)).getChildAt(0);
		TextView text2 = (TextView) ((ViewGroup) iconAd.getChildAt(1)).getChildAt(1);
		assertEquals("PesoMemo", text1.getText().toString());
		assertEquals(banner.getPrimaryTextColor(), text1.getCurrentTextColor());
		assertEquals("A memo on your home screen", text2.getText().toString());
		assertEquals(banner.getSecondaryTextColor(), text2.getCurrentTextColor());
		assertTapOpens(settings, iconAd, AdServer.HOST + "/click?ad=2");
	}

	@Test
	public void refusedOrEmptyAnswersShowNoAdAndHideTheBanner() throws Exception {
		// Each answer is served to one launch, and every one of them must leave the banner hidden
		// and empty.
		final ArrayDeque<String> answers = new ArrayDeque<String>(Arrays.asList(
				"{\"type\":\"1\",\"imageurl\":\"" + AdServer.HOST + "/img/banner.png\"}",
				"{\"type\":\"5\",\"imageurl\":\"" + AdServer.HOST + "/img/banner.png\",\"clickurl\":\"c\"}",
				""));
		server = Launch.serveAds(new AdServer() {
			@Override
			protected String nextAd() {
				return answers.poll();
			}
		});
		// poll removes each answer as the server hands it out, which ends the loop once all three
		// have been requested.
		while (!answers.isEmpty()) {
			MasAdView banner = bannerOf(Robolectric.buildActivity(MainActivity.class).setup().get());
			assertEquals(View.GONE, banner.getVisibility());
			assertEquals(0, banner.getChildCount());
		}
	}
}
