/*
 * Contract for queued dialogs: show, dismiss, visibility check and identifying key.
 */
package com.ralriren.investment.android.component.popup;

public interface Popup {
    boolean isShowing();
    void onNext();
    void dismiss();
    void popup();
    String getKey();
}
