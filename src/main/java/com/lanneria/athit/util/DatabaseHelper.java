/*
 * Creates the Article and Picture tables in athit.db. On any version change it drops and recreates
 * both tables, so all stored rows are lost.
 */
package com.lanneria.athit.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static int DATABASE_VERSION = 3;
    private static String DATABASE_NAME = "athit.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE Article(_id integer PRIMARY KEY AUTOINCREMENT, article_id INTEGER, title VARCHAR, content TEXT, date VARCHAR, circle_id INTEGER, subscription VARCHAR, reedit INTEGER, allow_comment INTEGER)";
        db.execSQL(sql);
        String sqlPicture = "CREATE TABLE Picture(_id integer PRIMARY KEY AUTOINCREMENT, article_id INTEGER, pic_name VARCHAR, pic_url VARCHAR,pic_native_url VARCHAR, pic_remark TEXT, upload_flag INTEGER)";
        db.execSQL(sqlPicture);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade wipes the data instead of migrating it.
        String sql = "DROP TABLE IF EXISTS Article";
        db.execSQL(sql);
        String sqlPic = "DROP TABLE IF EXISTS Picture";
        db.execSQL(sqlPic);
        onCreate(db);
    }
}
