package com.ralriren.investment.android.widget.recycler;

import android.content.Context;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * The theme's list divider between the rows of a linear RecyclerView (the support library's
 * decoration, under the name the app uses).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }
}
