/*
 * Stand-in for the in-house secure keyboard's KeyBoardDialogActivity: the base of dialog-like
 * screens that take a password on the digit pad. onCreate sets the subclass's layout, makes the
 * KeyboardUtil and calls init(); back first hides the pad.
 */
package com.huli.keyboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class KeyBoardDialogActivity extends Activity {

    protected KeyboardUtil mKeyboardUtil;

    public abstract int getLayoutId();

    /** Called once the layout and mKeyboardUtil exist. */
    public abstract void init();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mKeyboardUtil = new KeyboardUtil(this, getWindow(),
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        init();
    }

    /** The dialog's own view, which moves up to stay above the pad. */
    public View getTargetMoveView() {
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && mKeyboardUtil.hideKeyboard()
                || super.onKeyDown(keyCode, event);
    }
}
