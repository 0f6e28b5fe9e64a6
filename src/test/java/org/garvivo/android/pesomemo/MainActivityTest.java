/*
 * Tests MainActivity under Robolectric with no ad server set up, checking the fallback banner's
 * place and the screen's own images, links, dialog and sharing. imageOf compares the resource id a
 * drawable was created from rather than its pixels, and PesoActivityTest reuses it. Locale checks
 * run the activity twice, once with a Japanese qualifier and once with the default, and compare
 * the same four image views and four links. Store-link checks click images in a fixed order and
 * pop the next started activity after each click, so the ids and pages arrays must stay aligned.
 */
package org.garvivo.android.pesomemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import zentemex.ad.sdk.android.MasAdView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The four text links, shown with Japanese resources and hidden otherwise.
	 */
	private static final int[] LINKS = {R.id.TextLink1, R.id.TextLink2, R.id.TextLink3, R.id.TextLink4};

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static int imageOf(android.app.Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startsAndPutsTheFallbackBannerIntoLayoutAd() {
		MainActivity activity = start();
		LinearLayout layoutAd = activity.findViewById(R.id.LayoutAd);
		assertTrue(layoutAd.getChildAt(layoutAd.getChildCount() - 1) instanceof MasAdView);
	}

	private void assertLocaleViews(int[] images, int linkVisibility) {
		MainActivity activity = start();
		// The arrays line up by index: images[i] is the drawable expected on ids[i].
		int[] ids = {R.id.ImageWidget, R.id.ImageUpdate, R.id.ImageShare, R.id.ImageClockBanner};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(images[i], imageOf(activity, ids[i]));
		}
		for (int link : LINKS) {
			assertEquals(linkVisibility, activity.findViewById(link).getVisibility());
		}
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void japaneseLocaleShowsJapaneseImagesAndLinks() {
		assertLocaleViews(new int[] {R.drawable.btn_set_widget, R.drawable.btn_update, R.drawable.share,
				R.drawable.peso_clock}, View.VISIBLE);
	}

	@Test
	public void otherLocalesShowEnglishImagesWithoutLinks() {
		assertLocaleViews(new int[] {R.drawable.btn_set_widget_en, R.drawable.btn_update_en, R.drawable.share_en,
				R.drawable.peso_clock_en}, View.GONE);
	}

	@Test
	public void widgetImageExplainsHowToSetTheWidget() {
		MainActivity activity = start();
		activity.findViewById(R.id.ImageWidget).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.widget_setting_method), shadowOf(dialog).getMessage());
	}

	@Test
	public void storeImagesOpenTheirStorePages() {
		MainActivity activity = start();
		// Each expected link is this base, then a type and val pair for the image, then the
		// screen's class name; for example, ImageUpdate expects type detail with this app's
		// package.
		String base = "http://store-link.example/lite/market.php?from=pesomemo&type=";
		int[] ids = {R.id.ImageUpdate, R.id.ButtonFull, R.id.ImagePeso, R.id.ImageUrumaDelvi, R.id.ImageModel, R.id.ImageClockBanner};
		String[] pages = {"detail&val=org.garvivo.android.pesomemo", "detail&val=org.garvivo.android.pesomemofull",
				"pub&val=sample.publisher.one", "pub&val=Sample Studio Two", "pub&val=samplestudiothree",
				"detail&val=org.garvivo.android.pesoclocklite"};
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			// Popping the next started activity after each click keeps every intent paired with
			// its image; a click that starts nothing yields null and the test fails.
			Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(base + pages[i] + "&class=MainActivity", intent.getDataString());
		}
	}

	@Test
	public void shareListsSendersByNameAndSendsTheStoreLink() {
		MainActivity activity = start();
		// Registers two senders, one with a bold label; the expected chooser order, Facebook
		// before Mail, is the reverse of the order they were added.
		ShareTest.addSenders(activity, Html.fromHtml("<b>Mail</b>", 0), "Facebook");
		activity.findViewById(R.id.ImageShare).performClick();
		Intent sent = ShareTest.pick(activity, new String[] {"Facebook", "Mail"}, "Mail");
		assertEquals("PesoMemo http://market.android.com/details?id=org.garvivo.android.pesomemo",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
