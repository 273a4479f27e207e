/*
 * Thin facade over StorageUtils for the app's folders, deletion, media-store queries and inserts.
 * Its own logic is limited to choosing a folder by type and copying StorageUtils audio records
 * into the app's Audio entries. Several methods take a Context they do not pass on, and several
 * delete methods reach the same StorageUtils call, so their results are interchangeable.
 */
package com.lordavia.common;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lordavia.common.entry.Audio;
import com.lordavia.commonapi.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
        // context is not passed on; StorageUtils resolves the private files directory itself.
        return StorageUtils.getFilesSubdir(name);
    }

    /**
     * The folder older versions of the app used for the same data.
     */
    public static File getLegacyDir(Context context, String name) {
        // Unlike getDir, this passes context on to StorageUtils.
        return StorageUtils.getStorageDir(context, name);
    }

    public static File getTypedDir(Context context, int type, String name) {
        // Only type 1 selects the external files folder; any other value, e.g. 0, falls back to
        // getDir.
        return type == EXTERNAL_FILES_TYPE ? StorageUtils.getExternalFilesSubdir(context, null, name) : getDir(context, name);
    }

    public static boolean delete(File file) {
        return StorageUtils.delete(file);
    }

    public static boolean delete(String path) {
        return StorageUtils.delete(path);
    }

    public static boolean deleteFile(File file) {
        // Identical to delete(File).
        return StorageUtils.delete(file);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteRecursive(File file) {
        // Makes the same StorageUtils.delete call as delete(File) and deleteFile.
        return StorageUtils.delete(file);
    }

    /**
     * The audio files the media store lists under a folder, newest first, matching the search
     * text when one is given.
     */
    public static List<Audio> listAudios(String relativeDir, String search) {
        // Always returns a list, empty when the query gives null or no rows.
        List<Audio> audios = new ArrayList<>();
        List<com.lordavia.commonapi.util.entity.Audio> found = StorageUtils.queryAudioList(StorageUtils.EXTERNAL_STORAGE, relativeDir, search);
        if (found != null) {
            for (com.lordavia.commonapi.util.entity.Audio item : found) {
                Audio audio = new Audio();
                // Copies field by field from StorageUtils' entity into the app's Audio, so a field
                // added to either side must be mapped here too.
                audio.setId(item.getMediaStore_id());
                audio.setUri(item.getUri());
                audio.setPath(item.getPath());
                audio.setTitle(item.getTitle());
                audio.setArtist(item.getArtist());
                audio.setAlbum(item.getAlbum());
                audio.setDuration(item.getDuration());
                // The size taken is the original file size as StorageUtils reports it.
                audio.setSize(item.getOriginalFileSize());
                audio.setDateAdded(item.getAddTime());
                // Every entry is marked local, since it came from the device's media store.
                audio.setLocal(true);
                audios.add(audio);
            }
        }
        return audios;
    }

    public static boolean delete(Uri uri, Context context) {
        // Removes the media-store entry behind the uri through StorageUtils and returns its
        // result.
        return StorageUtils.delete(uri, context);
    }

    public static void update(Context context, Uri uri, ContentValues values) {
        // Applies the values to the row behind the uri through StorageUtils.
        StorageUtils.updateUri(context, uri, values);
    }

    /**
     * Publishes an audio file to the media store under Music/relativePath.
     */
    public static Uri saveToMediaStore(File file, Context context, String appName, String relativePath) throws Exception {
        // Whatever StorageUtils throws reaches the caller, which must handle a failed insert.
        return StorageUtils.insertAudioFromFile(file, context, appName, relativePath);
    }
}
