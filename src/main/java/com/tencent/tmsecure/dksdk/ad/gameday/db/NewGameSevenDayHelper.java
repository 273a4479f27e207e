/*
 * Opens a SQLite database whose name, cursor factory and version come from the caller, and creates
 * the NEWGAMESEVENSUCCESS table when the database is first created.
 */
package com.tencent.tmsecure.dksdk.ad.gameday.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewGameSevenDayHelper extends SQLiteOpenHelper {
    /**
     * "if not exists" makes the statement a no-op when the table is already present. id
     * autoincrements, mVideoUrl is declared integer and every other ad field is text.
     */
    public static final String CREATE_NEWGAME_SEVEN_SUCCESS = "create table if not exists NEWGAMESEVENSUCCESS (id integer primary key autoincrement, " +
            "mIconUrl text, mDownloadUrl text, mVideoUrl integer, mBigPicUrl text ,mPkgName text,mStyleId text ,mTaskType text ,mMainTitle text," +
            "mUniqueKey text,mTime text,mGone text,mSubTitle text)";


    private Context mContext;

    public NewGameSevenDayHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_NEWGAME_SEVEN_SUCCESS);
    }

    /**
     * An upgrade does nothing, so raising the version leaves the existing table and its rows as
     * they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
