/*
 * Click callback with the view and position, which may throw JSONException or
 * FileNotFoundException.
 */
package com.app.fluently.Callback;

import android.view.View;

import java.io.FileNotFoundException;

import org.json.JSONException;

public interface OnItemClickListener {
    void onItemClick(View v, int position) throws JSONException, FileNotFoundException;
}
