/*
 * Tests the app-choice share dialog from Share. addSenders registers fake ACTION_SEND text/plain
 * apps with the shadow PackageManager. Share.openDialog2 then lists them in an AlertDialog. pick
 * checks that list, clicks one entry and returns the intent that was started. pick reads the
 * latest AlertDialog, so it must run after openDialog2.
 */
package org.garvivo.android.pesomemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** Installs apps, one for each name (plain or styled), that take ACTION_SEND text. */
	static void addSenders(Activity activity, CharSequence... names) {
		for (CharSequence name : names) {
			// The label goes in nonLocalizedLabel, so no resource is needed. The package name is
			// the fixed prefix plus the lowercased label, which pick recomputes to check the
			// target.
			ResolveInfo info = new ResolveInfo();
			info.nonLocalizedLabel = name;
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "com.example." + name.toString().toLowerCase();
			info.activityInfo.name = "Send";
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
	}

	/** Checks the open share dialog lists the names in order, picks one and returns what it sent. */
	static Intent pick(Activity activity, String[] listed, String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		// Stays -1 when name is not among the listed entries.
		int position = -1;
		assertEquals(listed.length, list.getAdapter().getCount());
		for (int i = 0; i < listed.length; i++) {
			assertEquals(listed[i], ((Share.AppData) list.getAdapter().getItem(i))._appName);
			if (listed[i].equals(name)) {
				position = i;
			}
		}
		list.performItemClick(null, position, position);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// Checking the package proves the intent was aimed at the chosen app, not sent through a
		// system chooser.
		assertEquals("com.example." + name.toLowerCase(), sent.getPackage());
		assertEquals("PesoMemo", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		return sent;
	}

	@Test
	public void facebookGetsTheStoreLinkAlone() {
		// setup() runs the full activity lifecycle so the activity can host the dialog.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		addSenders(activity, "Facebook");
		Share.openDialog2(activity, "my memo");
		Intent sent = pick(activity, new String[] {"Facebook"}, "Facebook");
		// The memo text passed to openDialog2 is absent; this sender gets the store link alone.
		assertEquals("http://market.android.com/details?id=org.garvivo.android.pesomemo",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
