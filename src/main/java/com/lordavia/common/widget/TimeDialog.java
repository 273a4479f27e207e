/*
 * Shows a dialog with the time_dialog style and the dialogtime layout, whose only adjustable
 * content is the message text set through setMessage.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lordavia.beatlooper.cn.R;

public class TimeDialog extends Dialog {
    private TextView messageView;

    public TimeDialog(Context context) {
        super(context, R.style.time_dialog);
        setContentView(R.layout.dialogtime);
        messageView = findViewById(R.id.tv_dialog_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
