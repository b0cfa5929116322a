/*
 * Gesture listener that reports every single tap as handled and leaves all other gestures at their
 * defaults.
 */
package com.ralriren.investment.android.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ClickGestureListener extends GestureDetector.SimpleOnGestureListener{

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
