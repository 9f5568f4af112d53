package com.app.fluently.Data.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.fluently.Medols.WordPart;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the WordPart table: the timed words of a story part.
 */
public class WordPartDataSourceDB {

    private SQLiteDatabase database;
    private DataBaseHelper dbHelper;
    private String[] all_WordPart_Columns = {"_id", "part_id", "word", "start_second"};
    private String WordPart_Table_Name = "WordPart";

    public WordPartDataSourceDB(Context context) {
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

    /**
     * The words of one story part, by the part's id, in id order.
     */
    public ArrayList<WordPart> getAllWordStoryById(int partId) {
        open();
        ArrayList<WordPart> words = new ArrayList<WordPart>();
        Cursor cursor = database.query(WordPart_Table_Name, all_WordPart_Columns, "part_id = ?", new String[]{String.valueOf(partId)}, null, null, "_id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            words.add(new WordPart(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3)));
            cursor.moveToNext();
        }
        cursor.close();
        return words;
    }
}
