/*
 * Lists recorded audio files in a RecyclerView with an empty view, and lets the user select all
 * items and delete them after a confirmation. LoadAudioTask runs on the thread pool: it migrates
 * old files and lists the media store path. Back on the UI thread it fills selectedItems with one
 * false entry per position and hands the items to the adapter. selectedItems is the same map
 * object given to AudioListAdapter, and its keys are list positions that the selection buttons,
 * the delete loop and the adapter all use. Loading starts at creation when storage read permission
 * is held, after that permission is granted, or on a local broadcast reporting a deletion or ad
 * removal.
 */
package com.lordavia.rhythmicprogrammer;

import android.Manifest;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.config.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.MediaFileHelper;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.entry.Audio;
import com.lordavia.common.widget.PermissionTipDialog;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.rhythmicprogrammer.adapter.AudioListAdapter;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioListActivity extends BaseActivity implements View.OnClickListener {
    private AudioListAdapter adapter;
    private EmptyRecyclerView audioList;
    private PermissionTipDialog permissionDialog;
    private LinearLayout emptyContainer;

    private TextView selectionText;
    private TextView cancelSelectionText;
    private Button deleteButton;
    private Button cancelButton;
    private LinearLayout actionButtons;
    private boolean suppressTip = false;

    /**
     * Maps list position to its selected flag. After each load and delete it is refilled with
     * false values, so its size follows the number of items.
     */
    private HashMap<Integer, Boolean> selectedItems = new HashMap<Integer, Boolean>();

    /**
     * Both actions reload the list. Ad removal also hides the view with id ad, if the layout has
     * one.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocalBroadcastHelper.DELETE_VIDEO_ACTION)) {
                LoadAudioTask task = new LoadAudioTask(AudioListActivity.this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (intent.getAction().equals(LocalBroadcastHelper.REMOVE_AD_ACTION)) {
                LoadAudioTask task = new LoadAudioTask(AudioListActivity.this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                View v = findViewById(R.id.ad);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onReturnToForeground() {
        super.onReturnToForeground();
        // Every return to the foreground starts SplashActivity again with ACTION_RESUME.
        openResumeSplash();
    }

    private void showFloatAd() {
        final ViewGroup floatBtn = findViewById(R.id.floatAd);
        AdStrategy strategy = AdManager.getInstance().getStrategy(AdPlacement.FLOAT_BUTTON);
        // The float container is made visible only when a FLOAT_BUTTON strategy exists and allows
        // showing. Otherwise it keeps its layout visibility.
        if (strategy != null && strategy.isShow()) {
            floatBtn.setVisibility(View.VISIBLE);
            AdFactory.create(strategy).show(floatBtn);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            selectedItems.clear();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_list);
        findViewById(R.id.back).setOnClickListener(this);

        loadBannerAd();
        showFloatAd();

        audioList = findViewById(R.id.audioListView);
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        TextView tvEmptyView = findViewById(R.id.audio_null);
        audioList.setEmptyView(tvEmptyView);
        audioList.setLayoutManager(manager);

        adapter = new AudioListAdapter(this, this, selectedItems);
        audioList.setAdapter(adapter);
        // 选择
        selectionText = ((TextView) findViewById(R.id.selection));
        cancelSelectionText = ((TextView) findViewById(R.id.selection_no));
        deleteButton = (Button) findViewById(R.id.ly_btn_yes);
        cancelButton = (Button) findViewById(R.id.ly_btn_no);
        actionButtons = (LinearLayout) findViewById(R.id.btn_ll);
        emptyContainer = (LinearLayout) findViewById(R.id.audio_container);
        selectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is empty before the first load finishes, so there is nothing to select
                // then.
                if (selectedItems.size() <= 0) {
                    return;
                }

                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                actionButtons.setVisibility(View.VISIBLE);
                cancelSelectionText.setVisibility(View.VISIBLE);
                selectionText.setVisibility(View.GONE);
                // 1: edit mode
                adapter.setEditMode(1);
                adapter.selectAll();
            }
        });

        cancelSelectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deselects but stays in edit mode; the delete and cancel buttons stay visible.
                // Only cancelButton fully leaves edit mode.
                cancelSelectionText.setVisibility(View.INVISIBLE);
                selectionText.setVisibility(View.VISIBLE);
                adapter.deselectAll();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves edit mode: hides the action row, restores the select text, clears all
                // selections and sets mode 0.
                deleteButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                actionButtons.setVisibility(View.GONE);
                selectionText.setVisibility(View.VISIBLE);
                cancelSelectionText.setVisibility(View.INVISIBLE);
                adapter.deselectAll();
                // 0: view mode
                adapter.setEditMode(0);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dlgDel = new AlertDialog.Builder(AudioListActivity.this)
                        .setMessage(R.string.is_del)
                        .setPositiveButton(R.string.section_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        selectionText.setVisibility(View.VISIBLE);
                                        cancelSelectionText.setVisibility(View.INVISIBLE);
                                        deleteButton.setVisibility(View.GONE);
                                        cancelButton.setVisibility(View.GONE);
                                        actionButtons.setVisibility(View.GONE);

                                        // i walks the original positions while arraySum tracks the
                                        // current adapter position. Removing an item shifts the
                                        // next one into the same position, so arraySum advances
                                        // only for kept items. For example, with A, B, C and only
                                        // B selected, A moves arraySum to 1. B is removed at
                                        // position 1 without advancing, and C then moves arraySum
                                        // to 2. snum is read before the loop, so every original
                                        // key is visited even though removed keys are dropped.
                                        int snum = selectedItems.size();
                                        int arraySum = 0;
                                        for (int i = 0; i < snum; i++) {
                                            if (selectedItems.get(i)) {
                                                // Stops once the current position passes the
                                                // adapter's items, so the loop never reads beyond
                                                // the list.
                                                if (arraySum >= adapter.getItemCount()) {
                                                    break;
                                                }
                                                Audio audio = adapter
                                                        .getItem(arraySum);
                                                if (audio != null) {
                                                    // Each deleted file removes its own map key and
                                                    // adapter row and shows its own toast.
                                                    MediaFileHelper.delete(audio.getUri(), AudioListActivity.this);
                                                    selectedItems.remove(i);
                                                    adapter.removeItem(arraySum);

                                                    Toast toast = Toast.makeText(AudioListActivity.this,
                                                            getResources().getString(
                                                                    R.string.delete_ly), Toast.LENGTH_SHORT);
                                                    toast.show();
                                                    // removed item shifts the following ones back
                                                    continue;
                                                }
                                            }
                                            arraySum++;
                                        }
                                        // One key was dropped per deletion, so the size equals the
                                        // number of remaining items. The map is rebuilt as keys 0
                                        // to sum - 1, all false, to match the shifted positions.
                                        // For example, 3 items with 1 deleted leave keys 0 and 1.
                                        int sum = selectedItems.size();
                                        selectedItems.clear();
                                        for(int i=0; i< sum; i++) {
                                            selectedItems.put(i, false);
                                        }
                                        adapter.setEditMode(0);
                                    }
                                })
                        .setNegativeButton(R.string.section_no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                    }
                                }).show();

                // AlertDialog creates its buttons only once shown, so they are recoloured after
                // show.
                dlgDel.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.blue));
                dlgDel.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(
                                getResources().getColor(R.color.colorAccent));
            }
        });

        // Registered for the activity's lifetime; onDestroy unregisters the same receiver.
        LocalBroadcastHelper.registerRemoveAd(changeReceiver);
        // The runtime check runs only on API 23 and above; older versions load at once. Request
        // code 20 must match the check in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadExternalStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        20);
            } else {
                LoadAudioTask task = new LoadAudioTask(this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            LoadAudioTask task = new LoadAudioTask(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastHelper.unregisterReceiver(changeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 20) {
            // Only the first entry is checked, since storage read is the single permission
            // requested with code 20.
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0]
                    .equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LoadAudioTask loadVideoTask = new LoadAudioTask(this);
                loadVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // A tip dialog that is already visible is not created again.
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                }

                // 显示权限提示
                StringBuilder sb = new StringBuilder();
                // Builds the HTML description: text for each denied storage permission, with
                // "<br>" after every denied entry except the last one.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (permissions[i]
                                .equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            sb.append(getString(R.string.desc_write_external_storage));
                        }

                        if (i < permissions.length - 1) {
                            sb.append(" <br> ");
                        }
                    }
                }

                permissionDialog = new PermissionTipDialog(this);
                permissionDialog.setDescription(Html.fromHtml(sb.toString()));
                permissionDialog.setListener(new PermissionTipDialog.PermissionListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the tip closes the activity.
                        AudioListActivity.this.finish();
                    }
                });

                // When suppressTip is set, the dialog is built but not shown.
                if (suppressTip) {
                    return;
                }
                permissionDialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计
        AnalyticsUtils.onResume(this);
        // The rest of this method needs the views bound in onCreate.
        if (emptyContainer == null) {
            return;
        }

        getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);

        // If the tip is still showing when the user returns, for example from the system settings,
        // a now-granted permission dismisses it and reloads the list. A still-denied one leaves it
        // up.
        if (permissionDialog != null
                && permissionDialog.isShowing()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadExternalStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
                return;
            permissionDialog.dismiss();
            LoadAudioTask loadVideoTask = new LoadAudioTask(this);
            loadVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Resets the same UI as cancelButton. It then rebuilds the map with one entry fewer than
     * before: size 5 becomes keys 0 to 3, all false, matching a list that lost one item.
     */
    public void refreshAfterSingleDelete() {
        deleteButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        actionButtons.setVisibility(View.GONE);
        selectionText.setVisibility(View.VISIBLE);
        cancelSelectionText.setVisibility(View.INVISIBLE);
        adapter.deselectAll();
        adapter.setEditMode(0);
        int sum = selectedItems.size() - 1;
        selectedItems.clear();
        for(int i=0; i< sum; i++) {
            selectedItems.put(i, false);
        }
    }

    /**
     * Shows the delete row only; the edit mode and select text are left as they are.
     */
    public void showDeleteButtons() {
        deleteButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        actionButtons.setVisibility(View.VISIBLE);
    }

    public void openResumeSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(SplashActivity.ACTION_RESUME);
        startActivity(intent);
    }

    /**
     * Holds the activity weakly so a pending load does not keep it alive; both phases check the
     * reference before using it.
     */
    private static class LoadAudioTask extends AsyncTask<String, Integer, List<Audio>> {
        private WeakReference<AudioListActivity> activityRef;

        public LoadAudioTask(AudioListActivity activity) {
            activityRef = new WeakReference<AudioListActivity>(activity);
        }

        @Override
        protected List<Audio> doInBackground(String... arg0) {
            // If the activity was collected, the background step returns null. onPostExecute then
            // returns early on the same empty reference, so the null result is never used.
            if (activityRef.get() == null) {
                return null;
            }
            // 尝试转移旧的文件到新位置
            CacheDirs.migrateOldAudios();
            return MediaFileHelper.listAudios(CacheDirs.mediaStorePath(), null);
        }

        @Override
        protected void onPostExecute(List<Audio> result) {
            if (activityRef.get() == null) {
                return;
            }
            AudioListActivity activity = activityRef.get();

            // The result is copied into a new list before it is given to the adapter.
            List<Audio> videoList = new ArrayList<Audio>();
            videoList.addAll(result);

            int sum = videoList.size();
            // Marks each loaded position as unselected, overwriting any earlier flag for that
            // position.
            for(int i=0; i< sum; i++) {
                activity.selectedItems.put(i, false);
            }

            // An empty result calls showMessage with an empty string instead of setItems.
            if (videoList.size() > 0) {
                activity.adapter.setItems(videoList);
            } else {
                activity.adapter.showMessage("");
            }
        }
    }
}
