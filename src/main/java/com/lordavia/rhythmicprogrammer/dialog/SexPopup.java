/*
 * Fills all three rows of the shared option sheet from parallel arrays of view ids, labels and
 * values. The picked value goes to the listener after the popup is dismissed.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.lordavia.rhythmicprogrammer.R;

/**
 * Picks the user's sex from the bottom of the screen, dimming the screen behind: 0 male,
 * 1 female, -1 not telling.
 */
public class SexPopup extends OptionsPopup {

    public interface OnSexSelectedListener {
        void onComplete(int sex);
    }

    public SexPopup(Activity activity, final OnSexSelectedListener listener) {
        super(activity);
        int[] options = {R.id.option1, R.id.option2, R.id.option3};
        int[] labels = {R.string.male, R.string.female, R.string.secret};
        final int[] values = {0, 1, -1};
        for (int i = 0; i < options.length; i++) {
            // Copied into a final local so that each click handler keeps its own row's value; the
            // second row, for example, reports 1.
            final int sex = values[i];
            TextView option = getContentView().findViewById(options[i]);
            option.setText(labels[i]);
            option.setOnClickListener(v -> {
                dismiss();
                listener.onComplete(sex);
            });
        }
    }
}
