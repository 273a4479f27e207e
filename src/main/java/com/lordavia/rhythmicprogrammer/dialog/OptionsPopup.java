/*
 * Base bottom sheet. The constructor inflates popup_options full-width and focusable and makes its
 * cancel row dismiss the popup. Subclasses fill in the option rows, and showWithDim sets the
 * activity window to half alpha and restores full alpha however the popup is dismissed.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lordavia.rhythmicprogrammer.R;

/**
 * A list of options with a cancel row, shown from the bottom of the screen with the screen behind
 * dimmed.
 */
class OptionsPopup extends PopupWindow {
    private final Activity activity;

    OptionsPopup(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_options, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        getContentView().findViewById(R.id.option_cancel).setOnClickListener(v -> dismiss());
    }

    public void showWithDim() {
        setDim(0.5f);
        setOnDismissListener(() -> setDim(1f));
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Changes the alpha of the whole activity window, so 0.5 dims everything behind the popup and
     * 1 restores it.
     */
    private void setDim(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
