package com.app.fluently.Data.Database;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;

/**
 * What the table readers share: the bundled database put in place, and queries in id order.
 */
abstract class DataSourceDB {

    private DataBaseHelper dbHelper;

    DataSourceDB(Context context) {
        dbHelper = new DataBaseHelper(context);
        try {
            dbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
    }

    Cursor query(String table, String[] columns, String selection, String... selectionArgs) {
        return dbHelper.getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, "_id");
    }
}
