package com.app.fluently.Data.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.fluently.Medols.Category;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the Category table.
 */
public class CategoryDataSourceDB {

    private SQLiteDatabase database;
    private DataBaseHelper dbHelper;
    private String[] all_Category_Columns = {"_id", "name", "image"};
    private String Category_Table_Name = "Category";

    public CategoryDataSourceDB(Context context) {
        dbHelper = new DataBaseHelper(context);
        try {
            dbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
    }

    public void open() throws SQLException {
        database = dbHelper.getReadableDatabase();
    }

    public ArrayList<Category> getAllCategory() {
        open();
        ArrayList<Category> categories = new ArrayList<Category>();
        Cursor cursor = database.query(Category_Table_Name, all_Category_Columns, null, null, null, null, "_id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categories.add(new Category(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }
}
