/*
 * Shows a non-cancelable dialog, built from the dialog_vip_common layout, that offers becoming
 * VIP, a score exchange or watching ads, and can also show a track's title, artist and a larger
 * image. Every constructor funnels into the theme constructor, which inflates the layout and binds
 * views; callers then use the setters to reveal and fill optional views before showing. onClick
 * routes taps: become_vip may dismiss a parent dialog, runs the primary listener, then opens
 * BeComeVipActivity or LoginActivity by ApiClient login state. Close opens an EntryManager entry,
 * and score exchange or look ads run the secondary then the primary listener.
 */
package com.lordavia.rhythmicprogrammer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.lordavia.commonui.EntryManager;
import com.lordavia.rhythmicprogrammer.LoginActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.net.ApiClient;
import com.lordavia.rhythmicprogrammer.utils.DisplayUtils;

/**
 * 曲子的Dialog
 */

public class VipCommonDialog extends Dialog implements View.OnClickListener {


    private ImageView vipImage;
    private TextView musicTitleText;
    private TextView musicArtistText;
    private TextView effectNameText;
    private TextView adDescriptionText;

    /**
     * Used by setMusicInfo as both width and height of vipImage, converted to pixels through
     * DisplayUtils.dp2px.
     */
    private static final float IMAGE_SIZE_DP = 240f;
    private static final float DEFAULT_TEXT_SIZE = 22f;
    /**
     * Top margin applied by setMusicInfo to the ll_tv text container.
     */
    private static final int TOP_MARGIN_DP = 56;

    private View.OnClickListener primaryClickListener;
    private View.OnClickListener secondaryClickListener;

    private Context context;

    private ImageView vipTitleImage;
    private ImageView musicBgImage;

    /**
     * Set only by the two-argument constructor, so it stays null otherwise and become_vip then
     * skips dismissing it.
     */
    private Dialog parentDialog;

    /**
     * Every constructor stores context, which setMusicInfo and the become_vip and close branches
     * read.
     */
    public VipCommonDialog(@NonNull Context context) {
        this(context, R.style.Sign_In_dialog);
        this.context = context;
    }

    public VipCommonDialog(@NonNull Context context, Dialog parentDialog) {
        this(context, R.style.Sign_In_dialog);
        this.context = context;
        this.parentDialog = parentDialog;
    }

