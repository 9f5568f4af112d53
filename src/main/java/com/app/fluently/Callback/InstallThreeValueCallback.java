/*
 * Callback that delivers two strings plus a status string on completion.
 */
package com.app.fluently.Callback;

public interface InstallThreeValueCallback {
    void onStatusDone(String _string_one, String _string_Two, String status);
}
