/*
 * Tests PesoActivity, the settings screen a widget opens, under Robolectric. open builds the
 * activity from an intent whose data URI ends in the widget id. The per-widget preferences read
 * here are stored under their key plus that id, so pref reads key plus WIDGET and treats -1 as not
 * saved. press clicks a button on the latest dialog and then idles the main looper, so work posted
 * by the handler runs before the next assertion. Picks and previews, the memo, voice input, store
 * links and the widget redraw on pause all rely on this shared setup.
 */
package org.garvivo.android.pesomemo;

import static org.garvivo.android.pesomemo.MainActivityTest.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PesoActivityTest {
	/**
	 * Widget id that ends the data URI and is appended to each preference key these tests read
	 * back.
	 */
	private static final int WIDGET = 7;
	private static final String FULL_VERSION = "http://apps.example/lite/market.php?from=pesomemo&type=detail"
			+ "&val=org.garvivo.android.pesomemofull&class=PesoActivity";

	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the settings screen as the widget's tap on Peso does. */
	static ActivityController<PesoActivity> open(int widgetId) {
		// The widget id travels as the last path segment of the content URI; AdBannerTest also
		// calls open to reach this screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PesoActivity.class)
				.setData(Uri.parse("content://org.garvivo.android.pesomemo/" + widgetId));
		return Robolectric.buildActivity(PesoActivity.class, intent).setup();
	}

	private PesoActivity start() {
		return open(WIDGET).get();
	}

	private int pref(String key) {
		// The -1 default tells an unsaved pick apart from a saved index 0.
		return SharedPreference.read(context, key + WIDGET, -1);
	}

	private static Intent nextStarted(PesoActivity activity) {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Dialog handlers may post work to the main looper; idling runs that work before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheWidgetsSavedPicksAndMemo() {
		// Stored values are item 3, back 4, peso 2, angle 1 and a memo; back 4 previews
		// memo_back05_thumb and peso 2 previews peso_thumb_03, while item 3 previews
		// item_03_thumb.
		SharedPreference.write(context, "pref_key_item" + WIDGET, 3);
		SharedPreference.write(context, "pref_key_back" + WIDGET, 4);
		SharedPreference.write(context, "pref_key_peso" + WIDGET, 2);
		SharedPreference.write(context, "pref_key_angle" + WIDGET, 1);
		SharedPreference.write(context, "pref_key_memo" + WIDGET, "buy milk");
		PesoActivity activity = start();
		assertEquals(R.drawable.item_03_thumb, imageOf(activity, R.id.ImageItemPreview));
		assertEquals(R.drawable.memo_back05_thumb, imageOf(activity, R.id.ImageBackPreview));
		assertEquals(R.drawable.peso_thumb_03, imageOf(activity, R.id.ImagePesoPreview));
		assertTrue(((RadioButton) activity.findViewById(R.id.RadioLeft)).isChecked());
		assertEquals("buy milk", ((EditText) activity.findViewById(R.id.EditMemo)).getText().toString());
		// The counter follows the memo length: "buy milk" has 8 characters and 132 remain, so the
		// limit is 140.
		assertEquals("132 characters left", ((TextView) activity.findViewById(R.id.TextLimit)).getText().toString());
	}

	/** Taps each pick and checks the value saved under key and the preview's thumbnail from thumbs. */
	private void assertPicksSaved(int[] picks, int[] saved, String key, int[] thumbs, int preview) {
		PesoActivity activity = start();
		// Each click must store saved[i], and the preview must then show thumbs[saved[i]].
		for (int i = 0; i < picks.length; i++) {
			activity.findViewById(picks[i]).performClick();
			assertEquals(saved[i], pref(key));
			assertEquals(thumbs[saved[i]], imageOf(activity, preview));
		}
	}

	@Test
	public void freeItemsAreSavedAndPreviewed() {
		assertPicksSaved(new int[] {R.id.ImageItem00, R.id.ImageItem01, R.id.ImageItem02, R.id.ImageItem03,
				R.id.ImageItem04, R.id.ImageItem05, R.id.ImageItem06, R.id.ImageItem07},
				new int[] {0, 1, 2, 3, 4, 5, 6, 7}, "pref_key_item", Config.sItemThumbEn, R.id.ImageItemPreview);
	}

	@Test
	public void freeBackgroundsAreSavedAndPreviewed() {
		// Saved indexes do not follow the view numbers: ImageBack05 stores 4 and ImageBack07
		// stores 5, and no free pick stores index 3.
		assertPicksSaved(new int[] {R.id.ImageBack01, R.id.ImageBack02, R.id.ImageBack03, R.id.ImageBack05,
				R.id.ImageBack07, R.id.ImageBack09, R.id.ImageBack10, R.id.ImageBack11},
				new int[] {0, 1, 2, 4, 5, 6, 7, 8}, "pref_key_back", Config.sBackThumbs, R.id.ImageBackPreview);
	}

	@Test
	public void freePesosAreSavedAndPreviewed() {
		assertPicksSaved(new int[] {R.id.ImagePeso01, R.id.ImagePeso02, R.id.ImagePeso03, R.id.ImagePeso04,
				R.id.ImagePeso05, R.id.ImagePeso06, R.id.ImagePeso07},
				new int[] {0, 1, 2, 3, 4, 5, 6}, "pref_key_peso", Config.sPesoThumbs, R.id.ImagePesoPreview);
	}

	@Test
	public void limitedPicksOfferTheFullVersionAndSaveNothing() {
		PesoActivity activity = start();
		ArrayList<Integer> limited = new ArrayList<Integer>(Arrays.asList(R.id.ImageBack04, R.id.ImageBack12,
				R.id.ImageBack13, R.id.ImageBack14, R.id.ImageBack15, R.id.ImageBack16, R.id.ImageBack17, R.id.ImageBack18));
		// Relies on the R.id values from ImageItem08 to ImageItem19 being consecutive integers in
		// that order; the peso loop below relies on the same for its range.
		for (int id = R.id.ImageItem08; id <= R.id.ImageItem19; id++) {
			limited.add(id);
		}
		for (int id = R.id.ImagePeso08; id <= R.id.ImagePeso20; id++) {
			limited.add(id);
		}
		for (int id : limited) {
			activity.findViewById(id).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(activity.getString(R.string.confirm_full_version), shadowOf(dialog).getMessage());
			// Confirming each prompt must open the full version's store page; the checks after the
			// loop prove that no limited pick saved anything.
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(FULL_VERSION, nextStarted(activity).getDataString());
		}
		assertEquals(-1, pref("pref_key_item"));
		assertEquals(-1, pref("pref_key_back"));
		assertEquals(-1, pref("pref_key_peso"));
	}

	@Test
	public void angleRadioSavesRightAsZeroAndLeftAsOne() {
		PesoActivity activity = start();
		((RadioButton) activity.findViewById(R.id.RadioLeft)).performClick();
		assertEquals(1, pref("pref_key_angle"));
		((RadioButton) activity.findViewById(R.id.RadioRight)).performClick();
		assertEquals(0, pref("pref_key_angle"));
	}

	@Test
	public void memoIsCountedSavedAndClearedOnlyWhenConfirmed() {
		PesoActivity activity = start();
		EditText memo = activity.findViewById(R.id.EditMemo);
		memo.setText("call mom");
		assertEquals("132 characters left", ((TextView) activity.findViewById(R.id.TextLimit)).getText().toString());
		// The memo reaches preferences only through ButtonOK, which also shows the reflect_memo
		// toast.
		activity.findViewById(R.id.ButtonOK).performClick();
		assertEquals("call mom", SharedPreference.read(context, "pref_key_memo" + WIDGET, ""));
		assertEquals(activity.getString(R.string.reflect_memo), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.ButtonClear).performClick();
		assertEquals(activity.getString(R.string.clear_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative answer must leave the text untouched. Only the positive answer clears both
		// the field and the stored memo, which the "unset" default below shows is stored as an
		// empty string.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("call mom", memo.getText().toString());
		activity.findViewById(R.id.ButtonClear).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", memo.getText().toString());
		assertEquals("", SharedPreference.read(context, "pref_key_memo" + WIDGET, "unset"));
	}

	@Test
	public void shareButtonSendsTheMemo() {
		PesoActivity activity = start();
		// A single sender is enough; pick chooses Mail and returns the intent it sends, whose text
		// must be the memo as typed.
		ShareTest.addSenders(activity, Html.fromHtml("<b>Mail</b>", 0));
		((EditText) activity.findViewById(R.id.EditMemo)).setText("see you at 7");
		activity.findViewById(R.id.ButtonShare).performClick();
		assertEquals("see you at 7", ShareTest.pick(activity, new String[] {"Mail"}, "Mail").getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Goes through the review dialog, as a user does before voice input opens. */
	private static void review(PesoActivity activity) {
		// The first voice press shows the review dialog, and confirming it sets
		// pref_key_voice_flag; later voice presses start speech recognition instead.
		activity.findViewById(R.id.ButtonVoice).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void voiceAsksForAReviewFirst() {
		PesoActivity activity = start();
		activity.findViewById(R.id.ButtonVoice).performClick();
		assertEquals(activity.getString(R.string.review_dialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// The flag key has no widget suffix, so the review state is kept once for the app rather
		// than per widget.
		assertTrue(SharedPreference.read(context, "pref_key_voice_flag", false));
		assertEquals("http://apps.example/lite/market.php?from=pesomemo&type=detail"
				+ "&val=org.garvivo.android.pesomemo&class=PesoActivity&voice=1", nextStarted(activity).getDataString());
	}

	@Test
	public void voiceAfterTheReviewPutsTheSpokenTextAtTheCursor() {
		PesoActivity activity = start();
		review(activity);
		EditText memo = activity.findViewById(R.id.EditMemo);
		// Cursor 4 sits between the two spaces of "buy  today"; inserting "eggs" there gives "buy
		// eggs today" and moves the cursor to 4 + 4 = 8.
		memo.setText("buy  today");
		memo.setSelection(4);
		activity.findViewById(R.id.ButtonVoice).performClick();
		Intent recognize = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());

		ArrayList<String> heard = new ArrayList<String>(Arrays.asList("eggs"));
		// Delivers the list of heard phrases as the recognizer's RESULT_OK answer to the request
		// started above.
		shadowOf(activity).receiveResult(recognize, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals("buy eggs today", memo.getText().toString());
		assertEquals(8, memo.getSelectionStart());
	}

	@Test
	public void voiceWithoutARecognizerSaysSo() {
		// checkActivities makes starting an activity with no matching handler throw, so the
		// recognition intent fails as it would on a device without a recognizer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		PesoActivity activity = start();
		review(activity);
		activity.findViewById(R.id.ButtonVoice).performClick();
		assertEquals(activity.getString(R.string.no_input_speak), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sizeChoiceLeadsToTheFullVersion() {
		PesoActivity activity = start();
		activity.findViewById(R.id.ButtonSize).performClick();
		// The positive answer on the size dialog leads straight to the full-version prompt.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.confirm_full_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void closeSendsTheTaskBack() {
		PesoActivity activity = start();
		activity.findViewById(R.id.ButtonClose).performClick();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void storeImagesOpenTheirStorePages() {
		PesoActivity activity = start();
		String base = "http://apps.example/lite/market.php?from=pesomemo&type=";
		int[] ids = {R.id.ImageUpdate, R.id.ImageClockBanner, R.id.ImagePeso, R.id.ImageUrumaDelvi, R.id.ImageModel};
		String[] pages = {"detail&val=org.garvivo.android.pesomemo", "detail&val=org.garvivo.android.pesoclocklite",
				"pub&val=sample.apps.pub", "pub&val=Sample Studio", "pub&val=Sample Models"};
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			// Uses the same per-image pairing as MainActivityTest, but with a different base and
			// PesoActivity as the class.
			assertEquals(base + pages[i] + "&class=PesoActivity", nextStarted(activity).getDataString());
		}
	}

	@Test
	public void leavingRedrawsThisWidget() {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// A widget id registered with the shadow manager, so the provider has a real widget to
		// update.
		int widget = shadowOf(manager).createWidget(PesoWidgetProvider.class, R.layout.widget);
		ActivityController<PesoActivity> controller = open(widget);
		((EditText) controller.get().findViewById(R.id.EditMemo)).setText("dentist at 3");
		controller.get().findViewById(R.id.ButtonOK).performClick();
		// Saving alone must not redraw the widget; the memo view shows the new text only after the
		// activity pauses.
		assertFalse("dentist at 3".contentEquals(PesoWidgetProviderTest.memoRight(manager, widget).getText()));
		controller.pause();
		// Idling runs any update posted during pause before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("dentist at 3", PesoWidgetProviderTest.memoRight(manager, widget).getText().toString());
	}
}
