package com.app.fluently.Callback;

/**
 * Completion callback that delivers two int values in one call.
 */
public interface InstallTwoValueCallback {
    void onStatusDone(int _string_one, int _string_Two);
}
