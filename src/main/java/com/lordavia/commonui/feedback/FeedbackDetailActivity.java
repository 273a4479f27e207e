/*
 * Shows one repair feedback conversation, taken from the intent, and lets the user add to it or
 * close it. Records are loaded from the repair service, sorted by creation time and handed to the
 * adapter, both at start and on pull-to-refresh. Text goes straight to the server. A picked image
 * is first uploaded on a background thread. That thread posts progress, error or submit messages
 * to FeedbackHandler, which acts on them on the main thread. uploadedPaths is shared by the upload
 * thread and its callbacks and maps local URIs to remote names. The end button marks the repair
 * finished and returns RESULT_OK.
 */
package com.lordavia.commonui.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.commonapi.ApiManager;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonapi.util.StorageUtils;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.feedback.adapter.FeedbackDetailItemAdapter;
import com.lordavia.commonui.util.DateUtils;
import com.lordavia.commonui.util.ImagePreviewer;
import com.lordavia.rhythmicprogrammer.utils.PermissionUtils;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import upload.UploadManager;
import upload.UploadTask;

/**
 * 反馈内容
 */
public class FeedbackDetailActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedbackDetailActivity";
    /**
     * Intent extra key for the RepairHistoryBean; onCreate finishes at once when the extra is
     * absent.
     */
    public static final String EXTRA_REPAIR_HISTORY_BEAN = "EXTRA_REPAIR_REPAIR_HISTORY_BEAN";


    /**
     * Codes the upload thread sends to FeedbackHandler; MSG_UPLOAD_PROGRESS carries the zero-based
     * index in arg1 and the total count in arg2.
     */
    private static final int MSG_SUBMIT = 1;
    private static final int MSG_UPLOAD_ERROR = 2;
    private static final int MSG_UPLOAD_PROGRESS = 3;
    private static final String READ_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Both request codes are 1, but one goes to requestPermissions and the other to
     * startActivityForResult, so they are answered through different callbacks.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    private static final int REQUEST_PICK_IMAGE = 1;

    private RepairHistoryBean repairHistory;
    private SwipeRefreshLayout refreshLayout;
    private ImageView bigImageView;
    private FeedbackDetailItemAdapter adapter;
    private LinearLayout loadLayout;
    private EditText contentEdit;
    private View sendButton, sendImageButton;
    private FeedbackHandler handler;
    private ImagePreviewer imagePreviewer;
    /**
     * Maps each local image URI string to the remote file name it was stored under. An entry is
     * added only on upload success and is kept for the activity's life, so a path already present
     * is not uploaded again on a later send.
     */
    private Map<String, String> uploadedPaths = new HashMap<>();

    /**
     * Created in onCreate with the no-argument Handler constructor, so it runs on the main
     * thread's looper and moves upload-thread results onto the UI thread. It holds the activity
     * weakly, so a pending message does not keep a closed activity reachable.
     */
    private static class FeedbackHandler extends Handler {
        private WeakReference<FeedbackDetailActivity> activityRef;

        public FeedbackHandler(FeedbackDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            FeedbackDetailActivity activity = activityRef.get();
            // Uses the destroyed flag kept by the base class to drop messages that arrive after
            // teardown, before any view is touched.
            if (activity.destroyed) {
                return;
            }

            switch (msg.what) {
                case MSG_SUBMIT:
                    // On MSG_SUBMIT, obj is always the SubmitBean built by the upload thread with
                    // remote names only.
                    SubmitBean bean = (SubmitBean) msg.obj;
                    activity.submitFeedback(bean);
                    break;
                case MSG_UPLOAD_ERROR:
                    Toast.makeText(activity, R.string.error_upload_img, Toast.LENGTH_SHORT).show();
                    activity.loadLayout.setVisibility(View.GONE);
                    break;
                case MSG_UPLOAD_PROGRESS:
                    int arg1 = msg.arg1;
                    int arg2 = msg.arg2;
                    // With arg1 = 1 and arg2 = 3, the text "1/3" is formatted into img_uploading.
                    activity.showLoading(activity.getString(R.string.img_uploading, arg1 + "/" + arg2));
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        // Every later call uses repairHistory.getId(), so the screen cannot run without it.
        repairHistory = (RepairHistoryBean) getIntent().getSerializableExtra(EXTRA_REPAIR_HISTORY_BEAN);
        if (repairHistory == null) {
            finish();
            return;
        }
        initViews();
        // The handler is created after the views exist. Uploads start only from a click or an
        // activity result, and both come after onCreate, so the upload thread never sees a null
        // handler.
        handler = new FeedbackHandler(this);
        loadRepairDetail();
    }

    private void initViews() {
        loadLayout = findViewById(R.id.load);
        findViewById(R.id.back).setOnClickListener(this);
        sendButton = findViewById(R.id.send);
        sendImageButton = findViewById(R.id.send_img);
        sendButton.setOnClickListener(this);
        sendImageButton.setOnClickListener(this);
        contentEdit = findViewById(R.id.content_et);
        View endButton = findViewById(R.id.end_feedback);
        View bottomContainer = findViewById(R.id.bottom_LL);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty input shows the text send button; empty input shows the image button
                // instead, so there is one action per state.
                if (contentEdit.getText().length() > 0) {
                    sendImageButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendImageButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        // Status 2 hides both the end button and the whole input bar, which leaves the
        // conversation read-only; any other status shows them.
        if (repairHistory.getStatus() == 2) {
            endButton.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
        } else {
            endButton.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
        }
        endButton.setOnClickListener(this);
        refreshLayout = findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRepairDetail();
                // The indicator is cleared in loadRepairDetail's onComplete or onError.
                refreshLayout.setRefreshing(true);
            }
        });

        RecyclerView rec = findViewById(R.id.feedback_rv);
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rec.setLayoutManager(linearLayoutManager);
        // Image taps in the list open the previewer. imagePreviewer is assigned at the end of
        // initViews, before any item can be tapped.
        adapter = new FeedbackDetailItemAdapter(this, new FeedbackDetailItemAdapter.OnItemActionListener() {
            @Override
            public void onImageClick(View view, String url) {
                imagePreviewer.show(view, url);
            }
        });
        rec.setAdapter(adapter);

        imagePreviewer = new ImagePreviewer((ViewGroup) findViewById(R.id.container), (ImageView) findViewById(R.id.big_image_show_iv), 600);
    }

    /**
     * Sends text and already-uploaded remote names to the server. On code 0 it clears the input
     * and redraws from the returned detail. onComplete or onError hides the loading overlay;
     * an error is also told with a toast.
     */
    private void submitFeedback(SubmitBean bean) {
        // Replaces the in_processing text set by submit and stays up until onComplete or onError.
        showLoading(getString(R.string.submit_ing));
        ApiManager.getRepairService().addRepairRecord(repairHistory.getId(), bean.content, bean.paths)
                .subscribe(new Observer<ResponseResult<RepairDetail>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.info("NewFeedBackActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<RepairDetail> baseResult) {
                        // A non-zero code keeps the typed text and the current list, and
                        // onComplete still hides the overlay.
                        if (baseResult.getCode() == 0) {
                            contentEdit.setText("");
                            RepairDetail detail = baseResult.getData();
                            showRepairDetail(detail);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadLayout.setVisibility(View.GONE);
                        Toast.makeText(FeedbackDetailActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.info("NewFeedBackActivity onComplete.");
                        loadLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shared by the submit and upload steps; each call only changes the overlay text, so one
     * overlay spans the whole send.
     */
    private void showLoading(String title) {
        loadLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.load_text)).setText(title);
    }

    /**
     * Entry point for both send paths: the send button passes text with null paths, and an image
     * pick passes empty text with one path. With paths, the work goes through the upload thread
     * and the handler; otherwise it submits directly with an empty list.
     */
    private void submit(String content, List<String> paths) {
        showLoading(getString(com.lordavia.opensdk.core.R.string.in_processing));
        if (paths != null && paths.size() > 0) {
            uploadImages(content, paths);
        } else {
            submitFeedback(new SubmitBean(content, new ArrayList<String>()));
        }
    }

    /**
     * 标记维修完成
     */
    private void finishRepair() {
        // Only code 0 sets RESULT_OK and closes the screen; a non-zero code or an error leaves the
        // activity open, and the error is only logged.
        ApiManager.getRepairService().finishRepair(repairHistory.getId()).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.info("FeedbackDetailActivity finishRepair onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> result) {
                if (result.getCode() == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.error("FeedbackDetailActivity finishRepair onError.", e);
            }

            @Override
            public void onComplete() {
                LogUtil.info("FeedbackDetailActivity finishRepair onComplete.");
            }
        });
    }

    /**
     * Orders records by ascending creation time. The long difference is reduced to -1, 0 or 1
     * instead of being cast, because a millisecond gap can exceed int range. Example: e1 at
     * 10:00:01 and e2 at 10:00:00 give diff 1000, which returns 1, so e2 sorts first.
     */
    private static int compareByCreatedAt(RepairDetail.Record e1, RepairDetail.Record e2) {
        Date date1 = DateUtils.parse(e1.getCreated_at());
        Date date2 = DateUtils.parse(e2.getCreated_at());
        long diff = date1.getTime() - date2.getTime();
        if (diff > 0) {
            return 1;
        } else if (diff == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Used at start and by pull-to-refresh; only code 0 redraws the list, and both ending
     * callbacks stop the refresh indicator.
     */
    private void loadRepairDetail() {
        ApiManager.getRepairService().getRepairDetail(repairHistory.getId())
                .subscribe(new Observer<ResponseResult<RepairDetail>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.info("FeedbackDetailActivity getRepairDetail onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<RepairDetail> baseResult) {
                        if (baseResult.getCode() == 0) {
                            RepairDetail detail = baseResult.getData();
                            showRepairDetail(detail);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.error("FeedbackDetailActivity getRepairDetail onError.", e);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.info("FeedbackDetailActivity getRepairDetail onComplete.");
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Runs entirely off the main thread, so all UI work is passed to the handler through messages.
     * The submit itself also runs on the main thread, through MSG_SUBMIT.
     */
    private void uploadImages(final String s, final List<String> paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < paths.size(); i++) {
                    // A progress message is sent before each path, whether or not that path is
                    // already uploaded.
                    Message msg = handler.obtainMessage(MSG_UPLOAD_PROGRESS);
                    msg.arg1 = i;
                    msg.arg2 = paths.size();
                    msg.sendToTarget();
                    final String path = paths.get(i);
                    // A path uploaded on an earlier send reuses its stored remote name and skips
                    // the upload.
                    if (!uploadedPaths.containsKey(path)) {
                        Uri uri = Uri.parse(path);
                        String fileName = StorageUtils.getFileInfo(uri, ApiManager.getEnvironment().getContext()).getName();
                        // The extension keeps its dot: "photo.jpg" gives ".jpg", and a name
                        // without a dot, or an empty name, gives "".
                        String extension = "";
                        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                            extension = fileName.substring(fileName.lastIndexOf('.'));
                        }
                        final String remoteName = ApiManager.getRepairService().createUploadFileName(extension);
                        // The full remote path is the configured base URL plus the generated name;
                        // only the name is stored and later sent to the server.
                        String remotePath = ApiManager.getEnvironment().getConfig().getHuaweiFeedbackBaseBosUrl() + remoteName;
                        UploadManager.getInstance().putFile(remotePath, uri, new UploadTask.UploadListener() {
                            @Override
                            public void onComplete() {
                                // Only a completed upload records the mapping. onError adds
                                // nothing, so that path later counts as missing.
                                uploadedPaths.put(path, remoteName);
                            }

                            @Override
                            public void onProgress(int progress) {
                                LogUtil.debug(TAG, "putFile progress:" + progress + "  -" + remoteName);
                            }

                            @Override
                            public void onError() {
                                LogUtil.debug(TAG, "putFile onError:");
                            }
                        });
                        // stop as soon as an upload did not succeed
                        if (i >= uploadedPaths.size()) {
                            break;
                        }
                    }
                }

                // Builds remote names in the same order as the local paths and skips any path
                // without a stored name.
                List<String> remotePaths = new ArrayList<>();
                for (String localPath : paths) {
                    if (!TextUtils.isEmpty(uploadedPaths.get(localPath))) {
                        remotePaths.add(uploadedPaths.get(localPath));
                    }
                }

                // All or nothing: the submit is posted only when every local path has a remote
                // name. Otherwise MSG_UPLOAD_ERROR shows a toast, hides the overlay and sends
                // nothing.
                if (remotePaths.size() == paths.size()) {
                    Message msg = handler.obtainMessage(MSG_SUBMIT);
                    msg.obj = new SubmitBean(s, remotePaths);
                    msg.sendToTarget();
                } else {
                    handler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                }
            }
        }).start();
    }

    private void showRepairDetail(RepairDetail detail) {
        // A null record list leaves the adapter showing what it had.
        List<RepairDetail.Record> recordList = detail.getRecords();
        if (recordList == null) {
            return;
        }
        // Sorts the detail's own list in place, then passes both the detail and that list to the
        // adapter.
        Collections.sort(recordList, (e1, e2) -> FeedbackDetailActivity.compareByCreatedAt(e1, e2));
        adapter.setData(detail,recordList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful pick that returned data; the image is sent alone with empty
        // text.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_IMAGE && data != null) {
            Uri uri = data.getData();
            List<String> paths = new ArrayList<>();
            paths.add(uri.toString());
            submit("", paths);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.end_feedback) {
            finishRepair();
        } else if (v.getId() == R.id.send) {
            String s = contentEdit.getText().toString();
            // Empty text does nothing. Text over 500 characters shows a toast with the limit.
            // Anything else is submitted with no images.
            if (TextUtils.isEmpty(s)) {
                return;
            } else if (s.length() > 500) {
                Toast.makeText(this, getString(R.string.content_too_long, 500), Toast.LENGTH_SHORT).show();
                return;
            } else {
                submit(s, null);
            }
        } else if (v.getId() == R.id.send_img) {
            // If either storage permission is missing, both are requested and no picker opens on
            // this tap; the picker starts only when both are already granted.
            if (!PermissionUtils.hasPermission(READ_STORAGE_PERMISSION, this) || !PermissionUtils.hasPermission(WRITE_STORAGE_PERMISSION, this)) {
                ActivityCompat.requestPermissions(this, new String[]{READ_STORAGE_PERMISSION, WRITE_STORAGE_PERMISSION},
                        REQUEST_STORAGE_PERMISSION);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_PICK, null).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
                        REQUEST_PICK_IMAGE);
            }
        } else if (v.getId() == R.id.big_image_show_iv) {
            bigImageView.setVisibility(View.GONE);
            bigImageView.setImageResource(R.drawable.feedback_iv_defalut);
        }
    }

    /**
     * Carries the text and remote names from the upload thread to the handler through Message.obj.
     */
    private static class SubmitBean implements Serializable {
        String content;
        List<String> paths;

        public SubmitBean(String content, List<String> paths) {
            this.content = content;
            this.paths = paths;
        }
    }
}
