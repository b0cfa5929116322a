/*
 * Base activity that holds an AppBarLayout and a TabLayout for subclasses and makes Back first
 * re-expand a scrolled-off app bar before leaving. onPostCreate calls two setup hooks after the
 * base class's own post-create work.
 */
package com.ralriren.investment.android.ui;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 *
 * 在 {@link CommonBaseActivity} 的基础上持有 AppBarLayout 和 TabLayout，返回时优先展开 AppBarLayout.
 *
 *
 */
public abstract class SimpleTabBaseActivity extends CommonBaseActivity {

    protected AppBarLayout mAppBarLayout;
    protected TabLayout mTabLayout;

    public SimpleTabBaseActivity() {
                if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable t) {
            }
        }

    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        trySetupAppBarLayout();
        trySetupTabLayout();
    }

    private void trySetupAppBarLayout() {

    }

    private void trySetupTabLayout() {

    }

    /**
     * Returns true only when it has started an animated expand; a negative top means the bar is at
     * least partly scrolled off the screen.
     */
    protected boolean expandAppBarLayout() {
        // Nothing happens when there is no app bar, it has no scroll range, or it is already fully expanded.
        if (mAppBarLayout != null && mAppBarLayout.getTotalScrollRange() > 0
                && mAppBarLayout.getTop() < 0) {
            mAppBarLayout.setExpanded(true, true);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // A first Back on a collapsed bar only expands it; the next Back, with the bar expanded,
        // runs the normal back handling.
        if (!expandAppBarLayout()) {
            super.onBackPressed();
        }
    }

}
