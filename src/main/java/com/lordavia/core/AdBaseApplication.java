/*
 * Base application that holds the flags used to decide when ads show. It hands loaded ad
 * configuration to AdManager and broadcasts a load action when the configuration did not come from
 * the network. AdManager's init callback sets initDone. A lifecycle tracker counts started
 * activities: the first start marks the app as foreground and clears the background flag, and the
 * last stop marks it as background. Other components read and change the splash, skip and init
 * flags through the public methods.
 */
package com.lordavia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdsConfigHelper;
import com.lordavia.ad.strategy.AdsConfig;

public class AdBaseApplication extends MultiDexApplication implements AdsConfigHelper.ConfigListener {

    private static final String TAG = "AdBaseApplication";
    private boolean inForeground = false;
    private boolean splashShown = false;
    private boolean initDone = false;
    private boolean inBackground = false;
    private boolean skipNextAd = false;
    private boolean skipAd = false;
    private ActivityLifecycleTracker activityCallbacks;


    @Override
    public void onConfigurationLoaded(AdsConfig config, boolean isNetSuccess) {
        Log.d(TAG,"onConfigurationLoaded,remote:"+isNetSuccess);
        AdManager.getInstance().setAdsConfig(config);
        // The broadcast goes out only when isNetSuccess is false; a configuration loaded from the
        // network is applied to AdManager without it.
        if (!isNetSuccess) {//远程更新的配置，忽略该消息
            Intent intent = new Intent("com.lordavia.ad.action.configuration.load");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onConfigurationError() {

    }

    /**
     * Clears both skip flags, the background flag and initDone, and leaves splashShown and
     * inForeground unchanged.
     */
    public void resetSkipFlags(){
        Log.d(TAG,"ad base application reset- skip for some activity");
        skipNextAd = false;
        inBackground = false;
        skipAd = false;
        initDone = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.getInstance().setInitListener(new AdManager.InitListener() {
            @Override
            public void onInitialized() {
                initDone = true;
            }
        });
        // The tracker is kept in a field so that onTerminate can unregister the same instance.
        registerActivityLifecycleCallbacks(activityCallbacks = new ActivityLifecycleTracker());
    }

    @Override
    public void onTerminate() {
        if (activityCallbacks != null)
            unregisterActivityLifecycleCallbacks(activityCallbacks);
        super.onTerminate();
    }

    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Net count of started minus stopped activities. Going from 0 to 1 marks foreground, and
         * going from 1 to 0 marks background. When moving between two activities, the second
         * starts before the first stops, so the count goes 1, 2, 1 and no background flag is set.
         */
        private int startedActivities = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities == 0) {
                markInForeground();
                clearBackground();
            }
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            if (startedActivities == 0) {
                markInBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Records that an ad was skipped and consumes any pending request to skip the next ad.
     */
    public void markAdSkipped() {
        skipNextAd = false;
        skipAd = true;
    }

    private void markInForeground() {
        inForeground = true;
    }

    public void markInBackground() {
        inBackground = true;
    }

    public void clearBackground() {
        inBackground = false;
    }

    public boolean isSkipNextAd() {
        return skipNextAd;
    }

    public boolean isAdSkipped() {
        return skipAd;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isInitDone() {
        return initDone;
    }

    public boolean isSplashShown() {
        return splashShown;
    }

    /**
     * Only explicit calls clear inForeground; the tracker sets it but never resets it.
     */
    public void markLeftForeground() {
        inForeground = false;
    }

    public void setInitDone(boolean initDone) {
        this.initDone = initDone;
    }

    public void setSplashShown(boolean splashShown) {
        this.splashShown = splashShown;
    }

    public void onAdActivityHook(Activity activity) {

    }

    public void markSkipNextAd() {
        skipNextAd = true;
    }
}
