/*
 * Checks how the home-screen widget provider draws and cleans up widgets, using Robolectric's
 * shadow AppWidgetManager. Per-widget preferences are written with keys ending in the widget id.
 * Broadcasts aimed at PesoWidgetProvider then make it redraw or delete those keys. The send helper
 * idles the main looper after each broadcast, so assertions see the rebuilt views. memoRight and
 * image read back the views the shadow manager holds for a widget id.
 */
package org.garvivo.android.pesomemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PesoWidgetProviderTest {
	/**
	 * The application context is shared with the provider, so preferences written here are the
	 * ones it draws from.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(context);

	/**
	 * Static and taking the manager as a parameter, so it needs no instance of this test.
	 */
	static TextView memoRight(AppWidgetManager manager, int widget) {
		return shadowOf(manager).getViewFor(widget).findViewById(R.id.TextMemoRight);
	}

	private int image(int widget, int id) {
		ImageView image = shadowOf(manager).getViewFor(widget).findViewById(id);
		// Gives the drawable resource the image was set from, so tests compare against R.drawable
		// constants rather than bitmaps.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private void send(Intent intent) {
		// Setting the component makes the broadcast explicit, so it reaches the provider without
		// relying on its intent filter.
		context.sendBroadcast(intent.setComponent(new ComponentName(context, PesoWidgetProvider.class)));
		// Broadcasts are delivered on the main looper; without idling it, onReceive would not have
		// run when the assertions read the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawsEachWidgetFromItsPrefsOnTheSideOfItsAngle() {
		// A new widget has no preferences yet, so these assertions pin the defaults: the memo on
		// the right showing the hint in black, and the first peso, back and item images.
		int widget = shadowOf(manager).createWidget(PesoWidgetProvider.class, R.layout.widget);
		View view = shadowOf(manager).getViewFor(widget);
		TextView right = view.findViewById(R.id.TextMemoRight);
		TextView left = view.findViewById(R.id.TextMemoLeft);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(context.getString(R.string.hint), right.getText().toString());
		assertEquals(Color.BLACK, right.getCurrentTextColor());
		assertEquals(R.drawable.peso01_r, image(widget, R.id.ImagePeso));
		assertEquals(R.drawable.memo_back01, image(widget, R.id.ImageMemoBack));
		assertEquals(R.drawable.item_00, image(widget, R.id.ImageItem));

		// The expected resources do not follow the stored numbers one to one: angle 1 moves the
		// memo and images to the left, back 4 gives memo_back06, peso 2 gives peso03_l and item 5
		// gives item_05_l.
		SharedPreference.write(context, "pref_key_angle" + widget, 1);
		SharedPreference.write(context, "pref_key_back" + widget, 4);
		SharedPreference.write(context, "pref_key_peso" + widget, 2);
		SharedPreference.write(context, "pref_key_item" + widget, 5);
		SharedPreference.write(context, "pref_key_memo" + widget, "walk the dog");
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
		// right and left were fetched before the update, so these assertions rely on the shadow
		// manager applying the new views to those same objects.
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals("walk the dog", left.getText().toString());
		assertEquals(Color.WHITE, left.getCurrentTextColor());
		assertEquals(R.drawable.peso03_l, image(widget, R.id.ImagePeso));
		assertEquals(R.drawable.memo_back06, image(widget, R.id.ImageMemoBack));
		assertEquals(R.drawable.item_05_l, image(widget, R.id.ImageItem));
	}

	@Test
	public void tappingPesoOpensThatWidgetsSettings() {
		int widget = shadowOf(manager).createWidget(PesoWidgetProvider.class, R.layout.widget);
		// The widget id travels in the data URI. Unlike extras, the URI makes each widget's intent
		// distinct for PendingIntent matching.
		shadowOf(manager).getViewFor(widget).findViewById(R.id.ImagePeso).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PesoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("content://org.garvivo.android.pesomemo/" + widget, started.getDataString());
	}

	@Test
	public void prefChangedRedrawsJustThatWidget() {
		// Both widgets get a memo, but only widgets[0] is named in the broadcast. widgets[1] still
		// showing the hint proves the redraw is limited to EXTRA_APPWIDGET_ID.
		int[] widgets = shadowOf(manager).createWidgets(PesoWidgetProvider.class, R.layout.widget, 2);
		for (int widget : widgets) {
			SharedPreference.write(context, "pref_key_memo" + widget, "memo " + widget);
		}
		send(new Intent("action_pref_changed").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgets[0]));
		assertEquals("memo " + widgets[0], memoRight(manager, widgets[0]).getText().toString());
		assertEquals(context.getString(R.string.hint), memoRight(manager, widgets[1]).getText().toString());
	}

	@Test
	public void deletingAWidgetDropsItsPesoBackItemAndMemo() {
		// Ids 3 and 4 need not be real widgets, and the value is irrelevant; only the presence of
		// each key is checked.
		String[] dropped = {"pref_key_peso", "pref_key_back", "pref_key_item", "pref_key_memo"};
		for (String key : dropped) {
			SharedPreference.write(context, key + 3, "x");
			SharedPreference.write(context, key + 4, "x");
		}
		// Deleting id 3 must leave id 4's keys in place, which shows removal goes by exact id and
		// not by key prefix.
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));
		for (String key : dropped) {
			// This check relies on SharedPreference.write storing into the default shared
			// preferences.
			assertFalse(key, android.preference.PreferenceManager.getDefaultSharedPreferences(context).contains(key + 3));
			assertTrue(key, android.preference.PreferenceManager.getDefaultSharedPreferences(context).contains(key + 4));
		}
	}
}
