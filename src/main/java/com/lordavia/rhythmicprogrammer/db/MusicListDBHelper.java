/*
 * Defines the SQLite schema for playlists, the tracks in them and a hot-lock table, and creates or
 * upgrades it through SQLiteOpenHelper. Table and column names are public constants for use in
 * queries, and the CREATE statements are built from the same constants. A fresh install gets all
 * three tables in onCreate, while a version 1 database gains only the hot-lock table in onUpgrade.
 */
package com.lordavia.rhythmicprogrammer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicListDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "playlist.db";
    /**
     * When this value is raised, SQLiteOpenHelper calls onUpgrade on existing databases and passes
     * their old number; version 2 added the hot-lock table.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String PLAYLIST_TABLE = "playlist_table";
    public static final String MUSICLIST_TABLE = "musiclist_table";
    public static final String HOT_LOCK_TABLE = "hot_lock";

    public static class PlaylistColumns {
        public static final String LIST_ID = "list_id";
        public static final String LIST_NAME = "list_name";
    }

    public static class MusicColumns {
        public static final String MUSIC_ID = "music_id";
        public static final String NAME = "name";
        public static final String PATH = "path";
        public static final String ALBUM = "album";
        public static final String ARTIST = "artist";
        public static final String DURATION = "duration";
        public static final String BPM = "bpm";
        /**
         * Ties a track row to a playlist's LIST_ID, but no foreign key is declared, so the link
         * holds only as far as the code that writes the rows keeps it.
         */
        public static final String LIST_ID = "list_id";

    }

    public static class HotLockColumns {
        public static final String ID = "ID";
        public static final String HFO_ID = "HFO_ID";
        public static final String ACTIVE_TIME = "ACTIVE_TIME";
    }



    private final String CREATE_PLAYLIST_TABLE =
            "CREATE TABLE " + PLAYLIST_TABLE + "("
                    + PlaylistColumns.LIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + PlaylistColumns.LIST_NAME + " VARCHAR(256)"
                    + ");";
    private final String CREATE_MUSICLIST_TABLE =
            "CREATE TABLE " + MUSICLIST_TABLE + "("
                    + MusicColumns.MUSIC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + MusicColumns.NAME + " VARCHAR(256),"
                    + MusicColumns.ALBUM + " VARCHAR(256),"
                    + MusicColumns.ARTIST + " VARCHAR(256),"
                    + MusicColumns.DURATION + " INTEGER,"
                    + MusicColumns.BPM + " DOUBLE,"
                    + MusicColumns.PATH + " VARCHAR(128),"
                    + MusicColumns.LIST_ID + " INTEGER"
                    + ");";
   private final String CREATE_HOT_LOCK_TABLE =
            "CREATE TABLE " + HOT_LOCK_TABLE + "("
                    + HotLockColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + HotLockColumns.HFO_ID + " VARCHAR(128),"
                    + HotLockColumns.ACTIVE_TIME + " INTEGER"
                    + ");";


    public MusicListDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when playlist.db does not exist yet, and creates every table at the current
     * version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_PLAYLIST_TABLE);
        db.execSQL(CREATE_MUSICLIST_TABLE);
        db.execSQL(CREATE_HOT_LOCK_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Only version 1 databases reach this branch; they already have the playlist and music
            // tables, so only the hot-lock table is added.
            db.execSQL(CREATE_HOT_LOCK_TABLE);
        }
    }
}
