/*
 * Shows two swipeable tabs, platform security and partners, in a ViewPager with a page indicator,
 * and clears the options menu. onCreate gives the pager a FragmentPagerAdapter built on the
 * support fragment manager. It then attaches the indicator to the pager and selects the first tab,
 * and the adapter is set before the indicator is attached.
 */
package com.ralriren.investment.android.ui.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.FragmentBaseActivity;
import com.viewpagerindicator.PageIndicator;

public class SecurityGuaranteeActivity extends FragmentBaseActivity {

    private static final String TAG = SecurityGuaranteeActivity.class.getSimpleName();

    public SecurityGuaranteeActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_message_center layout, which supplies the pager and indicator views.
        setContentView(R.layout.activity_message_center);
        FragmentManager fm = getSupportFragmentManager();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TabPagerAdapter(fm));

        PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.security_guarantee);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clearing the menu leaves this screen with no option items.
        menu.clear();
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment is first needed, so fragments
     * are not rebuilt on every swipe.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the platform security page; any other position, here only 1, gives the
            // partner page.
            return position == 0 ? new PlatformSecurityFragment() : new PartnerFragment();
        }

        @Override
        public int getCount() {
            // Must stay in step with the two cases handled in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.platform_security) : getString(R.string.partner);
        }
    }
}
