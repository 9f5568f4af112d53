/*
 * Callback that hands back a single status string when an operation finishes.
 */
package com.app.fluently.Callback;

public interface InstallCallback {
    void onStatusDone(String _string);
}
