/*
 * Binds a RecyclerView of Audio entries, mixed with rows the base adapter supplies, and keeps each
 * row's checkbox state in a position-keyed selection map that it shares with the caller.
 * setEditMode shows or hides the checkboxes, and selectAll and deselectAll rewrite the map and
 * rebind every row. Tapping a row opens an options dialog. Its callbacks either delete the file
 * through MediaFileHelper and tell the owning AudioListActivity, or open a rename dialog that
 * updates the media record and the cached title. Each listener and callback class holds a
 * reference to the one before it, so every action reaches the adapter and the tapped holder
 * through that chain.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.MediaFileHelper;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.entry.Audio;
import com.lordavia.common.widget.ItemOptionsDialog;
import com.lordavia.common.widget.RenameDialog;
import com.lordavia.rhythmicprogrammer.AudioListActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Audio rows use their own view type, and every other row type is left to
 * BaseAdRecyclerViewAdapter2.
 */
public class AudioListAdapter extends BaseAdRecyclerViewAdapter2<Audio> {
    private static final int VIEW_TYPE_AUDIO = 2;

    /**
     * Editing mode flag read on every bind: 0 hides the checkboxes, and any other value passed to
     * setEditMode is stored as 1 and shows them.
     */
    public int editMode;

    private int lastPosition = 0;
    AudioListActivity listActivity;
    Activity activity;
    /**
     * The constructor supplies this map instead of creating it, so the caller sees the same
     * adapter-position to checked entries. A missing key or a null value binds as unchecked.
     */
    private HashMap<Integer, Boolean> selectionMap;

    /**
     * activity is used for dialogs, resources and toasts, and listActivity is only told about
     * completed deletes. adInterval and showAd are inherited fields, and showAd comes from
     * MyApp.isShowAd().
     */
    public AudioListAdapter(Activity activity, AudioListActivity listActivity, HashMap selectionMap) {
        super(activity);
        adInterval = 8;
        showAd = MyApp.isShowAd();
        this.listActivity = listActivity;
        this.activity = activity;
        this.selectionMap = selectionMap;
    }

