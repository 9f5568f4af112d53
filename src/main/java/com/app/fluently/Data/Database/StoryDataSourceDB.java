/*
 * Reads and updates rows of the Story table in the database that DataBaseHelper installs, building
 * Story objects from cursor columns by index. The constructor runs the helper's install-and-open
 * step and turns an IOException into an Error. Each read method first calls open(), which stores
 * the helper's readable connection in database. The two update methods use that field without
 * opening it, so a read method must run before any update or database is still null.
 */
package com.app.fluently.Data.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.fluently.Medols.Story;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoryDataSourceDB {

    // Database fields
    private SQLiteDatabase database;
    private DataBaseHelper dbHelper;
    Context context;
    /**
     * Query projection order, which every cursor index below depends on: for example, 0 is _id, 8
     * is html_text and 12 is sub_cat_name.
     */
    private String[] all_Story_Columns = {"_id", "name", "sound", "full_text", "my_sound","avg", "status", "cat_id", "html_text", "timer", "img_story", "title_sound", "sub_cat_name", "result_html"};
    private String Story_Table_Name = "Story";

    public StoryDataSourceDB(Context context) {
        this.context = context;
        dbHelper = new DataBaseHelper(context);
        try {
            dbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            // Queries never use the handle opened here; they go through open() and the helper's
            // own connection.
            dbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

    }

    public void open() throws SQLException {
        database = dbHelper.getReadableDatabase();
        Log.e("Path ", database.getPath());
    }

    public void close() {
        dbHelper.close();
    }

    public ArrayList<Story> getAllStory() {
        open();
        ArrayList<Story> stories = new ArrayList<Story>();

        Cursor cursor = database.query(Story_Table_Name, all_Story_Columns, null, null, null, null, null);

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Log.e("htmlText",cursor.getString(8)+"FF");
            // The short form fills only _id, name, full_text, html_text, img_story and
            // sub_cat_name.
            Story story = new Story(cursor.getInt(0), cursor.getString(1), cursor.getString(3),cursor.getString(8), cursor.getString(10), cursor.getString(12));
            stories.add(story);
            cursor.moveToNext();
        }
        cursor.close();
        return stories;
    }

    public ArrayList<Story> getAllStoryById(int id) {
        open();
        ArrayList<Story> stories = new ArrayList<Story>();
        // The int id is concatenated into the where clause, and no selection arguments are used.
        Cursor cursor = database.query(Story_Table_Name, all_Story_Columns, "cat_id =" + id, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Story story = new Story(cursor.getInt(0), cursor.getString(1), cursor.getString(3),cursor.getString(8), cursor.getString(10), cursor.getString(12));
            // Maps _id to a display position, swapping some pairs: _id 3 gets 4 and _id 4 gets 3.
            // Any other _id keeps the sort_num that Story starts with.
            if(cursor.getInt(0) == 1)
                story.setSort_num(1);
            else if(cursor.getInt(0) == 2)
                story.setSort_num(2);
            else if(cursor.getInt(0) == 3)
                story.setSort_num(4);
            else if(cursor.getInt(0) == 4)
                story.setSort_num(3);
            else if(cursor.getInt(0) == 5)
                story.setSort_num(7);
            else if(cursor.getInt(0) == 6)
                story.setSort_num(5);
            else if(cursor.getInt(0) == 7)
                story.setSort_num(6);
            else if(cursor.getInt(0) == 8)
                story.setSort_num(8);
            else if(cursor.getInt(0) == 9)
                story.setSort_num(9);
            else if(cursor.getInt(0) == 10)
                story.setSort_num(10);
            else if(cursor.getInt(0) == 11)
                story.setSort_num(12);
            else if(cursor.getInt(0) == 12)
                story.setSort_num(11);
            stories.add(story);
            cursor.moveToNext();
        }
        cursor.close();
        // Sorts ascending by sort_num. Collections.sort is stable, so ties keep query order; with
        // _id 3 and 4 present, _id 4 (sort 3) comes first.
        Collections.sort(stories,bySortNum);
        return stories;
    }

    public Story getStoryById(int id) {
        open();
        Story story = null;
        // Returns the last matching row, or null when none match.
        Cursor cursor = database.query(Story_Table_Name, all_Story_Columns, "_id =" + id, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The full form reads all 14 columns in projection order, with status and cat_id read
            // as ints.
            story = new Story(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3) , cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7) ,cursor.getString(8), cursor.getString(9), cursor.getString(10) , cursor.getString(11) , cursor.getString(12) , cursor.getString(13));
            cursor.moveToNext();
        }
        cursor.close();
        return story;
    }

    public long updateMyVoiceRecord(int idStory ,String my_sound) {
        ContentValues values = new ContentValues();
        values.put("my_sound", my_sound);
        // Returns the number of rows changed, which is 0 when no row has this _id.
        return database.update(Story_Table_Name, values, "_id =" + idStory, null);
    }

    /**
     * Writes avg, timer and result_html in one update, matched and counted like the update above.
     */
    public long updateMyAvg(int idStory ,String avg,String timer,String result_html) {
        ContentValues values = new ContentValues();
        values.put("avg", avg);
        values.put("timer", timer);
        values.put("result_html", result_html);
        return database.update(Story_Table_Name, values, "_id =" + idStory, null);
    }

    static final Comparator<Story> bySortNum = new Comparator<Story>() {
        @Override
        public int compare(Story story1, Story story2) {
            // Integer.compare orders by sort_num ascending without the overflow that subtraction
            // could cause.
            return Integer.compare(story1.getSort_num(), story2.getSort_num());
        }
    };
}
