package com.app.fluently.Manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Shows a screen's content in the app's language, Arabic, whatever the device language is.
 */
public class AppLanguage {

    public static void setContentLang(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale("ar"));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
