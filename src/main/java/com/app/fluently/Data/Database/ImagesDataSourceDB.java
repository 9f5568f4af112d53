package com.app.fluently.Data.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.fluently.Medols.Images;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the Images table: the slider images of a story.
 */
public class ImagesDataSourceDB {

    private SQLiteDatabase database;
    private DataBaseHelper dbHelper;
    private String[] all_Images_Columns = {"img"};
    private String Images_Table_Name = "Images";

    public ImagesDataSourceDB(Context context) {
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

    public ArrayList<Images> getAllImagesById(int storyId) {
        open();
        ArrayList<Images> images = new ArrayList<Images>();
        Cursor cursor = database.query(Images_Table_Name, all_Images_Columns, "story_id = ?", new String[]{String.valueOf(storyId)}, null, null, "_id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            images.add(new Images(cursor.getString(0)));
            cursor.moveToNext();
        }
        cursor.close();
        return images;
    }
}