    /**
     * Normalises any non-zero value to 1, then rebinds all rows so each checkbox's visibility
     * follows the new mode.
     */
    public void setEditMode(int editMode) {
        if (editMode == 0) {
            this.editMode = 0;
        } else {
            this.editMode = 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position with a non-null item is an audio row; for other positions the base class
        // picks the type.
        if (getItem(position) != null) return VIEW_TYPE_AUDIO;
        return super.getItemViewType(position);
    }


    /**
     * 全选条目
     */
    public void selectAll() {
        // Only entries with a non-null value are flipped, so a key mapped to null stays null and
        // still binds as unchecked.
        for (Map.Entry<Integer, Boolean> entry : selectionMap.entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(true);
            }
        }
        // Next it adds keys for rows not yet in the map, starting at the map's current size. For
        // example, if keys 0 to 2 are present and getItemCount() returns 5, keys 3 and 4 are put
        // as true. Nothing is added when the map already has at least as many entries as there are
        // rows.
        if (selectionMap.size() <= getItemCount()) {

            int size = selectionMap.size();
            int selectCount = getItemCount() - selectionMap.size();
            for (int i = 0; i < selectCount; i++) {
                selectionMap.put(size + i, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 取消全选条目
     */
    public void deselectAll() {
        // Same as selectAll, but every existing non-null entry becomes false and the added keys
        // are put as false.
        for (Map.Entry<Integer, Boolean> entry : selectionMap.entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(false);
            }
        }
        if (selectionMap.size() <= getItemCount()) {
            int size = selectionMap.size();
            int selectCount = getItemCount() - selectionMap.size();
            for (int i = 0; i < selectCount; i++) {
                selectionMap.put(size + i, false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // adInterval is set again on every bind, before the base class binds the row at the end of
        // this method.
        adInterval = 8;
        if (holder.getItemViewType() == VIEW_TYPE_AUDIO) {
            final AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
            // This holder is never handed back to RecyclerView's recycle pool, so the listeners
            // and check state set below stay with this one row view.
            audioViewHolder.setIsRecyclable(false);
            Audio audio = getItem(position);
            audioViewHolder.nameText.setText(audio.getTitle());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // dateAdded is formatted to the second in the device's default locale and placed
            // inside the create_time string.
            audioViewHolder.timeText.setText(activity.getResources().getString(R.string.create_time, format.format(new Date(audio.getDateAdded()))));
            // A new listener is made on each bind. When tapped, it looks up the item by the
            // holder's current adapter position, not by the position bound here.
            audioViewHolder.rootView.setOnClickListener(new AudioItemClickListener(this, audioViewHolder));
            // The listener is attached before setChecked below, so setting the check state also
            // fires it. That writes the same value back into selectionMap, and writes false when
            // the key was absent.
            audioViewHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectionMap.put(audioViewHolder.getAdapterPosition(), isChecked);
                }
            });
            if (editMode == 0) {
                audioViewHolder.selectBox.setVisibility(View.GONE);
            } else {
                audioViewHolder.selectBox.setVisibility(View.VISIBLE);
            }
            audioViewHolder.selectBox.setChecked(selectionMap.get(position) != null && selectionMap.get(position));
        }
        // Called for every view type, audio rows included, after this method has bound its own
        // views.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AUDIO) {
            View v = inflater.inflate(R.layout.audio_item_ly, parent, false);
            return new AudioViewHolder(v);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected int getAdLayoutId() {
        return R.layout.express_ad_view_item;
    }

    /**
     * Static, so it reaches the adapter only through the reference passed in, together with the
     * holder whose row was tapped.
     */
    static class AudioItemClickListener implements View.OnClickListener {
        final AudioListAdapter adapter;
        final AudioViewHolder holder;

        AudioItemClickListener(AudioListAdapter adapter, AudioViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            Audio item = adapter.getItem(holder.getAdapterPosition());
            // The literal 2 and the tapped item go straight to ItemOptionsDialog, and its rename
            // and delete choices come back through ItemOptionsCallback.
            new ItemOptionsDialog((BaseActivity) adapter.activity, 2, item, new ItemOptionsCallback(this)).show();
        }

        static class ItemOptionsCallback implements ItemOptionsDialog.ItemOptionsListener {
            final AudioItemClickListener clickListener;

            ItemOptionsCallback(AudioItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onRename(Audio item) {
                // The rename dialog cannot be dismissed by back or an outside touch, so only its
                // own buttons end it.
                RenameDialog dialog = new RenameDialog(clickListener.adapter.getContext(), item);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setListener(new RenameCallback(this));
                dialog.show();
            }

            @Override
            public void onDelete(Audio item) {
                // The row is removed only when MediaFileHelper.delete returns true. It is removed
                // before refreshAfterSingleDelete runs, so the adapter no longer holds it when the
                // activity is told.
                if (MediaFileHelper.delete(item.getUri(), clickListener.adapter.activity)) {
                    Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getResources().getString(R.string.delete_succeed, item.getTitle()), Toast.LENGTH_SHORT).show();
                    clickListener.adapter.removeItem(clickListener.holder.getAdapterPosition());
                    //通知activity，文件已执行删除操作
                    clickListener.adapter.listActivity.refreshAfterSingleDelete();
                } else {
                    Toast.makeText(clickListener.adapter.activity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {

            }

            static class RenameCallback implements RenameDialog.RenameListener {
                final ItemOptionsCallback owner;

                RenameCallback(ItemOptionsCallback owner) {
                    this.owner = owner;
                }

                @Override
                public void onRename(Object item, String newName) {
                    // Rename results arrive as a plain Object, so anything other than an Audio is
                    // ignored.
                    if (!(item instanceof Audio)) return;
                    Audio audioItem = (Audio) item;
                    try {
                        // Keeps the old extension: the title "beat.mp3" with newName "drum" gives
                        // "drum.mp3". If the title has no dot, lastIndexOf returns -1, substring
                        // throws, and the catch below shows save_failed.
                        String realName = newName + audioItem.getTitle().substring(audioItem.getTitle().lastIndexOf("."));
                        ContentValues values = new ContentValues();
                        // The display name and title columns both get the full name, extension
                        // included.
                        values.put("_display_name", realName);
                        values.put("title", realName);
                        MediaFileHelper.update(owner.clickListener.adapter.activity, audioItem.getUri(), values);
                        Toast.makeText(owner.clickListener.adapter.getContext(), R.string.rename_succeed, Toast.LENGTH_SHORT).show();
                        // The cached title changes only after MediaFileHelper.update returns
                        // without throwing, so a failed update leaves the row showing its old
                        // name.
                        audioItem.setTitle(realName);
                        //只改变名字
                        owner.clickListener.adapter.notifyItemChanged(owner.clickListener.holder.getAdapterPosition(), "null");
                    } catch (Exception e) {
                        Logger.debug("updaeContentResolver error", e);
                        Toast.makeText(owner.clickListener.adapter.getContext(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onCancel() {

                }
            }
        }
    }

    /**
     * The icon background is set once when the holder is created, since every audio row shows the
     * same music icon. The selection checkbox is the view with id delete.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView timeText;
        ImageView iconView;
        View rootView;
        CheckBox selectBox;
        RelativeLayout itemLayout;

        AudioViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.fileName);
            timeText = (TextView) itemView.findViewById(R.id.fileCreateTime);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            iconView.setBackgroundResource(R.drawable.type_music);
            rootView = itemView;
            selectBox = (CheckBox) itemView.findViewById(R.id.delete);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.ly_rl);
        }
    }
}
