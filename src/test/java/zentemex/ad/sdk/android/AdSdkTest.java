/*
 * Tests the ad SDK against a local AdServer. AdProxy.create parses an ad answer into a container
 * shown in a MasAdView. AdRequestThread and AdRequestor issue requests. MasAdManager builds the
 * display code, query parameters and ADID. Tests that start an AdServer stop it in finally, so its
 * sockets and threads do not carry over. MasAdManager.age is static, so the params test resets it
 * afterwards.
 */
package zentemex.ad.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import adserver.AdServer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.garvivo.android.pesomemo.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	/**
	 * JSON fragments whose image URLs point under AdServer.HOST /img/, which AdServer serves from
	 * its in-memory PNGs over plain HTTP.
	 */
	private static final String IMAGE = "\"imageurl\":\"" + AdServer.HOST + "/img/banner.png\",\"clickurl\":\"c\"";
	private static final String ICONS = "\"icon1url\":\"" + AdServer.HOST + "/img/icon1.png\",\"icon2url\":\""
			+ AdServer.HOST + "/img/icon2.png\",\"text1\":\"t1\",\"text2\":\"t2\",\"clickurl\":\"c\"";

	private final Context context = RuntimeEnvironment.getApplication();

	private AdProxy create(MasAdView view, String json) throws Exception {
		// The answers used here contain no spaces, so the split array holds just the whole JSON
		// string.
		return AdProxy.create(MasAdView.getViewCallback(view), json, json.split(" "), 0, 0, 0,
				new AdContainer(null, context, view));
	}

	@Test
	public void createShowsImageAndIconTypesAndDropsTheRest() throws Exception {
		AdServer server = Launch.serveAds(new AdServer());
		try {
			String[] answers = {"{\"type\":\"1\"," + IMAGE + "}", "{\"type\":\"3\"," + IMAGE + "}",
					"{\"type\":\"2\"," + ICONS + "}", "{\"type\":\"4\"," + ICONS + "}"};
			// Expected child counts: image types 1 and 3 show one view, icon types 2 and 4 show
			// three.
			int[] views = {1, 1, 3, 3};
			for (int i = 0; i < answers.length; i++) {
				MasAdView view = new MasAdView(context);
				AdProxy ad = create(view, answers[i]);
				// Idling lets work posted to the main looper finish before the shown container is
				// read.
				shadowOf(Looper.getMainLooper()).idle();
				AdContainer shown = MasAdView.getCurrentAdContainer(view);
				assertSame(ad, shown.getAdProxyInstance());
				assertEquals(answers[i], views[i], shown.getChildCount());
				assertNotNull(((ImageView) shown.getChildAt(0)).getDrawable());
			}
			MasAdView view = new MasAdView(context);
			// An unknown key or an unknown type 5 makes create return null, and the view is then
			// expected to show no container.
			assertNull(create(view, "{\"type\":\"1\"," + IMAGE + ",\"extra\":\"x\"}"));
			assertNull(create(view, "{\"type\":\"5\"," + IMAGE + "}"));
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(MasAdView.getCurrentAdContainer(view));
		} finally {
			server.stop();
		}
	}

	@Test
	public void adsMadeAtOnceKeepTheirOwnLinks() throws Exception {
		// Backlog 1 and no reply: the server accepts the first ad's image request and never
		// answers, so that ad's creation blocks mid-download.
		final ServerSocket slowImages = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final String first = "{\"type\":\"1\",\"imageurl\":\"http://127.0.0.1:" + slowImages.getLocalPort()
				+ "/a.png\",\"clickurl\":\"http://a.example/\"}";
		// A one-slot array lets the worker thread hand its result back to the test.
		final AdProxy[] made = new AdProxy[1];
		Thread making = new Thread() {
			public void run() {
				try {
					made[0] = create(new MasAdView(context), first);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		making.start();
		// The first ad waits for its image while the second is made.
		Socket image = slowImages.accept();
		// Made while the first ad is blocked, with its own click URL. If state were shared between
		// creations, the first ad would end up with this link.
		create(new MasAdView(context), "{\"type\":\"2\"," + ICONS.replace("\"c\"", "\"http://b.example/\"") + "}");
		// Closing the socket ends the blocked download so the first create can return.
		image.close();
		slowImages.close();
		making.join();
		made[0].getAdContainer().performClick();
		assertEquals("http://a.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void requestThreadEndsQuietlyOnceItsViewIsGone() throws Exception {
		// Clearing the weak reference mimics a collected view. run() is called on the test thread
		// and must return without throwing.
		AdRequestThread thread = new AdRequestThread(new MasAdView(context));
		Field viewRef = AdRequestThread.class.getDeclaredField("viewRef");
		viewRef.setAccessible(true);
		((WeakReference<?>) viewRef.get(thread)).clear();
		thread.run();
	}

	@Test
	public void requestorAsksNothingWithoutTheInternetPermission() throws Exception {
		MasAdView view = new MasAdView(context);
		AdServer server = new AdServer();
		// Routes the JVM's HTTP and HTTPS proxies to the server, and has HTTPS trust its
		// certificate.
		server.useAsProxy();
		try {
			// The same request is expected to return null here and a proxy after Launch.serveAds.
			assertNull(AdRequestor.request(MasAdView.getViewCallback(view), context, 0, 0, 0,
					new AdContainer(null, context, view), 320));
			// The stand-in answers ad requests over HTTPS alone.
			Launch.serveAds(server);
			assertNotNull(AdRequestor.request(MasAdView.getViewCallback(view), context, 0, 0, 0,
					new AdContainer(null, context, view), 320));
		} finally {
			server.stop();
		}
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-port-mdpi")
	public void displayCodeComesFromThePortraitSize() {
		// Expected codes: 320x480 portrait gives "3", 800x480 landscape gives "5", and 320x500
		// portrait gives "0".
		assertEquals("3", MasAdManager.getDisplay(context));
		// setQualifiers changes the configuration mid-test, so each call sees the new size.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		assertEquals("5", MasAdManager.getDisplay(context));
		RuntimeEnvironment.setQualifiers("w320dp-h500dp-port-mdpi");
		assertEquals("0", MasAdManager.getDisplay(context));
	}

	@Test
	public void paramsLeaveOutEmptyValues() {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator name "AB C" is expected as nv04=ABC, with the space removed. An empty name
		// drops nv04 altogether.
		shadowOf(telephony).setNetworkOperatorName("AB C");
		MasAdManager.age = "30";
		try {
			String params = MasAdManager.getParams(context, false);
			assertTrue(params, params.startsWith("&nv01="));
			assertTrue(params, params.contains("&nv04=ABC&"));
			assertTrue(params, params.contains("&K003=30"));
			// Values never set, such as nv05 and K001, must leave no key behind.
			assertFalse(params, params.contains("nv05"));
			assertFalse(params, params.contains("K001"));
			shadowOf(telephony).setNetworkOperatorName("");
			assertFalse(MasAdManager.getParams(context, false).contains("nv04"));
		} finally {
			MasAdManager.age = null;
		}
	}

	@Test
	public void setAdidDropsTheFirstCharacter() {
		// The first character is dropped whatever it is: "A12345" gives "12345" and "12345" gives
		// "2345".
		MasAdManager.setADID("A12345");
		assertEquals("12345", MasAdManager.getADID(context));
		MasAdManager.setADID("12345");
		assertEquals("2345", MasAdManager.getADID(context));
	}
}
