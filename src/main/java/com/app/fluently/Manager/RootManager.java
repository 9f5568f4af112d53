/*
 * Reports whether the device has a network connection right now, by asking ConnectivityManager for
 * the active network.
 */
package com.app.fluently.Manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state checks.
 */
public class RootManager {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // When there is no active network, the info is null, which reads as offline instead of
        // throwing.
        return networkInfo != null && networkInfo.isConnected();
    }
}
