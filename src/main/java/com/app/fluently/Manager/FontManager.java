package com.app.fluently.Manager;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts the app font (assets/fonts/app_font.ttf) on every TextView in a view tree, buttons and
 * edit texts included.
 */
public class FontManager {

    private static Typeface appFont;

    public static void applyFont(Context context, View view) {
        if (appFont == null) {
            appFont = Typeface.createFromAsset(context.getAssets(), "fonts/app_font.ttf");
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(appFont);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(context, group.getChildAt(i));
            }
        }
    }
}
