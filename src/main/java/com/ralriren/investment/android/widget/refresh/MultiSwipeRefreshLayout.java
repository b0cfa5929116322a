package com.ralriren.investment.android.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A SwipeRefreshLayout whose content holds several views that take turns being shown, such as a
 * list and its empty view. A pull starts when a shown one of them is at its edge.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] mSwipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * The views, found by id inside this layout, that decide whether a pull may start.
     */
    public void setSwipeableChildren(int... ids) {
        mSwipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            mSwipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    protected boolean canChildScroll(int direction) {
        if (mSwipeableChildren == null || mSwipeableChildren.length == 0) {
            return super.canChildScroll(direction);
        }
        for (View view : mSwipeableChildren) {
            if (view != null && view.isShown() && !view.canScrollVertically(direction)) {
                return false;
            }
        }
        return true;
    }
}
