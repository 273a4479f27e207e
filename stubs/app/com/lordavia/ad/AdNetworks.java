package com.lordavia.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lordavia.ad.base.BaseAd;
import com.lordavia.ad.strategy.AdStrategy;

/**
 * STAND-IN for the ad network SDKs (vlion, Tencent), which cannot be had here. Initialisation is
 * accepted, and every request ends in no fill, reported on the main thread as the SDKs do. No ad,
 * and so no reward, is ever delivered.
 */
class AdNetworks {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface Listener {
        void onLoaded(BaseAd ad, View view);

        void onFailed(String message);
    }

    static void init(String appId) {
    }

    static void request(Context context, AdStrategy strategy, final Listener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed("no fill");
            }
        });
    }
}
