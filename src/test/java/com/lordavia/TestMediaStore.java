/*
 * Media-store content provider for Robolectric tests, registered under the MediaStore authority so
 * the app's resolver calls land here. Rows live in an in-memory SQLite audio table, and each row's
 * content is a file in the cache directory named by the row id, which openFile hands out and
 * delete removes.
 */
package com.lordavia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media store, which Robolectric lacks: audio rows in SQLite, each row's bytes in a
 * file of its own, and _data filled from the relative path as the device does.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;
    private File dir;

    public static void install() {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        dir = new File(getContext().getCacheDir(), "media-store");
        dir.mkdirs();
        // A null path makes the database in-memory, so rows last only as long as the provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio(_id integer primary key autoincrement, _display_name text, _data text,"
                + " relative_path text, date_added integer, title text, artist text, album text, duration integer,"
                + " _size integer, mime_type text, is_ringtone integer, is_alarm integer, is_notification integer,"
                + " is_music integer, is_pending integer)");
        return true;
    }

    /**
     * The last path segment names the file, so row 7's content lives in file 7.
     */
    public File fileOf(Uri uri) {
        return new File(dir, uri.getLastPathSegment());
    }

    private static String[] idOf(Uri uri) {
        return new String[]{String.valueOf(ContentUris.parseId(uri))};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // A URI ending in a number selects that one row and ignores the caller's selection; any
        // other URI queries the table with the selection given.
        if (uri.getLastPathSegment().matches("\\d+")) {
            return db.query("audio", projection, "_id=?", idOf(uri), null, null, sort);
        }
        return db.query("audio", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // date_added is kept in seconds since the epoch.
        row.put("date_added", System.currentTimeMillis() / 1000);
        if (!row.containsKey("_data")) {
            // Without a _data value, one is built from the storage root, relative_path and
            // _display_name: Music/Beats and a.wav end in Music/Beats/a.wav.
            row.put("_data", "/storage/emulated/0/" + row.getAsString("relative_path") + "/" + row.getAsString("_display_name"));
        }
        return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // An empty update returns 0 rows without calling SQLite, which rejects empty value sets.
        return values.size() == 0 ? 0 : db.update("audio", values, "_id=?", idOf(uri));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        fileOf(uri).delete();
        return db.delete("audio", "_id=?", idOf(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Create mode is added so the first write to a new row's file succeeds.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
