/*
 * Renders and maintains home-screen widgets whose look comes from per-widget settings keyed by app
 * widget ID. updateWidget reads the stored layout, icon, background, item, memo, alpha, text
 * colour and alarm flag, builds RemoteViews and pushes them through AppWidgetManager. onUpdate
 * re-arms alarms and redraws each widget, and the custom action_pref_changed broadcast redraws a
 * single widget. A deletion broadcast clears all stored settings and the alarm for the deleted ID,
 * while enable and disable events are only logged to analytics.
 */
package org.garvivo.android.pesomemo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import util.MemoConstants;
import util.ItemManager;
import util.WidgetAlarmHelper;

import org.garvivo.android.pesomemo.common.AnalyticsManager;
import org.garvivo.android.pesomemo.common.RandomUtil;
import org.garvivo.android.pesomemo.common.SettingsManager;

public class PesoWidgetProvider2 extends AppWidgetProvider {
    /**
     * Removes every stored per-widget setting and cancels the widget's alarm, with the alarm
     * cancelled before its flag and time are removed. Passing INVALID_APPWIDGET_ID does nothing,
     * so the settings stored under that key are left intact.
     */
    public static void clearWidgetState(Context context, int widgetID) {
        if (widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
            SettingsManager.getInstance().removeWidgetAlpha(widgetID);
            SettingsManager.getInstance().removeWidgetStyle(widgetID);
            SettingsManager.getInstance().removeWidgetTextColor(widgetID);
            SettingsManager.getInstance().removeWidgetIcon(widgetID);
            SettingsManager.getInstance().removeWidgetMemo(widgetID);
            SettingsManager.getInstance().removeWidgetBack(widgetID);
            SettingsManager.getInstance().removeWidgetItem(widgetID);

            WidgetAlarmHelper.cancelAlarm(context, widgetID);

            SettingsManager.getInstance().removeWidgetAlarm(widgetID);
            SettingsManager.getInstance().removeWidgetAlarmTime(widgetID);
            SettingsManager.getInstance().removeWidgetLayout(widgetID);
        }
    }

    /**
     * Each stored index is used directly as an array index into MemoConstants.colors or one of the
     * ItemManager image arrays, so it must lie within that array's bounds or the lookup throws.
     */
    public static void updateWidget(Context context, int widgetID) {
        final int layoutIndex = SettingsManager.getInstance().getWidgetLayout(widgetID);
        final int iconIndex = SettingsManager.getInstance().getWidgetIcon(widgetID);
        final int bgIndex = SettingsManager.getInstance().getWidgetBack(widgetID);
        final int itemIndex = SettingsManager.getInstance().getWidgetItem(widgetID);
        final boolean isAlarm = SettingsManager.getInstance().isWidgetAlarm(widgetID);
        final String memoText = SettingsManager.getInstance().getWidgetMemo(widgetID);
        final int alphaValue = SettingsManager.getInstance().getWidgetAlpha(widgetID);
        final int fontIndex = SettingsManager.getInstance().getWidgetTextColor(widgetID);

        final Uri widgetUri = ContentUris.withAppendedId(MemoConstants.contentUri, widgetID);

        int layoutRes;
        // Layout index 0, 1 and 2 choose the large, middle and small text layouts; any other
        // value, for example 3 or -1, falls back to the extra-large layout.
        if (layoutIndex == 0) {
            layoutRes = R.layout.widget_large_text;
        } else if (layoutIndex == 1) {
            layoutRes = R.layout.widget_middle_text;
        } else if (layoutIndex == 2) {
            layoutRes = R.layout.widget_small_text;
        } else {
            layoutRes = R.layout.widget_xlarge_text;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(),
                layoutRes);

        views.setTextViewText(R.id.TextMemo, memoText);

        views.setTextColor(R.id.TextMemo, RandomUtil.getColor(context, MemoConstants.colors[fontIndex]));

        views.setImageViewResource(R.id.ImageIcon, ItemManager.iconImages[iconIndex]);
        views.setImageViewResource(R.id.ImageBack, ItemManager.backImages[bgIndex]);
        views.setImageViewResource(R.id.ImageItem, ItemManager.itemImages[itemIndex]);

        views.setViewVisibility(R.id.ImageAlarm, isAlarm ? View.VISIBLE : View.GONE);

        // Alpha is stored as a percentage and scaled to the 0 to 255 range with integer division:
        // 50 gives 50 * 255 / 100 = 127, and 100 gives 255.
        views.setInt(R.id.ImageBack, "setAlpha", alphaValue * 255 / 100);

        Intent onClickIntent = new Intent(context, MainActivity.class);
        // Every widget uses request code 0. Setting the per-widget URI as data makes each intent
        // compare unequal, since data is part of intent equality and extras are not, so each
        // widget gets its own PendingIntent rather than another widget's.
        onClickIntent.setData(widgetUri);
        onClickIntent.putExtra("is_big", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                onClickIntent,
                PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.ImageBack, pendingIntent);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        widgetManager.updateAppWidget(widgetID, views);
    }


    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AnalyticsManager.getInstance().sendEvent("widget",
                "disable");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AnalyticsManager.getInstance().sendEvent("widget",
                "enable");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // A missing extra yields 0, which equals INVALID_APPWIDGET_ID, so clearWidgetState
            // then leaves the settings alone.
            final int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            clearWidgetState(context, widgetID);
        } else if ("action_pref_changed".equals(action)) {
            Bundle extras = intent.getExtras();
            final int widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            updateWidget(context, widgetID);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each listed widget first gets its alarm re-armed if its stored alarm flag is set, then
        // is redrawn from its current settings.
        for (final int widgetID : appWidgetIds) {
            if (SettingsManager.getInstance().isWidgetAlarm(widgetID)) {
                WidgetAlarmHelper.setAlarm(context, widgetID);
            }

            updateWidget(context, widgetID);
        }
    }
}
