/*
 * Click callback with the view, position and a tag string, which may throw JSONException or
 * FileNotFoundException.
 */
package com.app.fluently.Callback;

import android.view.View;

import java.io.FileNotFoundException;

import org.json.JSONException;

public interface OnItemClickTagListener {
    void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException;
}
