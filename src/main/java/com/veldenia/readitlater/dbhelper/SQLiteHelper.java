/*
 * Opens the app's SQLite database, creating the news table from the statement News builds when the
 * database is first made.
 */
package com.veldenia.readitlater.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldenia.readitlater.tables.News;

public class SQLiteHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "readitlater";

    static final int DATABASE_VERSION = 3;

    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(News.createTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every saved row: the table is dropped, then rebuilt empty by
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + News.TABLE_NAME);
        onCreate(db);
    }


}
