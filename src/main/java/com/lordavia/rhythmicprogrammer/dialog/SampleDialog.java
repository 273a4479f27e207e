/*
 * A plain dialog in the sign_dialog style that shows dialog_sample; both its close and go_use
 * buttons only dismiss it and do nothing else.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lordavia.rhythmicprogrammer.R;

/**
 * The unlock-examples entry of the points screen: the examples need no points, and this says
 * where to open them.
 */
public class SampleDialog extends Dialog {
    public SampleDialog(Context context) {
        super(context, R.style.sign_dialog);
        setContentView(R.layout.dialog_sample);
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
        findViewById(R.id.go_use).setOnClickListener(v -> dismiss());
    }
}
