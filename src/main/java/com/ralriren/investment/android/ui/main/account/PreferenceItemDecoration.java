/*
 * Draws settings-style dividers in a RecyclerView with the theme's listDivider drawable.
 * hasDivider decides for each row by comparing adapter view types; getItemOffsets reserves the
 * divider height below each such row, and onDraw paints the drawable into that space, so both rely
 * on the same hasDivider and getDividerHeight.
 */
package com.ralriren.investment.android.ui.main.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Settings-style dividers for a vertical list: a line under each row that is followed by a row
 * of the same view type, inset startPx from the left and endPx from the right. No line is drawn
 * under a group title, before the next group or after the last row.
 */
public class PreferenceItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mStart;
    private final int mEnd;

    public PreferenceItemDecoration(Context context, int startPx, int endPx) {
        // Reads the theme's android:listDivider; a theme without one leaves mDivider null, and
        // then no space is reserved and nothing is drawn.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mStart = startPx;
        mEnd = endPx;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    private int getDividerHeight() {
        // A drawable with no intrinsic height, such as a color that reports -1, still gets a 1px
        // line.
        return mDivider == null ? 0 : Math.max(1, mDivider.getIntrinsicHeight());
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // A row being removed reports NO_POSITION, and the last row has no next row to compare
        // with; neither gets a divider. Example: types [title, item, item, title, item] give a
        // divider only under position 1.
        if (adapter == null || position == RecyclerView.NO_POSITION
                || position >= adapter.getItemCount() - 1) {
            return false;
        }
        return adapter.getItemViewType(position) == adapter.getItemViewType(position + 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? getDividerHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int left = parent.getPaddingLeft() + mStart;
        int right = parent.getWidth() - parent.getPaddingRight() - mEnd;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Placed just below the row, past its bottom margin, and shifted by translationY so
            // the line follows the row during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + getDividerHeight());
            mDivider.draw(c);
        }
    }
}
