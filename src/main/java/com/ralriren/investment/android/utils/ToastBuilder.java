package com.ralriren.investment.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Fluent toast: {@code new ToastBuilder("text").setDuration(Toast.LENGTH_LONG).show()}.
 * Without a context the application context from GeneralInfoHelper is used. Short duration and
 * the system position are the defaults.
 */
public class ToastBuilder {
    private final Context mContext;
    private final CharSequence mText;
    private int mDuration = Toast.LENGTH_SHORT;
    private int mGravity;
    private boolean mHasGravity;

    public ToastBuilder(String text) {
        this(GeneralInfoHelper.getContext(), text);
    }

    public ToastBuilder(int resId) {
        this(GeneralInfoHelper.getContext(), resId);
    }

    public ToastBuilder(Context context, String text) {
        mContext = context == null ? GeneralInfoHelper.getContext() : context;
        mText = text;
    }

    public ToastBuilder(Context context, int resId) {
        mContext = context == null ? GeneralInfoHelper.getContext() : context;
        mText = mContext == null ? null : mContext.getText(resId);
    }

    public ToastBuilder setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public ToastBuilder setGravity(int gravity) {
        mGravity = gravity;
        mHasGravity = true;
        return this;
    }

    /**
     * Shows nothing when there is no context or no text.
     */
    public void show() {
        if (mContext == null || mText == null) {
            return;
        }
        Toast toast = Toast.makeText(mContext, mText, mDuration);
        if (mHasGravity) {
            toast.setGravity(mGravity, 0, 0);
        }
        toast.show();
    }
}
