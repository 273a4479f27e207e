/*
 * Lists recorded files from the player directory and a legacy directory, newest first, and lets
 * the user select and delete them. A background ScanFilesTask gathers the files and then, on the
 * UI thread, refills both the adapter and selectedMap, which holds one false entry per list
 * position. selectedMap is shared with FileListAdapter and is rebuilt after each delete so that
 * its keys stay in step with the list. A scan starts after onCreate when read permission is held,
 * after the permission is granted, when onResume finds it granted while the tip is open, and on
 * delete or remove-ad broadcasts.
 */
package com.lordavia.rhythmicprogrammer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.config.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.widget.PermissionTipDialog;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.rhythmicprogrammer.adapter.FileListAdapter;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PlayerListActivity extends BaseActivity implements View.OnClickListener {

    private FileListAdapter playerAdapter;
    private EmptyRecyclerView playerList;
    private LinearLayout playerContainer;
    private PermissionTipDialog permissionDialog;
    private TextView selectionText, selectionNoText;
    private Button deleteYesButton, deleteNoButton;
    private LinearLayout selectButtons;
    ViewGroup floatAdContainer;

    private boolean permissionTipShown = false;
    /**
     * Selection state keyed by list position 0..n-1 and shared with FileListAdapter; each rebuild
     * keeps the keys contiguous from 0 so the delete loop can walk them by index.
     */
    private HashMap<Integer, Boolean> selectedMap = new HashMap<>();

    /**
     * Both actions rescan the folders so the list matches the files on disk; the remove-ad action
     * also hides the banner view if it exists.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocalBroadcastHelper.DELETE_VIDEO_ACTION)) {
                new ScanFilesTask(PlayerListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (intent.getAction().equals(LocalBroadcastHelper.REMOVE_AD_ACTION)) {
                new ScanFilesTask(PlayerListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                View adView = findViewById(R.id.ad);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The float container is made visible only when a float-button strategy exists and reports
     * that it should show.
     */
    private void showFloatAd() {
        ViewGroup floatAdContainer = findViewById(R.id.floatAd);
        AdStrategy adStrategy = AdManager.getInstance().getAdStrategy(AdPlacement.FLOAT_BUTTON);
        if (adStrategy != null && adStrategy.isShow()) {
            floatAdContainer.setVisibility(View.VISIBLE);
            AdFactory.create(adStrategy).show(floatAdContainer);
        }
    }

    @Override
    protected void onReturnToForeground() {
        super.onReturnToForeground();
        openResumeSplash();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);
        findViewById(R.id.back).setOnClickListener(this);
        showFloatAd();
        loadBannerAd();

        playerList = (EmptyRecyclerView) findViewById(R.id.playerListView);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        TextView emptyView = (TextView) findViewById(R.id.player_null);
        playerList.setEmptyView(emptyView);
        playerList.setLayoutManager(layoutManager);

        // The adapter gets the same selectedMap reference, so selections made in the adapter and
        // the deletes made here act on one map.
        playerAdapter = new FileListAdapter(this, selectedMap, this);          //创建适配器
        playerList.setAdapter(playerAdapter);
        selectionText = (TextView) findViewById(R.id.selection);
        selectionNoText = (TextView) findViewById(R.id.selection_no);
        deleteYesButton = (Button) findViewById(R.id.ly_btn_yes);
        deleteNoButton = (Button) findViewById(R.id.ly_btn_no);
        selectButtons = (LinearLayout) this.findViewById(R.id.select_view);
        playerContainer = (LinearLayout) findViewById(R.id.player_container);

        selectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection mode starts only when the map has entries, which after a scan means at
                // least one file is listed; it then shows the confirm controls and marks every
                // item selected.
                if (selectedMap.size() > 0) {
                    deleteYesButton.setVisibility(View.VISIBLE);
                    deleteNoButton.setVisibility(View.VISIBLE);
                    selectionNoText.setVisibility(View.VISIBLE);
                    selectButtons.setVisibility(View.VISIBLE);
                    selectionText.setVisibility(View.GONE);
                    playerAdapter.setSelectionMode(1);
                    playerAdapter.selectAll();
                }
            }
        });
        selectionNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the marks but leaves selection mode and the delete buttons as they are.
                selectionNoText.setVisibility(View.INVISIBLE);
                selectionText.setVisibility(View.VISIBLE);
                playerAdapter.deselectAll();
            }
        });
        deleteNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves selection mode entirely: the buttons are hidden, the marks
                // cleared and the adapter set back to mode 0.
                deleteYesButton.setVisibility(View.GONE);
                deleteNoButton.setVisibility(View.GONE);
                selectButtons.setVisibility(View.GONE);
                selectionText.setVisibility(View.VISIBLE);
                selectionNoText.setVisibility(View.INVISIBLE);
                playerAdapter.deselectAll();
                playerAdapter.setSelectionMode(0);
            }
        });
        deleteYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog al = new AlertDialog.Builder(PlayerListActivity.this).setMessage(R.string.deleteDialog)
                        .setPositiveButton(R.string.delete_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectionText.setVisibility(View.VISIBLE);
                                selectionNoText.setVisibility(View.INVISIBLE);

                                selectionText.setVisibility(View.VISIBLE);
                                selectionNoText.setVisibility(View.INVISIBLE);

                                // Walks map key i in step with adapter position j. When key i is
                                // selected, its file at j is deleted and removed from the adapter,
                                // so the next file slides into j and j is not advanced. Example:
                                // with items A, B, C and keys 0 and 2 selected, A is deleted at
                                // j=0, key 1 moves j to 1, and C is deleted at j=1, leaving B.
                                int count = selectedMap.size();
                                for (int i = 0, j = 0; i < count; i++) {
                                    if (selectedMap.get(i)) {
                                        if (j >= playerAdapter.getItemCount()) break;
                                        File file = playerAdapter.getItem(j);
                                        if (file != null) {
                                            file.delete();
                                            selectedMap.remove(i);
                                            playerAdapter.removeItem(j);
                                            continue;
                                        }
                                    }
                                    ++j;
                                }
                                // Only unselected entries remain in the map, so their count is the
                                // new list length, and the keys are rebuilt as 0..count-1, all
                                // false; in the example above one entry remains and the map
                                // becomes {0:false}.
                                count = selectedMap.size();
                                selectedMap.clear();
                                for (int i = 0; i < count; i++) {
                                    selectedMap.put(i, false);
                                }

                                playerAdapter.setSelectionMode(0);

                                Toast.makeText(PlayerListActivity.this, getResources().getString(R.string.delete_ly), Toast.LENGTH_SHORT).show();
                                deleteYesButton.setVisibility(View.GONE);
                                deleteNoButton.setVisibility(View.GONE);
                                selectButtons.setVisibility(View.GONE);
                            }
                        }).setNegativeButton(R.string.delete_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                // The colours are set after show() because AlertDialog.getButton returns the
                // buttons only once the dialog has been created.
                al.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor
                        (R.color.blue));
                al.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btn_color1));

            }
        });
        // Registered before the permission check so the rescan broadcasts still arrive when
        // onCreate returns early to wait for permission; onDestroy unregisters it.
        LocalBroadcastHelper.registerRemoveAd(scanReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Request code 20 must match the case in onRequestPermissionsResult. No scan starts
            // here without the grant, and the result callback or onResume starts it later.
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    20);
            return;
        }
        new ScanFilesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastHelper.unregisterReceiver(scanReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the activity; repeat events from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 20: {
                // Scans only when the first returned permission is read storage and was granted;
                // any other outcome shows the tip dialog unless one is already showing.
                if (permissions.length > 0 && grantResults.length > 0
                        && // granted?
                        permissions[0].equals("android.permission.READ_EXTERNAL_STORAGE")
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ScanFilesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (permissionDialog != null && permissionDialog.isShowing()) return;

                    // Builds an HTML description, adding the read-storage text for each denied
                    // read-storage entry and a line break after each denied entry that is not
                    // last.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (permissions[i].equals("android.permission.READ_EXTERNAL_STORAGE")) {
                                sb.append(getString(R.string.desc_write_external_storage));
                            }
                            if (i < permissions.length - 1) sb.append(" <br> ");
                        }
                    }

                    permissionDialog = new PermissionTipDialog(this);
                    permissionDialog.setDescription(Html.fromHtml(sb.toString()));
                    // Cancelling the tip closes the activity, while confirming leaves it open with
                    // nothing scanned.
                    permissionDialog.setListener(new PermissionTipDialog.PermissionListener() {

                        @Override
                        public void onCancel() {
                            finish();
                        }

                        @Override
                        public void onConfirm() {


                        }
                    });

                    if (!permissionTipShown) {
                        permissionDialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.onResume(this);
        // Skips the permission recheck when the container view was not found.
        if (playerContainer == null) {
            return;
        }

        getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);

        // Handles the user granting read access outside the app while the tip is open: once the
        // permission is held, the tip is dismissed and a scan starts, and while it is still denied
        // the tip stays.
        if (permissionDialog != null && permissionDialog.isShowing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) return;
            permissionDialog.dismiss();
            new ScanFilesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides the multi-select controls and resets the selection for a list one item shorter; for
     * example, five entries become keys 0..3, all false.
     */
    public void refreshAfterSingleDelete() {
        deleteYesButton.setVisibility(View.GONE);
        deleteNoButton.setVisibility(View.GONE);
        selectButtons.setVisibility(View.GONE);
        selectionText.setVisibility(View.VISIBLE);
        selectionNoText.setVisibility(View.INVISIBLE);
        playerAdapter.deselectAll();
        playerAdapter.setSelectionMode(0);
        int size = selectedMap.size() - 1;
        selectedMap.clear();
        for (int i = 0; i < size; i++) {
            selectedMap.put(i, false);
        }
    }
    public void openResumeSplash() {
        Intent open = new Intent(this, SplashActivity.class);
        open.setAction(SplashActivity.ACTION_RESUME);
        startActivity(open);
    }

    /**
     * Loads the file list off the UI thread and applies it on the UI thread. The activity is held
     * weakly so a closed activity can be collected, and both steps stop once it is gone.
     */
    private static class ScanFilesTask extends AsyncTask<String, Integer, List<File>> {

        private WeakReference<PlayerListActivity> activityRef;

        public ScanFilesTask(PlayerListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<File> doInBackground(String... params) {
            // A cleared weak reference stays cleared, so returning null here is always followed by
            // the early return in onPostExecute before the list is read.
            if (activityRef.get() == null) {
                return null;
            }

            // Only direct regular files are collected. Subdirectories are skipped, and a folder
            // for which listFiles returns null adds nothing.
            File folder = CacheDirs.playerDir(MyApp.getContext());
            List<File> files = new ArrayList<>();
            if (folder != null) {
                File[] fileArray = folder.listFiles();
                if (fileArray != null) {
                    for (File f : fileArray) {
                        if (f.isFile()) {
                            files.add(f);
                        }
                    }
                }
            }
            File externalFolder = CacheDirs.legacyPlayerDir(MyApp.getContext());
            if (externalFolder != null) {
                File[] fileArray = externalFolder.listFiles();
                if (fileArray != null) {
                    for (File f : fileArray) {
                        if (f.isFile()) {
                            files.add(f);
                        }
                    }
                }
            }

            // Sorts by last-modified time, newest first: a newer left file returns -1 and goes
            // first, and files with equal times keep their order because Collections.sort is
            // stable.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    if (lhs.lastModified() > rhs.lastModified()) {
                        return -1;
                    }
                    else if (lhs.lastModified() == rhs.lastModified()) {
                        return 0;
                    }
                    else {
                        return 1;
                    }
                }
            });

            return files;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            if (activityRef.get() == null) {
                return;
            }

            // Rebuilds the selection map with one false entry per file so its keys match adapter
            // positions; with no files the map stays empty and the adapter gets an empty message
            // instead of items.
            List<File> allFiles = new ArrayList<>();
            allFiles.addAll(files);

            PlayerListActivity activity = activityRef.get();
            activity.selectedMap.clear();
            for (int i = 0; i < allFiles.size(); i++) {
                activity.selectedMap.put(i, false);
            }
            if (allFiles.size() > 0) {
                activity.playerAdapter.setItems(allFiles);
            } else {
                activity.playerAdapter.showMessage("");
            }
        }
    }

}
