/*
 * Chooses between launch and resume mode from the intent action, marks the splash as shown on the
 * application and requests the splash placement. With no strategy, a hidden one, or a failed
 * request, next runs at once; on a fill the skip countdown starts, and its timeout or a tap on it
 * calls next. next is guarded so it acts only once, and onDestroy destroys the loader so a late
 * reply cannot touch the finished screen.
 */
package com.lordavia.common.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.BaseAd;
import com.lordavia.ad.config.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.view.SkipCounterView;
import com.lordavia.rhythmicprogrammer.MainActivity;
import com.lordavia.rhythmicprogrammer.R;

/**
 * The launcher. It shows the splash ad with a skip countdown, then opens MainActivity. Started
 * with ACTION_RESUME, after a return from the background, it shows the splash over the caller and
 * finishes back to it.
 */
public class SplashActivity extends BaseActivity {

    public static final String ACTION_RESUME = "MVT_ACTION_RESUME_SPLASH_SHOW";

    private boolean resume;
    /**
     * Set by the first next call so later timeouts, stops or failures do nothing.
     */
    private boolean done;
    private SkipCounterView skipView;
    private AdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        resume = ACTION_RESUME.equals(getIntent().getAction());
        skipView = findViewById(R.id.skip);
        skipView.setOnTimeOutListener(new SkipCounterView.TimeOutListener() {
            @Override
            public void onTimeOut() {
                // The timeout is moved to the UI thread before next runs, while onStop below calls
                // next directly.
                runOnUiThread(SplashActivity.this::next);
            }

            @Override
            public void onStop() {
                next();
            }
        });
        // A tap stops the counter, which reaches next through onStop.
        skipView.setOnClickListener(v -> skipView.stop());
        // The splash is marked as shown on the application before any ad is requested.
        if (getApplication() instanceof AdBaseApplication) {
            ((AdBaseApplication) getApplication()).setSplashShown(true);
        }
        loadSplashAd((ViewGroup) findViewById(R.id.splash_container));
    }

    private void loadSplashAd(ViewGroup container) {
        AdStrategy strategy = AdManager.getInstance().getStrategy(AdPlacement.SPLASH);
        if (strategy == null || !strategy.isShow()) {
            next();
            return;
        }
        adLoader = AdFactory.create(strategy);
        // The callback is set before showIn, which starts the request.
        adLoader.load(new AdLoader.Callback() {
            @Override
            public void onLoaded(BaseAd ad) {
                // The countdown starts only once the ad has filled; until then the screen waits
                // for the network reply.
                skipView.setVisibility(View.VISIBLE);
                skipView.start();
            }

            @Override
            public void onFailed() {
                next();
            }
        });
        adLoader.showIn(container);
    }

    /**
     * Leaves the splash once: a normal launch goes on to MainActivity, a resume returns to the
     * caller.
     */
    private void next() {
        // isFinishing also blocks a second start after the screen began closing by other means.
        if (done || isFinishing()) {
            return;
        }
        done = true;
        // In resume mode the caller is still beneath this screen, so finishing returns to it.
        if (!resume) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Destroying the loader empties the splash container and turns later network replies into
        // no-ops.
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroy();
        }
    }
}
