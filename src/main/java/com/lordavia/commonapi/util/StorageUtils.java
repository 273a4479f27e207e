/*
 * Provides static helpers for app storage. They cover private cache and files folders under a
 * "lordavia" directory, external app folders that fall back to those, recursive delete, size and
 * copy, simple persistence (Java serialization to files, Gson JSON through PreferenceStore),
 * MediaStore audio and video queries, and inserting images, audio and video into shared
 * collections. The MIME_TYPES table is filled once in the static block and read by getMimeType and
 * getExtensionByMimeType. Several methods take their Context from ApiManager instead of a
 * parameter, so ApiManager must hold a context before they run. Every media insert follows the
 * same order: build ContentValues, insert the row (pending on Q and later), stream the bytes into
 * it, then clear IS_PENDING.
 */
package com.lordavia.commonapi.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordavia.commonapi.ApiManager;
import com.lordavia.commonapi.util.entity.Audio;
import com.lordavia.commonapi.util.entity.FileInfo;
import com.lordavia.commonapi.util.entity.Video;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储相关工具类，包含：获取应用状态下相关目录、文件复制、删除等操作
 */
public class StorageUtils {
    /**
     * Not final, so any caller can reassign it, and code that reads it sees whatever value was
     * assigned last.
     */
    @NonNull
    public static String DOCUMENTS_DIR_NAME = "documents";

    @NonNull
    public static String OTHER_DIR_NAME = "other";

    @NonNull
    public static String CACHE_DIR_NAME = "cache";

    /**
     * Region codes accepted by queryAudio and queryVideo. Any other int makes those methods return
     * null instead of a list.
     */
    public static final int INTERNAL_STORAGE = 0;
    public static final int EXTERNAL_STORAGE = 1;

    /**
     * Maps a lowercase extension without the dot to a MIME type. Some values repeat ("mp3" and
     * "mpga" both map to audio/mpeg; "mov" and "qt" to video/quicktime), so the reverse lookup in
     * getExtensionByMimeType cannot tell such keys apart.
     */
    @NonNull
    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    public enum PathType{
        Image, Video, Audio;

        @Nullable
        public static PathType getType(String mediaType){
            if("image".equals(mediaType))
                return Image;
            else if("video".equals(mediaType))
                return Video;
            else if("audio".equals(mediaType))
                return Audio;
            else
                return null;
        }
    }

    static {
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("mpga", "audio/mpeg");
        MIME_TYPES.put("pbm", "image/x-portable-bitmap");
        MIME_TYPES.put("pcm", "audio/x-pcm");
        MIME_TYPES.put("pgm", "image/x-portable-graymap");
        MIME_TYPES.put("pict", "image/pict");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("pnm", "image/x-portable-anymap");
        MIME_TYPES.put("pntg", "image/x-macpaint");
        MIME_TYPES.put("ppm", "image/x-portable-pixmap");
        MIME_TYPES.put("qt", "video/quicktime");
        MIME_TYPES.put("ra", "audio/x-pn-realaudio");
        MIME_TYPES.put("ras", "image/x-cmu-raster");
        MIME_TYPES.put("snd", "audio/basic");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("tiff", "image/tiff");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("wbmp", "image/vnd.wap.wbmp");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("zip", "application/zip");
    }

    /**
     * 获取缓存根路径, 返回/data/data/包名/cache/lordavia
     */
    @NonNull
    public static File getCacheRoot() {
        // Rebuilds the path and recreates the directory on every call, so callers get it back even
        // after the cache was cleared. The mkdirs result is not checked; the returned File is not
        // guaranteed to exist.
        File cacheDir = new File(ApiManager.getInstance().getContext().getCacheDir(), "lordavia");
        // The isDirectory test also catches a plain file with this name; mkdirs cannot turn that
        // into a directory, and the same path is returned anyway.
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 获取缓存子目录，返回/data/data/包名/cache/lordavia/[subdir]/
     */
    @NonNull
    public static File getCacheSubdir(@NonNull String subdir) {
        // subdir may contain separators such as "img/thumbs". mkdirs creates every missing level,
        // including the root when the cache was wiped.
        File subdirFile = new File(getCacheRoot(), subdir);
        if (!subdirFile.exists() || !subdirFile.isDirectory()) {
            subdirFile.mkdirs();
        }
        return subdirFile;
    }

    /**
     * 获取扩展目录缓存根路径，即/sdcard/Android/data/包名/cache/
     *
     * @param context Context
     */
    @NonNull
    private static File getExternalCacheRoot(@NonNull Context context) {
        // The external cache dir can be null or absent even while storage is mounted, so both
        // cases fall back to the internal cache root. That fallback has an extra lordavia level
        // that the external root lacks.
        boolean available = Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
        if (available) {
            //context.getExternalCacheDir()是该应用在SD中的缓存路径，当应用被删除后也会跟着删除
            File file = context.getExternalCacheDir();
            if (file != null && file.exists() && file.isDirectory()) {
                //外部存储可用时，返回/sdcard/Android/data/包名/cache/目录
                return file;
            } else {
                //外部存储不可用时，返回/data/data/包名/cache/lordavia/目录
                return getCacheRoot();
            }
        } else {
            //外部存储不可用时，返回/data/data/包名/cache/lordavia/目录
            return getCacheRoot();
        }
    }

    /**
     * 获取扩展目录缓存子目录，即/sdcard/Android/data/包名/cache/[subdir]/
     *
     * @param context Context
     */
    @NonNull
    public static File getExternalCacheSubdir(@NonNull Context context, @NonNull String subdir) {
        // Uses mkdir, which creates only the last level. A nested subdir like "a/b" is created
        // only when "a" already exists, unlike getCacheSubdir. When the fallback root is used, the
        // result lands under cache/lordavia instead of the external cache.
        File file = new File(getExternalCacheRoot(context), subdir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * 通过MediaStore.Images.Media.DATA获取真实存储路径
     */
    @Nullable
    private static String getDataColumn(@NonNull Context context, Uri uri, String selection,
                                        String[] selectionArgs, @Nullable PathType type) {
        // The switch has only a default branch, so type does not change the query below.
        if(type != null){
            switch (type){
                default:
                    break;
            }
        }
        Cursor cursor = null;
        // MediaStore.Images.Media.DATA is the shared "_data" column name, so the same projection
        // works for download, audio, video and file URIs passed in by getPathFromUri.
        final String[] projection = {MediaStore.Images.Media.DATA};
        String dataPath = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read. No row, a null cursor, or any Throwable (logged below)
            // all leave the result null.
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(projection[0]);
                dataPath = cursor.getString(index);
            }
        } catch (Throwable e) {
            LogUtil.error("getDataColumn:", e);
        } finally {
            // Closing happens in finally, so a thrown query or getString still releases the
            // cursor.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return dataPath;
    }

    /**
     * 删除文件
     */
    private static boolean deleteFileInternal(File file) {
        // On Android O and later, NIO deleteIfExists is used. It throws an IOException for a
        // non-empty directory, which is logged and turned into false. Older versions use
        // File.delete, which simply returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Files.deleteIfExists(Paths.get(file.getAbsolutePath()));
            } catch (IOException e) {
                LogUtil.error("Files.deleteIfExists error.", e);
            }
        } else {
            return file.exists() && file.delete();
        }
        // Reached only when deleteIfExists threw and the exception was logged.
        return false;
    }

