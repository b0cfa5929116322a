/*
 * Stand-in for the in-house secure keyboard's OnKeyboardFocusChangeListener: the focus listeners
 * that bind fields to the KeyboardUtil pad. A normal field keeps the system keyboard and hides the
 * pad when it gains focus; a special field (1 = pay password, 4 = ID number) shows the pad instead
 * and hides it when it loses focus.
 */
package com.huli.keyboard;

import android.view.View;
import android.widget.EditText;

public class OnKeyboardFocusChangeListener implements View.OnFocusChangeListener {

    private final KeyboardUtil mKeyboardUtil;
    private final EditText mEditText;
    private final int mMode;
    private final View mTargetMoveView;
    private final boolean mSpecial;

    private OnKeyboardFocusChangeListener(KeyboardUtil keyboardUtil, EditText editText, int mode,
            View targetMoveView, boolean special) {
        mKeyboardUtil = keyboardUtil;
        mEditText = editText;
        mMode = mode;
        mTargetMoveView = targetMoveView;
        mSpecial = special;
        if (special) {
            editText.setShowSoftInputOnFocus(false);
        }
    }

    public static OnKeyboardFocusChangeListener getNormalListener(KeyboardUtil keyboardUtil,
            EditText editText) {
        return new OnKeyboardFocusChangeListener(keyboardUtil, editText, 0, null, false);
    }

    public static OnKeyboardFocusChangeListener getSpecialListener(KeyboardUtil keyboardUtil,
            EditText editText, int mode) {
        return new OnKeyboardFocusChangeListener(keyboardUtil, editText, mode, null, true);
    }

    public static OnKeyboardFocusChangeListener getSpecialListener(KeyboardUtil keyboardUtil,
            EditText editText, int mode, View targetMoveView) {
        return new OnKeyboardFocusChangeListener(keyboardUtil, editText, mode, targetMoveView,
                true);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!mSpecial) {
            if (hasFocus) {
                mKeyboardUtil.hideKeyboard();
            }
        } else if (hasFocus) {
            mKeyboardUtil.showKeyboard(mEditText, mMode, mTargetMoveView);
        } else if (mKeyboardUtil.getTarget() == mEditText) {
            mKeyboardUtil.hideKeyboard();
        }
    }
}
