/*
 * Reads the action of each broadcast, but does nothing even for ACTION_MY_PACKAGE_REPLACED, so any
 * intent, null included, has no effect.
 */
package org.garvivo.android.pesomemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
                // 処理なし
            }
        }
    }

}
