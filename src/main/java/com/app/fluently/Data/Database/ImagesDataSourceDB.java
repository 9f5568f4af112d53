/*
 * Returns the image file names of one story, one Images per row whose story_id matches, ordered by
 * row id through the shared query.
 */
package com.app.fluently.Data.Database;

import android.content.Context;
import android.database.Cursor;

import com.app.fluently.Medols.Images;

import java.util.ArrayList;

/**
 * Reads the Images table: the slider images of a story.
 */
public class ImagesDataSourceDB extends DataSourceDB {

    private String[] all_Images_Columns = {"img"};
    private String Images_Table_Name = "Images";

    public ImagesDataSourceDB(Context context) {
        super(context);
    }

    public ArrayList<Images> getAllImagesById(int storyId) {
        ArrayList<Images> images = new ArrayList<Images>();
        // The story id is bound to the ? placeholder as text. An id with no rows gives an empty
        // list.
        Cursor cursor = query(Images_Table_Name, all_Images_Columns, "story_id = ?", String.valueOf(storyId));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            images.add(new Images(cursor.getString(0)));
            cursor.moveToNext();
        }
        cursor.close();
        return images;
    }
}
