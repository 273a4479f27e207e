/*
 * Fetches, stores and locates a user's avatar image. downloadBitmap reads an image over HTTP GET
 * into memory and decodes it, returning null on any failure. saveHeadPortrait writes a Bitmap as
 * JPEG into the per-user directory from CacheDirs.userDir and returns its path.
 * getHeadPortraitFile builds the same head_portail.jpeg path without touching disk, so a saved
 * avatar can be found later. getLocalImageFile names a file in that same directory after the last
 * path segment of a URL.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lordavia.rhythmicprogrammer.model.User;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HeadImageUtils {
    // 获取网络头像
    public static Bitmap downloadBitmap(String url) {
        InputStream inputStream = null;
        ByteArrayOutputStream swapStream = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl
                    .openConnection();
            conn.setRequestMethod("GET");
            // Only the read timeout is set: a read that stalls for 2000 ms throws, lands in the
            // catch below and yields null.
            conn.setReadTimeout(2000);
            conn.connect();// 连线Server端

            // Any status other than 200, including other 2xx codes, is logged and falls through to
            // return null.
            if (conn.getResponseCode() == 200) {// 状态码为200时链接服务器成功
                inputStream = conn.getInputStream();
                swapStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len = 0;
                // Copies the body in 8 KB chunks until read returns -1 at end of stream, so the
                // whole image is buffered before decoding; decodeByteArray then returns null if
                // the bytes are not a decodable image.
                while ((len = inputStream.read(buffer)) != -1) {
                    swapStream.write(buffer, 0, len);
                }
//            转成字节数组
                byte[] data = swapStream.toByteArray();
//            通过decode静态类，decodebytearray把字节转换成位图
                return BitmapFactory.decodeByteArray(data, 0,
                        data.length);
            }else{
                Logger.error("网络连接失败----"+conn.getResponseCode());
            }
        } catch (Exception ex) {
            Logger.error("其他错误----"+ex);
        }finally{
            // Runs on every path, including the early return of the decoded bitmap; a failure
            // while closing is only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (swapStream != null) {
                    swapStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 保存bitmap到本地,成功返回文件的路径,否则返回null
     */
    public static String saveHeadPortrait(Bitmap bitmap, Context context, User user) {
        // A null bitmap or null user yields null without touching the disk.
        if (bitmap == null) {
            Logger.debug("bitmap---为空");
            return null;
        }
        if (user == null) {
            return null;
        }
        File curFileDir = new File(CacheDirs.userDir(context, user.getId()), "");
        // File.delete only removes an empty directory; when the directory is missing, the mkdirs
        // below recreates it before the stream is opened.
        if (curFileDir.exists()) {
            curFileDir.delete();
        }
        File f = new File(curFileDir.getPath(), "head_portail" + ".jpeg");
        try {

            boolean compress;

            if (!curFileDir.exists()) {
                File dir = new File(curFileDir.getPath());
                dir.mkdirs();
            }
            FileOutputStream os = new FileOutputStream(f);
            // JPEG at quality 80; compress reports false if encoding failed, and the stream is
            // still flushed, closed and the file broadcast before that result is checked.
            compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.flush();
            os.close();

            Uri uri = Uri.fromFile(f);
            // Asks the media scanner to index the file just written.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (compress) {
                Logger.debug("图片保存成功" + " 保存在:" + f.getPath());
                return f.toString();
            } else {
                Logger.error("图片保存失败");
            }
        } catch (IOException e) {
            Logger.error("保存图片找不到文件夹");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取一个本地文件
     *
     * @param netUrl   网页上的文件路径
     */
    public static File getLocalImageFile(String netUrl, Context context, User userName) {
        // Takes everything after the last File.separator, so "a/b/c.png" gives "c.png"; with no
        // separator, lastIndexOf returns -1 and the whole string is used.
        String fileName = netUrl.substring(netUrl.lastIndexOf(File.separator) + 1);

        File file = new File(CacheDirs.userDir(context, userName.getId()), fileName);
        // A file already at that path is deleted before the File is returned.
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * 获取头像图片
     */
    public static File getHeadPortraitFile(Context context, User user) {
        // Same directory and file name as saveHeadPortrait, so this locates the saved avatar; the
        // file may not exist.
        return new File(CacheDirs.userDir(context, user.getId()), "head_portail" + ".jpeg");
    }
}
