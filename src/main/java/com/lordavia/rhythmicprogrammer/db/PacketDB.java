/*
 * Builds and migrates a local SQLite database holding sound packs, music examples and per-user
 * pack unlock rows. onCreate gathers SQL strings from two builders in a fixed order and runs them
 * all in one transaction through executeStatements. First come the pack tables and seed rows, then
 * the example table, the pack file paths and one example. onUpgrade reuses only the music example
 * builder and trims it when that table already exists. Order within the list matters, since the
 * file path updates only affect pack rows the earlier inserts created.
 */
package com.lordavia.rhythmicprogrammer.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 数据库,目前主要存储声音包资源
 */

public class PacketDB extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database; a new install
     * goes straight to onCreate and is stamped with this version.
     */
    private static final int dbVersion = 4;
    private static final String dbName = "packet.db";
    public static final int firstVersion = 1;

    /**
     * 声音包表
     */
    public static final String soundPackageTable = "sound_package";
    /**
     * Column name constants; each must match the column names spelled out in the CREATE TABLE
     * string below and in the literal column lists of the seed inserts.
     */
    public static class SoundPackageColumns{
        public final static String idColumn = "id";                 //标识
        public final static String userIdColumn = "user_id";              //用户id
        public final static String soundPackageNameColumn = "sound_package_name";        //声音包名称
        public final static String soundPackageNameCnColumn = "sound_package_name_cn";      //声音包简体名称
        public final static String soundPackageNameTwColumn = "sound_package_name_tw";      //声音包繁体名称
        public final static String soundPackageImageColumn = "sound_package_image";          //声音包图片
        public final static String soundPackageMusicFileColumn = "sound_package_music_file";       //声音包资源位置
        public final static String integralColumn = "integral";       //需要积分解锁该声音包
    }
    /**
     * When an insert omits them, user_id defaults to -1 and integral to 0, while
     * sound_package_music_file has no default and stays NULL until addMusicExampleSql sets it; id
     * INTEGER PRIMARY KEY is SQLite's rowid alias.
     */
    private final String soundPackageTableSql = " CREATE TABLE "+soundPackageTable+"("
            + SoundPackageColumns.idColumn+" INTEGER PRIMARY KEY,"
            + SoundPackageColumns.userIdColumn+"  INTEGER DEFAULT -1,"
            + SoundPackageColumns.soundPackageNameColumn + " TEXT,"
            + SoundPackageColumns.soundPackageNameCnColumn+" TEXT,"
            + SoundPackageColumns.soundPackageNameTwColumn+" TEXT,"
            + SoundPackageColumns.soundPackageImageColumn + " TEXT,"
            + SoundPackageColumns.soundPackageMusicFileColumn +" TEXT,"
            + SoundPackageColumns.integralColumn+" INTEGER DEFAULT 0"
            + ");" ;


    /**
     * 音乐例子表
     */
    public static final String musicExampleTable = "music_example";
    public static class MusicExampleColumns{
        public final static String idColumn = "id";                 //标识
        public final static String exampleNameColumn = "example_name";        //音乐例子名称
        public final static String exampleNameCnColumn = "example_name_cn";      //音乐例子简体名称
        public final static String exampleNameTwColumn = "example_name_tw";      //音乐例子繁体名称
        public final static String exampleFileColumn = "example_file";     //音乐例子文件名
    }
    /**
     * Example rows carry no defaults, so any column an insert leaves out is NULL.
     */
    private final String musicExampleTableSql = " CREATE TABLE "+musicExampleTable+"("
            + MusicExampleColumns.idColumn+" INTEGER PRIMARY KEY,"
            + MusicExampleColumns.exampleNameColumn + " TEXT,"
            + MusicExampleColumns.exampleNameCnColumn+" TEXT,"
            + MusicExampleColumns.exampleNameTwColumn+" TEXT,"
            + MusicExampleColumns.exampleFileColumn +" TEXT"
            + ");" ;

    /**
     * 用户声音包表
     */
    public static final String userSoundTable = "user_sound";
    public static class UserSoundColumns{
        public final static String idColumn = "id";                 //标识
        public final static String userIdColumn = "user_id";         //用户id
        public final static String soundIdColumn = "sound_id";        //声音包id
        public final static String isUnlockColumn = "is_unlock";      //是否解锁了
    }
    /**
     * Pairs a user id with a pack id; a row starts locked (is_unlock 0) and unowned (user_id -1)
     * unless the insert sets them. No seed rows are written here.
     */
    private final String userSoundTableSql = " CREATE TABLE "+userSoundTable+"("
            + UserSoundColumns.idColumn+" INTEGER PRIMARY KEY,"
            + UserSoundColumns.userIdColumn+"  INTEGER  DEFAULT -1 ,"
            + UserSoundColumns.soundIdColumn + " INTEGER,"
            + UserSoundColumns.isUnlockColumn + " INTEGER DEFAULT 0"
            + ");" ;

    /**
     * The cursor factory is null, so the default is used; the file is opened on the first
     * getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade runs.
     */
    public PacketDB(Context context) {
        super(context, dbName, null, dbVersion);
    }

    /**
     * Appends both CREATE statements before the inserts, because the list is executed strictly in
     * order and an insert into a missing table would fail the whole transaction.
     */
    private void addSoundPackageSql(List<String> sqlList) {
        sqlList.add(soundPackageTableSql);      //声音包表

        sqlList.add(userSoundTableSql);     //用户-声音包 绑定表

        // The seeds use explicit ids 1 to 8 and leave the music file column out. The UPDATE
        // statements in addMusicExampleSql address packs by these ids, so an id changed here needs
        // the matching update changed too.
        sqlList.add(" INSERT INTO "+soundPackageTable
                +"(id,user_id,sound_package_name,sound_package_name_cn," +
                "sound_package_name_tw,sound_package_image,integral)"
                +" VALUES ("+1+",-1,'Jazz','爵士','爵士','file:///android_asset/jazz.png',0)");
        // Jazz above costs 0 points while this and the later packs cost 100, read from the
        // integral column.
        sqlList.add(" INSERT INTO "+soundPackageTable
                +"(id,user_id,sound_package_name,sound_package_name_cn," +
                "sound_package_name_tw,sound_package_image,integral)"
                +" VALUES (2,-1,'Dance','舞曲','舞曲','file:///android_asset/dance.png',100)");
        sqlList.add(" INSERT INTO "+soundPackageTable
                +"(id,user_id,sound_package_name,sound_package_name_cn," +
                "sound_package_name_tw,sound_package_image,integral)"
                +" VALUES (3,-1,'Hip-Hop','嘻哈','嘻哈','file:///android_asset/hiphop.png',100)");
        sqlList.add(" INSERT INTO "+soundPackageTable
                +"(id,user_id,sound_package_name,sound_package_name_cn," +
                "sound_package_name_tw,sound_package_image,integral)"
                +" VALUES (4,-1,'Percussion','非洲鼓','非洲鼓','file:///android_asset/percussion.png',100)");
        sqlList.add(" INSERT INTO "+soundPackageTable
                +"(id,user_id,sound_package_name,sound_package_name_cn," +
                "sound_package_name_tw,sound_package_image,integral)"
                +" VALUES (5,-1,'Rock','摇滚','搖滾','file:///android_asset/rock.png',100)");

        sqlList.add(" INSERT INTO "+soundPackageTable
                +"(id,user_id,sound_package_name,sound_package_name_cn," +
                "sound_package_name_tw,sound_package_image,integral)"
                +" VALUES (6,-1,'Kikaz','Kikaz','Kikaz','file:///android_asset/kikaz_img.png',100)");
        sqlList.add(" INSERT INTO "+soundPackageTable
                +"(id,user_id,sound_package_name,sound_package_name_cn," +
                "sound_package_name_tw,sound_package_image,integral)"
                +" VALUES (7,-1,'Invader','Invader','Invader','file:///android_asset/invader_img.png',100)");
        sqlList.add(" INSERT INTO "+soundPackageTable
                +"(id,user_id,sound_package_name,sound_package_name_cn," +
                "sound_package_name_tw,sound_package_image,integral)"
                +" VALUES (8,-1,'EDM','EDM','EDM','file:///android_asset/edm_img.png',100)");
    }
    /**
     * The CREATE TABLE must stay the first element and the example INSERT the last, because
     * onUpgrade removes the first by value and the last by position.
     */
    private void addMusicExampleSql(List<String> sqlList){
        sqlList.add(musicExampleTableSql);       //音乐例子表
        //音乐例子表应该是在sound_package表之后的
        sqlList.add("update  "+ soundPackageTable +" set "+SoundPackageColumns.soundPackageMusicFileColumn
                +" =  'file:///android_asset/knight.zip' where "+SoundPackageColumns.idColumn+" = 1");
        // Each update sets the file path for one seeded id; on upgrade these rerun and simply
        // overwrite the same values, so repeating them does no harm.
        sqlList.add("update  "+ soundPackageTable +" set "+SoundPackageColumns.soundPackageMusicFileColumn
                +" =  'file:///android_asset/dance.zip' where "+SoundPackageColumns.idColumn+" = 2");
        sqlList.add("update  "+ soundPackageTable +" set "+SoundPackageColumns.soundPackageMusicFileColumn
                +" =  'file:///android_asset/hiphop.zip' where "+SoundPackageColumns.idColumn+" = 3");
        sqlList.add("update  "+ soundPackageTable +" set "+SoundPackageColumns.soundPackageMusicFileColumn
                +" =  'file:///android_asset/percussion.zip' where "+SoundPackageColumns.idColumn+" = 4");
        sqlList.add("update  "+ soundPackageTable +" set "+SoundPackageColumns.soundPackageMusicFileColumn
                +" =  'file:///android_asset/rock.zip' where "+SoundPackageColumns.idColumn+" = 5");
        sqlList.add("update  "+ soundPackageTable +" set "+SoundPackageColumns.soundPackageMusicFileColumn
                +" =  'file:///android_asset/kikaz.zip' where "+SoundPackageColumns.idColumn+" = 6");
        sqlList.add("update  "+ soundPackageTable +" set "+SoundPackageColumns.soundPackageMusicFileColumn
                +" =  'file:///android_asset/invader.zip' where "+SoundPackageColumns.idColumn+" = 7");
        sqlList.add("update  "+ soundPackageTable +" set "+SoundPackageColumns.soundPackageMusicFileColumn
                +" =  'file:///android_asset/edm.zip' where "+SoundPackageColumns.idColumn+" = 8");
        // Last element of the list; anything appended after this line would become the entry
        // onUpgrade drops instead of this insert.
        sqlList.add(" INSERT INTO "+musicExampleTable
                +"(id,example_name,example_name_cn,example_name_tw,example_file)"
                +" VALUES ("+1+",'Machine Core','机器内核','機器內核','file:///android_asset/demo00.json')");

    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The sound pack statements go first so the later updates find rows ids 1 to 8 to change.
        ArrayList<String> sqlList = new ArrayList<>();
        addSoundPackageSql(sqlList);
        addMusicExampleSql(sqlList);
        executeStatements(sqLiteDatabase,sqlList);
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        ArrayList<String> sqlList = new ArrayList<>();
        // Upgrades re-run only the music example script, whatever oldVersion is. This assumes
        // sound_package already exists with ids 1 to 8. A database that has music_example keeps
        // the table and its first example, so only the pack files are set again.
        addMusicExampleSql(sqlList);
        // Counts sqlite_master rows of type table named music_example; a count above zero means an
        // earlier version already created the table and its example row.
        if (DatabaseUtils.queryNumEntries(sqLiteDatabase, "sqlite_master", "type = ? AND name = ?", new String[]{"table", musicExampleTable}) > 0) {
            // remove(Object) drops the CREATE string by equality, as the same field instance was
            // added.
            sqlList.remove(musicExampleTableSql);
            // An int argument selects remove(int), so this removes by index: a list of 10 becomes
            // 9 after the previous line, and index 8, the example insert, goes, leaving the 8
            // updates.
            sqlList.remove(sqlList.size() - 1);
        }
        executeStatements(sqLiteDatabase,sqlList);
    }
    /**
     * 执行sq语句
     * @param sqLiteDatabase
     * @param sqlList
     */
    private void executeStatements(SQLiteDatabase sqLiteDatabase, List<String> sqlList){
        // SQLiteOpenHelper already wraps onCreate and onUpgrade in a transaction, so this one is
        // nested; if it ends unmarked, the outer one rolls back as well.
        sqLiteDatabase.beginTransaction();
        try {
            for (String sql:sqlList) {
                sqLiteDatabase.execSQL(sql);
            }
            // Reached only after every statement succeeded; endTransaction commits only when this
            // flag was set.
            sqLiteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            // The exception is logged and rethrown, so SQLiteOpenHelper rolls back, does not
            // stamp the new version, and the next open tries again.
            Logger.error("PackeDB initData eroor.",e);
            throw e;
        } finally {
            // Always runs, either committing after success or rolling back when an exception
            // skipped the success flag.
            sqLiteDatabase.endTransaction();
        }
    }

}
