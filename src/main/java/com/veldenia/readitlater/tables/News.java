/*
 * Names the news table and its columns and builds the SQL that creates it; the column constants
 * are shared with the queries that read and write saved news.
 */
package com.veldenia.readitlater.tables;

public class News {

    public static final String TABLE_NAME = "news";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_READ = "read";
    public static final String COLUMN_TIMESPAN = "timespan";
    public static final String COLUMN_DATEADDED = "dateadded";
    public static final String COLUMN_MAIN_PICTURE_URL = "picture_url";
    public static final String COLUMN_DESCRIPTION = "description";

    /**
     * Appends one column definition per step; every fragment but the last ends with a comma and
     * the last closes the parenthesis, so a new column must go before dateadded.
     */
    public static String createTableQuery() {
        String DATABASE_CREATE = String.format("create table %s (", TABLE_NAME);

        DATABASE_CREATE += String.format("%s INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ", COLUMN_ID);
        DATABASE_CREATE += String.format("%s TEXT NULL , ", COLUMN_TITLE);
        DATABASE_CREATE += String.format("%s TEXT NULL, ", COLUMN_URL);
        DATABASE_CREATE += String.format("%s INTEGER NOT NULL, ", COLUMN_READ);
        DATABASE_CREATE += String.format("%s NUMERIC NOT NULL, ", COLUMN_TIMESPAN);
        DATABASE_CREATE += String.format("%s TEXT NULL, ", COLUMN_MAIN_PICTURE_URL);
        DATABASE_CREATE += String.format("%s TEXT NULL, ", COLUMN_DESCRIPTION);
        DATABASE_CREATE += String.format("%s TEXT NOT NULL) ", COLUMN_DATEADDED);
        return DATABASE_CREATE;
    }

}
