package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordavia.rhythmicprogrammer.R;

/**
 * Picks the user's sex from the bottom of the screen, dimming the screen behind: 0 male,
 * 1 female, -1 not telling.
 */
public class SexPopup extends PopupWindow {

    public interface OnSexSelectedListener {
        void onComplete(int sex);
    }

    private final Activity activity;

    public SexPopup(Activity activity, final OnSexSelectedListener listener) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_options, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        int[] options = {R.id.option1, R.id.option2, R.id.option3};
        int[] labels = {R.string.male, R.string.female, R.string.secret};
        final int[] values = {0, 1, -1};
        for (int i = 0; i < options.length; i++) {
            final int sex = values[i];
            TextView option = getContentView().findViewById(options[i]);
            option.setText(labels[i]);
            option.setOnClickListener(v -> {
                dismiss();
                listener.onComplete(sex);
            });
        }
        getContentView().findViewById(R.id.option_cancel).setOnClickListener(v -> dismiss());
    }

    public void showWithDim() {
        setDim(0.5f);
        setOnDismissListener(() -> setDim(1f));
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void setDim(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
