/*
 * Loads every category row into a Category object, in id order. The base class's constructor puts
 * the bundled database in place, and its query runs the read.
 */
package com.app.fluently.Data.Database;

import android.content.Context;
import android.database.Cursor;

import com.app.fluently.Medols.Category;

import java.util.ArrayList;

/**
 * Reads the Category table.
 */
public class CategoryDataSourceDB extends DataSourceDB {

    /**
     * The loop reads these by position, so their order matters: 0 is the id, 1 the name and 2 the
     * image.
     */
    private String[] all_Category_Columns = {"_id", "name", "image"};
    private String Category_Table_Name = "Category";

    public CategoryDataSourceDB(Context context) {
        super(context);
    }

    public ArrayList<Category> getAllCategory() {
        ArrayList<Category> categories = new ArrayList<Category>();
        Cursor cursor = query(Category_Table_Name, all_Category_Columns, null);
        // On an empty table, moveToFirst fails and isAfterLast is true at once, so the result is
        // an empty list, not null.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categories.add(new Category(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }
}
