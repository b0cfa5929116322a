/*
 * Lays out children as side-by-side pages of equal width in a horizontal row. onMeasure takes one
 * page width from the width spec and forces every child to exactly that width, stores it in
 * mOnePageWidth, and sets its own width to pages times that width. onLayout then reuses the stored
 * width to place child i from i times the page width to the next multiple, so measure must run
 * before layout.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 在实现的时候，没有考虑childView.width < need，也没有考虑parent width有 wrap_content 或者 fill_parent
 */
public class PagedLinearLayout extends LinearLayout {

    /**
     * Page width taken from the last width spec; written in onMeasure and read in onLayout.
     */
    private int mOnePageWidth;

    public PagedLinearLayout(Context context) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public PagedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public PagedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.HORIZONTAL);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mOnePageWidth = getDefaultSize(0, widthMeasureSpec);
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // Every child gets an EXACTLY spec of the page width but the parent's own height spec,
            // so children choose their own height within it.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(mOnePageWidth, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, heightMeasureSpec);
        }
        // Example: 3 children and a 360 px spec give a measured width of 1080 px.
        setMeasuredDimension(childCount * mOnePageWidth, getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass positions are overwritten by the loop below; with a 360 px page, child 1
        // spans 360 to 720.
        super.onLayout(changed, l, t, r, b);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            child.layout(mOnePageWidth * i, getPaddingTop(), mOnePageWidth * (i + 1), getMeasuredHeight()
                    - getPaddingBottom());
        }
    }

}
