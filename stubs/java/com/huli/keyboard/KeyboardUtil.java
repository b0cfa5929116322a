/*
 * Stand-in for the in-house secure keyboard's KeyboardUtil: a plain on-screen digit pad, built in
 * code and laid over the bottom of the activity's window, that types into the EditText it is
 * shown for. Mode 4 (ID number) adds an "X" key. While it shows, the content moves up so that a
 * given view stays above it.
 */
package com.huli.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class KeyboardUtil {

    static final int MODE_ID_NUMBER = 4;

    private final Activity mActivity;
    private final Window mWindow;
    private LinearLayout mPad;
    private Button mXKey;
    private EditText mTarget;

    /** softInputMode is given to the window for the system keyboard (32 = adjust pan). */
    public KeyboardUtil(Activity activity, Window window, int softInputMode) {
        mActivity = activity;
        mWindow = window;
        window.setSoftInputMode(softInputMode);
    }

    /** Hides the pad; true when it was showing. */
    public boolean hideKeyboard() {
        if (mPad == null || mPad.getVisibility() != View.VISIBLE) {
            return false;
        }
        mPad.setVisibility(View.GONE);
        mTarget = null;
        contentView().setTranslationY(0f);
        return true;
    }

    EditText getTarget() {
        return mTarget;
    }

    /** Shows the pad typing into target; moveView, when given, is kept above the pad. */
    void showKeyboard(EditText target, int mode, final View moveView) {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        if (mPad == null) {
            mPad = buildPad();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            ((ViewGroup) mWindow.getDecorView()).addView(mPad, lp);
        }
        mTarget = target;
        mXKey.setText(mode == MODE_ID_NUMBER ? "X" : "");
        mXKey.setEnabled(mode == MODE_ID_NUMBER);
        mPad.setVisibility(View.VISIBLE);
        contentView().setTranslationY(0f);
        if (moveView != null) {
            mPad.post(new Runnable() {
                @Override
                public void run() {
                    int[] move = new int[2];
                    int[] pad = new int[2];
                    moveView.getLocationInWindow(move);
                    mPad.getLocationInWindow(pad);
                    int overlap = move[1] + moveView.getHeight() - pad[1];
                    if (mPad.getVisibility() == View.VISIBLE && overlap > 0) {
                        contentView().setTranslationY(-overlap);
                    }
                }
            });
        }
    }

    private View contentView() {
        return mWindow.getDecorView().findViewById(android.R.id.content);
    }

    private LinearLayout buildPad() {
        Context context = mActivity;
        LinearLayout pad = new LinearLayout(context);
        pad.setOrientation(LinearLayout.VERTICAL);
        pad.setBackgroundColor(Color.rgb(210, 213, 219));
        pad.setClickable(true);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        Button done = new Button(context);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText target = mTarget;
                hideKeyboard();
                if (target != null) {
                    target.clearFocus();
                }
            }
        });
        bar.addView(done);
        pad.addView(bar);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "X", "0", "删除"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                pad.addView(row);
            }
            final String key = keys[i];
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(((Button) v).getText().toString());
                }
            });
            if ("X".equals(key)) {
                mXKey = button;
            }
            row.addView(button, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return pad;
    }

    /** Types the key at the cursor, replacing any selection; "删除" deletes back. */
    private void press(String key) {
        if (mTarget == null || key.isEmpty()) {
            return;
        }
        Editable text = mTarget.getText();
        int start = Math.max(0, Math.min(mTarget.getSelectionStart(), mTarget.getSelectionEnd()));
        int end = Math.max(0, Math.max(mTarget.getSelectionStart(), mTarget.getSelectionEnd()));
        if ("删除".equals(key)) {
            if (start != end) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            text.replace(start, end, key);
        }
    }
}
