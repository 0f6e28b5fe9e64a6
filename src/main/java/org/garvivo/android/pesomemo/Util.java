/*
 * Static helpers: a random index that skips one value, a Japan-locale test, and URL launchers that
 * can tag the URL with the calling activity's class name.
 */
package org.garvivo.android.pesomemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class Util {

	/**
	 * Result lies in 0..max-1. For exception in that range, the result is
	 * exception+1..exception+max-1 wrapped modulo max, so it never equals exception. Example: max
	 * 5, exception 2 gives 3..6, where 5 becomes 0 and 6 becomes 1.
	 */
	public static int getRandomNumber(int max, int exception) {
		int ret = 0;
		if(exception == -1) {
			ret = (int)(Math.random() * max);
		}else {
			ret = exception+1 + (int)(Math.random() * (max - 1));

			if(ret > max) {
				ret -= max;
			}

			if(ret > max -1) {
				ret = 0;
			}
		}

		return ret;
	}

	
	public static boolean isJapan() {
		// Both language ja and country JP must match; ja alone does not count.
		if(Locale.JAPAN.equals(Locale.getDefault())) {
			return true;
		}
		return false;
	}
	
	public static void startActivity(Context context, String url) {
		// Any failure, such as no app able to view the URL, is swallowed.
		try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
		} catch(Exception e) {
		}
	}

	public static void startActivity2(Activity activity, String url) {
		final String className = activity.getClass().getSimpleName();
		StringBuilder sb = new StringBuilder(url);
		// Appended with & unconditionally, so url should already carry a query string.
		sb.append("&class=");
		sb.append(className);

		startActivity(activity.getApplicationContext(), sb.toString());
	}

	public static void startActivity3(Activity activity, String url) {
		final String className = activity.getClass().getSimpleName();
		StringBuilder sb = new StringBuilder(url);
		sb.append("&class=");
		sb.append(className);
		sb.append("&voice=1");

		startActivity(activity.getApplicationContext(), sb.toString());
	}
}
