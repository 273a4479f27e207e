/*
 * Shows a permission explanation with HTML-formatted tip and description texts and two buttons.
 * The dialog is its own click listener. OK opens this app's page in system settings and then
 * notifies the optional PermissionListener, while Cancel dismisses the dialog and then notifies
 * it. Back presses and outside touches are disabled, so the buttons are the only way out, and OK
 * leaves the dialog showing.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.lordavia.ad.xunfei.R;

public class PermissionTipDialog extends Dialog implements View.OnClickListener {
    private Button okButton,cancelButton;
    private TextView descView;
    private PermissionListener listener;

    public PermissionTipDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public PermissionTipDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(com.lordavia.beatlooper.cn.R.layout.dialog_permission_tip);
        TextView tipView=(TextView) findViewById(com.lordavia.beatlooper.cn.R.id.tip_request_permission);

        // Html.fromHtml turns the markup in the string resource into styled spans.
        tipView.setText(Html.fromHtml(getContext().getString(com.lordavia.commonui.R.string.tip_request_permission)));

        descView=(TextView) findViewById(com.lordavia.beatlooper.cn.R.id.desc_read_phone_state);
        descView.setText(Html.fromHtml(getContext().getString(com.lordavia.commonui.R.string.desc_read_phone_state)));
        // Needed for link spans in the tip to react to taps. The description gets no movement
        // method.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());

        okButton=(Button)findViewById(com.lordavia.beatlooper.cn.R.id.butOK);
        cancelButton=(Button)findViewById(com.lordavia.beatlooper.cn.R.id.butCancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // With both set to false, neither the back key nor a touch outside closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the HTML description set in the constructor with the given text as-is.
     */
    public void setDescription(CharSequence desc){
        this.descView.setText(desc);
    }

    public void setListener(PermissionListener listener){
        this.listener=listener;
    }

    private void openAppSettings() {

        Intent intent = new Intent();
        // NEW_TASK lets the activity start from the dialog's Context even when that Context is not
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package-scheme Uri naming this app selects its details page for
        // ACTION_APPLICATION_DETAILS_SETTINGS.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==com.lordavia.beatlooper.cn.R.id.butOK){
            // OK does not dismiss, so the dialog is still showing when the user returns unless
            // onConfirm dismisses it.
            openAppSettings();
            if(listener!=null){
                listener.onConfirm();
            }
        }else if(v.getId()==com.lordavia.beatlooper.cn.R.id.butCancel){
            // Dismisses before the callback, so onCancel runs after the dialog has been told to
            // close.
            dismiss();
            if(listener!=null){
                listener.onCancel();
            }
        }
    }
    public interface PermissionListener{
        void onConfirm();
        void onCancel();
    }
}
