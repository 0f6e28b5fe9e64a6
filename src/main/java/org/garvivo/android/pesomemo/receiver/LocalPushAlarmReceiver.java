/*
 * Handles two alarm broadcasts. The periodic local-push alarm may fill gacha stars and post a
 * notification after a long inactive period, then schedules itself again. The bonus alarm posts
 * the bonus notification.
 */
package org.garvivo.android.pesomemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import util.AlarmUtils;
import util.BonusNotifier;
import util.ItemManager;
import util.LocalPushScheduler;

import org.garvivo.android.pesomemo.common.AnalyticsManager;
import org.garvivo.android.pesomemo.common.SettingsManager;

public class LocalPushAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (TextUtils.equals(action, "org.garvivo.android.pesomemo.alarm.ALARM_LOCALPUSH")) {
            // The inactivity check runs only while local push is enabled, but the
            // cancel-and-schedule step below runs either way.
            if (SettingsManager.getInstance().isLocalPushEnabled() ) {
                // しばらく放置されていればガチャ封入通知
                long lastActiveTime = SettingsManager.getInstance().getLastActiveTime();
                long now = System.currentTimeMillis();
                final long INACTIVE_THRESHOLD_MILLIS = 259100000L;
                // Math.abs also counts a last-active time in the future as elapsed. A gap of
                // 259100001 ms passes the check, while a gap exactly equal to the threshold does
                // not.
                if (Math.abs(now - lastActiveTime) > INACTIVE_THRESHOLD_MILLIS) {
                    if (!ItemManager.getInstance().isGachaUnavailable()) {
                        AlarmUtils.fillGachaStars(context);
                        AlarmUtils.showGachaNotification(context);

                        // 通知の送出
                        AnalyticsManager.getInstance().sendEvent("notification",
                                "gacha_fullstar");
                    }
                }
            }

            // リスケジュール
            LocalPushScheduler.cancel(context);
            LocalPushScheduler.schedule(context);
        } else if (TextUtils.equals(action, "org.garvivo.android.pesomemo.alarm.BOUNS_NOTIFICATION")) {
            // 通知を出す
            BonusNotifier.showBonusNotification(context);
        }
    }
}
