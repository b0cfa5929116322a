/*
 * LinearLayout that reports each size change to one optional listener, passing the new and old
 * width and height. The superclass handles the change first, then the listener is called.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class ResizeLayout extends LinearLayout {
    /**
     * Holds at most one listener; setting another replaces it and null stops the callbacks.
     */
    private OnResizeListener mListener;

    public ResizeLayout(Context context) {
        super(context);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, a size change is handled by the superclass alone.
        if(mListener != null){
            mListener.onResize(w, h, oldw, oldh);
        }
    }

    public void setOnResizeListener(OnResizeListener listener){
        mListener = listener;
    }

    public static interface OnResizeListener{
        void onResize(int w, int h, int oldw, int oldh);
    }
}
