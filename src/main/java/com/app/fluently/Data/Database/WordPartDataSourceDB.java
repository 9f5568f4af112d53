package com.app.fluently.Data.Database;

import android.content.Context;
import android.database.Cursor;

import com.app.fluently.Medols.WordPart;

import java.util.ArrayList;

/**
 * Reads the WordPart table: the timed words of a story part.
 */
public class WordPartDataSourceDB extends DataSourceDB {

    private String[] all_WordPart_Columns = {"_id", "part_id", "word", "start_second"};
    private String WordPart_Table_Name = "WordPart";

    public WordPartDataSourceDB(Context context) {
        super(context);
    }

    /**
     * The words of one story part, by the part's id, in id order.
     */
    public ArrayList<WordPart> getAllWordStoryById(int partId) {
        ArrayList<WordPart> words = new ArrayList<WordPart>();
        Cursor cursor = query(WordPart_Table_Name, all_WordPart_Columns, "part_id = ?", String.valueOf(partId));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            words.add(new WordPart(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3)));
            cursor.moveToNext();
        }
        cursor.close();
        return words;
    }
}
