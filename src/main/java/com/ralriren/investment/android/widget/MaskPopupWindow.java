/*
 * Full-screen mask popup that appears at most until it has been dismissed once for its id.
 * showIfNotInitialized asks SpHelper whether the id is already marked and shows the popup only if
 * it is not marked and not already visible. Any tap on the content dismisses it. Every dismissal
 * marks the id through SpHelper and then calls the caller's optional dismiss listener.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;

public class MaskPopupWindow implements PopupWindow.OnDismissListener,
        View.OnClickListener {
    private String mId;
    private PopupWindow.OnDismissListener mListener;

    private PopupWindow mPopupWindow;

    /**
     * Inflates the layout without a parent and shares setup with the constructor that takes a
     * ready view.
     */
    public MaskPopupWindow(Context context, @NonNull String id,
                           @LayoutRes int layoutId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(layoutId, null, false);
        init(context, id, contentView);
    }

    public MaskPopupWindow(Context context, @NonNull String id,
                           View contentView) {
        init(context, id, contentView);
    }

    private void init(Context context, @NonNull String id,
                      View contentView) {
        Resources resources = context.getResources();
        mId = id;
        // Overwrites any background the content had with the mask color, so the content covers the
        // whole screen as a tinted layer.
        contentView.setBackgroundColor(resources.getColor(R.color.mask_bg));

        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        // Focusable and not outside-touchable, so the mask receives input while shown and touches
        // outside it do not dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);

        mPopupWindow.setOnDismissListener(this);

        // The click listener sits on the whole content view, so a tap anywhere on the mask closes
        // it.
        contentView.setOnClickListener(this);
    }

    public View getContentView() {
        return mPopupWindow.getContentView();
    }

    public void setAnimationStyle(int animationStyle) {
        mPopupWindow.setAnimationStyle(animationStyle);
    }

    public void showIfNotInitialized(View rootView) {
        boolean initialized = SpHelper.isCurrentVersionKeyInitialized(mId);
        // The isShowing check prevents a second show call from stacking the popup while it is
        // already on screen.
        if (!initialized && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mListener = listener;
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal path, so after the first close this id is marked and later show
        // calls do nothing.
        SpHelper.setCurrentVersionKeyInitialized(mId);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
