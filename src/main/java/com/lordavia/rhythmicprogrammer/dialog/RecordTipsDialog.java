/*
 * Shows a tips layout whose close icon and go-use button both just close the dialog, and lets
 * callers put a string resource into the layout's title view. Closing reports to AnalyticsUtils
 * with the context cast to Activity.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;

public class RecordTipsDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView goUseView;
    private Context context;

    public RecordTipsDialog(Context context) {
        this(context, R.style.loading_dialog);
        // Only this constructor stores the context that dismiss() passes to AnalyticsUtils; the
        // themed constructor does not set it.
        this.context = context;

    }

    @Override
    public void dismiss() {
        super.dismiss();
        AnalyticsUtils.onDialogClosed((Activity) context);
    }

    public RecordTipsDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_tips);
        titleView = findViewById(R.id.tvTitle);
        goUseView = findViewById(R.id.go_use);
        this.findViewById(R.id.close).setOnClickListener(this);
        goUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.close:
            dismiss();
            break;
        default:
            break;
    }
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);


    }
}
