/*
 * Shows a two-button choice dialog whose button labels and click handlers come from the caller.
 * Each setter sets a label, makes its button visible and stores a View.OnClickListener. The dialog
 * itself is the real listener for both buttons and routes each click by view id. A click dismisses
 * the dialog first and then passes the same view to the stored listener, if one was set.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.lordavia.ad.xunfei.R;

public class SelectImageDialog extends Dialog implements View.OnClickListener {
    private Button firstButton, secondButton;
    private View.OnClickListener firstListener,secondListener;
    public SelectImageDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public SelectImageDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(com.lordavia.beatlooper.cn.R.layout.dialog_select_image_layout);

        firstButton=(Button) findViewById(com.lordavia.beatlooper.cn.R.id.but1);
        secondButton=(Button)findViewById(com.lordavia.beatlooper.cn.R.id.but2);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    /**
     * The int and CharSequence overloads differ only in how the label is given. A null listener
     * still leaves the button closing the dialog.
     */
    public void setFirstButton(@StringRes int res,View.OnClickListener listener){
        this.firstButton.setText(res);
        this.firstButton.setVisibility(View.VISIBLE);
        this.firstListener=listener;
    }

    public void setFirstButton(CharSequence res,View.OnClickListener listener){
        this.firstButton.setText(res);
        this.firstButton.setVisibility(View.VISIBLE);
        this.firstListener=listener;
    }

    public void setSecondButton(@StringRes int res,View.OnClickListener listener){
        this.secondButton.setText(res);
        this.secondButton.setVisibility(View.VISIBLE);
        this.secondListener=listener;
    }

    public void setSecondButton(CharSequence res,View.OnClickListener listener){
        this.secondButton.setText(res);
        this.secondButton.setVisibility(View.VISIBLE);
        this.secondListener=listener;
    }

    @Override
    public void onClick(View v) {
        // Routing is by view id because one onClick serves both buttons.
        if(v.getId()==com.lordavia.beatlooper.cn.R.id.but1){
            // Dismissing before the caller's listener runs means the handler does not need to
            // close the dialog itself.
            dismiss();
            if(firstListener!=null){
                firstListener.onClick(v);
            }
        }else if(v.getId()==com.lordavia.beatlooper.cn.R.id.but2){
            dismiss();
            if(secondListener!=null){
                secondListener.onClick(v);
            }
        }
    }

}
