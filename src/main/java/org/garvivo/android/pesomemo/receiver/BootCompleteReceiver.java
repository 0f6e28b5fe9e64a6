/*
 * Accepts the broadcast and does nothing; no alarms or notifications are rescheduled here.
 */
package org.garvivo.android.pesomemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 処理なし
	}

}
