/*
 * Bootstraps the app process. onCreate loads settings first, then sets up analytics, ads and item
 * assets. It re-arms the daily notification, the alarm stored under no particular widget and the
 * local push, and records the first launch time once. Finally it schedules the bonus notification
 * and hooks the app-open ad manager into the activity and process lifecycles.
 */
package org.garvivo.android.pesomemo;

import android.app.Application;
import android.appwidget.AppWidgetManager;

import util.AlarmUtils;
import util.BonusNotifier;
import util.ItemManager;
import util.LocalPushScheduler;
import util.WidgetAlarmHelper;

import org.garvivo.android.pesomemo.common.AdsManager;
import org.garvivo.android.pesomemo.common.AnalyticsManager;
import org.garvivo.android.pesomemo.common.ArtsOpenAdManager;
import org.garvivo.android.pesomemo.common.SettingsManager;

public class MemoApplication extends Application {
    private static MemoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Settings must be initialised before anything below reads them, such as the
        // daily-notification flag and the first-launch time.
        final SettingsManager settings = SettingsManager.getInstance();
        settings.init(getApplicationContext());

        // init AnalyticsManager
        AnalyticsManager.getInstance().init(getApplicationContext());

        // reschedule
        if (settings.isDailyNotificationEnabled()) {
            AlarmUtils.scheduleDailyNotification(getApplicationContext());
        }

        // 広告系
        AdsManager.getInstance().init(getApplicationContext());
        // アセット系読み込み
        ItemManager.getInstance().load();

        rescheduleAlarmIfEnabled();

        initLibraries();

        AlarmUtils.initialize(getApplicationContext());

        // 最初の起動日時を保存
        if (settings.getFirstLaunchTime() == 0) {
            settings.setFirstLaunchTime(System.currentTimeMillis());
        }

        // ボーナス更新通知
        BonusNotifier.scheduleBonusNotification(getApplicationContext());

        // アプリ起動時広告のセットアップ
        ArtsOpenAdManager.getInstance().init(this);
    }

    private void rescheduleAlarmIfEnabled() {
        // reschedule
        if (SettingsManager.getInstance().isWidgetAlarm(AppWidgetManager.INVALID_APPWIDGET_ID)) {
            WidgetAlarmHelper.setAlarm(this, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    private void initLibraries() {
        LocalPushScheduler.schedule(this);
    }
}
