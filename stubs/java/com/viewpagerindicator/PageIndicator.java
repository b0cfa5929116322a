/*
 * Stand-in for ViewPagerIndicator's PageIndicator: an indicator bound to a ViewPager.
 */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {

    /** Binds the indicator to the pager and builds it from the pager's adapter. */
    void setViewPager(ViewPager view);

    /** Moves the pager, and the indicator with it, to this page. */
    void setCurrentItem(int item);
}