    /**
     * 删除File
     */
    public static boolean delete(@Nullable File file) {
        // A missing path counts as failure, so deleting something already gone returns false, not
        // true.
        if (file == null || !file.exists())
            return false;

        if (file.isFile()) {
            return deleteFileInternal(file);
        }else if(file.isDirectory()){
            // listFiles returns null when the directory cannot be read; then the directory itself
            // is left in place and false is returned.
            File[] childFiles = file.listFiles();
            // 删除完里面所有内容
            if(childFiles != null){
                for (File fi : childFiles) {
                    // Child results are ignored. If any child survives, the directory stays
                    // non-empty and its own delete below fails, so the final boolean still reports
                    // a partial failure. Example: a folder with two files, both removed, then the
                    // folder gives true.
                    delete(fi);
                }
                return deleteFileInternal(file);//删除文件夹
            }
        }
        // Also reached for entries that are neither a regular file nor a directory.
        return false;
    }

    /**
     * 删除文件
     */
    public static boolean delete(@NonNull String file) {
        // A path string that points nowhere gives false through the exists check of the File
        // overload.
        return delete(new File(file));
    }

    /**
     * 删除Uri
     */
    public static boolean delete(Uri uri, @NonNull Context context) {
        // True means only that ContentResolver.delete did not throw. The returned row count is
        // ignored, so deleting a URI whose row is already gone still returns true.
        boolean result = false;
        try {
            context.getContentResolver().delete(uri, null, null);
            result = true;
        } catch (Exception e) {
            LogUtil.exception("delete " + uri + " faild.", e);
        }
        return result;
    }

