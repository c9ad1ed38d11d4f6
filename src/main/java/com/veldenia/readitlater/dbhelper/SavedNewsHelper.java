/*
 * Stores, lists, fetches, deletes and marks as read saved news rows, mapping each between
 * NewsModel and the news table. Every public method opens the writable database, runs one query or
 * write, then closes the helper before returning, so no connection is held between calls. Reads
 * map cursor columns by position, which relies on the order of allColumns.
 */
package com.veldenia.readitlater.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.veldenia.readitlater.models.NewsModel;
import com.veldenia.readitlater.tables.News;

import java.util.ArrayList;

public class SavedNewsHelper {

    private SQLiteHelper SQLiteHelper;

    /**
     * Stored value of the read column for unread rows; any other stored value reads back as read.
     */
    private int IS_NOT_READ = 0;

    private SQLiteDatabase mSQLiteDatabase;

    /**
     * This order fixes the cursor indexes 0 to 7 used when rows are read back, so reordering it
     * needs matching getX indexes.
     */
    private String[] allColumns = {News.COLUMN_ID, News.COLUMN_TITLE,
            News.COLUMN_URL, News.COLUMN_READ, News.COLUMN_TIMESPAN,
            News.COLUMN_DATEADDED, News.COLUMN_MAIN_PICTURE_URL, News.COLUMN_DESCRIPTION};

    public SavedNewsHelper(Context context) {
        SQLiteHelper = new SQLiteHelper(context);
    }

    /**
     * Each public method calls this before touching mSQLiteDatabase and closeDB afterwards; using
     * the field without opening first would hit a closed or null database.
     */
    private void openDB() throws SQLException {
        mSQLiteDatabase = SQLiteHelper.getWritableDatabase();
    }

    private void closeDB() {
        SQLiteHelper.close();
    }

    public NewsModel Save(NewsModel pDataType) throws SQLException {

        //Create a reference with the class to insert into the database a row
        ContentValues content = new ContentValues();

        //Get data in objects
        content.put(News.COLUMN_URL, pDataType.getUrl());
        content.put(News.COLUMN_TITLE, pDataType.getTitle());
        // New rows always start unread, whatever the model's read flag says.
        content.put(News.COLUMN_READ, IS_NOT_READ);
        content.put(News.COLUMN_TIMESPAN, pDataType.getTimeSpan());
        content.put(News.COLUMN_DATEADDED, pDataType.getDateAdded());
        content.put(News.COLUMN_MAIN_PICTURE_URL, pDataType.getMainPictureUrl());
        content.put(News.COLUMN_DESCRIPTION, pDataType.getDescription());

        openDB();
        // insert returns the new row's id, or -1 on failure; the cast and setId store it on the
        // caller's own model, which is then returned.
        int insertedId = (int) mSQLiteDatabase.insert(News.TABLE_NAME, null,
                content);
        pDataType.setId(insertedId);
        closeDB();

        return pDataType;
    }


    public boolean Delete(NewsModel pDataType) throws SQLException {
        openDB();
        // Matches by id alone; the result is true only when at least one row was removed.
        boolean flag = mSQLiteDatabase.delete(
                News.TABLE_NAME,
                News.COLUMN_ID + "= '" + pDataType.getId() + "'",
                null) > 0;
        closeDB();
        return flag;
    }

    public ArrayList<NewsModel> GetSavedNews() throws SQLException {

        ArrayList<NewsModel> lst = new ArrayList<NewsModel>();

        openDB();

        // Newest rows come first, since the autoincrement id grows with each insert.
        Cursor cursor = mSQLiteDatabase.query(News.TABLE_NAME, allColumns, null, null, null, null, News.COLUMN_ID + " DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NewsModel item = new NewsModel();
            item.setId(cursor.getInt(0));
            item.setTitle(cursor.getString(1));
            item.setUrl(cursor.getString(2));
            if (cursor.getInt(3) == IS_NOT_READ) {
                item.setRead(false);
            } else {
                item.setRead(true);
            }
            item.setTimeSpan(cursor.getLong(4));
            item.setDateAdded(cursor.getString(5));
            item.setMainPictureUrl(cursor.getString(6));
            item.setDescription(cursor.getString(7));

            lst.add(item);

            cursor.moveToNext();
        }

        cursor.close();
        closeDB();


        return lst;
    }

    public NewsModel GetSavedNew(int ID) throws SQLException {

        NewsModel item = null;

        openDB();

        // With id as primary key at most one row matches; if none does, item stays null and null
        // is returned.
        Cursor cursor = mSQLiteDatabase.query(News.TABLE_NAME, allColumns, News.COLUMN_ID + " = '" + ID + "'", null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = new NewsModel();
            item.setId(cursor.getInt(0));
            item.setTitle(cursor.getString(1));
            item.setUrl(cursor.getString(2));
            if (cursor.getInt(3) == IS_NOT_READ) {
                item.setRead(false);
            } else {
                item.setRead(true);
            }
            item.setTimeSpan(cursor.getLong(4));
            item.setDateAdded(cursor.getString(5));
            item.setMainPictureUrl(cursor.getString(6));
            item.setDescription(cursor.getString(7));

            cursor.moveToNext();
        }

        cursor.close();
        closeDB();

        return item;
    }

    public boolean SetAsRead(NewsModel pDataType) throws SQLException {
        boolean flag = false;
        ContentValues initialValues = new ContentValues();
        //mark the news row as read
        int IS_READ = 1;
        initialValues.put(News.COLUMN_READ, IS_READ);

        openDB();
        // Only the read column is set, to 1; returns false when no row has the model's id.
        flag = mSQLiteDatabase.update(
                News.TABLE_NAME,
                initialValues,
                News.COLUMN_ID + "= '"
                        + pDataType.getId() + "'", null) > 0;

        closeDB();
        return flag;
    }

}
