/*
 * Callback that delivers two int values when an operation finishes.
 */
package com.app.fluently.Callback;

public interface InstallTwoValueCallback {
    void onStatusDone(int _int_one, int _int_Two);
}
