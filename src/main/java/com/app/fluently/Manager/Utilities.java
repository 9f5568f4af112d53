/*
 * Converts between dp and pixels using the display density.
 */
package com.app.fluently.Manager;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size conversions.
 */
public class Utilities {

    public static float convertDpToPixel(float dp) {
        // Uses the system resources' density, so it needs no Context. At density 2, 8 dp gives 16
        // px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidthInDPs(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest dp: 1080 px at density 2.75 is 392.7, which gives 393.
        return Math.round(metrics.widthPixels / metrics.density);
    }
}
