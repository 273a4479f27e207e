package com.lordavia.common;

import android.content.Context;
import android.net.Uri;

import com.lordavia.commonapi.util.StorageUtils;

import java.io.File;

/**
 * The app's folders and file operations, over StorageUtils.
 */
public class MediaFileHelper {
    /**
     * Folders under the app's external files directory.
     */
    public static final int EXTERNAL_FILES_TYPE = 1;

    /**
     * A folder under the app's private files directory.
     */
    public static File getDir(Context context, String name) {
        return StorageUtils.getFilesSubdir(name);
    }

    /**
     * The folder older versions of the app used for the same data.
     */
    public static File getLegacyDir(Context context, String name) {
        return StorageUtils.getStorageDir(context, name);
    }

    public static File getTypedDir(Context context, int type, String name) {
        return type == EXTERNAL_FILES_TYPE ? StorageUtils.getExternalFilesSubdir(context, null, name) : getDir(context, name);
    }

    public static boolean delete(File file) {
        return StorageUtils.delete(file);
    }

    public static boolean delete(String path) {
        return StorageUtils.delete(path);
    }

    public static boolean deleteFile(File file) {
        return StorageUtils.delete(file);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteRecursive(File file) {
        return StorageUtils.delete(file);
    }

    /**
     * Publishes an audio file to the media store under Music/relativePath.
     */
    public static Uri saveToMediaStore(File file, Context context, String appName, String relativePath) throws Exception {
        return StorageUtils.insertAudioFromFile(file, context, appName, relativePath);
    }
}
