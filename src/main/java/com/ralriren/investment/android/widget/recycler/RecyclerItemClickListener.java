/*
 * Passes intercepted touch events to a GestureDetector that recognises only a single tap. When a
 * tap ends over a row, the listener gets that row's view and its adapter position.
 * onInterceptTouchEvent always returns false, so onTouchEvent here is never handed a gesture.
 */
package com.ralriren.investment.android.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Reports a tap on a RecyclerView row with the row's view and adapter position. The touch is
 * not consumed, so the row's own views still get it.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Returning true here makes the detector report true on the ACTION_UP that ends a tap;
        // down, move and other events report false, so each tap fires one click.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because && stops at the first false, the detector sees an event only when it lands on a
        // row and a listener is set.
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A row whose position is pending layout or removal has NO_POSITION, and a tap on it
            // is dropped.
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(child, position);
            }
        }
        return false;
    }

    /**
     * Only called after onInterceptTouchEvent returns true, which it never does.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    /**
     * No state depends on the parent's disallow request, so there is nothing to react to.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
