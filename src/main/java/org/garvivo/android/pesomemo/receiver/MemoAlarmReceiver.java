/*
 * Handles a memo alarm: posts the memo notification for the widget ID carried in the intent,
 * clears that widget's alarm flag, and asks the widget provider to redraw it.
 */
package org.garvivo.android.pesomemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.AlarmUtils;

import org.garvivo.android.pesomemo.PesoWidgetProvider;
import org.garvivo.android.pesomemo.common.SettingsManager;

// アラーム受け取り用
public class MemoAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final int widgetID = intent.getIntExtra("extra_appwidget_id", 0);

        AlarmUtils.showMemoNotification(context, widgetID);

        SettingsManager.getInstance().setWidgetAlarm(widgetID, false);

        // ウィジェットを再描画
        if (widgetID != 0) {
            Intent redrawIntent = new Intent(context, PesoWidgetProvider.class);
            redrawIntent.setAction("action_pref_changed");
            redrawIntent.putExtra("appWidgetId", widgetID);
            context.sendBroadcast(redrawIntent);
        }
    }
}
