/*
 * Shows a list of files, each row with its name, last-modified time and a checkbox, on top of an
 * ad-capable base adapter that handles every row whose item is null. Checkbox states live in a
 * position-keyed map handed in by the caller and shared with it; selectAll and deselectAll fill it
 * for every row, and each checkbox listener updates it. Tapping a row opens an options dialog
 * through FileOptionsListener. That dialog reads the menuItems array, which is rebuilt on each
 * bind, and OptionClickListener then acts on the chosen entry.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.PlayerListActivity;
import com.lordavia.rhythmicprogrammer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileListAdapter extends BaseAdRecyclerViewAdapter2<File> {
    /**
     * Row type for real files; any position whose getItem is null keeps the base adapter's own
     * type instead.
     */
    private static final int VIEW_TYPE_FILE = 2;
    String[] menuItems;
    Activity activity;
    /**
     * 0 hides the row checkboxes and 1 shows them; setSelectionMode never stores any other value.
     */
    public int selectionMode;
    PlayerListActivity listActivity;
    /**
     * Keys are adapter positions, and the map is the same object the caller passed in, so the
     * caller sees every change made here.
     */
    private HashMap<Integer, Boolean> checkedStates;

    {
        // Runs after super(context) and before the constructor body, so the base adapter's
        // adInterval and adSetting are set before anything else in this adapter.
        adInterval = 8;
        adSetting = MyApp.getAdSetting();
    }

    public FileListAdapter(Activity context, HashMap checked, PlayerListActivity activity) {
        super(context);
        this.activity = context;
        checkedStates = checked;
        listActivity = activity;
    }

    /**
     * 设置为选择模式
     */
    public void setSelectionMode(int mode) {
        // Every nonzero mode collapses to 1. notifyDataSetChanged then rebinds all rows so the
        // checkbox visibility follows the new mode.
        if (mode == 0) {
            selectionMode = 0;
        } else {
            selectionMode = 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) != null) {
            return VIEW_TYPE_FILE;
        }
        return super.getItemViewType(position);
    }

    public void selectAll() {
        // Existing entries are flipped in place. Keys stay put, so positions already tracked keep
        // their slot.
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(true);
            }
        }

        // New keys start at the map's current size, one per row not in the map yet.
        int startingIndex = checkedStates.size();
        // For example, with 3 entries and 5 rows, keys 3 and 4 are added. When the map already
        // holds more entries than there are rows, nothing is added.
        if (checkedStates.size() <= getItemCount()) {
            int difference = getItemCount() - checkedStates.size();
            for (int index = 0; index < difference; index++) {
                checkedStates.put(startingIndex + index, true);
            }
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(false);
            }
        }

        // Mirrors selectAll with false: existing entries are cleared, then keys from the map's
        // size up to getItemCount() - 1 are added as unchecked.
        int startingIndex = checkedStates.size();
        if (checkedStates.size() <= getItemCount()) {
            int difference = getItemCount() - checkedStates.size();
            for (int index = 0; index < difference; index++) {
                checkedStates.put(startingIndex + index, false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int itemViewType = holder.getItemViewType();
        // The labels are rebuilt on every bind in the order play, rename, delete. That order is
        // what OptionClickListener maps to cases 0, 1 and 2.
        menuItems = new String[3];
        menuItems[0] = activity.getString(R.string.playback);
        menuItems[1] = activity.getString(R.string.rename);
        menuItems[2] = activity.getString(R.string.delete);
        if (itemViewType == VIEW_TYPE_FILE) {
            final FileViewHolder fileHolder = (FileViewHolder) holder;
            File file = getItem(position);
            fileHolder.nameText.setText(file.getName());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // File.lastModified returns 0 for a missing file, so such a row shows the epoch time
            // instead of failing.
            fileHolder.createTimeText.setText(activity.getResources().getString(R.string.create_time, format.format(new Date(file.lastModified()))));

            activity.getIntent().getIntExtra("name", 1);
            fileHolder.rootView.setOnClickListener(new FileOptionsListener(this, fileHolder));

            // The listener stores the state under the holder's current adapter position rather
            // than the bind-time position. A moved row therefore writes to its present key.
            fileHolder.deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedStates.put(fileHolder.getAdapterPosition(), isChecked);
                }
            });

            if (selectionMode == 0) {
                fileHolder.deleteCheckBox.setVisibility(View.GONE);
            } else {
                fileHolder.deleteCheckBox.setVisibility(View.VISIBLE);
            }
            // A position with no entry, or a null entry, shows as unchecked.
            fileHolder.deleteCheckBox.setChecked(checkedStates.get(position) != null && checkedStates.get(position));

        }
        // The base bind is called for every row type, including file rows.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_FILE) {

            return new FileViewHolder(inflater.inflate(R.layout.audio_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected int getAdLayoutId() {
        return R.layout.express_ad_view_item;
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView createTimeText;
        ImageView iconImage;
        View rootView;

        RelativeLayout rootLayout;
        /**
         * Shown only when selectionMode is 1; its state mirrors checkedStates.
         */
        CheckBox deleteCheckBox;

        FileViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.fileName);
            createTimeText = (TextView) itemView.findViewById(R.id.fileCreateTime);

            iconImage = (ImageView) itemView.findViewById(R.id.icon);
            iconImage.setBackgroundResource(R.drawable.ic_play);
            rootView = itemView;
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.ly_rl);
            deleteCheckBox = (CheckBox) itemView.findViewById(R.id.delete);
        }


    }


}
