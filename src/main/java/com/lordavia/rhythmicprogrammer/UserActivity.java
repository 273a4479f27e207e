/*
 * Shows and edits the signed-in user's profile: avatar, name, email and its verification state,
 * sex and birthday. onResume re-reads the user from UserAccount into mUser and the views, then
 * rebuilds the birthday picker from it; with no stored user the screen closes and login starts.
 * Sex, birthday and avatar changes go through updateUserInfo, which shows the loading layout and
 * refreshes the views on success, while name and email are edited in other activities. An avatar
 * change runs camera or gallery, then CropUserActivity, then updateUserInfo, then uploadAvatar,
 * and mImagePath carries the file path across those activity results.
 */
package com.lordavia.rhythmicprogrammer;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import io.reactivex.Observer;

import com.bigkoo.pickerview.TimePickerView;
import com.lordavia.common.MediaFiles;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.dialog.PhotoPopup;
import com.lordavia.rhythmicprogrammer.dialog.SexPopup;
import com.lordavia.rhythmicprogrammer.dialog.WriteOffDialog;
import com.lordavia.rhythmicprogrammer.model.User;
import com.lordavia.rhythmicprogrammer.model.http.BaiduToken;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.NetworkUtils;
import com.lordavia.rhythmicprogrammer.utils.PermissionUtils;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;
import com.lordavia.thirdparty.util.StringUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.functions.Action1;

/**
 * 我的页面
 */

