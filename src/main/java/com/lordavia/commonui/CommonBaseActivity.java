/*
 * Base for the shared screens: it adds a destroyed flag that subclasses can check and a helper
 * that sets the title bar's text.
 */
package com.lordavia.commonui;

import android.app.Activity;
import android.widget.TextView;

import com.lordavia.common.act.BaseActivity;

/**
 * Base of the shared screens: the app's screen base, with the title bar's text.
 */
public class CommonBaseActivity extends BaseActivity {
    /**
     * Set once the screen is destroyed, for work that finishes after it.
     */
    protected boolean destroyed;

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so callbacks running during or after teardown already see it.
        destroyed = true;
        super.onDestroy();
    }

    protected void setTitleText(int resId) {
        TextView title = findViewById(R.id.title);
        // A layout without a title view is left alone instead of throwing.
        if (title != null) {
            title.setText(resId);
        }
    }

    public static boolean isFinishingOrDestroyed(Activity activity) {
        // Static so it can check any Activity, not only subclasses of this one.
        return activity.isFinishing() || activity.isDestroyed();
    }
}
