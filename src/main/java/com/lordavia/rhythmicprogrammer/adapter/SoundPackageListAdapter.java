/*
 * Builds the rows of a sound package picker from a SoundPackage list. Each row loads its cover
 * with Glide and shows a localised name, a lock if the package still costs points, and a mark if
 * it is the saved current choice. Position 7 is a "more" tile that hands off to
 * PackageActionListener.onMoreClick. Taps on other rows go to PackageClickListener when the
 * package is unlocked or free. Otherwise a logged-in user gets SoundPackageIntegralDialog, and a
 * logged-out user is routed to onUnlockRequired.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.account.ApiClient;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.dialog.SoundPackageIntegralDialog;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.utils.DeviceInfo;

import java.io.File;
import java.util.List;

public class SoundPackageListAdapter extends BaseAdapter {
    private List<SoundPackage> packages;
    private Activity activity;
    private PackageClickListener clickListener;
    private PackageActionListener listener;
    private SharedPreferences prefs;

    public SoundPackageListAdapter(Activity activity, List<SoundPackage> packages, PackageClickListener clickListener, PackageActionListener listener) {
        this.packages = packages;
        this.activity = activity;
        this.listener = listener;
        this.clickListener = clickListener;
        // The default shared preferences supply the "type" key, which holds the id of the
        // currently chosen package.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, while getItem and getView read the list directly.
        return packages==null?0:packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(activity); //载入layout
        final SoundPackage music = packages.get(position);
        // A new row view is inflated on every call, and convertView is not used.
        View dropView = inflater.inflate(R.layout.item_new_select_voice, null); //获取dropView
        final ImageView imageView = (ImageView) dropView.findViewById(R.id.voiceImage0);
        RelativeLayout relativeLayout = (RelativeLayout) dropView.findViewById(R.id.rl);

        final ImageView lock = (ImageView) dropView.findViewById(R.id.unloc);
        final ImageView ischoose = (ImageView) dropView.findViewById(R.id.this_music);
        TextView textView = (TextView) dropView.findViewById(R.id.voiceText0);
        // Position 7 never shows a package: it hides the lock and check mark and shows the plus
        // image and the "more" label.
        if (position == 7) {
            lock.setVisibility(View.GONE);
            ischoose.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.drawable.plus);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到更多示例
                    listener.onMoreClick();
                }
            });
            textView.setText(R.string.more);

        } else {
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A package counts as unlocked when getIsUnlock() is 1. A package whose
                    // integral cost is 0 is treated the same way, which matches the lock
                    // visibility rule further down.
                    if (music.getIsUnlock() == 1 || music.getIntegral() == 0) {
                        clickListener.onPackageClick(music);
                    } else {
                        // 需要兑换
                        if (UserAccount.getInstance().getUser() != null) {
                            // onExchanged hides the lock on this row at once and then opens the
                            // package as if it had been free. Cancelling does nothing.
                            new SoundPackageIntegralDialog(activity, music, new SoundPackageIntegralDialog.IntegralActionListener() {
                                @Override
                                public void onExchanged() {
                                    lock.setVisibility(View.GONE);
                                    clickListener.onPackageClick(music);
                                }

                                @Override
                                public void onCancelled() {
                                    // 取消
                                }
                            }).show();
                        } else {
                            // 显示登陆窗口
                            listener.onUnlockRequired();
                        }
                    }
                }
            });
            // Stays empty when the package has no image name, and that empty string is what Glide
            // is given.
            String imgUrl = "";
            if (!TextUtils.isEmpty(music.getImg())) {
                // Otherwise the IMAGE_HOST setting from ApiClient, or its built-in default, is
                // joined to the image name with File.separator.
                imgUrl = ApiClient.setting("IMAGE_HOST", "http://media.example") + File.separator + music.getImg();

                // An image name that already points into the app's assets replaces the built URL,
                // so bundled covers are loaded without the host.
                if (music.getImg().startsWith("file:///android_asset/")) {
                    imgUrl = music.getImg();
                }
            }

            // Glide caches only the decoded, transformed image on disk, not the original
            // downloaded data.
            Glide.with(activity).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
            // The language code is matched exactly against "cn" and "tw", and any other value uses
            // getName().
            String locale = DeviceInfo.getLanguage();
            if (locale.equals("cn")) {
                textView.setText(music.getName_cn());
            }
            // 台湾显示繁体
            else if (locale.equals("tw")) {
                textView.setText(music.getName_tw());
            } else {
                textView.setText(music.getName());
            }

            if (music.getIsUnlock() == 1 || music.getIntegral() == 0) {
                lock.setVisibility(View.GONE);
            } else {
                lock.setVisibility(View.VISIBLE);
            }

            // 判断是否选中
            int musicType = prefs.getInt("type", 1);
            // The chosen id is read from the "type" preference with a default of 1, so when
            // nothing is saved, the package whose id is 1 shows the check mark.
            if (musicType == music.getId()) {
                ischoose.setVisibility(View.VISIBLE);
            } else {
                ischoose.setVisibility(View.GONE);
            }
        }
        return dropView;
    }

    /**
     * Receives the package to open, once it is unlocked, free, or has just been exchanged for
     * points.
     */
    public interface PackageClickListener {
        void onPackageClick(SoundPackage music);
    }

    /**
     * Covers the two taps this adapter cannot finish itself: a locked package tapped while logged
     * out, and the "more" tile.
     */
    public interface PackageActionListener {
        void onUnlockRequired();

        void onMoreClick();
    }


}
