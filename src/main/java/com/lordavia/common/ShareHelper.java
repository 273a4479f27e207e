/*
 * Builds Android ACTION_SEND intents that share a video file, an image file or plain text, and
 * tries to hand them straight to one installed app before falling back to the system chooser. The
 * public entry points choose a content type and pass a file path or text to launchShare.
 * launchShare sets the MIME type and payload, then asks packagesFor which package names belong to
 * the target. The static shareSuffix field is shared state read by buildShareText; it must be set
 * before that call for the suffix line to appear.
 */
package com.lordavia.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lordavia.beatlooper.cn.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享辅助类
 */
public class ShareHelper {
    /**
     * 后缀部分
     */
    public static String shareSuffix;
    public static String shareSubject;

    public static final int SHARE_REQUEST_CODE = 11;
    /**
     * Package names that packagesFor returns and launchShare compares against the package of each
     * activity able to handle the intent.
     */
    private static String youtubePackage = "com.google.android.youtube";
    private static String googlePlusPackage = "com.google.android.apps.plus";
    private static String facebookPackage = "com.facebook.katana";
    private static String instagramAltPackage ="com.instagram.androidfrewsvb";
    private static String instagramPackage = "com.instagram.android";

    /**
     * Only FACEBOOK, GOOGLE_PLUS, YOUTUBE, INSTAGRAM and OTHER are accepted by shareTo, and only
     * the first four map to package names.
     */
    public enum ShareTarget {
        SMS,
        EMAIL,
        FACEBOOK,
        TWITTER,
        GOOGLE_PLUS,
        YOUTUBE,
        SharePlatform,
        INSTAGRAM,
        OTHER
    }

    /**
     * APP and CONTENT both become a text/plain share; IMAGE and VIDEO expect the payload to be a
     * file path.
     */
    public enum ShareContentType {
        APP,
        IMAGE,
        VIDEO,
        CONTENT,
    }

    /**
     * Every accepted target shares videoPath as a video. SMS, EMAIL, TWITTER and SharePlatform
     * reach the default branch and throw a RuntimeException, so callers must not pass them.
     */
    public static void shareTo(Context context, ShareTarget target, String videoPath){
        switch (target){
            case FACEBOOK:
                launchShare(context, target, ShareContentType.VIDEO, videoPath);
                break;
            case GOOGLE_PLUS:
                launchShare(context, target, ShareContentType.VIDEO, videoPath);
                break;
            case YOUTUBE:
                launchShare(context, target, ShareContentType.VIDEO, videoPath);
                break;
            case INSTAGRAM:
                launchShare(context, target, ShareContentType.VIDEO, videoPath);
                break;
            case OTHER:
                launchShare(context, target, ShareContentType.VIDEO, videoPath);
                break;
            default:
                throw new RuntimeException("not supprot type:"+target);
        }
    }


    public static void shareContent(Context activity, ShareTarget shareTarget){
         launchShare(activity, shareTarget, ShareContentType.CONTENT, buildShareText(activity, true));
    }

    /**
     * Example: with shareSuffix set to " rocks" and needUrl true, the result is the app name plus
     * " rocks", a newline, a blank line, the share_content string formatted with the app name, a
     * newline and the share URL. With shareSuffix null and needUrl false, the result is an empty
     * string.
     */
    public static String buildShareText(Context activity, boolean needUrl){
        StringBuffer shareText = new StringBuffer();
        if (shareSuffix!=null) {
            shareText.append(activity.getString(R.string.app_name));
            shareText.append(shareSuffix);
            shareText.append("\n");
        }
        if(needUrl) {
            shareText.append("\n");
            shareText.append(activity.getString(com.lordavia.core.R.string.share_content, activity.getString(R.string.app_name)));
            shareText.append("\n");
            shareText.append(getShareUrl());
        }
        return shareText.toString();
    }

    public static Uri getIconUri(Context activity){
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), com.lordavia.beatlooper.cn.R.mipmap.ic_launcher);
        // Each call writes the launcher icon into the shared image store as a new entry. The
        // bitmap is recycled right after, so it must not be reused.
        String iconPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), icon, null, null);
        icon.recycle();
        // insertImage yields null or an empty string when the insert fails, and that becomes a
        // null Uri for the caller.
        if (TextUtils.isEmpty(iconPath)) {
            return null;
        }
        return Uri.parse(iconPath);
    }

    private static void launchShare(Context context, ShareTarget target, ShareContentType type, String content){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        // The meaning of content depends on type: it is the share text for APP and CONTENT, and a
        // local file path for IMAGE and VIDEO.
        switch(type){
            case APP:
            case CONTENT:
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
                break;
            case IMAGE:
                sharingIntent.setType("image/*");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.setDataAndType(FileProvider.getUriForFile(context, "com.lordavia.beatlooper.cn.minions.fileProvider", new File(content)), "image/*");
                } else {
                    sharingIntent.setDataAndType(Uri.fromFile(new File(content)), "image/*");
                    sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case VIDEO:
                sharingIntent.setType("video/*");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.lordavia.beatlooper.cn.minions.fileProvider", new File(content)));
                } else {
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(content)));
                }
                break;
        }

        // packagesFor returns null for OTHER and for text-only targets, which skips the direct
        // launch and goes straight to the chooser.
        List<String> packages = packagesFor(target);

        if(packages != null && packages.size() > 0) {
            try {
                // The first resolved activity whose package is in the list is launched explicitly,
                // in the order the package manager returns them. For INSTAGRAM, either listed
                // package can win.
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(sharingIntent, 0);
                for (ResolveInfo info : list) {
                    if(packages.contains(info.activityInfo.packageName)){
                        // Google+ is only launched directly through its GatewayActivity
                        if(packages.contains(googlePlusPackage) && !info.activityInfo.name.contains("GatewayActivity")){
                            // This break leaves the whole loop, not just this entry, so the share
                            // falls through to the toast and the chooser.
                            break;
                        }
                        sharingIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        context.startActivity(sharingIntent);
                        return;
                    }
                }
            } catch(Exception ex) { ex.printStackTrace(); }
        }

        // The toast appears only when a named target was requested but could not be launched
        // directly.
        if(target != ShareTarget.OTHER) {
            Toast.makeText(context, com.lordavia.beatlooper.cn.R.string.not_support_share_mode, Toast.LENGTH_LONG).show();
        }
        context.startActivity(Intent.createChooser(sharingIntent, "Share to"));
    }

    private static List<String> packagesFor(ShareTarget target){
        List<String> packages = new ArrayList<>();
        switch(target){
            case FACEBOOK:
                packages.add(facebookPackage);
                break;
            case GOOGLE_PLUS:
                packages.add(googlePlusPackage);
                break;
            case YOUTUBE:
                packages.add(youtubePackage);
                break;
            case INSTAGRAM:
                packages.add(instagramAltPackage);
                packages.add(instagramPackage);
                break;
            default:
                return null;
        }
        return packages;
    }


    /**
     * Example: "a b&c" encodes to "a+b%26c". UTF-8 support is required on every Java platform, so
     * the catch branch is not expected to run.
     */
    public static String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + url);
        }
    }

    public static String getShareUrl() {
        return "https://sj.qq.com/myapp/detail.htm?apkName=com.lordavia.beatlooper.cn";
    }

    public static void onShareResult(Context context, int requestCode, String componentName) {
    }
}
