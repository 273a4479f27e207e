/*
 * Base screen that detects a return from the background by reading the application's background
 * flag before AppCompatActivity.onStart clears it, then calls onReturnToForeground, which by
 * default calls the empty showAd hook. It also places network-configured ads into known container
 * ids, offers a vibrate helper and relays permission results to a single callback. Subclasses
 * override showAd or onReturnToForeground to react to a resume, and call loadBannerAd or
 * loadFloatAd only after setting a layout that contains the matching container.
 */
package com.lordavia.common.act;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.config.AdFormat;
import com.lordavia.ad.config.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.rhythmicprogrammer.R;

/**
 * Base of the app's screens. It notices a return from the background through the application's
 * foreground/background tracking, calls onReturnToForeground, and forwards permission results to
 * a registered callback.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request code of the share intents.
     */
    public static final int VERSION_CODE = 11;

    public interface PermissionCallback {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Only one callback is kept; setting another replaces it, and null stops the relay.
     */
    private PermissionCallback permissionCallback;

    @Override
    protected void onStart() {
        // The tracker clears the background mark while this start is dispatched, so it is read
        // first.
        boolean fromBackground = getApplication() instanceof AdBaseApplication
                && ((AdBaseApplication) getApplication()).isInBackground();
        super.onStart();
        // False whenever the application is not an AdBaseApplication, so such apps never get the
        // hook.
        if (fromBackground) {
            onReturnToForeground();
        }
    }

    /**
     * Called when the app comes back from the background with this screen on top.
     */
    protected void onReturnToForeground() {
        // Subclasses that override this without calling super skip showAd.
        showAd();
    }

    /**
     * The resume ad hook; screens that show one override it.
     */
    protected void showAd() {
    }

    /**
     * Opens the splash screen in resume mode over this screen.
     */
    public void openSplashResume() {
        // ACTION_RESUME makes SplashActivity finish back to this screen instead of opening
        // MainActivity.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(SplashActivity.ACTION_RESUME);
        startActivity(intent);
    }

    /**
     * Shows the "float_button" ad in the screen's floatAd container when its strategy says to.
     */
    protected void loadFloatAd() {
        showAdIn(R.id.floatAd, AdPlacement.FLOAT_BUTTON);
    }

    /**
     * Shows the banner ad in the screen's ad container when its strategy says to.
     */
    protected void loadBannerAd() {
        // The banner format constant serves as the placement key, so the config must list a
        // placement under that name.
        showAdIn(R.id.ad, AdFormat.BANNER);
    }

    private void showAdIn(int containerId, String placement) {
        // findViewById gives null when the layout lacks the id, and then nothing is shown.
        ViewGroup container = findViewById(containerId);
        AdStrategy strategy = AdManager.getInstance().getStrategy(placement);
        if (container != null && strategy != null && strategy.isShow()) {
            // The container is made visible only when an ad is requested and is never hidden again
            // here.
            container.setVisibility(View.VISIBLE);
            // No reference to the loader is kept, so this screen never pauses or destroys it.
            AdFactory.create(strategy).show(container);
        }
    }

    public void vibrate(long milliseconds) {
        // getSystemService may give null, which is checked before vibrating.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first, so fragments get the result before the registered callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback != null) {
            // The callback's boolean result is ignored.
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
