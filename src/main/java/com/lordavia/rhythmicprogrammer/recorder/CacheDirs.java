/*
 * Builds and creates the folders and file paths that the recorder and the pad player use for
 * caches, downloads, user data and decoded audio, and moves older recordings into the media store.
 * Most methods resolve a base folder, either from MediaFileHelper or from external storage, add a
 * fixed child name and create that child with a single mkdir when it is not already a directory.
 * They return the File even when mkdir fails. mediaStorePath and migrateOldAudios keep their state
 * in the "PRE_DEFAULT" SharedPreferences, so the media-store folder name is fixed at first use and
 * the migration is skipped once it has run to the end.
 */
package com.lordavia.rhythmicprogrammer.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.lordavia.common.MediaFileHelper;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheDirs {
    /**
     * Used as the folder name for both MediaFileHelper.getDir and getLegacyDir, so recordTempDir
     * and the two decoded-audio paths share one parent name, in the current location and in the
     * legacy one.
     */
    private static final String RECORDER_DIR_KEY = "recorderDir";
    public static final String IMAGES_DIR = "images";
    public static final String ROOT_DIR_NAME = "studioapps";
    public static final String USER_CACHE_DIR = "UserCache";
    public static final String BAIDU_BOS_CACHE_DIR = "BaiduBOSCache";
    public static final String MUSIC_RES_CACHE_DIR = "MusicResCache";
    public static final String EXAMPLE_RES_CACHE_DIR = "ExampleResCache";

    /**
     * 返回外部存储根目录下/{ROOT_DIR_NAME}/{APP_NAME}/Audios，根目录不存在时返回null
     *
     * @param context
     * @return
     */
    private static File audiosDir(Context context) {
        // Only this root is checked without being created: when external storage has no studioapps
        // folder, the method returns null and makes nothing, and migrateOldAudios then skips this
        // source.
        File rootDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + ROOT_DIR_NAME);
        if (!rootDir.exists()) {
            return null;
        }
        // Each level is made with a single mkdir, which creates one folder only, so the app folder
        // can be made here because its parent was just shown to exist.
        File appDir = new File(rootDir, context.getResources().getString(R.string.app_name_common));
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File audiosDir = new File(appDir, "Audios");
        if (audiosDir.exists() && audiosDir.isDirectory()) {
            return audiosDir;
        }
        audiosDir.mkdir();
        return audiosDir;
    }

    /**
     * Creates nothing itself; whether the images folder exists depends on MediaFileHelper.getDir.
     */
    public static File imagesDir(Context context){
        return MediaFileHelper.getDir(context, IMAGES_DIR);
    }

    /**
     * 返回Context.getExternalFilesDir()目录下的"Player"
     *
     * @param context
     * @return
     */
    public static File playerDir(Context context) {
        // Resolves Player under the app-specific external files area of the Context, not under
        // studioapps as legacyPlayerDir does.
        File dir = context.getExternalFilesDir("Player");
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        }
        dir.mkdir();
        return dir;
    }

    /**
     * 返回MediaFileHelper.getLegacyDir()目录"UserCache"下的"UserMessage"
     *
     * @param context
     * @return
     */
    public static File userMessageDir(Context context) {
        // UserMessage sits under the legacy UserCache location, while userDir puts per-user
        // folders under the current getDir location with the same USER_CACHE_DIR name.
        File userDir = MediaFileHelper.getLegacyDir(context, USER_CACHE_DIR);
        File dir = new File(userDir, "UserMessage");
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        }
        dir.mkdir();
        return dir;
    }

    /**
     * 返回MediaFileHelper.getDir()目录下的"recordTemp"
     *
     * @param context
     * @return
     */
    public static File recordTempDir(Context context) {
        File dir = MediaFileHelper.getDir(context, RECORDER_DIR_KEY);
        // PadPlayer.releaseAll deletes this whole folder, and the next call here makes it again.
        File dir2 = new File(dir, "recordTemp");
        if (dir2.exists() && dir2.isDirectory()) {
            return dir2;
        }
        dir2.mkdir();
        return dir2;
    }

    /**
     * 返回SDCard下/Music/{ROOT_DIR_NAME}/{APP_NAME}/Audios的目录
     *
     * @param context
     */
    private static File publicAudiosDir(Context context) {
        // Unlike audiosDir, this method creates the public Music root when it is missing, so it
        // always returns a File.
        File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), ROOT_DIR_NAME);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        File appDir = new File(rootDir, context.getResources().getString(R.string.app_name_common));
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File audiosDir = new File(appDir, "Audios");
        if (audiosDir.exists() && audiosDir.isDirectory()) {
            return audiosDir;
        }
        audiosDir.mkdir();
        return audiosDir;
    }

    /**
     * 将文件保存到媒体库(MediaStore)
     */
    public static Uri publishToMediaStore(File inputFile) throws Exception{
        // Uses the application context from MyApp, and passes the app name and mediaStorePath() to
        // MediaFileHelper.saveToMediaStore; any exception from that call reaches the caller, which
        // in migrateOldAudios logs it.
        String appName = MyApp.getContext().getString(R.string.app_name_common);
        return MediaFileHelper.saveToMediaStore(inputFile, MyApp.getContext(), appName, mediaStorePath());
    }

    /**
     * 返回外部存储根目录下/{ROOT_DIR_NAME}/{APP_NAME}/Player，根目录不存在时返回null
     *
     * @param context
     * @return
     */
    @Deprecated
    public static File legacyPlayerDir(Context context) {
        // Follows the audiosDir rule: it returns null when the studioapps root is missing;
        // otherwise it makes the app and Player folders as needed, with one mkdir each.
        File rootDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + ROOT_DIR_NAME);
        if (!rootDir.exists()) {
            return null;
        }
        File appDir = new File(rootDir, context.getResources().getString(R.string.app_name_common));
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File dir = new File(appDir, "Player");
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        }
        dir.mkdir();
        return dir;
    }

    /**
     * 返回MediaFileHelper.getDir()目录下的"AudioDecodedCache/音频的name+_路径哈希+.pcm"
     *
     * @param streamRecord
     * @param context
     * @return
     */
    public static String decodedAudioPath(StreamRecord streamRecord, Context context) {
        // A null or empty resPath gives null. Otherwise the cache name is the source file name, a
        // hash of its full path and ".pcm", e.g. ".../kick.wav" becomes
        // "AudioDecodedCache/kick.wav_1a2b3c4d.pcm", so sources with the same file name in
        // different folders keep their own cache files.
        if (!TextUtils.isEmpty(streamRecord.getResPath())) {
            File recorderDir = MediaFileHelper.getDir(context, RECORDER_DIR_KEY);
            File audioDecodedCacheDir = new File(recorderDir, "AudioDecodedCache");
            if (!audioDecodedCacheDir.exists() || !audioDecodedCacheDir.isDirectory()) {
                // mkdir makes only this last level, so it succeeds only if the recorder folder
                // from getDir already exists.
                audioDecodedCacheDir.mkdir();
            }
            File file = new File(streamRecord.getResPath());
            // hashCode gives a 32-bit int, and toHexString prints it unsigned without leading
            // zeros, so the suffix has 1 to 8 hex digits; for example, a hash of -1 gives
            // ffffffff.
            return audioDecodedCacheDir + File.separator + file.getName() + "_"
                    + Integer.toHexString(file.getAbsolutePath().hashCode()) + ".pcm";
        }
        return null;
    }

    /**
     * 返回老的MediaFileHelper.getLegacyDir()目录下的"AudioDecodedCache/音频的name+.pcm"
     *
     * @param streamRecord
     * @param context
     * @return
     */
    @Deprecated
    public static String decodedAudioPathLegacy(StreamRecord streamRecord, Context context) {
        if (!TextUtils.isEmpty(streamRecord.getResPath())) {
            // Reads the same recorder folder name from the legacy location instead of the current
            // one.
            File recorderDir = MediaFileHelper.getLegacyDir(context, RECORDER_DIR_KEY);
            File audioDecodedCacheDir = new File(recorderDir, "AudioDecodedCache");
            if (!audioDecodedCacheDir.exists() || !audioDecodedCacheDir.isDirectory()) {
                audioDecodedCacheDir.mkdir();
            }
            File file = new File(streamRecord.getResPath());
            // No path hash is added, so two sources both named kick.wav in different folders map
            // to one kick.wav.pcm here, unlike in decodedAudioPath.
            return audioDecodedCacheDir + File.separator + file.getName() + ".pcm";
        }
        return null;
    }

    /**
     * 返回MediaFileHelper.getLegacyDir()目录下的"BaiduBOSCache/download"
     *
     * @param context
     * @return
     */
    public static File downloadDir(Context context) {
        // The download folder is under the legacy location, with BAIDU_BOS_CACHE_DIR as its folder
        // name.
        File userDir = MediaFileHelper.getLegacyDir(context, BAIDU_BOS_CACHE_DIR);
        File dir = new File(userDir, "download");
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        }
        dir.mkdir();
        return dir;
    }

    /**
     * 返回MediaFileHelper.getDir()目录下的"UserCache/userId"
     *
     * @param context
     * @param userId
     * @return
     */
    public static File userDir(Context context, int userId) {
        File userDir = MediaFileHelper.getDir(context, USER_CACHE_DIR);
        // userId + "" makes the folder name, so 42 gives UserCache/42 and -1 gives UserCache/-1.
        File dir = new File(userDir, userId + "");
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        }
        dir.mkdir();
        return dir;
    }

    /**
     * 返回MusicResCache目录下以packetUrl文件名命名的目录
     */
    public static File musicResDir(String packetUrl) throws Exception {
        // The test is contains, so a URL with ".zip" anywhere in it passes; any other URL throws
        // before any folder is touched.
        if (!packetUrl.contains(".zip")) {
            throw new Exception("unsport Music example packetUrl");
        }
        String fname;
        if (packetUrl.startsWith("file:///android_asset/")){
            fname = packetUrl.replace("file:///android_asset/", "").replace(".zip", "");
        } else {
            // Other URLs take the text from the last separator up to the last dot, so
            // .../packs/drums.zip gives /drums with its leading separator, which new File joins
            // below the cache folder; a URL with no separator makes substring throw.
            fname = packetUrl.substring(packetUrl.lastIndexOf(File.separator), packetUrl.lastIndexOf("."));
        }

        // PadPlayer.loadPads looks up each packet's file name inside the folder returned here.
        File fileDir = MediaFileHelper.getTypedDir(MyApp.getContext(), MediaFileHelper.EXTERNAL_FILES_TYPE, MUSIC_RES_CACHE_DIR);

        File dir = new File(fileDir, fname);
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        }
        dir.mkdir();
        return dir;
    }

    public static File exampleResDir(String packetUrl) throws Exception {
        // Only the URL is checked; it picks no subfolder, so every example shares the one
        // ExampleResCache folder, which is created here with one mkdir when missing.
        if (!packetUrl.contains(".json")) {
            throw new Exception("unsport example packetUrl");
        }

        File fileDir = MediaFileHelper.getTypedDir(MyApp.getContext(), MediaFileHelper.EXTERNAL_FILES_TYPE, EXAMPLE_RES_CACHE_DIR);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            fileDir.mkdir();
        }
        return fileDir;
    }

    public static String mediaStorePath() {
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        // The first call stores the app name under KEY_MEDIA_STORE_PATH, and later calls return
        // the stored text, so a later change to the app name resource does not change the
        // media-store folder.
        String mediaStorePath = preferences.getString("KEY_MEDIA_STORE_PATH", null);
        if (mediaStorePath == null) {
            mediaStorePath = MyApp.getContext().getResources().getString(R.string.app_name_common);
            preferences.edit().putString("KEY_MEDIA_STORE_PATH", mediaStorePath).apply();
        }
        return mediaStorePath;
    }

    /**
     * 旧目录下的音频转存至ContentResolver，只执行一次
     */
    public static void migrateOldAudios() {
        Context context = MyApp.getContext();
        SharedPreferences preferences = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        // The flag is written only after every file has been tried, so a process stopped midway
        // repeats the migration on the next call; files that were already published and deleted
        // are no longer listed then.
        Boolean isComplete = preferences.getBoolean("KEY_IS_SAVE_OLD_AUDIO_TO_CONTENTRESOLVER", false);
        if (isComplete) {
            return;
        }
        List<File> files = new ArrayList<>();

        File file = audiosDir(MyApp.getContext());
        if (file != null) {
            File[] files_ = file.listFiles();
            if (files_ != null) {
                for (File f : files_) {
                    // Only plain files whose names do not contain ".temp" are taken, and
                    // subfolders are not entered.
                    if (f.isFile() && !f.getName().contains(".temp")) {
                        files.add(f);
                    }
                }
            }
        }

        // Both folders are listed before any file is published, so the publish loop works on a
        // fixed list.
        file = publicAudiosDir(MyApp.getContext());
        if (file != null) {
            File[] files_ = file.listFiles();
            if (files_ != null) {
                for (File f : files_) {
                    if (f.isFile() && !f.getName().contains(".temp")) {
                        files.add(f);
                    }
                }
            }
        }
        for (File file_ : files) {
            try {
                // The source is deleted only after publishToMediaStore returns; if either step
                // throws, the error is logged, that file stays, and the loop moves on to the next
                // file.
                CacheDirs.publishToMediaStore(file_);
                MediaFileHelper.deleteFile(file_);
            } catch (Exception ex) {
                Logger.error("saveOldAudioToContentResolver error.", ex);
            }
        }
        // The flag is set even when some files failed above, so later calls do not try those files
        // again.
        preferences.edit().putBoolean("KEY_IS_SAVE_OLD_AUDIO_TO_CONTENTRESOLVER", true).apply();
    }

}
