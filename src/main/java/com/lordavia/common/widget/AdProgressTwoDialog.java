/*
 * Builds a progress dialog from a layout holding a message line, a tip line, a progress bar and an
 * ad container. The constructor looks up the message, tip and container views once and keeps them
 * in fields. Callers then fill the dialog through the setters, and getProgressBar hands out the
 * bar for progress updates.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.lordavia.ad.xunfei.R;

public class AdProgressTwoDialog extends Dialog {
    private boolean allowDismiss = true;
    private TextView tipView;
    private LinearLayout container;
    private TextView messageView;

    /**
     * Delegates to the two-argument constructor with the default_dialog style.
     */
    public AdProgressTwoDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public void setTipText(@StringRes int tip) {
        // Also forces the tip view visible, because setting text alone does not change its
        // visibility.
        this.tipView.setText(tip);
        this.tipView.setVisibility(View.VISIBLE);
    }

    public void setTipText(CharSequence tip) {
        this.tipView.setText(tip);
        this.tipView.setVisibility(View.VISIBLE);
    }

    public AdProgressTwoDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(com.lordavia.beatlooper.cn.R.layout.ad_progress_layout2);
        messageView = findViewById(com.lordavia.ad.R.id.message);
        tipView = findViewById(com.lordavia.beatlooper.cn.R.id.tab);
        container = findViewById(com.lordavia.beatlooper.cn.R.id.ad_layout);
    }

    /**
     * Shows or hides the dialog's ad area.
     */
    public void setShowAd(boolean showAd) {
        // GONE, not INVISIBLE, so the hidden ad area takes no layout space.
        container.setVisibility(showAd ? View.VISIBLE : View.GONE);
    }

    public void setMessage(@StringRes int message) {
        messageView.setText(message);
    }

    public TextView getMessageView() {
        return this.messageView;
    }

    public ProgressBar getProgressBar() {
        // The bar is looked up on every call instead of being cached in a field like the other
        // views.
        return (ProgressBar) findViewById(com.lordavia.beatlooper.cn.R.id.progressBar);
    }

    public void setAllowDismiss(boolean allowDismiss) {
        this.allowDismiss = allowDismiss;
    }

}