    /**
     * Get the file extension (without dot) registered for a MIME type.
     *
     * @param mimeType mimeType
     */
    @Nullable
    public static String getExtensionByMimeType(String mimeType) {
        // Linear scan with a case-insensitive value match. For values stored under two keys, such
        // as audio/mpeg, the key returned depends on HashMap iteration order. A null mimeType
        // matches nothing and gives null.
        for (Map.Entry<String, String> entry : MIME_TYPES.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(mimeType))
                return entry.getKey();
        }
        return null;
    }

    @NonNull
    private static File getExternalFilesRoot(@NonNull Context context, String dir) {
        // With storage mounted, getExternalFilesDir(dir) is used when it exists as a directory.
        // Otherwise the fallback is getFilesRoot(), which drops the dir level. Example: dir
        // "Music" gives .../files/Music externally, but files/lordavia internally.
        boolean available = Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
        if (available) {
            //Context.getExternalFilesDir()方法可以获取到 SDCard0/Android/data/你的应用的包名/files/ 目录，一般放一些长时间保存的数据
            File file = context.getExternalFilesDir(dir);
            if (file != null && file.exists() && file.isDirectory()) {
                return file;
            } else {
                return getFilesRoot();
            }
        } else {
            return getFilesRoot();
        }
    }

    /**
     * 获取外部存储文件目录，即/sdcard/Android/data/包名/files/[dir]/[subdir]/
     */
    @NonNull
    public static File getExternalFilesSubdir(@NonNull Context context, String dir, @NonNull String subdir) {
        // Single-level mkdir, as in getExternalCacheSubdir, so a nested subdir needs its parent to
        // exist already.
        File file = new File(getExternalFilesRoot(context, dir), subdir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * 获取文件或目录的大小
     */
    public static long getFileSize(@Nullable File file) {
        // Recursively adds up regular-file lengths; directory entries add nothing themselves.
        // Example: a folder holding a 100-byte file and a subfolder with a 50-byte file gives 150.
        // A null or missing path gives 0.
        long size = 0;
        if (file == null || !file.exists())
            return size;

        if (file.isFile()) {
            return file.length();
        } else {
            // An unreadable directory (listFiles null) contributes 0 instead of failing.
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File item : childFiles) {
                    size += getFileSize(item);
                }
            }
        }
        return size;
    }

    /**
     * 获取文件存储根路径, 返回/data/data/包名/files/lordavia
     */
    @NonNull
    public static File getFilesRoot() {
        // Same pattern as getCacheRoot but under getFilesDir(), so the contents survive cache
        // clearing.
        File filesDir = new File(ApiManager.getInstance().getContext().getFilesDir(), "lordavia");
        if (!filesDir.exists() || !filesDir.isDirectory()) {
            filesDir.mkdirs();
        }
        return filesDir;
    }

    /**
     * 获取文档子目录，返回/data/data/包名/files/lordavia/[subdir]/
     */
    @NonNull
    public static File getFilesSubdir(@NonNull String subdir) {
        // mkdirs, so nested subdirs such as "a/b" are created in one call.
        File subdirFile = new File(getFilesRoot(), subdir);
        if (!subdirFile.exists() || !subdirFile.isDirectory()) {
            subdirFile.mkdirs();
        }
        return subdirFile;
    }

    @Deprecated
    private static File getDeprecatedDir(@NonNull Context context, String dir) {
        // Context.getDir creates the directory if needed, so this fallback needs no mkdir of its
        // own.
        return context.getDir(dir, Context.MODE_PRIVATE);
    }

    /**
     * 外部存储可用时返回getExternalFilesDir(dir)，否则返回应用私有目录
     */
    @Deprecated
    @Nullable
    public static File getStorageDir(Context context, String dir) {
        // Unlike getExternalFilesRoot, the fallback keeps the dir name by going through
        // getDeprecatedDir, so the internal path differs from the one getFilesRoot would give.
        boolean available = Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
        if (available) {
            File file = context.getExternalFilesDir(dir);
            if (file != null && file.exists() && file.isDirectory()) {
                return file;
            }
        }
        return getDeprecatedDir(context, dir);
    }

    /**
     * 获取真实的存储路径
     */
    @Nullable
    private static String getMediaPathFromUri(Context context, Uri uri, String where, String[] whereArgs) {
        // Tries to turn a URI path into an absolute path on primary external storage, then asks
        // the resolver for _data if that file does not exist.
        String path = null;
        String authority = uri.getAuthority();
        path = uri.getPath();
        String extStore = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A path outside the storage root has its first segment replaced by the root. Example:
        // "/external_files/DCIM/a.jpg" has its second "/" at index 15, giving root +
        // "/DCIM/a.jpg". A single-segment path such as "/abc" has no second separator and becomes
        // null.
        if (!path.startsWith(extStore)) {
            int pos = path.indexOf(File.separator, 1);
            if (pos == -1)
                path = null;
            else
                path = extStore + path.substring(pos);
        }

        // The resolver query runs only when the rebuilt path is null or names no existing file.
        if (path == null || !new File(path).exists()) {
            ContentResolver resolver = context.getContentResolver();

            String[] cols = new String[]{MediaStore.Images.Media.DATA};
            Cursor cur;
            cur = resolver.query(uri, cols, where, whereArgs, null);

            // With no cursor, the rebuilt path is returned even though it may not exist.
            if (cur == null)
                return path;

            if (cur.moveToFirst()) {
                int idx = 0;
                try {
                    // getColumnIndexOrThrow throws when the provider has no _data column; that
                    // case closes the cursor and returns null.
                    idx = cur.getColumnIndexOrThrow(cols[0]);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    cur.close();
                    return null;
                }

                if (idx != -1)
                    path = cur.getString(idx);

                LogUtil.debug("getMediaPathFromUri query " + path);
            }
            cur.close();
        }
        return path;
    }

    /**
     * 获取MIME Type
     *
     * @param fileExtension file extension
     */
    @NonNull
    public static String getMimeType(String fileExtension) {
        String mim = MIME_TYPES.get(fileExtension);
        if (mim == null)
            mim = "*/*";
        return mim;
    }

    public static void updateUri(@NonNull Context context, Uri uri, ContentValues values) {
        // Passes no where clause, so the update applies to whatever rows the URI addresses. The
        // affected-row count is discarded.
        context.getContentResolver().update(uri, values, null, null);
    }

    // 内部存储/外部存储

    @SuppressLint("Range")
    @Nullable
    public static List<Audio> queryAudio(int region, @Nullable String[] extentionArray,
                                          String folderPath, @Nullable String searchContent) {
        // Builds one SQL selection and its argument list side by side. Each "?" appended to
        // selectionStr is matched by an add to selectionValsList in the same order, so any new
        // clause must keep both in step.
        ArrayList<String> selectionValsList = new ArrayList<>();
        Uri collection = null;

        // An unknown region returns null, which callers such as queryAllAudio tell apart from an
        // empty result.
        switch (region) {
            case INTERNAL_STORAGE:
                collection = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                break;
            case EXTERNAL_STORAGE:
                collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                return null;
        }

        List<String> projectionList = new ArrayList<>();
        projectionList.add(MediaStore.Audio.Media._ID);
        projectionList.add(MediaStore.Audio.Media.DISPLAY_NAME);
        projectionList.add(MediaStore.Audio.Media.DATA);
        // RELATIVE_PATH exists only from Android Q. It is projected, filtered and read below only
        // under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            projectionList.add(MediaStore.Audio.Media.RELATIVE_PATH);
        projectionList.add(MediaStore.Audio.Media.DATE_ADDED);
        projectionList.add(MediaStore.Audio.Media.TITLE);
        projectionList.add(MediaStore.Audio.Media.ARTIST);
        projectionList.add(MediaStore.Audio.Media.ALBUM);
        projectionList.add(MediaStore.Audio.Media.DURATION);
        projectionList.add(MediaStore.Audio.Media.SIZE);
        projectionList.add(MediaStore.Audio.Media.IS_RINGTONE);
        projectionList.add(MediaStore.Audio.Media.IS_ALARM);
        projectionList.add(MediaStore.Audio.Media.IS_NOTIFICATION);
        projectionList.add(MediaStore.Audio.Media.IS_MUSIC);
        String[] projectionVals = new String[projectionList.size()];
        projectionList.toArray(projectionVals);

        // With the argument "%", this base condition matches every row whose _data is not NULL,
        // because NULL LIKE anything is not true.
        String selectionStr = "(_DATA LIKE ?)";
        // With extensions {"mp3","wav"}, the selection becomes "(((_DATA LIKE ?) OR (_DATA LIKE
        // ?))) AND (_DATA NOT LIKE ?)" with arguments "%.mp3", "%.wav", "%espeak-data/scratch%".
        // The default "%" is not added in this branch.
        if (extentionArray != null && extentionArray.length != 0) {
            String preStr = "(";
            for (String extention : extentionArray) {
                selectionValsList.add("%." + extention);
                // preStr starts as "(", so a length of 1 marks the first term, which gets no
                // leading " OR ".
                if (preStr.length() > 1) {
                    preStr += " OR ";
                }
                preStr += "(_DATA LIKE ?)";
            }
            preStr += ")";

            selectionStr = "(" + preStr + ") AND (_DATA NOT LIKE ?)";
            selectionValsList.add("%espeak-data/scratch%");
        } else {
            selectionValsList.add("%");
        }

        // Keyword example: "rock" becomes "%rock%" and is bound three times, for TITLE, ARTIST and
        // ALBUM. Any "%" or "_" typed by the user is not escaped and acts as a LIKE wildcard.
        if (searchContent != null && searchContent.length() > 0) {
            String keyword = "%" + searchContent + "%";
            selectionStr = "(" + selectionStr
                    + " AND ((TITLE LIKE ?)"
                    + " OR (ARTIST LIKE ?)"
                    + " OR (ALBUM LIKE ?)))";
            selectionValsList.add(keyword);
            selectionValsList.add(keyword);
            selectionValsList.add(keyword);
        }

        // Adds an AND on folder: on Q and later it matches _data or RELATIVE_PATH, with the same
        // "%folder%" argument bound twice. Before Q only _data is tested. The lowercase and/or
        // work because SQL keywords are case-insensitive.
        if(!TextUtils.isEmpty(folderPath)){
            selectionStr += " and (" + MediaStore.Audio.Media.DATA + " LIKE ? ";
            selectionValsList.add("%"+ folderPath +"%");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                selectionStr += "or " + MediaStore.Audio.Media.RELATIVE_PATH + " LIKE ? )";
                selectionValsList.add("%"+ folderPath +"%");
            }else {
                selectionStr += ")";
            }
        }

        // DATE_ADDED descending, so the newest files come first within this one region.
        String sortStr = MediaStore.Audio.Media.DATE_ADDED + " desc";

        String[] selectionVals = new String[selectionValsList.size()];
        selectionVals = selectionValsList.toArray(selectionVals);

        // Uses the ApiManager context, not a caller-supplied one, so ApiManager must already be
        // initialised.
        Cursor cursor = ApiManager.getInstance().getContext().getContentResolver().query(collection,
                projectionVals,
                selectionStr,
                selectionVals,
                sortStr
        );

        List<Audio> items = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String data;
                    do {
                        // SuppressLint("Range") above covers getColumnIndex possibly returning -1;
                        // every column read here is in the projection built above.
                        data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                        // On Q and later an empty _data falls back to RELATIVE_PATH, which is a
                        // folder relative to the volume, so path can then be a directory, not a
                        // file path.
                        if(TextUtils.isEmpty(data) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                            data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.RELATIVE_PATH));
                        }

                        Audio audio = new Audio();
                        long mediaStore_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        audio.setMediaStore_id(mediaStore_id);
                        audio.setPath(data);
                        // DATE_ADDED is stored in seconds; multiplying by 1000 gives milliseconds.
                        // Example: 1000 becomes 1000000.
                        audio.setAddTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) * 1000);
                        audio.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        audio.setOriginalFileSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                        // Title comes from DISPLAY_NAME (the file name), not from the TITLE column
                        // used in the search filter.
                        audio.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                        audio.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                        audio.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                        // MediaStore stores these flags as integers; any non-zero value reads as
                        // true.
                        audio.setRingtone(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)) != 0);
                        audio.setNotification(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0);
                        audio.setMusic(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0);
                        audio.setAlarm(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)) != 0);

                        Uri item = null;
                        // Builds the per-row content URI from the same region. Because other
                        // regions returned earlier, item is non-null for every row here, so each
                        // row is added.
                        switch (region) {
                            case INTERNAL_STORAGE:
                                item = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, mediaStore_id);
                                break;
                            case EXTERNAL_STORAGE:
                                item = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaStore_id);
                                break;
                        }
                        if(item != null){
                            audio.setUri(item);
                            items.add(audio);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // The finally block closes the cursor even if reading a column throws partway
                // through the list.
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Receives the running total of bytes written so far, from copyFileToUri after each chunk.
     */
    public interface ProgressListener {
        void onProgress(long progress);
    }

    /**
     * 判断是否为下载文档类型的uri
     */
    private static boolean isDownloadsDocument(@NonNull Uri uri) {
        // Exact comparison with the authority of the system Downloads documents provider, as used
        // by getPathFromUri.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * 判断是否为外部存储文档类型的uri
     */
    private static boolean isExternalStorageDocument(@NonNull Uri uri) {
        // Exact comparison with the authority of the external storage documents provider, whose
        // document IDs look like "primary:DCIM/a.jpg".
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * 判断是否为媒体文档类型的uri
     */
    private static boolean isMediaDocument(@NonNull Uri uri) {
        // Exact comparison with the authority of the media documents provider, whose document IDs
        // look like "image:42".
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * FileWriter truncates or creates the file and uses the platform default charset. Failures are
     * only printed, so the caller cannot tell whether anything was written.
     */
    public static void writeStringToFile(String str, File file) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(str);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies text line by line. readLine drops each line terminator and "\n" is written after
     * every line, so "a\r\nb" becomes "a\nb\n". Bytes that are not valid text in the default
     * charset do not survive this copy.
     */
    public static void writeStreamToFile(@Nullable InputStream inputStream, File file) {
        BufferedWriter bw = null;
        try {
            // The output file is truncated before any input is read, so a failing stream leaves it
            // empty or partial.
            bw = new BufferedWriter(new FileWriter(file));

            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                bw.write(line);
                bw.write("\n");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The input stream is closed here, so the caller must not use it again after this
            // call.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeStreamToPath(InputStream io, @NonNull String path) {
        // Same as writeStreamToFile: line-based text copy, and the stream is closed afterwards.
        writeStreamToFile(io, new File(path));
    }

    /**
     * Uses Java serialization, so the object and everything it references must be Serializable;
     * otherwise the resulting IOException is only logged. An existing file is overwritten, and a
     * failure midway can leave a partial file.
     */
    public static void saveObjectToFile(Object object, String filePath) {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(filePath));
            oos.writeObject(object);
        } catch (FileNotFoundException e) {
            LogUtil.error("saveObjToFile error.", e);
        } catch (IOException e) {
            LogUtil.error("saveObjToFile error.", e);
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                LogUtil.error("saveObjToFile error.", e);
            }
        }
    }

    /**
     * A null object is stored as "", which getObjectFromPreferences reads back as null through its
     * isEmpty check.
     */
    public static void saveObjectToPreferences(Object obj, String preferencesName) {
        String json = "";
        if (obj != null)
            json = new Gson().toJson(obj);
        PreferenceStore.getInstance().putString(preferencesName, json);
    }

    public static void copyUriToPath(Uri uri, @NonNull String path) {
        // Copies raw bytes from the URI, unlike writeStreamToPath which copies text lines.
        copyUriToFile(uri, new File(path));
    }

    /**
     * Opens the content read-only through the ApiManager resolver and copies raw bytes in 8 KiB
     * chunks. When no descriptor is returned, the method returns before the target file is
     * created. An IOException is printed, and any partial output stays on disk.
     */
    public static void copyUriToFile(Uri uri, File file) {
        ParcelFileDescriptor parcelFd = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            parcelFd = ApiManager.getInstance().getContext().getContentResolver().openFileDescriptor(uri, "r");
            if(parcelFd == null){
                LogUtil.warn("read Uri file error");
                return;
            }
            FileDescriptor fd = parcelFd.getFileDescriptor();
            fos = new FileOutputStream(file);
            fis = new FileInputStream(fd);
            int readBytes;
            byte[] buffer = new byte[1024 * 8];
            // FileInputStream.read gives -1 at end of stream, which ends the loop; with a
            // non-empty buffer it does not return 0 before then.
            while ((readBytes = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, readBytes);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The ParcelFileDescriptor is closed last, after both streams that use its descriptor.
            if(parcelFd != null){
                try {
                    parcelFd.close();
                } catch (IOException e) {
                    LogUtil.error("parcelFd.close error! ", e);
                }
            }
        }
    }

    @Nullable
    public static <T extends Serializable> T getObjectFromPreferences(String preferencesName, Class<T> cls) {
        try {
            String json = PreferenceStore.getInstance().getString(preferencesName);
            if (TextUtils.isEmpty(json))
                return null;
            return new Gson().fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            LogUtil.error("getObjFromSharedPreferences error.", e);
            return null;
        }
    }

    @Nullable
    public static <T> T readObjectFromFile(String filePath) {
        T t = null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(filePath));
            // The cast is unchecked because of erasure. A stored object of another type fails with
            // ClassCastException where the caller assigns the result, not inside this method.
            t = (T)ois.readObject();
        } catch (FileNotFoundException e) {
            LogUtil.error("getObjFromFile error.", e);
        } catch (IOException e) {
            LogUtil.error("getObjFromFile error.", e);
        } catch (ClassNotFoundException e) {
            LogUtil.error("getObjFromFile error.", e);
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
                LogUtil.error("saveObjToFile error.", e);
            }
        }
        return t;
    }

    public static void saveFileToUri(@NonNull Context context, @Nullable Uri uri, @Nullable File file, @NonNull ContentResolver contentResolver) throws IOException {
        // Same as copyFileToUri with no progress callback, including deleting the URI's row when
        // the copy fails.
        copyFileToUri(context, uri, file, contentResolver, null);
    }

    /**
     * Rejects a null URI or a missing file before opening anything. That early IOException is
     * thrown outside the try, so no delete of the URI happens for it.
     */
    public static void copyFileToUri(@NonNull Context context, @Nullable Uri uri, @Nullable File file, @NonNull ContentResolver contentResolver, @Nullable ProgressListener progressListener) throws IOException {
        if (uri == null || file == null || !file.exists()) {
            throw new IOException("saveFileToUri error:uri is null or file not exist!");
        }

        OutputStream os = null;
        FileInputStream is = null;
        try {
            os = contentResolver.openOutputStream(uri);
            is = new FileInputStream(file);
            long progress = 0;
            // When openOutputStream returns null, the IOException thrown in the else branch is
            // caught below like any copy failure, so the row is deleted too.
            if (os != null) {
                byte[] buf = new byte[8192];
                int sourceBytes = 0;
                while (-1 != (sourceBytes = is.read(buf))) {
                    os.write(buf, 0, sourceBytes);
                    // progress is cumulative. Example: a 20000-byte file read in full 8192-byte
                    // chunks reports 8192, 16384, then 20000.
                    progress += sourceBytes;
                    if (progressListener != null)
                        progressListener.onProgress(progress);
                }
                os.flush();
            } else {
                throw new IOException("saveFileToUri error:uri is null or file not exist!");
            }
        } catch (IOException e) {
            // Removes the half-written MediaStore entry before rethrowing, so callers see the
            // exception without a dangling row.
            delete(uri, context);
            throw e;
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                LogUtil.warn("fail os close: " + e.getCause());
            }
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                LogUtil.warn("fail is close: " + e.getCause());
            }
        }
    }

    /**
     * Both folders must already exist as directories; otherwise nothing happens. Files are copied
     * through copyFile, overwriting files of the same name. Every entry that is not a regular file
     * is treated as a folder and recursed into.
     */
    public static void copyDirectory(@NonNull File firstFile, @NonNull File secondFile) {
        if (!firstFile.exists() || !secondFile.exists() || !firstFile.isDirectory()
                || !secondFile.isDirectory()) {
            return;
        }

        File[] filesInFirstDir = firstFile.listFiles();
        for (File fileItem : filesInFirstDir) {
            if (fileItem.isFile()) {
                copyFile(fileItem.getAbsolutePath(), new File(secondFile, fileItem.getName()).getAbsolutePath());
            }else {
                // Missing target subfolders are created before recursion, because copyDirectory
                // returns at once when its destination is absent.
                File file = new File(secondFile, fileItem.getName());
                if (!file.exists())
                    file.mkdirs();
                copyDirectory(fileItem, file);
            }
        }

    }

    /**
     * A missing source is skipped silently and no target is created. Example: a 3000-byte file is
     * read as 1444, 1444 and 112 bytes, printing the running totals 1444, 2888, 3000.
     */
    public static void copyFile(@NonNull String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // Any existing file at newPath is truncated by FileOutputStream before copying begins.
            if (oldfile.exists()) { // 文件存在时
                inStream = new FileInputStream(oldPath); // 读入原文件
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 保存bitmap到相册
     *
     * @param bitmap Bitmap对象
     * @param subPath 相册根目录下的一级目录
     */
    @Nullable
    public static Uri saveBitmap(@Nullable Bitmap bitmap, String fileName, @NonNull Context context, String subPath)
            throws Exception {
        // Order: build values (pending on Q and later), insert the row, write the JPEG at quality
        // 100, then set IS_PENDING back to 0. A null bitmap, failed directory setup or failed
        // insert gives null without throwing.
        Uri uri;
        if (bitmap == null)
            return null;
        String mimeType = "image/jpeg";
        ContentValues contentValues = buildImageValues(fileName, mimeType, subPath);
        if (contentValues == null)
            return null;
        ContentResolver contentResolver = context.getContentResolver();
        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null)
            return null;
        OutputStream outputStream = null;
        try {
            try {
                outputStream = context.getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                // Values are cleared so the later update changes only IS_PENDING and does not
                // resend the insert fields.
                contentValues.clear();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                    contentResolver.update(uri, contentValues, null, null);
                }
            } catch (Exception e) {
                // Any failure while writing removes the inserted row before the exception moves on
                // to the caller.
                delete(uri, context);
                throw e;
            }
        } finally {
            // The stream is closed only here, after the IS_PENDING update inside the try has
            // already run.
            if (outputStream != null)
                outputStream.close();
        }
        return uri;
    }

    @Nullable
    public static Uri insertAudioFromFile(@Nullable File file, @NonNull Context context, String artistName, String subDir)
            throws Exception {
        // A null or missing file returns null before the retriever is created.
        if (file == null || !file.exists())
            return null;
        Uri uri = null;
        MediaMetadataRetriever muxRetr = null;
        try {
            muxRetr = new MediaMetadataRetriever();
            muxRetr.setDataSource(file.getAbsolutePath());
            String mimeType = muxRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // extractMetadata returns a string; when duration metadata is absent, parseLong throws
            // NumberFormatException, which is not caught here, and the retriever is still released
            // in finally.
            long duration = Long.parseLong(muxRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            uri = insertAudioFile(file, duration, mimeType, context, artistName, subDir);
        } finally {
            if (muxRetr != null)
                muxRetr.release();
        }
        return uri;
    }

    @Nullable
    private static ContentValues buildImageValues(String fileName, String mimeType, String subPath) {
        final ContentValues values = new ContentValues();

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            values.put(
                    MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                            + File.separator + subPath);
        } else {
            File pictureDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Returns null when the public Pictures folder cannot be created; callers treat a null
            // here as "nothing inserted".
            if (!pictureDir.exists()) {
                boolean mkdirs = pictureDir.mkdirs();
                if (!mkdirs) {
                    return null;
                }
            }
            File myAvatorDir = new File(pictureDir.getAbsoluteFile()
                    + File.separator + subPath);
            // mkdir creates a single level, so a subPath like "a/b" works only when "a" already
            // exists.
            if (!myAvatorDir.exists()) {
                boolean mkdir = myAvatorDir.mkdir();
                if (!mkdir) {
                    return null;
                }
            }
            values.put(
                    MediaStore.Images.ImageColumns.DATA,
                    myAvatorDir.getAbsolutePath() + File.separator + fileName);
        }

        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        }
        return values;
    }

    @Nullable
    public static Uri insertVideoFromFile(@Nullable File file, @NonNull Context context, String artistName, String subDir)
            throws IOException {
        // Same flow as insertAudioFromFile. A NumberFormatException from a missing duration is
        // unchecked, so it passes through despite the IOException signature.
        if (file == null || !file.exists())
            return null;
        Uri uri = null;
        MediaMetadataRetriever muxRetr = null;
        try {
            muxRetr = new MediaMetadataRetriever();
            muxRetr.setDataSource(file.getAbsolutePath());
            String mimeType = muxRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            long duration = Long.parseLong(muxRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            uri = insertVideoFile(file, duration, mimeType, context, artistName, subDir);
        } finally {
            if (muxRetr != null)
                muxRetr.release();
        }
        return uri;
    }

    @Nullable
    public static Uri insertAudioFile(@Nullable File file, long duration, String mimeType, @NonNull Context context, String artistName, String subDir)
            throws Exception {
        // Builds audio row values, inserts, copies the file bytes into the new row, then clears
        // the pending flag on Q and later. Example: subDir "Rec" and file "a.m4a" give
        // RELATIVE_PATH "Music/Rec" on Q and later, or DATA ".../Music/Rec/a.m4a" before.
        if (file == null || !file.exists())
            return null;
        ContentValues values = new ContentValues();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC
                    + File.separator + subDir);
        }else {
            File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if(!musicDir.exists()) {
                boolean mkdirs = musicDir.mkdirs();
                if(!mkdirs)
                    return null;
            }

            File myMusicDir = new File(musicDir.getAbsoluteFile() + File.separator + subDir);
            if(!myMusicDir.exists()) {
                boolean mkdir = myMusicDir.mkdir();
                if(!mkdir)
                    return null;
            }

            values.put(
                    MediaStore.Audio.AudioColumns.DATA,
                    myMusicDir.getAbsolutePath() + File.separator + file.getName());
        }

        values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Audio.AudioColumns.TITLE, file.getName());
        values.put(MediaStore.Audio.AudioColumns.SIZE, file.length());
        // A null MIME type defaults to audio/mpeg, whatever the actual container is.
        if(mimeType == null)
            mimeType = "audio/mpeg";
        values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artistName);
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);

        // The new entry is flagged as music only, not as a ringtone, notification or alarm.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 1);

        Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();

        // insert can return null. saveFileToUri then throws IOException from its null check,
        // before any row exists to delete.
        Uri insertUri = resolver.insert(external, values);
        // If the copy fails, copyFileToUri deletes the inserted row and rethrows, so the
        // IS_PENDING update below is skipped.
        saveFileToUri(context, insertUri, file, resolver);
        values.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 0);
            resolver.update(insertUri, values, null, null);
        }
        return insertUri;
    }

    @Nullable
    public static Uri insertImageFile(@Nullable File file, String mimeType, @NonNull Context context, String subPath)
            throws Exception {
        if (file == null || !file.exists())
            return null;
        // mimeType is stored as given, with no default here, unlike the audio and video inserts.
        ContentValues contentValues = buildImageValues(file.getName(), mimeType, subPath);
        if (contentValues == null)
            return null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        // Copies the file bytes into the new row; a copy failure deletes the row and rethrows
        // through this method.
        saveFileToUri(context, uri, file, contentResolver);
        contentValues.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            contentResolver.update(uri, contentValues, null, null);
        }
        return uri;
    }

    @Nullable
    public static Uri insertVideoFile(@Nullable File file, long duration, String mimeType, @NonNull Context context, String artistName, String subDir)
            throws IOException {
        // Same steps as insertAudioFile, but targets the Movies folder and the video collection,
        // and defaults the MIME type to video/mp4.
        if (file == null || !file.exists())
            return null;
        ContentValues values = new ContentValues();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES
                    + File.separator + subDir);
        }else {
            File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if(!musicDir.exists()) {
                boolean mkdirs = musicDir.mkdirs();
                if(!mkdirs)
                    return null;
            }

            File myMusicDir = new File(musicDir.getAbsoluteFile() + File.separator + subDir);
            if(!myMusicDir.exists()) {
                boolean mkdir = myMusicDir.mkdir();
                // Returns null when the subfolder under Movies cannot be created; before Q, DATA
                // needs an existing folder.
                if(!mkdir)
                    return null;
            }

            values.put(
                    MediaStore.Video.VideoColumns.DATA,
                    myMusicDir.getAbsolutePath() + File.separator + file.getName());
        }

        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        if(mimeType == null)
            mimeType = "video/mp4";
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.VideoColumns.ARTIST, artistName);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            values.put(MediaStore.Video.VideoColumns.IS_PENDING, 1);

        Uri external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();

        Uri insertUri = resolver.insert(external, values);
        // A null insertUri or a copy failure surfaces here as IOException; in the copy case the
        // row has already been deleted.
        saveFileToUri(context, insertUri, file, resolver);
        values.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
            resolver.update(insertUri, values, null, null);
        }
        return insertUri;
    }

    @NonNull
    public static List<Audio> queryAllAudio(String folderPath, String searchContent){
        // External results come first, then internal. Each part is sorted newest first on its own,
        // so the combined list is not sorted overall. Never null.
        List<Audio> list = new ArrayList<>();
        List<Audio> externalList = queryAudio(EXTERNAL_STORAGE, null, folderPath, searchContent);
        if (externalList != null) {
            list.addAll(externalList);
        }
        List<Audio> internalList = queryAudio(INTERNAL_STORAGE, null, folderPath, searchContent);
        if (internalList != null) {
            list.addAll(internalList);
        }
        return list;
    }

    @Nullable
    public static List<Audio> queryAudioList(int region, String folderPath, String searchContent) {
        // No extension filter, so every row with a non-NULL _data passes the base condition.
        return queryAudio(region, null, folderPath, searchContent);
    }

    @SuppressLint("Range")
    @Nullable
    public static List<Video> queryVideo(int region, String folderPath, @Nullable String searchContent) {
        // Same selection scheme as queryAudio, without extension filtering: placeholders and
        // arguments are appended in step.
        ArrayList<String> selectionValsList = new ArrayList<>();
        Uri collection = null;

        switch (region) {
            case INTERNAL_STORAGE:
                collection = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                break;
            case EXTERNAL_STORAGE:
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                return null;
        }

        List<String> projectionList = new ArrayList<>();
        projectionList.add(MediaStore.Video.Media._ID);
        projectionList.add(MediaStore.Video.Media.TITLE);
        projectionList.add(MediaStore.Video.VideoColumns.DISPLAY_NAME);
        projectionList.add(MediaStore.Video.Media.DATA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            projectionList.add(MediaStore.Video.Media.RELATIVE_PATH);
        projectionList.add(MediaStore.Video.Media.ARTIST);
        projectionList.add(MediaStore.Video.Media.LATITUDE);
        projectionList.add(MediaStore.Video.Media.LONGITUDE);
        // DATA appears twice in the projection; getColumnIndex below resolves it by name.
        projectionList.add(MediaStore.Video.Media.DATA);
        projectionList.add(MediaStore.Video.Media.SIZE);
        projectionList.add(MediaStore.Video.Media.DURATION);
        projectionList.add(MediaStore.Video.Media.DATE_ADDED);

        String[] projectionVals = new String[projectionList.size()];
        projectionList.toArray(projectionVals);

        String selectionStr = "(_DATA LIKE ?)";
        selectionValsList.add("%");

        if (searchContent != null && searchContent.length() > 0) {
            String keyword = "%" + searchContent + "%";
            // The keyword form replaces the base string but keeps the "%" argument added first,
            // giving four placeholders for four arguments.
            selectionStr = "("
                    + "(_DATA LIKE ?)"
                    + " AND ((TITLE LIKE ?)"
                    + " OR (ARTIST LIKE ?)"
                    + " OR (ALBUM LIKE ?)))";
            selectionValsList.add(keyword);
            selectionValsList.add(keyword);
            selectionValsList.add(keyword);
        }

        if(!TextUtils.isEmpty(folderPath)){
            selectionStr += " and ( " + MediaStore.Video.Media.DATA + " LIKE  ? ";
            selectionValsList.add("%"+ folderPath +"%");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                selectionStr += "or " + MediaStore.Video.Media.RELATIVE_PATH + " LIKE ? )";
                selectionValsList.add("%"+ folderPath +"%");
            }else {
                selectionStr += ")";
            }
        }

        String sortStr = MediaStore.Video.Media.DATE_ADDED + " desc";

        String[] selectionVals = new String[selectionValsList.size()];
        selectionVals = selectionValsList.toArray(selectionVals);

        Cursor cursor = ApiManager.getInstance().getContext().getContentResolver().query(collection,
                projectionVals,
                selectionStr,
                selectionVals,
                sortStr
        );

        List<Video> items = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        // continue in a do-while jumps to the moveToNext condition, so rows with
                        // zero or negative duration are skipped without stopping the loop.
                        if (duration <= 0)
                            continue;

                        Video video = new Video();

                        // _ID is read as int here, whereas queryAudio reads it as long.
                        int mediaStore_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        video.setMediaStore_id(mediaStore_id);
                        video.setLatitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE)));
                        video.setLongitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE)));
                        // DATE_ADDED in seconds becomes milliseconds, as in queryAudio.
                        video.setCreateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)) * 1000);
                        video.setFileSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                        video.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                        video.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                        video.setDuration(duration);
                        video.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ARTIST)));

                        Uri item = null;
                        switch (region) {
                            case INTERNAL_STORAGE:
                                item = ContentUris.withAppendedId(MediaStore.Video.Media.INTERNAL_CONTENT_URI, mediaStore_id);
                                break;
                            case EXTERNAL_STORAGE:
                                item = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaStore_id);
                                break;
                        }
                        if(item != null){
                            video.setUri(item);
                            items.add(video);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    @NonNull
    public static List<Video> queryAllVideo(String folderPath, String searchContent) {
        // External results first, then internal, each in its own date order; the combined list is
        // not re-sorted.
        List<Video> list = new ArrayList<>();
        List<Video> externalList = queryVideo(EXTERNAL_STORAGE, folderPath, searchContent);
        if (externalList != null) {
            list.addAll(externalList);
        }
        List<Video> internalList = queryVideo(INTERNAL_STORAGE, folderPath, searchContent);
        if (internalList != null) {
            list.addAll(internalList);
        }
        return list;
    }

    @Nullable
    public static FileInfo getFileInfo(Uri uri, Context context){
        if (uri == null) return null;
        FileInfo file = null;
        // A null projection asks for every column, so the provider's own DISPLAY_NAME and SIZE
        // columns are available when it has them.
        Cursor cursor = context.getContentResolver().query(uri,
                null,
                null,
                null,
                null,
                null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (cursor.isNull(nameColumn))
                    return file;
                file = new FileInfo();
                file.setUri(uri);
                file.setName(cursor.getString(nameColumn));

                final int sizeColumn =  cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                // The size is kept as a string; a NULL size becomes "" rather than null.
                if (!cursor.isNull(sizeColumn)) {
                    String size = cursor.getString(sizeColumn);
                    file.setSize(size);
                } else {
                    file.setSize("");
                }
            }
        } finally {
            // The finally block also covers the early return for a NULL name, so the cursor is
            // closed on every path.
            if (cursor != null)
                cursor.close();
        }
        return file;
    }

    @Nullable
    public static String getPathFromUri(@Nullable Context context, @Nullable Uri inputUri, PathType type) {
        Object returnResult = "";
        if (context == null || inputUri == null) {
            return (String)returnResult;
        }
        if (DocumentsContract.isDocumentUri(context, inputUri)) {
            final String docId = DocumentsContract.getDocumentId(inputUri);
            if (isExternalStorageDocument(inputUri)) {
                // Example: "primary:DCIM/a.jpg" gives the external storage root + "/DCIM/a.jpg".
                // Other volume IDs leave the result "".
                final String[] split = docId.split(":");
                if (split.length >= 2 && "primary".equalsIgnoreCase(split[0])) {
                    returnResult = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(inputUri)) {
                String id = null, pathType = null;
                // "raw:/storage/x.pdf" gives the path directly. A plain ID such as "1234" is
                // looked up in public_downloads. A raw path that itself contains ":" splits into
                // more than two parts, so id becomes "raw", Long.valueOf fails, and the fallback
                // below runs.
                final String[] split = docId.split(":");
                if (split.length == 2) {
                    pathType = split[0];
                    id = split[1];
                } else {
                    id = split[0];
                }
                if ("raw".equals(pathType)) {
                    returnResult = id;
                } else {
                    Uri downloadUri = null;
                    try {
                        downloadUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        returnResult = getDataColumn(context, downloadUri, null, null, null);
                    } catch (NumberFormatException e) {
                        LogUtil.exception("getPathFromContentUri error.", e);
                    }
                    // Fallback: ask the document URI itself for _data, then, failing that, copy
                    // its content into cache/lordavia/select_path_temp and return the copy's path.
                    if (TextUtils.isEmpty((String) returnResult)) {
                        Cursor cursor = null;
                        try {
                            cursor = context.getContentResolver().query(inputUri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                if (index >= 0) {
                                    returnResult = cursor.getString(index);
                                }
                                if (TextUtils.isEmpty((String) returnResult)) {
                                    index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    if (index >= 0) {
                                        // 只取文件名，防止名称中的路径跳出临时目录
                                        String fileName = new File(cursor.getString(index)).getName();
                                        File file = new File(getCacheSubdir("select_path_temp"), fileName);
                                        // Removing an earlier copy ensures that exists() below
                                        // reflects this call; copyUriToFile returns without
                                        // creating a file when no descriptor opens.
                                        if(file.exists())
                                            file.delete();
                                        copyUriToFile(inputUri, file);
                                        if(file.exists())
                                            returnResult = file.getAbsolutePath();
                                        else
                                            returnResult = null;
                                    }
                                }
                            }
                        } catch (Throwable ex) {
                            LogUtil.exception("getPathFromContentUri error.", ex);
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                }
            }else if (isMediaDocument(inputUri)) {
                final String[] split = docId.split(":");
                if (split.length >= 2) {
                    final String mediaType = split[0];

                    Uri contentUri = null;

                    // Example: "image:42" queries the Images collection with _id=42. An unknown
                    // prefix searches the generic external Files collection.
                    if ("image".equals(mediaType)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(mediaType)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(mediaType)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{
                            split[1]
                    };
                    returnResult = getDataColumn(context, contentUri, selection, selectionArgs, PathType.getType(mediaType));
                }
            }
        } else if ("file".equalsIgnoreCase(inputUri.getScheme())) {
            // For "file" URIs the path is taken as is, with no existence check.
            returnResult = inputUri.getPath();
        } else {
            returnResult = getDataColumn(context, inputUri, null, null, type);
        }
        // getDataColumn may have stored null in returnResult, so the String cast can yield null.
        return (String)returnResult;
    }

    /**
     * 查询uri对应的_data列，查询不到时返回空字符串
     */
    public static String queryDataPath(@NonNull Context context, Uri uri) {
        // Returns "" for a null cursor or no rows. A row whose _data is NULL gives null, not "". A
        // provider without a _data column makes getColumnIndexOrThrow throw, and the exception
        // reaches the caller after the cursor is closed.
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.MediaColumns.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null)
                return "";
            int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            return cursor.moveToFirst() ? cursor.getString(index) : "";
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
