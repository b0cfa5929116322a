/*
 * Stand-in for MPAndroidChart's ChartTouchListener: turns touches on a bar or line chart into
 * taps and drags, highlights the touched value and tells the chart's gesture listener.
 */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.Highlight;

public class ChartTouchListener implements View.OnTouchListener {

    public enum ChartGesture {
        NONE, DRAG, SINGLE_TAP
    }

    private final BarLineChartBase<?> mChart;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private float mDownX;
    private float mDownY;

    public ChartTouchListener(BarLineChartBase<?> chart) {
        mChart = chart;
    }

    /**
     * Only taps and drags are recognised here, unlike the library's bar and line chart touch
     * listener, which also pinch-zooms, pans, flings and detects double taps and long presses; so
     * this listener calls no onChartScale, onChartTranslate, onChartFling, onChartDoubleTapped or
     * onChartLongPressed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        ViewParent parent = v.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLastGesture = ChartGesture.NONE;
                if (listener != null) {
                    listener.onChartGestureStart(event, mLastGesture);
                }
                if (parent != null && mChart.isDragEnabled()) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (mLastGesture == ChartGesture.NONE
                        && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop) {
                    mLastGesture = ChartGesture.DRAG;
                }
                // Dragging along the chart moves the highlight with the finger.
                if (mLastGesture == ChartGesture.DRAG && mChart.isDragEnabled()
                        && mChart.isHighlightEnabled()) {
                    Highlight h = mChart.getHighlightByTouchPoint(event.getX(), event.getY());
                    if (h != null && !isHighlighted(h)) {
                        mChart.highlightValue(h, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mLastGesture == ChartGesture.NONE) {
                    mLastGesture = ChartGesture.SINGLE_TAP;
                    if (listener != null) {
                        listener.onChartSingleTapped(event);
                    }
                    // A tap on the highlighted value clears it; elsewhere it selects.
                    if (mChart.isHighlightEnabled()) {
                        Highlight h = mChart.getHighlightByTouchPoint(event.getX(), event.getY());
                        mChart.highlightValue(h == null || isHighlighted(h) ? null : h, true);
                    }
                    v.performClick();
                }
                endGesture(event, listener, parent);
                break;
            case MotionEvent.ACTION_CANCEL:
                endGesture(event, listener, parent);
                break;
            default:
                break;
        }
        return true;
    }

    private void endGesture(MotionEvent event, OnChartGestureListener listener,
            ViewParent parent) {
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        if (listener != null) {
            listener.onChartGestureEnd(event, mLastGesture);
        }
    }

    private boolean isHighlighted(Highlight h) {
        Highlight[] current = mChart.getHighlighted();
        return current != null && current.length == 1 && h.equalTo(current[0]);
    }
}
