/*
 * Shows a title and a signed integral amount in a dialog and hands the confirm click to a listener
 * supplied by the caller. The public constructor delegates to the themed one, which inflates the
 * layout, wires the clicks in initViews() and fills the text in bindData(). The listener field is
 * assigned only after all of that, which works because it is read only when a click happens.
 * Closing through dismiss() also reports the close to AnalyticsUtils.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;

public class IntegralChangeDialog extends Dialog {
    private ImageView closeButton;
    private TextView integralNumView, integralButton, getIntView, titleView;
    private OnSignClickListener listener;
    private Context context;
    private  int integralValue;
    private  String title;

    public IntegralChangeDialog(Context context, OnSignClickListener listener,int integralValue,String title) {
        this(context, R.style.sign_dialog,integralValue,title);
        this.listener = listener;
    }

    private void bindData() {
        titleView.setText(title);
        // The sign is added by hand: 5 shows as "+5" and 0 as "+0", while -3 is negated back to 3
        // so it shows as "-3" and not "--3".
        if (integralValue>=0){
        integralNumView.setText("+"+integralValue);
        }else {
              integralNumView.setText("-"+(-integralValue));
        }
        // The hint gets the raw value with its own sign, so -3 is formatted in as "-3" with no "+"
        // for positive values.
        getIntView.setText(context.getString(R.string.sigh_hint, "" + integralValue));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The cast requires the dialog to have been built with an Activity context.
        AnalyticsUtils.onDialogClosed((Activity) context);
    }

    public IntegralChangeDialog(@NonNull Context context, int themeResId,int integralValue,String title) {
        super(context, themeResId);
        this.integralValue=integralValue;
        this.context = context;
        this.title=title;
        initViews();
        bindData();
    }

    private void initViews() {
        setContentView(R.layout.dialog_sign);
        closeButton = findViewById(R.id.close);
        getIntView = findViewById(R.id.get_int);
        titleView = findViewById(R.id.title);
        integralNumView = findViewById(R.id.integral_num);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        integralButton = findViewById(R.id.integral);
        integralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the confirm button only closes the dialog; with one, closing is
                // left to the listener, which receives this dialog.
                if (listener != null) {
                    listener.onConfirm(IntegralChangeDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }
    public interface OnSignClickListener {
        void onConfirm(IntegralChangeDialog dialog);
    }
}
