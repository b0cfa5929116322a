/*
 * Shows queued popups one at a time, highest priority first, from a single shared instance.
 * addPopup enqueues requests, and popupNext polls the head, builds its dialog through PopupFactory
 * and keeps it as the current popup. popupNext does nothing while that popup is still showing.
 * pause and resume gate only popupNext, so requests still queue while paused.
 */
package com.ralriren.investment.android.component.popup;

import android.app.Activity;
import android.text.TextUtils;

import com.ralriren.investment.android.ui.BaseAppCompatActivity;

import java.util.Comparator;
import java.util.PriorityQueue;

public class PopupManager {
    private static PopupManager sManager;
    private final PriorityQueue<PopupEntity> mQueue;
    private Popup mCurrentPopup;
    private boolean mWorking;

    // Higher priority comes first
    private static Comparator sComparator = new Comparator<PopupEntity>() {
        @Override
        public int compare(PopupEntity lhs, PopupEntity rhs) {
            // Never returns 0, so the order among equal priorities is unspecified; e.g. 80 against
            // 50 gives -1, so 80 reaches the head first.
            return lhs.getPriority() > rhs.getPriority() ? -1 : 1;
        }
    };

    private PopupManager() {
        mQueue = new PriorityQueue<>(4, sComparator);
        mWorking = true;
    }

    public static PopupManager getManager() {
        if (sManager == null) {
            sManager = new PopupManager();
        }
        return sManager;
    }

    public void popupNext(Activity activity) {
        if (!mWorking) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }

        // Only activities of this base type must also report themselves as showing; other
        // activities skip this check.
        if (activity instanceof BaseAppCompatActivity) {
            if (!((BaseAppCompatActivity) activity).isShowing()) {
                return;
            }
        }

        logQueue("popup");
        synchronized (mQueue) {
            if (mCurrentPopup != null && mCurrentPopup.isShowing()) {
                return;
            }

            // The entry leaves the queue before its dialog is built, so an unknown key is
            // discarded and leaves the current popup null.
            PopupEntity popupEntity = mQueue.poll();
            if (popupEntity == null) {
                mCurrentPopup = null;
                return;
            }

            String key = popupEntity.getName();
            Object obj = popupEntity.getData();
            mCurrentPopup = PopupFactory.makePopup(activity, obj, key);
            if (mCurrentPopup != null) {
                mCurrentPopup.popup();;
            }
        }
    }

    public void addPopup(PopupEntity popupEntity) {
        synchronized (mQueue) {
            // mCurrentPopup is cleared only when popupNext finds the queue empty or builds no
            // dialog, so its key is rejected here even after that popup was dismissed.
            if (mCurrentPopup != null) {
                String key = mCurrentPopup.getKey();
                if (TextUtils.equals(key, popupEntity.getName())) {
                    return;
                }
            }

            // Uses PopupEntity.equals, so the same name with another priority is queued again.
            if (!mQueue.contains(popupEntity)) {
                logQueue("add");
                mQueue.add(popupEntity);
            }
        }
    }

    public void remove(PopupEntity popupEntity) {
        synchronized (mQueue) {
            mQueue.remove(popupEntity);
        }
    }

    private void logQueue(String label) {
    }

    public void clearAll() {
        // Keeps the current popup reference, so addPopup still rejects its key afterwards.
        mQueue.clear();
        if (mCurrentPopup != null && mCurrentPopup.isShowing()) {
            mCurrentPopup.dismiss();
        }
    }

    public void pause() {
        mWorking = false;
    }

    public void resume() {
        mWorking = true;
    }

    @Override
    public String toString() {
        return "PopupManager{" +
                "mQueue=" + mQueue +
                ", mCurrentPopup=" + mCurrentPopup +
                ", mWorking=" + mWorking +
                '}';
    }
}
