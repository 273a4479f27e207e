/*
 * Shows sound packages in a grid on top of an ad-capable base adapter, marking which are locked
 * and which one is currently chosen. A free or already unlocked package is returned to the caller
 * right away when tapped. A locked one first needs a login and then an exchange through
 * SoundPackageIntegralDialog. In preview mode a tap only shows a toast instead of returning a
 * result. Each row's image, its localized name and its icons are filled on every bind.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.rhythmicprogrammer.MainActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.account.ApiClient;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.dialog.SoundPackageIntegralDialog;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.utils.DeviceInfo;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

import java.io.File;

/**
 * 音乐选择界面
 */
public class SoundPackageAdapter extends BaseAdRecyclerViewAdapter2<SoundPackage> {
    private static final int ITEM_VIEW_TYPE = 2;
    private Activity activity;
    private SharedPreferences preferences;

    /**
     * When true, taps never return a package to the caller. An unlocked tap only shows a message,
     * and a successful exchange in the dialog shows a message and sends a broadcast.
     */
    private boolean isPreview;

    public SoundPackageAdapter(Activity context, boolean isPreview) {
        super(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        activity = context;
        this.isPreview = isPreview;

    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) != null) {
            return ITEM_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ITEM_VIEW_TYPE) {
            final SoundPackageHolder packageHolder = (SoundPackageHolder) holder;
            final SoundPackage soundPackage = getItem(position);
            packageHolder.linearLayout.setBackgroundResource(R.drawable.music_package_border_bg);
            packageHolder.voiceText.setTextColor(activity.getResources().getColor(R.color.white));
            // A package counts as free when isUnlock is 1 or its integral cost is 0. The same test
            // decides whether the lock icon shows further down.
            if (soundPackage.getIsUnlock() == 1 || soundPackage.getIntegral() == 0) {
                packageHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isPreview) {
                            ToastUtils.show(activity, R.string.yes_unlock_no);
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("position", soundPackage);
                            // Result code 5 carries the chosen SoundPackage under the "position"
                            // extra back to the caller, which then finishes.
                            activity.setResult(5, intent);
                            activity.finish();
                        }
                    }
                });

            } else {
                packageHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a logged-in user, the login flow starts, and the exchange dialog
                        // is not shown for this tap.
                        if (UserAccount.getInstance().getUser() == null) {//没有登录
                            UserAccount.getInstance().startLogin(activity);
                            return;
                        }
                        new SoundPackageIntegralDialog(activity, soundPackage, new SoundPackageIntegralDialog.IntegralActionListener() {
                            @Override
                            public void onExchanged() {
                                if (isPreview) {

                                    ToastUtils.show(activity, R.string.yes_unlock);
                                    LocalBroadcastHelper.sendShowUserMusic();
                                } else {
                                    // The lock icon is hidden right away because the activity
                                    // finishes next with this package as its result.
                                    packageHolder.lockIcon.setVisibility(View.GONE);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.putExtra("position", soundPackage);
                                    activity.setResult(5, intent);
                                    activity.finish();
                                }

                            }

                            @Override
                            public void onCancelled() {

                            }
                        }).show();
                    }
                });
            }

            // An empty img leaves the URL as "", which is passed to Glide unchanged.
            String imgUrl = "";
            if (!TextUtils.isEmpty(soundPackage.getImg())) {
                // Joins the configured IMAGE_HOST, or the given default, to the image name with
                // File.separator. An img that starts with the asset prefix replaces that URL and
                // is loaded as it stands.
                imgUrl = ApiClient.setting("IMAGE_HOST", "http://media.example") + File.separator + soundPackage.getImg();
                if (soundPackage.getImg().startsWith("file:///android_asset/")) {
                    imgUrl = soundPackage.getImg();
                }


            }
            Glide.with(activity).load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(packageHolder.voiceImage);


            // "cn" and "tw" pick the matching name field, and every other language falls back to
            // getName.
            String lang = DeviceInfo.getLanguage();
            if (lang.equals("cn")) {
                packageHolder.voiceText.setText(
                        soundPackage.getName_cn());
            } else if (lang.equals("tw")) {
                packageHolder.voiceText.setText(
                        soundPackage.getName_tw());
            } else {
                packageHolder.voiceText.setText(soundPackage.getName());
            }

            packageHolder.lockIcon.setBackgroundResource(R.drawable.icon_unlock_whote);


            if (soundPackage.getIsUnlock() == 1 || soundPackage.getIntegral() == 0) {
                packageHolder.lockIcon.setVisibility(View.GONE);

            } else {
                packageHolder.lockIcon.setVisibility(View.VISIBLE);
            }

            // The note icon marks the package whose id equals the stored "type" preference, read
            // with a default of 1.
            if (preferences.getInt("type", 1) == soundPackage.getId()) {
                packageHolder.musicIcon.setVisibility(View.VISIBLE);
            } else {
                packageHolder.musicIcon.setVisibility(View.GONE);
            }
        }
        // The base bind runs last, after all package views are filled, and binds its own rows.
        super.onBindViewHolder(holder, position);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ITEM_VIEW_TYPE) {

            return new SoundPackageHolder(inflater.inflate(R.layout.item_new_select_voice, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }


    private static class SoundPackageHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        LinearLayout linearLayout;
        ImageView lockIcon;
        ImageView musicIcon;
        ImageView voiceImage;
        TextView voiceText;

        SoundPackageHolder(View itemView) {
            super(itemView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.ll);
            lockIcon = (ImageView) itemView.findViewById(R.id.unloc);
            musicIcon = (ImageView) itemView.findViewById(R.id.this_music);
            voiceImage = (ImageView) itemView.findViewById(R.id.voiceImage0);
            voiceText = (TextView) itemView.findViewById(R.id.voiceText0);
        }
    }
}
