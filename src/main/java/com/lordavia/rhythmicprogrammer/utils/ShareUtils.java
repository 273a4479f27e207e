/*
 * Builds ACTION_SEND intents that carry text or an image, audio or video file. It sends them
 * either through the system chooser or straight to one installed app picked by package name.
 * Public entry points check the channel with checkPlatform, build the intent from a path or Uri,
 * and then hand it to startShareIntent. That method queries the activities that accept the intent
 * and launches the first one that belongs to the channel's packages. Both launch paths use
 * startActivityForResult with BaseActivity.VERSION_CODE. When no matching app is found a toast is
 * shown, while unsupported channels and missing files throw RuntimeException.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    public static final int MAX_SHARE_LENGTH = 11;

    public static String pendingUrl;

    public static String pendingTitle;

    /**
     * youtube 客户端包名
     */
    private static String YOUTUBE_PACKAGE= "com.google.android.youtube";

    private static String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";
    /**
     * facebook 客户端包名
     */
    private static String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * instagram 替代客户端包名
     */
    private static String INSTAGRAM_ALT_PACKAGE = "com.instagram.androidfrewsvb";

    /**
     * instagram 客户端包名
     */
    private static String INSTAGRAM_PACKAGE = "com.instagram.android";

    private static String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * qq 客户端包名
     */
    private static String QQ_PACKAGE = "com.tencent.mobileqq";
    /**
     * qq空间 客户端包名
     */
    private static String QZONE_PACKAGE = "com.qzone";
    /**
     * 微博 客户端包名
     */
    private static String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * SMS, EMAIL, TWITTER and SharePlatform are rejected by checkPlatform, so passing them to any
     * public share method throws; OTHER opens the system chooser.
     */
    public enum ShareChannel {
        WEIBO,
        QQ,
        QZONE,
        WX,
        SMS,
        EMAIL,
        FACEBOOK,
        TWITTER,
        GOOGLE_PLUS,
        YOUTUBE,
        SharePlatform,
        INSTAGRAM,
        OTHER     //系统选择器
    }


    /**
     * APP and CONTENT are sent as text/plain with no stream; the other three need a file or Uri
     * and get a matching media MIME type.
     */
    public static enum ShareContentType {
        APP,
        IMAGE,                      //分享图片
        AUDIO,                      //分享音频
        VIDEO,                       //分享视频
        CONTENT,                   //分享作品文稿

    }




    /**
     * 分享APP
     *
     * @param shareTitle    分享的标题
     * @param shareText     分享的文本内容
     * @param shareChannel 分享平台
     */
    public static void shareToApp(Activity activity, ShareChannel shareChannel, String shareTitle, String shareText) {
        // The empty path is never checked, because buildShareIntentFromPath only looks at the path
        // for file types.
        shareText(activity, shareChannel, ShareContentType.APP, shareTitle, shareText, "");
    }


    /**
     * 分享作品文稿
     *
     * @param shareTitle      分享的标题
     * @param shareText       分享的文本内容(文稿内容)
     * @param shareChannel 分享平台
     */
    public static void shareContent(Activity activity,  ShareChannel shareChannel, String shareTitle, String shareText) {
        // Differs from shareToApp only in content type, and both types produce the same text/plain
        // intent.
        shareText(activity, shareChannel, ShareContentType.CONTENT, shareTitle, shareText, "");
    }

    /**
     * 分享文本或文件
     *
     * @param shareChannel 分享平台
     * @param shareContentType 分享内容的类型
     * @param title 分享的标题
     * @param shareText 要分享的文本
     * @param imagePath  要分享的文件路径（图片/音频/视频）
     */
    public static void shareText(Activity activity, ShareChannel shareChannel, ShareContentType shareContentType, String title, String shareText, String imagePath) {
        // The channel is checked first, so an unsupported channel throws before the file path is
        // tested.
        checkPlatform(shareChannel);
        Intent intent = buildShareIntentFromPath(shareContentType, shareText,imagePath);
        startShareIntent(activity, shareChannel,  intent,title);
    }

    /**
     * Opens the SMS composer with no recipient and the text in the sms_body extra; if no app
     * handles smsto:, a failure toast is shown instead.
     */
    private static void sendSms(Context context, String smsBody) {
        try {
            Uri smsToUri = Uri.parse("smsto:");
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            sendIntent.putExtra("sms_body", smsBody);
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(context, R.string.share_failed, Toast.LENGTH_LONG).show();
            activityNotFoundException.printStackTrace();
        }
    }

    public static void shareWithFile(Activity activity, ShareChannel shareChannel,  ShareContentType shareContentType, String title, String filePath) {
        // No text is attached, though EXTRA_TEXT is still put with a null value.
        shareText(activity, shareChannel, shareContentType,title, null, filePath);
    }

    public static void shareUri(Activity activity,  ShareChannel shareChannel ,  ShareContentType shareContentType, String title,Uri shareUri) {
        shareWithUri(activity, shareChannel, shareContentType,title, null, shareUri);
    }

    /**
     * 分享二进制文件
     */
    public static void shareWithUri(Activity activity, ShareChannel shareChannel,  ShareContentType shareContentType, String title,String shareText, Uri shareUri) {
        // Text types are refused because this path always carries a stream; the Uri is used as
        // given, with no existence check or FileProvider conversion.
        if (shareContentType == ShareContentType.APP || shareContentType == ShareContentType.CONTENT) {
            throw new RuntimeException("不支持分享文本内容");
        }
        checkPlatform(shareChannel);
        Intent intent = buildShareIntent(shareContentType, shareText, shareUri);
        startShareIntent(activity, shareChannel, intent,title);
    }


    /**
     * 根据平台名称获取包名列表
     */
    private static List<String> getPackageNames(ShareChannel platformType) {
        // Returns a fresh list per call; INSTAGRAM lists the alternate package before the main
        // one, but startShareIntent picks by the order of resolved activities, not by this order.
        // OTHER and channels not listed here return null.
        List<String> pns = new ArrayList<>();
        switch (platformType) {
            case GOOGLE_PLUS:
                pns.add(GOOGLE_PLUS_PACKAGE);
                return pns;
            case FACEBOOK:
                pns.add(FACEBOOK_PACKAGE);
                return pns;
            case QQ:
                pns.add(QQ_PACKAGE);
                return pns;
            case QZONE:
                pns.add(QZONE_PACKAGE);
                return pns;
            case WEIBO:
                pns.add(WEIBO_PACKAGE);
                return pns;
            case WX:
                pns.add(WECHAT_PACKAGE);
                return pns;
            case YOUTUBE:
                pns.add(YOUTUBE_PACKAGE);
                return pns;
            case INSTAGRAM:
                pns.add(INSTAGRAM_ALT_PACKAGE);
                pns.add(INSTAGRAM_PACKAGE);
                return pns;
        }
        return null;
    }

    private static void checkPlatform(ShareChannel shareChannel) {
        // Accepts the eight channels that have package names plus OTHER; any other channel throws
        // before an intent is built.
        switch (shareChannel) {
            case QQ:
            case WX:
            case QZONE:
            case WEIBO:
            case FACEBOOK:
            case GOOGLE_PLUS:
            case YOUTUBE:
            case INSTAGRAM:
            case OTHER:
                return;
            default:
                throw new RuntimeException("not supprot type:" + shareChannel);

        }
    }

    /**
     * Uses the same text as both subject and body; any exception, not only a missing mail app,
     * ends in the failure toast.
     */
    private static void sendEmail(Context context, String emailBody) {
        try {
            Uri smsToUri = Uri.parse("mailto:");
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailBody);
            sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
            context.startActivity(sendIntent);
        } catch (Exception activityNotFoundException) {
            Toast.makeText(context, R.string.share_failed, Toast.LENGTH_LONG).show();
            activityNotFoundException.printStackTrace();
        }

    }

    private static void startShareIntent(Activity act, ShareChannel shareChannel, Intent intent, String title) {
        List<String> packageNames = getPackageNames(shareChannel);
        // OTHER always goes to the chooser, titled with title; its package list is null in any
        // case.
        if (shareChannel == ShareChannel.OTHER) {
            act.startActivityForResult(Intent.createChooser(intent, title), BaseActivity.VERSION_CODE);
        } else if (packageNames != null && packageNames.size() > 0) {
            try {
                boolean isStartSuccess = false;
                // Lists only activities that accept this exact intent (action and MIME type); the
                // first one whose package is in the channel's list is launched.
                List<ResolveInfo> resolveInfoList = act.getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo info : resolveInfoList) {
                    String resolvedName = info.activityInfo.packageName;
                    Logger.debug("resolvedName:" + resolvedName);
                    if (packageNames.contains(resolvedName)) {
                        //特殊处理：Google+ 只接受 GatewayActivity
                        if (packageNames.contains(GOOGLE_PLUS_PACKAGE) && !info.activityInfo.name.contains("GatewayActivity")) {
                            // Ends the whole search rather than trying the next Google+ activity,
                            // so a non-gateway first match falls through to the unsupported toast.
                            break;
                        }
                        // Runs only for a matched app, not on the chooser path.
                        allowFileUriExposure();
                        if (shareChannel == ShareChannel.WEIBO) {
                            // Weibo also gets an explicit package, although setClassName below
                            // already pins package and class for every channel.
                            intent.setPackage(resolvedName);
                        }
                        intent.setClassName(resolvedName, info.activityInfo.name);
                        act.startActivityForResult(intent, BaseActivity.VERSION_CODE);
                        isStartSuccess = true;
                        break;
                    }
                }
                // Falls through to the toast both when nothing matched and when the query or
                // launch threw, in which case the exception is only logged.
                if (isStartSuccess) {
                    return;
                }
            } catch (Exception e) {
                Logger.warn("ShareUtils", "shareToByPackageName", e);
            }
            Toast.makeText(act, R.string.not_support_share_mode, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(act, R.string.not_support_share_mode, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * FileProvider authority; it must match the authority declared for the app's provider for
     * getUriForFile to resolve it.
     */
    static String ProviderName = "com.lordavia.beatlooper.cn.minions.fileProvider";
    private static Intent buildShareIntentFromPath(ShareContentType shareContentType, String shareText, String filePath) {
        Uri shareUri = null;
        if (shareContentType ==  ShareContentType.IMAGE
                || shareContentType ==  ShareContentType.VIDEO
                || shareContentType ==  ShareContentType.AUDIO) {
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                //区分7.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareUri = FileProvider.getUriForFile(MyApp.getContext(), ProviderName, new File(filePath));
                }else{
                    shareUri = Uri.fromFile(new File(filePath));
                }
            } else {
                throw new RuntimeException("分享的图片/音频/视频不存在");
            }
        }

        return buildShareIntent(shareContentType, shareText, shareUri);
    }


    private static Intent buildShareIntent(ShareContentType shareContentType, String shareText, Uri shareUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);


        // Every content type has a branch here, so the MIME type is always set.
        switch (shareContentType) {
            case APP:
            case CONTENT:
                shareIntent.setType("text/plain");
                break;
            case IMAGE:
                shareIntent.setType("image/*");
                break;
            case AUDIO:
                shareIntent.setType("audio/*");
                break;
            case VIDEO:
                shareIntent.setType("video/*");
                break;



        }

        // EXTRA_TEXT is put even when shareText is null.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        if (shareUri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               // From N the receiving app is granted read access to the content Uri; earlier the
               // stream is attached without a grant.
               shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            }
        }
        return shareIntent;
    }

    private static void allowFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Form-encodes for query strings, so "a b&c" becomes "a+b%26c"; UTF-8 is a standard charset,
     * so the checked exception is rethrown as an unchecked one.
     */
    public static String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("URLEncoder.encode() failed for " + url);
        }
    }



}
