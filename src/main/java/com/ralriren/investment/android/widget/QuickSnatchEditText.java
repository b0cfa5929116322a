package com.ralriren.investment.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that can report the back key to a listener.
 */
public class QuickSnatchEditText extends EditText {
    private OnBackPressedListener mOnBackPressedListener;

    public QuickSnatchEditText(Context context) {
        super(context);
    }

    public QuickSnatchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickSnatchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Reports the back key to the listener before the input method gets to handle it.
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the up event of the back key is reported, so one press calls the listener once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && mOnBackPressedListener != null) {
            mOnBackPressedListener.onBackPressedListener();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Passing null stops the reports.
     */
    public void setOnBackPressedListener(OnBackPressedListener l) {
        this.mOnBackPressedListener = l;
    }
    public interface OnBackPressedListener {
        void onBackPressedListener();
    }
}
