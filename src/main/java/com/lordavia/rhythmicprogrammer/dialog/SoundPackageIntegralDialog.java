/*
 * Offers a sound package in exchange for integral: it shows the package cover, localized name and
 * cost, checks the user's balance, and unlocks the package through IntegralUtils when the exchange
 * button is pressed. The constructor inflates the layout and wires the clicks, then starts two
 * independent requests. checkUser() acts only on an error while no user is logged in. bindData()
 * marks the button insufficient when the returned balance is below the cost. The optional listener
 * is handed to IntegralUtils.unlockSoundPack and also decides whether the link for earning more
 * integral can appear.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.reactivex.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordavia.rhythmicprogrammer.account.ApiClient;
import com.lordavia.rhythmicprogrammer.IntegralActivity;
import com.lordavia.rhythmicprogrammer.MainActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.Advertisement;
import com.lordavia.rhythmicprogrammer.model.ConversionIntegrl;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.DeviceInfo;
import com.lordavia.rhythmicprogrammer.utils.IntegralUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

import java.io.File;

public class SoundPackageIntegralDialog extends Dialog implements View.OnClickListener {
    private ImageView closeButton;
    private TextView integralButton, integralNumView, nameView, getIntegralView;
    private IntegralActionListener listener;
    private ImageView coverImage;
    private SoundPackage soundPackage;
    private Activity activity;

    public interface IntegralActionListener {
        void onCancelled();
        void onExchanged();
    }

    public SoundPackageIntegralDialog(Activity activity, SoundPackage soundPack) {
        // Without a listener, the earn-integral link is never shown and unlockSoundPack receives
        // null.
        this(activity, R.style.sign_dialog, soundPack, null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AnalyticsUtils.onDialogClosed(activity);
    }

    public SoundPackageIntegralDialog(Activity activity, SoundPackage soundPack, IntegralActionListener listener) {
        this(activity, R.style.sign_dialog, soundPack, listener);
    }

    public SoundPackageIntegralDialog(@NonNull Activity activity, int themeResId, SoundPackage soundPack, IntegralActionListener listener) {
        super(activity, themeResId);
        setContentView(R.layout.dialog_music);
        this.activity = activity;
        this.soundPackage = soundPack;
        this.listener = listener;
        initViews();
        checkUser();
        bindData();
    }

    private void checkUser() {
        UserAccount.getInstance().getAdvertisement("tencent").subscribe(new Observer<ResponseResult<Advertisement>>() {
            @Override
            public void onComplete() {
                Logger.debug("IntegraMusicDialog onSubscribe.");

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                Logger.debug("ExchangFxDialog onSubscribe.");
            }

            @Override
            public void onError(Throwable e) {
                // With no logged-in user, the error closes the dialog, shows a toast and finishes
                // the activity unless it is MainActivity. With a user, the error is ignored.
                if (UserAccount.getInstance().getUser() == null) {
                    dismiss();
                    ToastUtils.showToast(activity, R.string.user_error);
                    if (!(activity instanceof MainActivity)) {
                        activity.finish();
                    }
                }

            }

            @Override
            public void onNext(ResponseResult<Advertisement> response) {

            }

        });
    }


    private void initViews() {
        closeButton = findViewById(R.id.close);
        coverImage = findViewById(R.id.img);
        integralButton = findViewById(R.id.integral);
        integralNumView = findViewById(R.id.integral_num);
        nameView = findViewById(R.id.name);
        getIntegralView = findViewById(R.id.get_integral);


        closeButton.setOnClickListener(this);
        integralButton.setOnClickListener(this);
        getIntegralView.setOnClickListener(this);

        getIntegralView.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );
        // The earn-integral link stays hidden unless bindData() finds the balance too low and a
        // listener was given.
        getIntegralView.setVisibility(View.GONE);

    }

    private void bindData() {
        // When the package has no image, the empty url is passed to Glide as is.
        String url = "";
        if (!TextUtils.isEmpty(soundPackage.getImg())) {
            // A relative image path is joined to the IMAGE_HOST setting or its default, so
            // "covers/a.png" becomes the host, then "/", then "covers/a.png". A path with the
            // android_asset prefix replaces that result and is loaded unchanged.
            url = ApiClient.setting("IMAGE_HOST", "http://media.example") + File.separator + soundPackage.getImg();
            if (soundPackage.getImg().startsWith("file:///android_asset/")) {
                url = soundPackage.getImg();
            }
        }
        Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(coverImage);
        // Same language mapping as the other dialogs: "cn" and "tw" pick their localized names,
        // and anything else picks the default name.
        String language = DeviceInfo.getLanguage();
        if (language.equals("cn")) {
            nameView.setText(soundPackage.getName_cn());
        } else if (language.equals("tw")) {
            nameView.setText(soundPackage.getName_tw());

        } else {
            nameView.setText(soundPackage.getName());
        }
        integralNumView.setText(soundPackage.getIntegral() + "");

        UserAccount.getInstance().redeemIntegral("tencent").subscribe(new Observer<ResponseResult<ConversionIntegrl>>() {
            @Override
            public void onNext(ResponseResult<ConversionIntegrl> response) {
                // Compares the balance in the response with the cost. A balance equal to the cost
                // leaves the button clickable.
                if (response.getData().getNum() < soundPackage.getIntegral()) {
                    // Only the insufficient case changes the button; when the balance covers the
                    // cost, the button keeps its layout state. It is made unclickable instead of
                    // disabled.
                    integralButton.setClickable(false);
                    integralButton.setText(R.string.integral_insufficient);
                    integralButton.setBackgroundResource(R.drawable.ellipse_bead_gray);
                    if (listener != null){
                        getIntegralView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error the button is left as the layout defines it, so the exchange can still
                // be attempted.
                ToastUtils.showToast(activity, R.string.work_no);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.close:
                dismiss();
                break;
            // The dialog closes before the integral screen is opened.
            case R.id.get_integral:
                dismiss();
                activity.startActivity(new Intent(activity, IntegralActivity.class));

                break;
            case R.id.integral:
                // The cost is passed negated, so a cost of 30 goes in as -30, together with the
                // package id and a 0. The dialog is dismissed as soon as this call returns.
                IntegralUtils.unlockSoundPack(soundPackage.getId(), 0, -soundPackage.getIntegral(), activity, listener);
                dismiss();
                break;
        }

    }
}
