/*
 * Static pass-throughs to StorageUtils for serialised objects, file copies and uri paths, plus two
 * helpers of its own for file existence and avatar keys.
 */
package com.lordavia.common;

import android.content.Context;
import android.net.Uri;

import com.lordavia.commonapi.util.StorageUtils;

import java.io.File;

/**
 * Object files, image copies and avatar names, over StorageUtils.
 */
public class MediaFiles {

    public static Object readObject(String path) {
        return StorageUtils.readObjectFromFile(path);
    }

    public static void writeObject(Object object, String path) {
        // writeObject and saveObject make the same call and are interchangeable.
        StorageUtils.saveObjectToFile(object, path);
    }

    public static void saveObject(Object object, String path) {
        StorageUtils.saveObjectToFile(object, path);
    }

    public static void saveImage(String source, String target) {
        // Copies the file at source to target through StorageUtils.
        StorageUtils.copyFile(source, target);
    }

    public static String getPath(Context context, Uri uri) {
        // Always resolves the uri as an image path, whatever it points to.
        return StorageUtils.getPathFromUri(context, uri, StorageUtils.PathType.Image);
    }

    public static boolean exists(String path) {
        // Checks the path directly with java.io.File, not through StorageUtils.
        return new File(path).exists();
    }

    /**
     * The object-store key of a user's avatar.
     */
    public static String getAvatarName(int userId) {
        // For example, user 42 gives avatar/42.jpeg; the extension is fixed whatever the image's
        // real format.
        return "avatar/" + userId + ".jpeg";
    }
}
