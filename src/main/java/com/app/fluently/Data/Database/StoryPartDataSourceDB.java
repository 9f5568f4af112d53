/*
 * Loads a story's parts, each as a StoryPart with id, text and start second. It can load all of
 * them, or only those that have started by a given playback second. Each public query passes a
 * selection and its arguments to one cursor loop, which builds the list in id order.
 */
package com.app.fluently.Data.Database;

import android.content.Context;
import android.database.Cursor;

import com.app.fluently.Medols.StoryPart;

import java.util.ArrayList;

/**
 * Reads the StoryPart table. Parts come in id order, which is their reading order.
 */
public class StoryPartDataSourceDB extends DataSourceDB {

    /**
     * getParts reads these by position: 0 is the id, 1 the text and 2 the start second.
     */
    private String[] all_StoryPart_Columns = {"_id", "part_text", "start_second"};
    private String StoryPart_Table_Name = "StoryPart";

    public StoryPartDataSourceDB(Context context) {
        super(context);
    }

    public ArrayList<StoryPart> getAllPartStoryById(int storyId) {
        return getParts("story_id = ?", String.valueOf(storyId));
    }

    /**
     * The parts of a story whose start second the given second has passed.
     */
    public ArrayList<StoryPart> getAllPartStoryByIdAndSecond(int storyId, int second) {
        // The comparison is strict, so a part starting exactly at the given second is left out
        // until the next second.
        return getParts("story_id = ? AND start_second < ?", String.valueOf(storyId), String.valueOf(second));
    }

    public ArrayList<StoryPart> getAllPartStoryByIdAndSecondBetween(int storyId, int second) {
        // Returns exactly what getAllPartStoryByIdAndSecond returns for the same two arguments.
        return getAllPartStoryByIdAndSecond(storyId, second);
    }

    /**
     * The varargs pass straight to the base query and fill each ? in order. The cursor is closed
     * before returning.
     */
    private ArrayList<StoryPart> getParts(String selection, String... selectionArgs) {
        ArrayList<StoryPart> parts = new ArrayList<StoryPart>();
        Cursor cursor = query(StoryPart_Table_Name, all_StoryPart_Columns, selection, selectionArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            parts.add(new StoryPart(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            cursor.moveToNext();
        }
        cursor.close();
        return parts;
    }
}