public class UserActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private LinearLayout sexLayout, loadingLayout, nameLayout, emailLayout, manLayout, womanLayout, secretLayout;
    private TextView writeOffText, birthdayText, nameText, emailText, emailStatusText;
    private TimePickerView birthdayPicker;
    /**
     * Holds the last value given to updateSex; -1 is the value that shows the secret layout.
     */
    private int sex = -1;

    /**
     * Same value as Activity.RESULT_OK; the camera and crop requests check it.
     */
    private static final int RESULT_OK_CODE = -1;
    /**
     * The request codes tell onActivityResult which of the three started activities is returning.
     */
    private static final int REQUEST_CAMERA = 0x00;
    private static final int REQUEST_GALLERY = 0x01;
    private static final int REQUEST_CROP = 0x02;
    /**
     * Set by openCamera before the camera starts and read again when its result returns, so the
     * captured photo is found through these fields rather than through the result intent.
     */
    private Uri mMediaUri;
    private File mFilePath;
    /**
     * First set by startCrop to the source image path, then replaced by the cropped file path;
     * uploadAvatar uploads and displays whatever path it holds.
     */
    private String mImagePath = "";
    /**
     * Snapshot from UserAccount, replaced on each refreshUserInfo; null means no signed-in user.
     */
    private User mUser;
    private static final int SEX_MAN = 0;// 男性;
    private static final int SEX_WOMAN = 1;//女性
    /**
     * Sent as the "type" extra to both EditUserActivity and EmailActivity.
     */
    private static final int TYPE_VALUE = 0;
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private static final String PERMISSION_READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private String mBirthday;
    private ImageView userImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This first picker is built while mUser is still null, so it defaults to today; onResume
        // builds it again once the user is loaded.
        setContentView(R.layout.activity_user);
        initViews();
        initBirthdayPicker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before initBirthdayPicker and the activation check, because both read mUser.
        refreshUserInfo();//用户信息刷新
        initBirthdayPicker();
        AnalyticsUtils.onResume(this);
        // Only a non-empty value other than "true" (a pending verification) asks the server for a
        // newer state; "true" is final and an empty value means no email to check.
        if (mUser != null && !StringUtils.isNullOrEmpty(mUser.getActivate()) && !mUser.getActivate().equals("true")) {
            refreshEmailStatus();
        }
    }

    /**
     * 隐藏加载框
     */
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 邮箱验证状态
     */
    private void updateEmailStatus(String status) {
        // "token" shows the pending message, "true" the verified one, and any other value,
        // including the empty string the callers pass when activate is empty, shows the unverified
        // text in red.
        if (status.equals("token")) {
            emailStatusText.setTextColor(getResources().getColor(R.color.age_color));
            emailStatusText.setText(R.string.token_email);
        } else if (status.equals("true")) {
            emailStatusText.setTextColor(getResources().getColor(R.color.white));
            emailStatusText.setText(R.string.yes_email);
        } else {
            emailStatusText.setTextColor(getResources().getColor(R.color.red));
            emailStatusText.setText(R.string.no_email);
        }
    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.load);
        writeOffText = (TextView) findViewById(R.id.write_off);
        toolbar = (Toolbar) findViewById(R.id.toolbar_more);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        manLayout = (LinearLayout) findViewById(R.id.ll_main);
        womanLayout = (LinearLayout) findViewById(R.id.ll_woman);
        secretLayout = (LinearLayout) findViewById(R.id.ll_secret);
        birthdayText = (TextView) findViewById(R.id.time_me);
        userImg = (ImageView) findViewById(R.id.user_img);
        nameLayout = (LinearLayout) findViewById(R.id.ll_name);
        nameText = (TextView) findViewById(R.id.tv_name);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        emailText = (TextView) findViewById(R.id.tv_email);
        emailStatusText = (TextView) findViewById(R.id.is_email);
        // 标题和返回键
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The email row gets this listener here, but refreshUserInfo later replaces it with its
        // own, and a view keeps only its latest click listener.
        sexLayout.setOnClickListener(this);
        findViewById(R.id.time).setOnClickListener(this);
        findViewById(R.id.ll_user_img).setOnClickListener(this);
        findViewById(R.id.ll_name).setOnClickListener(this);
        findViewById(R.id.ll_email).setOnClickListener(this);
        findViewById(R.id.out_tv).setOnClickListener(this);
        findViewById(R.id.write_off).setOnClickListener(this);
    }


    /**
     * 初始化生日选择器
     */
    private void initBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();

        Date endDate = new Date();
        calendar.setTime(endDate);
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so this is 1 February 1900, the earliest selectable
        // date; today is the latest.
        startDate.set(1900, 1, 1);
        Calendar today = Calendar.getInstance();
        // Copies only year, month and day from now; the hour and minute stay as they were when
        // getInstance ran.
        today.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        birthdayPicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // MONTH is zero-based, hence the + 1, and nothing is zero-padded: 5 March 1990
                // becomes "1990-3-5".
                mBirthday = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                birthdayText.setText(mBirthday);
                if (mUser != null) {
                    // Resends the current sex so the change carries both sex and the new birthday,
                    // with the other fields null.
                    updateUserInfo(null, null, null, mUser.getE_sex(), mBirthday);
                }
            }
        }).isCyclic(false)
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setTitleBgColor(Color.parseColor("#161823"))
                .setBgColor(Color.parseColor("#161823"))
                .setOutSideCancelable(true)
                .setTextColorCenter(getResources().getColor(R.color.white))
                .setTitleColor(getResources().getColor(R.color.white))
                .setContentSize(20)
                .setRangDate(startDate, today)//起始终止年月日设定
                .setDate(today)//默认选中时间
                .setLineSpacingMultiplier(1.8f)
                .build();

        Calendar birthday = Calendar.getInstance();
        // 获得生日时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The stored birthday is parsed as yyyy-MM-dd; if it is empty or fails to parse, the
        // picker stays on today.
        if (mUser != null && !StringUtils.isNullOrEmpty(mUser.getE_birthday())) {
            try {
                Date time = dateFormat.parse(mUser.getE_birthday());
                birthday.setTime(time);
                birthdayPicker.setDate(birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is shared by all cases; only the name and email rows actually start it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_sex:
                // Each profile edit checks the network first; a true result means the device is
                // offline, so nothing opens.
                if (NetworkUtils.showNoNetworkIfOffline(this)) {
                    return;
                }
                new SexPopup(UserActivity.this, new SexPopup.OnSexSelectedListener() {
                    @Override
                    public void onComplete(int sex) {
                        // Only sex is set; portrait, name, email and birthday go as null.
                        updateUserInfo(null, null, null, sex, null);
                    }
                }).showWithDim();
                break;
            case R.id.ll_user_img:
                if (NetworkUtils.showNoNetworkIfOffline(this)) {
                    return;
                }
                showAvatarPicker();
                break;

            case R.id.ll_name:
                if (NetworkUtils.showNoNetworkIfOffline(this)) {
                    return;
                }
                intent.setClass(this, EditUserActivity.class);
                intent.putExtra("type", TYPE_VALUE);
                // The edit screen starts from the name currently shown.
                intent.putExtra("value", String.valueOf(nameText.getText()));
                startActivity(intent);
                break;
            case R.id.ll_email:
                if (NetworkUtils.showNoNetworkIfOffline(this)) {
                    return;
                }
                intent.setClass(this, EmailActivity.class);
                intent.putExtra("type", TYPE_VALUE);
                intent.putExtra("email", emailText.getText());
                startActivity(intent);
                break;
            case R.id.time:
                if (NetworkUtils.showNoNetworkIfOffline(this)) {
                    return;
                }
                birthdayPicker.show();
                break;
            case R.id.out_tv:
                // 登出
                UserAccount.getInstance().logout();
                finish();
                break;
            case R.id.write_off:
                // 注销账号
                new WriteOffDialog(this).show();
                break;
        }
    }

    private void showAvatarPicker() {
        PhotoPopup photoPopup = new PhotoPopup(this, new PhotoPopup.OnPhotoSelectedListener() {
            @Override
            public void onCameraSelected() {
                // 权限检查
                if (PermissionUtils.hasPermission(PERMISSION_CAMERA, UserActivity.this) && PermissionUtils.hasPermission(PERMISSION_WRITE_STORAGE, UserActivity.this)) {
                    openCamera();
                } else {
                    requestCameraPermission();
                }
            }

            @Override
            public void onAlbumSelected() {
                if (PermissionUtils.hasPermission(PERMISSION_READ_STORAGE, UserActivity.this) && PermissionUtils.hasPermission(PERMISSION_WRITE_STORAGE, UserActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_GALLERY);
                } else {
                    requestGalleryPermission();
                }
            }
        });
        photoPopup.showWithDim();
    }

    /**
     * 打开相机拍照
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The file name is the current time in milliseconds with a .png suffix, inside the
            // public DCIM folder.
            mFilePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath(), Calendar.getInstance().getTimeInMillis() + ".png");

            if (mFilePath != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mMediaUri = FileProvider.getUriForFile(this, "com.lordavia.beatlooper.cn.minions.fileProvider", mFilePath);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
                } else {
                    mMediaUri = Uri.fromFile(mFilePath);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
                }
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                ToastUtils.show(this, R.string.camera_error);
            }
        }
    }

    /**
     * 申请相机权限
     */
    private void requestCameraPermission() {
        // RxPermissions emits a single true only when every requested permission is granted; a
        // denial does nothing and leaves the popup closed.
        RxPermissions.getInstance(this).request(PERMISSION_CAMERA, PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    openCamera();
                }
            }
        });
    }

    /**
     * 申请图片库权限
     */
    private void requestGalleryPermission() {
        // Same pattern as requestCameraPermission, but only storage access is asked for before the
        // gallery opens.
        RxPermissions.getInstance(this).request(PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_GALLERY);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取选择照片的路径
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK_CODE && mFilePath != null) {
            startCrop(mMediaUri, REQUEST_CAMERA); // 拍照完毕传递URI
        }

        // The gallery branch has no result-code check; it goes on only when the result carries a
        // non-null URI.
        if (requestCode == REQUEST_GALLERY && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                startCrop(uri, REQUEST_GALLERY);
            }
        }

        if (requestCode == REQUEST_CROP && resultCode == RESULT_OK_CODE && data != null) {
            // mImagePath must already hold the source path set by startCrop; it is swapped for the
            // cropped path before updateUserInfo, because a successful update calls uploadAvatar,
            // which reads it.
            if (mImagePath != null && mImagePath.length() != 0) {
                mImagePath = data.getStringExtra(CropUserActivity.EXTRA_CROP_RESULT);
                // The avatar name is built from the user id, and the current sex is resent
                // unchanged.
                updateUserInfo(MediaFiles.getAvatarName(mUser.getId()), null, null, mUser.getE_sex(), null);
            }
        }
    }

    /**
     * 裁剪图片
     */
    public void startCrop(Uri uri, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, CropUserActivity.class);
        intent.setDataAndType(uri, "image/*");
        // The gallery returns a content URI, so its file path is resolved through MediaFiles; the
        // camera wrote to mFilePath.
        if (requestCode == REQUEST_GALLERY) {
            // A gallery pick returns a content URI, so MediaFiles turns it into a file path for
            // the crop screen, while the camera path needs no lookup.
            mImagePath = MediaFiles.getPath(this, uri);
        } else {
            mImagePath = mFilePath.getPath();
        }
        // The crop screen gets the source file path as "fileurl" and the URI as EXTRA_OUTPUT.
        intent.putExtra("fileurl", mImagePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Runs on each resume, so changes saved by EditUserActivity or EmailActivity show on return;
     * it also runs after each successful update.
     */
    private void refreshUserInfo() {
        mUser = UserAccount.getInstance().getUser();
        if (mUser != null) {
            updateSex(mUser.getE_sex());
            nameText.setText(mUser.getE_name());
            if (!StringUtils.isNullOrEmpty(mUser.getEmail())) {
                emailText.setText(mUser.getEmail());
                // TYPE_NULL keeps the bound email from being typed into.
                emailText.setInputType(InputType.TYPE_NULL);
            }

            if (StringUtils.isNullOrEmpty(mUser.getActivate())) {
                updateEmailStatus("");
            } else {
                if (mUser.getActivate().equals("true")) {
                    updateEmailStatus("true");
                } else {
                    updateEmailStatus("token");
                }
            }
            if (!StringUtils.isNullOrEmpty(mUser.getE_birthday())) {
                birthdayText.setText(mUser.getE_birthday());
            }
            // The avatar is decoded from the local file only when that file exists; otherwise the
            // view keeps its current image.
            if (mUser.getHead_portrait() != null && !StringUtils.isNullOrEmpty(mUser.getHead_portrait().toString()) && mUser.getHead_portrait().exists()) {
                userImg.setImageBitmap(BitmapFactory.decodeFile(mUser.getHead_portrait().toString()));
            }
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The email screen opens unless there is an email and activate is exactly
                    // "true"; in that case a toast says the email is already bound.
                    if (StringUtils.isNullOrEmpty(mUser.getActivate()) || StringUtils.isNullOrEmpty(mUser.getEmail()) || !mUser.getActivate().equals("true")) {
                        Intent intent = new Intent();
                        intent.setClass(UserActivity.this, EmailActivity.class);
                        intent.putExtra("type", TYPE_VALUE);
                        intent.putExtra("email", mUser.getEmail());
                        startActivity(intent);
                    } else {
                        ToastUtils.show(UserActivity.this, R.string.email_binding);
                    }
                }
            });
        } else {
            // 无用户信息时退出界面
            finish();
            // The screen finishes first and login is then started from it.
            UserAccount.getInstance().startLogin(this);
        }
    }

    /**
     * Shows the loading layout at once; on success it is hidden here, or by uploadAvatar when a
     * portrait was sent.
     */
    private void updateUserInfo(String portrait, String name, String email, int sex, String birthday) {
        loadingLayout.setVisibility(View.VISIBLE);
        UserAccount.getInstance().updateUserInfo(portrait, name, email, sex, birthday).subscribe(new Observer<ResponseResult<User>>() {
            @Override
            public void onComplete() {
                Logger.debug("UserActivity onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                Logger.debug("UserActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User> result) {
                // 0 is success; 1111 and 1010 each hide the loading layout and show their own
                // message.
                switch (result.getCode()) {
                    case 0:// 成功
                        if (!StringUtils.isNullOrEmpty(portrait)) {
                            uploadAvatar();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            ToastUtils.show(UserActivity.this, R.string.user_yes);
                        }
                        // Re-reads the local user right away, while any avatar upload started
                        // above is still running.
                        refreshUserInfo();
                        break;
                    case 1111:
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtils.show(UserActivity.this, R.string.user_no);
                        break;
                    case 1010:
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtils.show(UserActivity.this, R.string.email_registered);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingLayout.setVisibility(View.GONE);
                // A missing local user at this point gets the user error message and closes the
                // screen; otherwise the failure is shown as a network error.
                User mUser = UserAccount.getInstance().getUser();
                if (mUser == null) {
                    ToastUtils.show(UserActivity.this, R.string.user_error);
                    finish();
                } else {
                    ToastUtils.show(UserActivity.this, R.string.network_error);
                }
                Logger.warn("UserActivity onError.", e);
            }
        });
    }

    /**
     * Exactly one of the three sex layouts is visible for 0, 1 or -1, and any other value hides
     * all three.
     */
    private void updateSex(int sex) {
        switch (sex) {
            case SEX_MAN:
                manLayout.setVisibility(View.VISIBLE);
                womanLayout.setVisibility(View.GONE);
                secretLayout.setVisibility(View.GONE);
                break;
            case SEX_WOMAN:
                manLayout.setVisibility(View.GONE);
                womanLayout.setVisibility(View.VISIBLE);
                secretLayout.setVisibility(View.GONE);
                break;
            case -1:
                manLayout.setVisibility(View.GONE);
                womanLayout.setVisibility(View.GONE);
                secretLayout.setVisibility(View.VISIBLE);
                break;
            default:
                manLayout.setVisibility(View.GONE);
                womanLayout.setVisibility(View.GONE);
                secretLayout.setVisibility(View.GONE);
                break;
        }
        this.sex = sex;
    }


    /**
     * Fetches the user from the server and updates only the status label; mUser and the other
     * views stay as they were.
     */
    private void refreshEmailStatus() {
        UserAccount.getInstance().refreshUser().subscribe(new Observer<ResponseResult<User>>() {
            @Override
            public void onComplete() {
                Logger.debug("UserActivity getUser onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                Logger.debug("UserActivity getUser onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User> result) {
                switch (result.getCode()) {
                    case 0:// 成功
                        User user = result.getData();
                        // Same mapping as in refreshUserInfo, applied to the fetched user.
                        if (StringUtils.isNullOrEmpty(user.getActivate())) {
                            updateEmailStatus("");
                        } else {
                            if (user.getActivate().equals("true")) {
                                updateEmailStatus("true");
                            } else {
                                updateEmailStatus("token");
                            }
                        }
                        break;
                    case 1111:
                        // For 1111 and 1010 only the loading layout is hidden, with no message
                        // shown.
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    case 1010:
                        loadingLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.warn("UserActivity getUser onError.", e);
            }
        });
    }

    private void uploadAvatar() {
        // Uploads the file at mImagePath, which at this point is the cropped image.
        ApiRepository.getInstance().uploadImageToBos(mImagePath).subscribe(new Observer<BaiduToken>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(BaiduToken token) {
                // The view shows the local cropped file, not anything downloaded back from the
                // server.
                Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
                userImg.setImageBitmap(bitmap);
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.show(UserActivity.this, R.string.user_yes);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are handled like those of updateUserInfo: no local user closes the
                // screen, otherwise a network error toast appears.
                loadingLayout.setVisibility(View.GONE);
                User mUser = UserAccount.getInstance().getUser();
                if (mUser == null) {
                    ToastUtils.show(UserActivity.this, R.string.user_error);
                    finish();
                } else {
                    ToastUtils.show(UserActivity.this, R.string.network_error);
                }
                Logger.error("图片上传失败:" + e.getMessage());
            }
        });
    }
}
