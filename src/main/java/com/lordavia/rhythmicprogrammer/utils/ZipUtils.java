/*
 * Extracts zip archives and downloads objects from BOS storage to local files, reporting progress
 * through ResultCallback. unzipFromSource reads an archive from app assets, from a folder on
 * external storage or from a BOS key. It writes each entry under a target folder after
 * resolveEntryFile checks that the path stays inside it. unzipFile writes every file entry of a
 * local archive to one fixed name. downloadFile copies a BOS object to disk with percentage
 * progress. All three block the calling thread and report failures as exceptions.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.util.Log;

import com.baidubce.services.bos.BosObjectInputStream;
import com.baidubce.services.bos.model.BosObject;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.account.BosDownloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static final String TAG = "ZIPTEST";

    /**
     * 解压zip到指定的路径
     *
     * @param zipFile   ZIP的来源路径
     * @param folderPath  要解压缩的路径
     * @param callback 进度/成功回调
     */
    public static void unzipFromSource(String zipFile, String folderPath, ResultCallback callback) throws Exception {

        AssetFileDescriptor file = null;
        BosObject bosObject = null;
        InputStream inputStream = null;
        ZipInputStream inZip = null;
        long fileLength = 0;
        try {
            if (zipFile.startsWith("file:///android_asset/")) {
                String filePath = zipFile.replace("file:///android_asset/", "");
                file = MyApp.getContext().getAssets().openFd(filePath);
                fileLength = file.getLength();
                inputStream = file.createInputStream();
            } else if (zipFile.startsWith("locality:///")) {
                String filePath = zipFile.replace("locality:///", "");
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rhythmucprogrammermusic/" + filePath;
                File localFile = new File(path);
                fileLength = localFile.length();
                inputStream = new FileInputStream(localFile);
            } else {

                bosObject = BosDownloader.getInstance().getDownloadBosObject(zipFile);
                if (bosObject == null) {
                    // A missing BOS object surfaces as an IOException with no message.
                    throw new IOException();
                }
                fileLength = bosObject.getObjectMetadata().getContentLength();
                inputStream = bosObject.getObjectContent();
            }

            inZip = new ZipInputStream(inputStream);
            ZipEntry zipEntry = null;
            String szName = "";
            int tmpProgress = 0;
            int percentDone = 0;
            //一次读取一个文件条目
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                //判断一下这个条目是否为目录
                if (zipEntry.isDirectory()) {
                    //获取文件夹名,并创建对应文件夹
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = resolveEntryFile(folderPath, szName);
                    folder.mkdirs();
                } else {
                    Log.d(TAG, folderPath + File.separator + szName);
                    //开始读取文件内容，采用字节流形式进行读取
                    File entryFile = resolveEntryFile(folderPath, szName);

                    //开始写文件
                    FileOutputStream out = null;
                    try {
                        // Archives need not list a file's folders as entries of their own.
                        entryFile.getParentFile().mkdirs();
                        out = new FileOutputStream(entryFile);
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // only this entry's bytes are copied.
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        while ((length = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                            out.flush();
                        }
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                Logger.warn(" out.close() error.", e);
                            }
                        }
                    }

                }
                //更新进度
                long l = zipEntry.getCompressedSize();
                // Progress adds each entry's compressed size as a truncated share of the whole
                // archive's size; e.g. a 1000-byte archive with entries of 250 and 500 bytes
                // reports 25 then 75. Entries under 1% add nothing and are not reported, and
                // unknown sizes (-1) are skipped.
                if (l > 0 && callback != null && fileLength > 0) {
                    percentDone = (int) (l * 100 / fileLength);
                    tmpProgress = tmpProgress + percentDone;

                    if (percentDone != 0) {
                        Logger.debug("unzip progress:" + tmpProgress);
                        callback.onProgress(tmpProgress);
                    }
                }

            }
            // 100 is sent at the end whatever the running total reached.
            if (callback != null) {
                callback.onProgress(100);
                callback.onSuccess();
            }
        } finally {
            // An IOException from any close is rethrown, and the closes after it are skipped.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw e;
                }
            }

            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    throw e;
                }
            }

            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }

    }

    private static File resolveEntryFile(String folderPath, String entryName) throws IOException {
        // Both paths are canonical, so .. segments and symlinks are resolved before the check; the
        // prefix ends in a separator so /out/ab is not taken as inside /out/a. E.g. base /out with
        // entry ../x resolves to /x and throws.
        String basePath = new File(folderPath + File.separator).getCanonicalPath();
        File target = new File(folderPath + File.separator + entryName);
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
        return target;
    }

    /**
     * 解压缩一个文件，所有条目都写到同一个目标文件名下
     * @param zipFilePath  压缩文件路径
     * @param destDir  压缩文件解压后目标的路径
     * @param entryName 解压后的文件名
     */
    public static void unzipFile(String zipFilePath, String destDir, String entryName) throws Exception {

        // Every file entry is written to destDir/entryName, each replacing the last, so the result
        // holds the final file entry; directory entries create a folder from entryName minus its
        // last character, not from the entry's own name.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry zipEntry = null;

        while ((zipEntry = inZip.getNextEntry()) != null) {

            if (zipEntry.isDirectory()) {

                //获取部件的文件夹名
                File folder = new File(destDir + File.separator + entryName.substring(0, entryName.length() - 1));
                folder.mkdirs();
            } else {

                Log.d(TAG, destDir + File.separator + entryName);

                //获取目标文件
                File file = new File(destDir + File.separator + entryName);
                // FileOutputStream truncates an existing file anyway, so only a missing file needs
                // creating.
                if (!file.exists()) {
                    Log.d(TAG, "Create the file:" + destDir + File.separator + entryName);
                    // Parent folders are created here, as in unzipFromSource.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                //获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];

                //读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    //从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * 下载文件
     *
     * @param saveName : 对应下载资源的在bos的key
     * @param savePath : 存放目录
     * @param storeName : 文件名
     * @param callback  : 下载进度回调
     */
    public static void downloadFile(String saveName, String savePath, String storeName, ResultCallback callback) throws Exception {
        // The file is written to savePath + storeName joined with no separator, so savePath must
        // end with one, e.g. "/sdcard/a/" + "b.zip".
        BosObjectInputStream content = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            //从bos下载文件
            BosObject bosObject = BosDownloader.getInstance().getDownloadBosObject(saveName);
            if (bosObject == null) {
                throw new IOException();
            }
            content = bosObject.getObjectContent();
            long fileLength = bosObject.getObjectMetadata().getContentLength();
            in = new BufferedInputStream(content);
            out = new BufferedOutputStream(new FileOutputStream(savePath + storeName));
            byte[] buf = new byte[1024];

            //一次最多读写1024个字节数据
            int len = 0;
            long downloaded = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                downloaded += len;

                // Progress is the downloaded fraction rounded half up to two places, so 333 of
                // 1000 bytes gives 0.33 and reports 33; it is sent after every read of up to 1024
                // bytes, so the same value can repeat.
                double downlodProgress = new BigDecimal((float) downloaded / fileLength)
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();

                if (callback != null) {
                    callback.onProgress((int) (downlodProgress * 100));
                }
            }
            if (callback != null) {
                callback.onSuccess();
            }
        } finally {
            // out is closed last, and its buffered bytes reach the file only then; a failing
            // earlier close is rethrown and leaves the later streams open.
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e) {
                    throw e;
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw e;
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }
    }
}
