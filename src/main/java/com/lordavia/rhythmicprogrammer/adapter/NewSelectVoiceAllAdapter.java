/*
 * Shows music packages for the user to pick or unlock, and hands the picked package back to the
 * activity that opened this screen. Each row gets a Glide-loaded cover, a name chosen by device
 * language, a lock icon that follows the package's lock flag, and a tick when the package id
 * matches the stored "type" preference. Tapping an unlocked row finishes with result code 5,
 * except in unlock mode, where it only shows a toast. Tapping a locked row first opens an
 * ActionDialog, and only its confirm step unlocks or selects. Ads are reported as off, so rows are
 * expected to go through the item path.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.UnlockManager;
import com.lordavia.core.component.BaseAdRecyclerViewAdapter;
import com.lordavia.rhythmicprogrammer.MainActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.dialog.ActionDialog;
import com.lordavia.rhythmicprogrammer.model.MusicPackage;
import com.lordavia.rhythmicprogrammer.utils.DeviceInfo;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

public class NewSelectVoiceAllAdapter extends BaseAdRecyclerViewAdapter<MusicPackage> {

    private Activity activity;
    private SharedPreferences preferences;
    /**
     * Fixed when the adapter is built. When true, a tap never returns a package: it only reports
     * that nothing needs unlocking or triggers UnlockManager.
     */
    private boolean isUnlockMode;

    /**
     * View type for real package rows. Any position whose getItem is null falls back to the base
     * class's type, and onCreateViewHolder hands that type to super.
     */
    private static final int VIEW_TYPE_ITEM = 2;

    public NewSelectVoiceAllAdapter(Activity activity, boolean isUnlockMode, ViewGroup recyclerView) {
        super(activity, recyclerView);
        // Read again on every bind, so the selected tick follows the current "type" value whenever
        // rows are rebound.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.activity = activity;
        this.isUnlockMode = isUnlockMode;
    }

    @Override
    protected boolean isAdEnabled() {
        // Tells the base adapter that this list has ads switched off.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) != null) {
            return VIEW_TYPE_ITEM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // super.onBindViewHolder is called only inside this branch, so rows of other view types
        // get no base binding from this method.
        if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
            final NewVoiceViewHolder newVoiceHolder = (NewVoiceViewHolder) holder;

            final MusicPackage musicPackage = getItem(position);

            // Border and text colour are set on every bind because holders are recycled between
            // rows.
            newVoiceHolder.borderLayout.setBackgroundResource(R.drawable.music_package_border_bg);
            newVoiceHolder.nameText.setTextColor(activity.getResources().getColor(R.color.white));

            // Both branches replace the click listener, so a recycled holder never keeps the
            // previous package's action.
            if (!musicPackage.isLock()) {
                newVoiceHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An already unlocked package has nothing to unlock, so unlock mode only
                        // shows the toast here.
                        if (isUnlockMode) {
                            ToastUtils.show(activity, R.string.yes_unlock_no);
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            // The whole MusicPackage goes in under the "position" key. Result code
                            // 5 is what the receiving activity gets back in its result callback.
                            intent.putExtra("position", musicPackage);
                            activity.setResult(5, intent);
                            activity.finish();

                        }
                    }
                });
            } else {
                newVoiceHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Locked packages always go through the dialog first. The empty onCancel
                        // means dismissing it leaves everything as it was.
                        new ActionDialog(activity, musicPackage, new ActionDialog.ActionListener() {
                            @Override
                            public void onConfirm() {
                                if (isUnlockMode) { //解锁
                                    ToastUtils.show(activity, R.string.yes_unlock);
                                    UnlockManager.onUnlocked();
                                } else { //选择
                                    // Hides the lock on this holder just before finishing. The
                                    // package's own lock flag is not changed here.
                                    newVoiceHolder.lockIcon.setVisibility(View.GONE);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.putExtra("position", musicPackage);
                                    activity.setResult(5, intent);
                                    activity.finish();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();

                    }
                });
            }

            // DiskCacheStrategy.RESOURCE makes Glide cache the decoded, transformed image on disk
            // rather than the source data.
            com.bumptech.glide.Glide.with(activity)
                .load(musicPackage.getMusic_icon())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
            .into(newVoiceHolder.coverImage);

            // Only the codes "cn" and "tw" pick a localised name. Any other code shows the default
            // music name.
            String language = DeviceInfo.getLanguage();
            if (language.equals("cn")) {
                newVoiceHolder.nameText.setText(musicPackage.getMusic_name_cn());
            } else if (language.equals("tw")) {
                newVoiceHolder.nameText.setText(musicPackage.getMusic_name_tw());
            } else {
                newVoiceHolder.nameText.setText(musicPackage.getMusic_name());
            }

            // The drawable is set on every bind. Visibility below then decides whether it shows,
            // depending on isLock.
            newVoiceHolder.lockIcon.setBackgroundResource(R.drawable.icon_unlock_whote);

            if (musicPackage.isLock()) {
                newVoiceHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                newVoiceHolder.lockIcon.setVisibility(View.GONE);
            }
            // The preference defaults to 1, so when "type" was never stored, the package with id 1
            // gets the selected tick.
            if (preferences.getInt("type", 1) == musicPackage.getId()) {
                newVoiceHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                newVoiceHolder.selectedIcon.setVisibility(View.GONE);
            }

            // Base binding runs after all item views are filled.
            super.onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            // Uses the inflater inherited from the base adapter, without attaching the view to the
            // parent; RecyclerView adds it itself.
            return new NewVoiceViewHolder(inflater.inflate(R.layout.item_new_select_voice, parent, false));

        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Caches the views of item_new_select_voice once per holder, so binding does no view lookups.
     */
    private static class NewVoiceViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        ImageView lockIcon,selectedIcon;
        ImageView coverImage;
        TextView nameText;
        LinearLayout borderLayout;

        NewVoiceViewHolder(View view) {
            super(view);

            rootLayout = (RelativeLayout) view.findViewById(R.id.rl);
            borderLayout = (LinearLayout) view.findViewById(R.id.ll);
            lockIcon = (ImageView) view.findViewById(R.id.unloc);
            selectedIcon = (ImageView) view.findViewById(R.id.this_music);
            nameText = (TextView)view.findViewById(R.id.voiceText0);
            coverImage = (ImageView) view.findViewById(R.id.voiceImage0);
        }
    }
}
