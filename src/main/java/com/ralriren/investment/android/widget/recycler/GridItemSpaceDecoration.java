package com.ralriren.investment.android.widget.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Equal gaps of space pixels between the cells of a grid, none along its outer edges. Each
 * column gives up the same total width, so the cells stay equally wide.
 */
public class GridItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int mSpanCount;
    private final int mSpace;

    public GridItemSpaceDecoration(int spanCount, int space) {
        mSpanCount = spanCount;
        mSpace = space;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % mSpanCount;
        // With 3 columns and a space of 30: left/right are 0/20, 10/10 and 20/0.
        outRect.left = column * mSpace / mSpanCount;
        outRect.right = mSpace - (column + 1) * mSpace / mSpanCount;
        outRect.top = position >= mSpanCount ? mSpace : 0;
    }
}
