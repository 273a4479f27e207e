/*
 * Lists saved files with their names and last-modified times, and tells the base adapter to place
 * ads at an interval of 8 when MyApp enables them. Tapping a row opens a menu with three actions.
 * Play reads the whole file as text and returns it to the caller in the "player" extra with result
 * code 4. Rename moves the file to newName plus ".txt" in the same folder. Delete removes the file
 * and the row, then asks PlayerListActivity to refresh. A position-to-checked map owned by the
 * caller backs checkboxes that appear only in check mode; selectAll and deselectAll fill that map
 * in bulk.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.MyApp;
import com.lordavia.common.widget.EditTextDialog;
import com.lordavia.core.component.BaseAdRecyclerViewAdapter;
import com.lordavia.rhythmicprogrammer.MainActivity;
import com.lordavia.rhythmicprogrammer.PlayerListActivity;
import com.lordavia.rhythmicprogrammer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class PlayerListAdapter extends BaseAdRecyclerViewAdapter<File> {

    /**
     * 0 hides the checkboxes. setCheckMode stores any non-zero mode as 1.
     */
    public int checkMode = 0;// 0:普通模式, 1:选择模式

    /**
     * Keys are adapter positions and values are checked flags. It is the caller's map, so the
     * caller reads the selection straight from it.
     */
    private HashMap<Integer, Boolean> checkedStates;
    PlayerListActivity playerActivity;    //播放列表页面实例
    Activity activity;

    /**
     * The order playback, rename, delete must match the which indices 0, 1 and 2 handled in
     * FileActionListener.
     */
    String[] menuItems;  //点击条目时弹出的菜单项
    private static final int VIEW_TYPE_ITEM = 2;

    public PlayerListAdapter(Activity activity, HashMap mCheckedStates, PlayerListActivity activitys,
                             ViewGroup recyclerView) {
        super(activity, recyclerView);
        // Ad interval and ad unit id are fields of the base adapter, set here before any binding
        // happens.
        this.adInterval = 8;
        adUnitId = MyApp.getAdUnitId();
        this.activity = activity;
        checkedStates = mCheckedStates;
        playerActivity = activitys;
    }

    @Override
    protected boolean isAdEnabled() {
        return MyApp.isAdEnabled();
    }

    @Override
    protected int getAdLayoutId() {
        return R.layout.express_ad_view_item;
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

        int viewType = holder.getItemViewType();

        // Rebuilt on each bind, so the menu strings come from the activity's current resources.
        menuItems = new String[]{activity.getString(R.string.playback), activity.getString(R.string.rename), activity.getString(R.string.delete)};

        //绑定正常数据
        if (viewType == VIEW_TYPE_ITEM) {
            final PlayerViewHolder playerHolder = (PlayerViewHolder) holder;

            final File file = getItem(position);

            playerHolder.nameText.setText(file.getName());

            // The pattern gives a four-digit year, month, day, then 24-hour hours, minutes and
            // seconds, formatted with the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            playerHolder.timeText
                    .setText(activity.getResources().getString(R.string.create_time, sdf.format(new Date(file.lastModified()))));

            activity.getIntent().getIntExtra("name", 1);

            //弹出popmenu
            playerHolder.rootView.setOnClickListener(
                    new ItemClickListener(this, playerHolder));

            // 是否选择
            playerHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    // Every change, whether from the user or from setChecked, is stored under the
                    // position captured at bind time.
                    if (b) {
                        checkedStates.put(position, true);
                    } else {
                        checkedStates.put(position, false);
                    }
                }
            });
            // 是否为选中模式
            if (checkMode == 0) {
                playerHolder.checkBox.setVisibility(View.GONE);
            } else {
                playerHolder.checkBox.setVisibility(View.VISIBLE);
            }

            // 是否有选中数据
            if (checkedStates.get(position) != null) {
                if (checkedStates.get(position)) {
                    playerHolder.checkBox.setChecked(true);
                } else {
                    playerHolder.checkBox.setChecked(false);
                }
            } else {
                playerHolder.checkBox.setChecked(false);
            }

        }

        // Unlike the item branch, base binding runs for every view type, including ad rows.
        super.onBindViewHolder(holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            return new PlayerViewHolder(inflater.inflate(R.layout.audio_item, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    public void setCheckMode(int mode) {
        if (mode == 0) {
            checkMode = 0;
        } else {
            checkMode = 1;
        }
        // A full rebind makes every visible row show or hide its checkbox at once.
        notifyDataSetChanged();
    }

    /**
     * Marks existing non-null entries true, then adds keys so the map covers more rows. Example:
     * with keys 0 to 2, an item count of 20 and an ad count of 2, keys 3 to 12 are added by the
     * loop of ten. Size 13 is at most 20, so add is 22 minus 13, which is 9, and keys 13 to 21
     * follow. New keys start at the map's size, which assumes existing keys run from 0 without
     * gaps.
     */
    public void selectAll() {
        // 选中已有数据
        Iterator iter = checkedStates.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if(entry.getValue()!=null){
                entry.setValue(true);
            }
        }
        // 选中多余数据
        int offset_position = checkedStates.size();
        // Ten extra true entries are added whatever the item count, past the current end of the
        // map.
        for (int i = 0; i < 10; i++) {
            checkedStates.put(offset_position + i, true);
        }
        // 当目前数据项数量小于真实数据量
        if (checkedStates.size() <= this.getItemCount()) {
            // The padding counts ad rows as well as items, but it runs only when the map is no
            // larger than getItemCount.
            int add = (this.getItemCount() + getAdCount()) - checkedStates.size();
            offset_position = checkedStates.size();
            for (int i = 0; i < add; i++) {
                checkedStates.put(offset_position + i, true);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike selectAll, there is no ten-entry padding and no ad count. Example: with keys 0 to 2
     * and an item count of 20, keys 0 to 2 become false and add is 17, so keys 3 to 19 are stored
     * as false.
     */
    public void deselectAll() {
        // 取消选中已有数据
        Iterator iter = checkedStates.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if(entry.getValue()!=null){
                entry.setValue(false);
            }
        }
        int offset_position = checkedStates.size();
        // 当目前数据项数量小于真实数据量
        if (checkedStates.size() <= this.getItemCount()) {
            int add = this.getItemCount() - checkedStates.size();
            for (int i = 0; i < add; i++) {
                checkedStates.put(offset_position + i, false);
            }
        }

        notifyDataSetChanged();
    }

    static class PlayerViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, timeText;
        ImageView iconView;
        CheckBox checkBox;
        View rootView;
        RelativeLayout itemLayout;

        PlayerViewHolder(View view) {
            super(view);
            rootView = view;

            nameText = (TextView) view.findViewById(R.id.fileName);
            timeText = (TextView) view.findViewById(R.id.fileCreateTime);

            iconView = (ImageView) view.findViewById(R.id.icon);
            // Every row uses the play icon, so it is set once when the holder is created rather
            // than on each bind.
            iconView.setBackgroundResource(R.drawable.ic_play);
            itemLayout = (RelativeLayout) view.findViewById(R.id.ly_rl);

            checkBox = (CheckBox) view.findViewById(R.id.delete);

        }
    }

    /**
     * Keeps the holder rather than a position, so the row's position is read at click time and
     * follows earlier insertions or removals.
     */
    private static class ItemClickListener implements View.OnClickListener {

        PlayerListAdapter adapter;
        PlayerViewHolder holder;

        ItemClickListener(PlayerListAdapter adapter, PlayerViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {

            final File file = adapter.getItem(holder.getAdapterPosition());

            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            // The chosen menu index goes to FileActionListener together with the file looked up
            // when the menu opened.
            builder.setItems(adapter.menuItems, new ItemClickListener.FileActionListener(this, file));
            builder.show();
        }

        /**
         * The file is fixed when the menu opens. Rename, however, looks the file up again through
         * the holder's current position.
         */
        private static class FileActionListener implements DialogInterface.OnClickListener {

            ItemClickListener itemClickListener;
            final File file;

            FileActionListener(ItemClickListener itemClickListener, File file) {
                this.itemClickListener = itemClickListener;
                this.file = file;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                File deleteFile;
                switch (which) {
                    // Reads the file in 1024-byte chunks into one string. On a missing file or a
                    // read error, the stack trace is printed and whatever was read, possibly
                    // nothing, is still sent on.
                    case 0:
                        // 播放
                        StringBuffer playTypeStr = new StringBuffer();
                        try {
                            FileInputStream inputStream = new FileInputStream(file.getPath());

                            byte[] inputBuffer = new byte[1024];
                            int len = -1;
                            while ((len = inputStream.read(inputBuffer)) > 0) {
                                playTypeStr.append(new String(inputBuffer, 0, len));
                            }
                            inputStream.close();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        String type = playTypeStr.toString();
                        //把文件内容传给主页面
                        Intent intent = new Intent(itemClickListener.adapter.activity, MainActivity.class);
                        intent.putExtra("player", type);
                        // The chord flag is copied from the incoming intent only when true, so
                        // otherwise the extra is absent.
                        boolean chord = itemClickListener.adapter.activity.getIntent().getBooleanExtra("chord", false);
                        if (chord) {
                            intent.putExtra("chord", chord);
                        }
                        // Result code 4 lets the receiving activity tell a playback result apart
                        // from other results.
                        itemClickListener.adapter.activity.setResult(4, intent);
                        itemClickListener.adapter.activity.finish();

                        break;
                    case 1:
                        //点击重命名
                        EditTextDialog editTextDialog = new EditTextDialog(
                                itemClickListener.adapter.getContext(),itemClickListener.adapter.getItem(itemClickListener.holder.getAdapterPosition()).getPath());
                        // The dialog cannot be dismissed by back or by an outside touch, so only
                        // its own buttons close it.
                        editTextDialog.setCancelable(false);
                        editTextDialog.setCanceledOnTouchOutside(false);
                        editTextDialog.setListener(new RenameCallback(this));
                        editTextDialog.show();
                        break;
                    case 2:
                        // 删除文件
                        deleteFile = new File(file.getPath());
                        // Toast, row removal and list refresh all happen only when the delete
                        // succeeds. A failed delete shows nothing.
                        if (deleteFile.delete()) {
                            Toast.makeText(itemClickListener.adapter.activity,
                                    itemClickListener.adapter.activity.getResources().getString(R.string.delete_succeed, deleteFile.getName()),
                                    Toast.LENGTH_SHORT).show();
                            itemClickListener.adapter
                                    .removeItem(itemClickListener.holder.getAdapterPosition());
                            itemClickListener.adapter.playerActivity.refreshList();
                        }
                        break;
                }
            }

            /**
             * Runs when the rename dialog is confirmed, and works only when the dialog passes back
             * the old path as a String.
             */
            private static class RenameCallback implements EditTextDialog.Callback {
                final FileActionListener fileActionListener;

                @Override
                public void onConfirm(Object savePath, String newName) {
                    if (savePath instanceof String) {
                        String file = (String) savePath;
                        File newPlayerFile;
                        // Keeps everything up to and including the last slash. Example:
                        // "/a/b/old.txt" with newName "beat" gives "/a/b/beat.txt". With no slash,
                        // lastIndexOf gives -1, the prefix is empty, and the path is just the new
                        // name plus ".txt".
                        String filePath = file.substring(0, file.lastIndexOf("/") + 1);
                        String newFilePath = filePath + newName + ".txt";

                        File newNameFile;
                        try {
                            newNameFile = new File(newFilePath);
                            // An existing file with the target name is never overwritten, and a
                            // failed rename changes nothing. The rename_failed toast is shown
                            // instead.
                            newPlayerFile = new File(fileActionListener.itemClickListener.adapter
                                    .getItem(
                                            fileActionListener.itemClickListener.holder.getAdapterPosition()).getPath());
                            if (!newNameFile.exists() && newPlayerFile.renameTo(newNameFile)) {
                                // Replaces the list entry in place, so later play and delete
                                // actions on this row use the renamed file. Only this row is then
                                // notified.
                                fileActionListener.itemClickListener.adapter.getItems()
                                        .set(fileActionListener.itemClickListener.holder.getAdapterPosition(), newNameFile);
                                fileActionListener.itemClickListener.adapter.notifyItemChanged(
                                        fileActionListener.itemClickListener.holder.getAdapterPosition(),
                                        "null");
                                Toast.makeText(
                                        fileActionListener.itemClickListener.adapter.getContext(),
                                        R.string.rename_succeed,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(
                                        fileActionListener.itemClickListener.adapter.getContext(),
                                        R.string.rename_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any exception is only printed, and no toast appears in that case.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancel() {

                }

                RenameCallback(FileActionListener fileActionListener) {
                    this.fileActionListener = fileActionListener;
                }
            }
        }
    }
}
