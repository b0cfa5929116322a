/*
 * Reserves dividerSize pixels after every row but the last, below it when the orientation is
 * vertical and to its right otherwise, and then paints the drawable into those gaps.
 * getItemOffsets and onDraw share the isLast test, so a gap is drawn only where one was reserved.
 * The divider runs across the parent's inner width or height, less the padding at each end.
 */
package com.ralriren.investment.android.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A divider of dividerSize pixels between the rows (or columns) of a linear RecyclerView, drawn
 * with the given drawable and inset by padding at both of its ends.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final int mDividerSize;
    private final int mPadding;
    /**
     * When this is null the gaps are still reserved but left empty.
     */
    private final Drawable mDivider;

    public LinearItemDecoration(Context context, int orientation, int dividerSize, int padding,
                                Drawable divider) {
        mOrientation = orientation;
        mDividerSize = dividerSize;
        mPadding = padding;
        mDivider = divider;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // A missing adapter or a view with no adapter position counts as last and gets no gap; the
        // >= also covers a stale position beyond the end.
        return adapter == null || position == RecyclerView.NO_POSITION
                || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDividerSize);
        } else {
            outRect.set(0, 0, mDividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // getChildCount covers only the attached children, so only rows on screen get a divider
        // drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Margin and translation are added so the divider follows a moving child; bottom
                // 200, margin 4 and translationY -10.4 put the divider's top at 194.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // With a parent 720 wide, padding 16 on each side and mPadding 24, the divider
                // runs from x 40 to 680.
                mDivider.setBounds(parent.getPaddingLeft() + mPadding, top,
                        parent.getWidth() - parent.getPaddingRight() - mPadding, top + mDividerSize);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                // The horizontal case insets the top and bottom the same way the vertical case
                // insets left and right.
                mDivider.setBounds(left, parent.getPaddingTop() + mPadding, left + mDividerSize,
                        parent.getHeight() - parent.getPaddingBottom() - mPadding);
            }
            mDivider.draw(c);
        }
    }
}
