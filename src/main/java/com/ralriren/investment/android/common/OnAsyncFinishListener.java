/*
 * Callback with a single no-argument method signalling that asynchronous work finished.
 */
package com.ralriren.investment.android.common;

public interface OnAsyncFinishListener {
    void onFinish();
}
