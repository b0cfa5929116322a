/*
 * ScrollView whose height follows its first child but is clamped between two dimension resources
 * read once at construction. The normal ScrollView measure runs first so the child has a measured
 * height; the clamped value is then turned into an EXACTLY spec and handed to setMeasuredDimension
 * with the incoming width spec.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;

public class ScaledScrollView extends ScrollView {
    private int mMinHeight;
    private int mMaxHeight;

    public ScaledScrollView(Context context) {
        super(context);
        init();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public ScaledScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public ScaledScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Dimensions are read in pixels and cut to int; every constructor calls this before any
     * measure pass.
     */
    private void init(){
        mMinHeight = (int)getContext().getResources().getDimension(R.dimen.dimen_8_dip);
        mMaxHeight = (int)getContext().getResources().getDimension(R.dimen.dimen_190_dip);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measure must come first, because the child's measured height below
        // depends on it; the code also needs at least one child.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpec;
        int measuredHeight = getChildAt(0).getMeasuredHeight();
        // Example with limits 16 and 380 px: a 10 px child gives 16, a 500 px child gives 380, and
        // a 200 px child stays 200. Values equal to a limit take that limit's branch, which gives
        // the same result.
        if (measuredHeight <= mMinHeight) {//小于最小高度，设为最小高度
            heightSpec = MeasureSpec.makeMeasureSpec(mMinHeight, MeasureSpec.EXACTLY);
        } else if (measuredHeight >= mMaxHeight) { //大于设定的最大高度，设为最大高度
            heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(widthMeasureSpec, heightSpec);
    }
}
