/*
 * Shows an app-open ad whenever the app process comes to the foreground. A single eagerly created
 * instance registers for activity callbacks, to track the activity the ad is shown on, and as a
 * process lifecycle observer whose ON_START event triggers showAdIfAvailable. An ad is loaded in
 * the background, kept for at most four hours and shown once; after dismissal it is cleared and a
 * new load starts. init must run before any load, since the load uses the stored application.
 */
package org.garvivo.android.pesomemo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

import org.garvivo.android.pesomemo.MemoApplication;

/**
 * アプリ起動時広告を管理するクラス
 */
public class ArtsOpenAdManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    @SuppressLint("StaticFieldLeak")
    private static final ArtsOpenAdManager instance = new ArtsOpenAdManager();

    /**
     * Holds at most one loaded ad; null means nothing is loaded, and it is set back to null once
     * the ad is dismissed.
     */
    private AppOpenAd appOpenAd = null;
    private boolean isShowingAd = false;
    /**
     * Epoch milliseconds at which appOpenAd was loaded; the value only matters while appOpenAd is
     * not null.
     */
    private long loadTime = 0;

    /**
     * Updated on every activity start and resume, and cleared when any activity is destroyed; the
     * ad is shown on this activity.
     */
    private Activity currentActivity;
    private MemoApplication application;

    protected ArtsOpenAdManager() {
    }

    public static synchronized ArtsOpenAdManager getInstance() {
        return instance;
    }

    private String getAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    /**
     * AppOpenAd インスタンスを初期化する
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            // A still-valid ad is kept rather than requesting another, so a call made while an ad
            // is on screen loads nothing.
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves appOpenAd unchanged, so the next call to
                        // showAdIfAvailable tries to load again.
                        super.onAdFailedToLoad(loadAdError);
                    }
                };

        AdRequest request = createAdRequest();
        AppOpenAd.load(
                application, getAdUnitId(), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * LifecycleObserver の登録やライフサイクルのコールバックの追加を行う
     */
    public void init(MemoApplication application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        this.currentActivity = null;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    /**
     * アプリがフォアグラウンドになったときに呼ばれる
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        final String freq = remoteConfig.getString("app_open_ads_freq");
        // A remote config value of none turns the ad off for foreground starts; any other value
        // lets showAdIfAvailable run.
        if (TextUtils.equals(freq, "none")) {
            return;
        }

        showAdIfAvailable();
    }

    /**
     * 有効なアプリ起動時広告があっても初期化から4時間がすぎていれば false を返す
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadedWithin(4);
    }

    /**
     * Compares the milliseconds elapsed since loadTime with hours times 3600000. For 4 hours the
     * limit is 14400000, so an ad loaded 3 hours ago (10800000) is still available and one loaded
     * 5 hours ago (18000000) is not.
     */
    private boolean isLoadedWithin(long hours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000L;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

    /**
     * 利用可能な広告があれば表示する（表示中は新たな表示リクエストを無視する）
     */
    public void showAdIfAvailable() {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable()) {
            loadAd();
            return;
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        // Clearing the showing flag and loading a replacement here is what lets
                        // the next foreground start show a new ad.
                        isShowingAd = false;
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set once the ad is on screen, so further show requests are ignored until
                        // it is dismissed.
                        isShowingAd = true;
                    }
                };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
    }

}
