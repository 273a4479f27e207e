/*
 * Reads and writes the app's local SQLite catalogue of sound packages, music examples and the
 * user_sound rows that record which packages are unlocked. One lazily created shared instance
 * holds the database helper, and each method opens a readable or writable database from it per
 * call. Read methods build SQL by joining integer arguments into the text, left join sound_package
 * to user_sound so packages with no unlock row still appear, and map each cursor row into a model
 * object; on any exception they log and return null. Write methods upsert by trying an update
 * keyed on id and inserting when no row changed, tying user_sound rows to the current account's
 * user id.
 */
package com.lordavia.rhythmicprogrammer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.MusicExample;
import com.lordavia.rhythmicprogrammer.model.MusicPackage;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SoundPackageDao {
    private static SoundPackageDao instance;
    private PacketDB database;
    private String logTag = "SQLiteLog";

    /**
     * Double-checked creation: the outer null test avoids locking once the instance exists, and
     * the inner test stops two threads that both saw null from each building one. The helper is
     * built from the application context supplied by MyApp, not from a caller's context.
     */
    public static SoundPackageDao getInstance() {
        if (instance == null) {
            synchronized (SoundPackageDao.class) {
                if (instance == null) {
                    instance = new SoundPackageDao();
                    instance.database = new PacketDB(MyApp.getContext());
                }
            }
        }
        return instance;
    }

    // 查询乐曲包
    public List<SoundPackage> querySoundPackagesByPage(int page, int pageSize) {
        Cursor cursor = null;
        try {
            // Rows come out in id order. The limit clause uses SQLite's "offset,count" form with
            // pages counted from 1, so page 3 with pageSize 10 gives limit 20,10 and returns rows
            // 21 to 30.
            String sql = "select " +
                    "sound_package.id" + "," +
                    "sound_package.user_id" + "," +
                    "sound_package.sound_package_name" + "," +
                    "sound_package.sound_package_name_cn" + "," +
                    "sound_package.sound_package_name_tw" + "," +
                    "sound_package.sound_package_image" + "," +
                    "sound_package.integral" + "," +
                    "user_sound.is_unlock" + "," +
                    "sound_package.sound_package_music_file" +
                    " from " + "sound_package" +
                    " left join " + "user_sound" +
                    " on " + "sound_package.id" + " = " + "user_sound.sound_id" +
                    " order by " + "sound_package.id" + " limit " + (page - 1) * pageSize + "," + pageSize;

            cursor = database.getReadableDatabase().rawQuery(sql, null);
            if (cursor == null) return null;

            // The list is created only after the query succeeds, so an empty table yields an empty
            // list, while any failure yields null instead.
            List<SoundPackage> soundPackageList = new ArrayList<SoundPackage>();
            while (cursor.moveToNext()) {
                // Columns are looked up by their result names rather than by position, so the
                // constructor order (image before the three names) need not match the select
                // order.
                SoundPackage sp = new SoundPackage(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("user_id")),
                        cursor.getString(cursor.getColumnIndex("sound_package_image")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name_cn")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name_tw")),
                        cursor.getInt(cursor.getColumnIndex("integral")),
                        cursor.getInt(cursor.getColumnIndex("is_unlock")),
                        cursor.getString(cursor.getColumnIndex("sound_package_music_file"))
                );
                soundPackageList.add(sp);
            }
            return soundPackageList;
        } catch (Exception e) {
            // A failure anywhere, including a column name the cursor does not have, is logged and
            // falls through to the final return of null, so callers must handle null as well as an
            // empty list.
            Logger.error("SoundPackageDao queryAll erro：", e);
        } finally {
            // Closing in finally releases the cursor on every path, including the early returns
            // inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    // 查询乐曲包
    public List<SoundPackage> querySoundPackagesByIntegral(int page, int pageSize) {
        Cursor cursor = null;
        try {
            // Sorted by integral ascending, then by unlock value descending among packages with
            // equal integral. The CASE turns the null is_unlock of a package with no user_sound
            // row into 0, so it sorts with locked packages, and the alias IS_UNLOCK is both the
            // sort key and the column read below. Paging works as in the id-ordered query: page 2
            // with pageSize 5 gives limit 5,5.
            String sql = "select " +
                    "sound_package.id" + "," +
                    "sound_package.user_id" + "," +
                    "sound_package.sound_package_name" + "," +
                    "sound_package.sound_package_name_cn" + "," +
                    "sound_package.sound_package_name_tw" + "," +
                    "sound_package.sound_package_image" + "," +
                    "sound_package.integral" + ", case when " + "user_sound.is_unlock" +
                    " is null then 0 else " + "user_sound.is_unlock" + " end AS IS_UNLOCK" +
                    "," +
                    "sound_package.sound_package_music_file" +
                    " from " + "sound_package" +
                    " left join " + "user_sound" +
                    " on " + "sound_package.id" + " = " + "user_sound.sound_id" +
                    " order by " + "sound_package.integral"+" ASC"
                    +" ,"+ "IS_UNLOCK"+" DESC "+
                    " limit " + (page - 1) * pageSize + "," + pageSize;

            cursor = database.getReadableDatabase().rawQuery(sql, null);
            if (cursor == null) return null;

            List<SoundPackage> soundPackageList = new ArrayList<SoundPackage>();
            while (cursor.moveToNext()) {
                SoundPackage sp = new SoundPackage(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("user_id")),
                        cursor.getString(cursor.getColumnIndex("sound_package_image")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name_cn")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name_tw")),
                        cursor.getInt(cursor.getColumnIndex("integral")),
                        cursor.getInt(cursor.getColumnIndex("IS_UNLOCK")),
                        cursor.getString(cursor.getColumnIndex("sound_package_music_file"))
                );
                soundPackageList.add(sp);
            }
            return soundPackageList;
        } catch (Exception e) {
            Logger.error("SoundPackageDao queryAll erro：", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * 查询所有收费音乐包
     */
    public List<SoundPackage> queryPaidSoundPackages() {
        Cursor cursor = null;
        try {
            String TABLE_STATUS = "packet_table_status";
            // Only packages whose integral is above zero are selected, with no paging. Aliasing
            // is_unlock to packet_table_status gives the status column a fixed name that the loop
            // tests and then passes to the constructor.
            String sql = "select " +
                    "sound_package.id" + "," +
                    "sound_package.user_id" + "," +
                    "sound_package.sound_package_name" + "," +
                    "sound_package.sound_package_name_cn" + "," +
                    "sound_package.sound_package_name_tw" + "," +
                    "sound_package.sound_package_image" + "," +
                    "sound_package.integral" + "," +
                    "sound_package.sound_package_music_file" + "," +
                    "user_sound.is_unlock" + " AS " + TABLE_STATUS +
                    " from " + "sound_package" +
                    " left join " + "user_sound" +
                    " on " + "sound_package.id" + " = " + "user_sound.sound_id" +
                    " where " + "sound_package.integral" + " > 0" +
                    " order by " + "sound_package.id";

            cursor = database.getReadableDatabase().rawQuery(sql, null);
            if (cursor == null) return null;

            List<SoundPackage> soundPackageList = new ArrayList<SoundPackage>();
            while (cursor.moveToNext()) {
                // Rows whose status is 1 are dropped, so the result keeps the paid packages that
                // are not unlocked. The join has no user_id condition, so a package matched by
                // several user_sound rows comes back once per row and only the row carrying 1 is
                // dropped.
                if (cursor.getInt(cursor.getColumnIndex(TABLE_STATUS)) == 1) {
                    // 如果已经购买，跳过
                    continue;
                }
                SoundPackage sp = new SoundPackage(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("user_id")),
                        cursor.getString(cursor.getColumnIndex("sound_package_image")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name_cn")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name_tw")),
                        cursor.getInt(cursor.getColumnIndex("integral")),
                        cursor.getInt(cursor.getColumnIndex(TABLE_STATUS)),
                        cursor.getString(cursor.getColumnIndex("sound_package_music_file"))
                );
                soundPackageList.add(sp);
            }
            return soundPackageList;
        } catch (Exception e) {
            Logger.error("SoundPackageDao queryAll erro：", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据id查询乐曲包
     */
    public SoundPackage findSoundPackageById(int soundPackageId) {
        Cursor cursor = null;
        try {
            // An id of zero or below is replaced by 1 in the where clause, so
            // findSoundPackageById(0) and findSoundPackageById(-5) both look up package 1.
            String sql = "select " +
                    "sound_package.id" + "," +
                    "sound_package.user_id" + "," +
                    "sound_package.sound_package_name" + "," +
                    "sound_package.sound_package_name_cn" + "," +
                    "sound_package.sound_package_name_tw" + "," +
                    "sound_package.sound_package_image" + "," +
                    "sound_package.integral" + "," +
                    "user_sound.is_unlock" + "," +
                    "sound_package.sound_package_music_file" +
                    " from " + "sound_package" +
                    " left join " + "user_sound" +
                    " on " + "sound_package.id" + " = " + "user_sound.sound_id" +
                    " where " + "sound_package.id" + " = " + (soundPackageId <= 0 ? 1 : soundPackageId) +
                    " order by " + "sound_package.id";

            cursor = database.getReadableDatabase().rawQuery(sql, null);
            if (cursor == null) return null;

            SoundPackage soundPackage = null;
            // Each row overwrites the previous one, so when the join returns several rows for one
            // id the last row in cursor order is returned. With no row the result stays null, the
            // same value returned on error.
            while (cursor.moveToNext()) {
                soundPackage = new SoundPackage(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("user_id")),
                        cursor.getString(cursor.getColumnIndex("sound_package_image")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name_cn")),
                        cursor.getString(cursor.getColumnIndex("sound_package_name_tw")),
                        cursor.getInt(cursor.getColumnIndex("integral")),
                        cursor.getInt(cursor.getColumnIndex("is_unlock")),
                        cursor.getString(cursor.getColumnIndex("sound_package_music_file"))
                );
            }
            return soundPackage;
        } catch (Exception e) {
            Logger.error("SoundPackageDao queryAll erro：", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public boolean insertUserSound(int sound_id){
        try {
            // Looks for any row for this sound id with is_unlock 1, whatever its user_id; finding
            // one returns false without writing anything.
            String sql = "select * " + " from " + "user_sound" + " where " + "sound_id" + " = "  + sound_id + " and " + "is_unlock" + " = " + 1 + " ";
            Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToNext()){
                return false;
            }

            SQLiteDatabase writableDatabase = database.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("sound_id", sound_id);
            values.put("is_unlock", 1);
            // The row is stamped with the user id of the current account, the same id
            // deleteUserSounds later matches on.
            values.put("user_id", UserAccount.getInstance().getUserId());
            // replace inserts the row, or deletes and re-inserts where it clashes with a
            // uniqueness constraint of the table. It returns the new row id or -1 on failure, so
            // only a positive id counts as success.
            if (writableDatabase.replace("user_sound", null, values) > 0){
                return true;
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao insertUserSound erro：", e);
        }
        return false;
    }
    public List<MusicExample> queryMusicExamples() {
        Cursor cursor = null;
        try {
            // Returns every example row, unpaged and with no order clause, so the order is
            // whatever SQLite yields for a plain table scan.
            String sql = "select " +
                    "music_example.id" + "," +
                    "music_example.id" + "," +
                    "music_example.example_name" + "," +
                    "music_example.example_name_cn" + "," +
                    "music_example.example_name_tw" + "," +
                    "music_example.example_file" +
                    " from " + "music_example";

            cursor = database.getReadableDatabase().rawQuery(sql, null);
            if (cursor == null) return null;

            List<MusicExample> exampleList = new ArrayList<MusicExample>();
            while (cursor.moveToNext()) {
                // The example constructor takes the id, the three names and the file link, each
                // read by column name.
                MusicExample example = new MusicExample(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("example_name")),
                        cursor.getString(cursor.getColumnIndex("example_name_cn")),
                        cursor.getString(cursor.getColumnIndex("example_name_tw")),
                        cursor.getString(cursor.getColumnIndex("example_file")));
                exampleList.add(example);
            }
            return exampleList;
        } catch (Exception e) {
            Logger.error("SoundPackageDao exampleQueryAll erro：", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    public int deleteUserSounds(){
        int num = 0;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            // Removes every user_sound row of the current account and returns how many were
            // deleted. On error it logs and returns 0, the same value as when no row matched.
            num = db.delete("user_sound", "user_id" + " = ? ", new String[]{String.valueOf(UserAccount.getInstance().getUserId())});
        } catch (Exception e) {
            Logger.error("delUserSound error.", e);
        }
        return num;
    }

    public boolean insertOrUpdateMusicPackages(List<MusicPackage> musicPackages) {
        boolean status = false;
        try {
            // insert
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            // Both handles come from the same helper and each starts a transaction before the
            // loop. The commits at the end are reached only when every package was written; an
            // exception skips them and leaves status false.
            writableDatabase.beginTransaction();
            SQLiteDatabase writableDatabaseUS = database.getWritableDatabase();
            writableDatabaseUS.beginTransaction();
            for (MusicPackage mc : musicPackages) {

                // The server-side field names map onto local columns here: music name to
                // sound_package_name, icon link to the image, file link to the music file and the
                // wanted integral to integral.
                ContentValues musicPackageValues = new ContentValues();
                musicPackageValues.put("id", mc.getId());
                musicPackageValues.put("sound_package_name", mc.getMusic_name());
                musicPackageValues.put("sound_package_name_cn", mc.getMusic_name_cn());
                musicPackageValues.put("sound_package_name_tw", mc.getMusic_name_tw());
                musicPackageValues.put("sound_package_image", mc.getIcon_link());
                musicPackageValues.put("sound_package_music_file", mc.getFile_link());
                musicPackageValues.put("integral", mc.getWant_integral());
                String where = "id" + "=?";
                String[] whereValue = {String.valueOf(mc.getId())};
                // update returns the number of rows changed, so 0 means no package has this id yet
                // and the same values are inserted instead. Calling this twice with the same list
                // leaves one row per id.
                long result = writableDatabase.update("sound_package", musicPackageValues, where, whereValue);
                if (result == 0) {
                    writableDatabase.insert("sound_package", null, musicPackageValues);
                }
                // A lock way of 0 writes no user_sound row and leaves any existing row for this
                // package untouched; any other value is stored as is_unlock, keyed by sound id
                // together with the current user id.
                if(mc.getLock_way() != 0){

                    ContentValues user_music = new ContentValues();
                    user_music.put("sound_id", mc.getId());
                    user_music.put("user_id", UserAccount.getInstance().getUserId());
                    user_music.put("is_unlock", mc.getLock_way());

                    String where2 = "sound_id" + "=? and "+"user_id"+"=?";
                    String[] whereValue2 = {String.valueOf(mc.getId()),String.valueOf(UserAccount.getInstance().getUserId())};
                    long result_2 = writableDatabaseUS.update("user_sound", user_music, where2, whereValue2);
                    if (result_2 == 0) {
                        // The fallback insert for user_sound goes through the first handle while
                        // the update above used the second.
                        writableDatabase.insert("user_sound", null, user_music);
                    }
                }

            }
            // Each handle is marked successful before its transaction ends; ending a transaction
            // without that mark discards its writes, so this order must be kept.
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
            writableDatabaseUS.setTransactionSuccessful();
            writableDatabaseUS.endTransaction();
            // Status turns true only after both transactions have been ended.
            status = true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao insertOrUpdateResponseMusic erro：", e);
        }
        return status;
    }

    public boolean saveMusicExample(MusicExample musicExmple) {
        boolean status = false;
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("id", musicExmple.getId());
            values.put("example_name", musicExmple.getExmple_name());
            values.put("example_name_cn", musicExmple.getExmple_name_cn());
            values.put("example_name_tw", musicExmple.getExmple_name_tw());
            values.put("example_file", musicExmple.getFile_link());
            String where = "id" + "=? ";
            String[] whereValue = new String[]{String.valueOf(musicExmple.getId())};
            // Same upsert as the package loop, keyed on the example id: an update that changes no
            // row is followed by an insert, all inside one transaction.
            long result = db.update("music_example", values, where, whereValue);
            if (result == 0) {
                db.insert("music_example", null, values);
            }
            // The transaction is marked successful before ending it so the write is kept; an
            // exception before this point skips both calls, logs, and returns false.
            db.setTransactionSuccessful();
            db.endTransaction();
            status = true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao addExmple erro：", e);
        }
        return status;
    }
}
