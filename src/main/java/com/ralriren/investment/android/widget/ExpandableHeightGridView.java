package com.ralriren.investment.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A GridView that takes the full height of all its rows instead of scrolling, for use inside a
 * ScrollView.
 */
public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(Context context) {
        this(context, null);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height a MeasureSpec can carry makes the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