    /**
     * setContentView must run before initViews, because findViewById finds nothing until the
     * layout is inflated. With both cancel flags false, back presses and outside taps do not
     * dismiss it, so only the click handlers close it.
     */
    public VipCommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.dialog_vip_common);
        initViews();
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    /**
     * Every view field must be assigned here before any setter or onClick runs. The close button
     * stays local because only its click matters. The ad description starts GONE, so it shows only
     * after setAdDescription.
     */
    private void initViews() {
        becomeVipButton = findViewById(R.id.become_vip);
        vipTitleImage = findViewById(R.id.vip_title);
        musicTitleText = findViewById(R.id.tv_music_title);
        musicArtistText = findViewById(R.id.tv_music_artist);
        vipImage = findViewById(R.id.iv_vip);
        musicBgImage = findViewById(R.id.iv_music_bg);
        scoreExchangeText = findViewById(R.id.score_exchange);
        lookAdsText = findViewById(R.id.look_ads);
        ImageButton closeButton = findViewById(R.id.close);
        effectNameText = findViewById(R.id.tv_effect_name);
        adDescriptionText = findViewById(R.id.tv_ad_description);
        titleText = findViewById(R.id.tv_title);
        becomeVipButton.setOnClickListener(this);
        scoreExchangeText.setOnClickListener(this);
        lookAdsText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        adDescriptionText.setVisibility(View.GONE);

    }

    /**
     * Each setter below makes its view visible before filling it, so calling a setter is also what
     * reveals that view.
     */
    public void setAdDescription(@StringRes int textRes) {
        adDescriptionText.setVisibility(View.VISIBLE);
        adDescriptionText.setText(textRes);
    }

    public void setEffectName(@StringRes int textRes) {
        effectNameText.setVisibility(View.VISIBLE);
        effectNameText.setText(textRes);
    }

    public void setEffectName(CharSequence text) {
        effectNameText.setVisibility(View.VISIBLE);
        effectNameText.setText(text);
    }

    public void setLookAdsText(@StringRes int textRes) {
        lookAdsText.setVisibility(View.VISIBLE);
        lookAdsText.setText(textRes);
    }

    public void setLookAdsText(CharSequence text) {
        lookAdsText.setVisibility(View.VISIBLE);
        lookAdsText.setText(text);
    }

    public void setScoreExchangeText(@StringRes int textRes) {
        scoreExchangeText.setVisibility(View.VISIBLE);
        scoreExchangeText.setText(textRes);
    }

    public void setScoreExchangeText(CharSequence text) {
        scoreExchangeText.setVisibility(View.VISIBLE);
        scoreExchangeText.setText(text);
    }

    public void setVipTitleImage(int resId) {
        vipTitleImage.setVisibility(View.VISIBLE);
        vipTitleImage.setImageResource(resId);
    }

    /**
     * A later setLookAdsText call makes the view visible again.
     */
    public void hideLookAds() {
        lookAdsText.setVisibility(View.GONE);
    }


    /**
     * Unlike the other setters, this one leaves visibility unchanged.
     */
    public void setMusicBgImage(int resId) {
        musicBgImage.setImageResource(resId);
    }

    /**
     * 点击成为VIP、积分兑换或看广告按钮时的回调
     */
    public void setPrimaryClickListener(View.OnClickListener primaryClickListener) {
        this.primaryClickListener = primaryClickListener;
    }

    /**
     * 点击积分兑换或看广告按钮时的回调，先于 primaryClickListener 调用
     */
    public void setSecondaryClickListener(View.OnClickListener primaryClickListener) {
        this.secondaryClickListener = primaryClickListener;
    }

    /**
     * 设置VIP图
     */
    public void setVipImage(int resId) {
        vipImage.setImageResource(resId);
    }


    /**
     * The imageUrl argument is not read here. Only the title and artist are shown, and the image
     * is resized.
     */
    public void setMusicInfo(CharSequence musicName, CharSequence author, String imageUrl) {
        musicTitleText.setVisibility(View.VISIBLE);
        musicTitleText.setText(musicName);
        musicArtistText.setVisibility(View.VISIBLE);
        musicArtistText.setText(author);

        // 设置VIP图尺寸为240dp×240dp
        ViewGroup.LayoutParams params = vipImage.getLayoutParams();
        params.width = DisplayUtils.dp2px(context, IMAGE_SIZE_DP);
        params.height = DisplayUtils.dp2px(context, IMAGE_SIZE_DP);
        vipImage.setLayoutParams(params);

        // 设置文本内容的布局参数边距
        LinearLayout linearLayout = findViewById(R.id.ll_tv);
        // The cast needs ll_tv's parent to supply MarginLayoutParams, otherwise a
        // ClassCastException is thrown.
        ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
        textParams.topMargin = DisplayUtils.dp2px(context, TOP_MARGIN_DP);
        linearLayout.setLayoutParams(textParams);
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.become_vip:
                Dialog dialog = parentDialog;
                // The parent is dismissed only when present and currently showing.
                if (dialog != null && dialog.isShowing()) {
                    parentDialog.dismiss();
                }

                // Here the primary listener runs before this dialog is dismissed and before any
                // activity starts.
                if (primaryClickListener != null) {
                    primaryClickListener.onClick(v);
                }
                dismiss();
                // The login state picks the destination: logged-in users go to BeComeVipActivity,
                // others to LoginActivity.
                if (ApiClient.getInstance().isLoggedIn()) {
                    context.startActivity(new Intent(context, BeComeVipActivity.class));
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
                break;

            case R.id.close:
                dismiss();
                // showEntry needs a FragmentActivity; with any other context the close tap only
                // dismisses.
                if (context instanceof FragmentActivity) {
                    EntryManager.getInstance().showEntry((FragmentActivity) context,
                            "ENTRY_UNLOCK_ONLINE_MUSIC", null);
                }
                break;

            case R.id.score_exchange:
            case R.id.look_ads:
                // In this branch the dialog is dismissed first, and no activity is started
                // afterwards.
                dismiss();
                if (secondaryClickListener != null) {
                    secondaryClickListener.onClick(v);
                }
                if (primaryClickListener != null) {
                    primaryClickListener.onClick(v);
                }


                break;
        }
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's tv_title view instead of the window
     * title, revealing that view.
     */
    @Override
    public void setTitle(int resId) {
        titleText.setText(resId);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Declared here but assigned in initViews like the fields above.
     */
    private TextView becomeVipButton;
    private TextView scoreExchangeText;
    private TextView lookAdsText;
    private TextView titleText;
}
