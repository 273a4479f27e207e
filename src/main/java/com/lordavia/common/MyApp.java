/*
 * Application subclass whose static instance serves as the process-wide context for helpers such
 * as LocalBroadcastHelper and ApiManager. onCreate publishes that instance before the base class
 * runs, loads the bundled ad config with itself as listener, and installs the Alipay service into
 * PayManager. It also offers a shared cached thread pool, a main-thread dispatcher and channel
 * checks against BuildConfig.CHANNEL.
 */
package com.lordavia.common;

import com.lordavia.opensdk.ali.ALiPayService;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayMode;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdsConfigHelper;
import com.lordavia.ad.config.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.rhythmicprogrammer.BuildConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the process-wide context, a shared background executor and a main-thread
 * handler, and answers the channel flags from BuildConfig.CHANNEL.
 */
public class MyApp extends AdBaseApplication {

    private static MyApp instance;
    /**
     * Cached pool: threads are created on demand, reused while idle and have no upper bound.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper when the class loads, so everything posted through it runs on the
     * UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        // Set before super.onCreate so code run by the base class can already call getContext.
        instance = this;
        super.onCreate();
        // this is passed as the listener, so MyApp, through AdBaseApplication, takes the config
        // callbacks; the asset is read synchronously on the main thread here.
        AdsConfigHelper.load(this, this);
        PayManager.getInstance().withPayMode(new PayMode.PayModeBuilder<ALiPayService>().setPayService(new ALiPayService(this)).build());
    }

    public static Context getContext() {
        return instance;
    }

    public static Application getAppContext() {
        return instance;
    }

    public static Executor getExecutor() {
        return executor;
    }

    public static void runOnUiThread(Runnable runnable) {
        // Runs inline when already on the main thread, otherwise posts; inline runs can therefore
        // overtake work posted earlier.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * The ad strategy of the rows lists insert between their items.
     */
    public static AdStrategy getAdSetting() {
        // Null until the ad config is set, or when the config has no ITEM_LIST placement.
        return AdManager.getInstance().getStrategy(AdPlacement.ITEM_LIST);
    }

    /**
     * Whether lists show their ad rows.
     */
    public static boolean isShowAd() {
        AdStrategy strategy = getAdSetting();
        return strategy != null && strategy.isShow();
    }

    /**
     * The reward-ad task is offered, not announced as coming.
     */
    public static boolean isComingSoon() {
        return false;
    }

    /**
     * Lists show their data page by page.
     */
    public static boolean isPagingEnabled() {
        return true;
    }

    private static boolean isChannel(String name) {
        // Case-insensitive, e.g. a CHANNEL of "GooglePlay" makes isGooglePlayChannel true; a null
        // CHANNEL matches nothing.
        return name.equalsIgnoreCase(BuildConfig.CHANNEL);
    }

    public static boolean isGooglePlayChannel() {
        return isChannel("googleplay");
    }

    public static boolean isAmazonChannel() {
        return isChannel("amazon");
    }

    public static boolean isSamsungChannel() {
        return isChannel("samsung");
    }

    public static boolean isOverseasChannel() {
        return isChannel("overseas");
    }

    public static boolean isGlobalChannel() {
        return isChannel("global");
    }
}
