/*
 * Presents messages and announcements as two pages of a ViewPager with a TabPageIndicator, plus a
 * toolbar spinner that filters the message page. onCreate fills the tab list, builds the spinner
 * adapter and attaches the pager. onPostCreate then wires the indicator and the spinner and jumps
 * to the preselected tab. The pager adapter keeps a reference to the message page's fragment so
 * spinner choices can be forwarded to it, and page changes show the spinner only on the message
 * page.
 */
package com.ralriren.investment.android.ui.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.FragmentBaseActivity;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.widget.Tab;
import com.ralriren.investment.android.widget.TabInfo;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends FragmentBaseActivity implements Tab {
    private final static String TAG = MessageCenterActivity.class.getSimpleName();
    public static final String TAB_CODE_MESSAGE = "message";
    public static final String TAB_CODE_ANNOUNCEMENT = "announcement";

    private Spinner mAccountSpinner;
    private ViewPager mPager;
    private ArrayAdapter<CharSequence> mConditionAdapter;
    /**
     * Tab codes are kept in page order, and an entry's index is used as the pager position. This
     * order must therefore match the positions in MessagePagerAdapter (message 0, announcement 1).
     */
    private List<TabInfo> mTabs = new ArrayList<>();
    private MessageCenterFragment mMessageCenterFragment;

    /**
     * This is the offscreen page limit. With only two pages, both stay alive once created, so
     * switching tabs does not rebuild either fragment.
     */
    private static final int CACHE_SIZE = 2;

    public MessageCenterActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Maps the tab's code to its index (for example, "announcement" gives 1) and moves the pager
     * there. It returns false and leaves the page unchanged for a null tab or for a code not in
     * mTabs.
     */
    @Override
    public boolean gotoTab(TabInfo tabInfo) {
        if (tabInfo != null) {
            int tabIndex = getTabIndex(tabInfo.getCode());
            if (tabIndex >= 0) {
                setCurrentItem(mPager, mTabs.size(), tabIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * 获取指定标签在列表中的索引
     *
     * @param code 标签代码
     * @return 索引，未找到时为 -1
     */
    private int getTabIndex(String code) {
        // This is a linear scan. A null code would throw here because equals is called on it, so
        // callers must pass a non-null code.
        int size = mTabs.size();
        for (int i = 0; i < size; i++) {
            TabInfo info = mTabs.get(i);
            if (code.equals(info.getCode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each call appends, so a second call would double the list; it is called once, from onCreate.
     */
    private void initTabInfoList() {
        mTabs.add(new TabInfo(MessageCenterActivity.TAB_CODE_MESSAGE));
        mTabs.add(new TabInfo(MessageCenterActivity.TAB_CODE_ANNOUNCEMENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // The adapter is built here but attached to the spinner in onPostCreate, once the spinner
        // exists.
        mConditionAdapter = ArrayAdapter.createFromResource(this,
                R.array.message_center_condition, R.layout.action_bar_simple_spinner_item);
        mConditionAdapter.setDropDownViewResource(R.layout.action_bar_simple_spinner_dropdown_item);

        initTabInfoList();
        FragmentManager fragmentManager = getSupportFragmentManager();
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new MessagePagerAdapter(fragmentManager));
        mPager.setOffscreenPageLimit(CACHE_SIZE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // An empty title matches what onPageSelected sets for page 0, where the spinner is shown.
        setTitle("");
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The toolbar menu is cleared on every page change. mAccountSpinner is assigned
                // later in this method, and this callback relies on it having been set by then.
                prepareOptionsMenu(mToolbar.getMenu());
                mAccountSpinner.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                if (position == 0) {
                    MessageCenterActivity.this.setTitle("");
                } else {
                    MessageCenterActivity.this.setTitle(R.string.message_center);
                }
            }
        });
        // The spinner is inflated without a parent and added to the inherited toolbar, so it sits
        // in the toolbar rather than in the content layout.
        mAccountSpinner = (Spinner) getLayoutInflater().inflate(R.layout.action_bar_custom_view, null);
        mToolbar.addView(mAccountSpinner);
        mAccountSpinner.setAdapter(mConditionAdapter);
        // Selects the first condition before the listener below is attached.
        mAccountSpinner.setSelection(0, true);
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Null until the adapter has instantiated page 0. Until then, filter
                // changes are dropped.
                if (mMessageCenterFragment != null) {
                    mMessageCenterFragment.onMessageTypeChanged(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Opens the preselected tab. If mSelectedTabInfo is null or its code is unknown, the pager
        // stays on its current page.
        gotoTab(mSelectedTabInfo);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Empties the menu, so this screen shows no option items on either page.
     */
    @Override
    public void prepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    private class MessagePagerAdapter extends FragmentPagerAdapter {
        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {
                }
            }
        }

        /**
         * Called only when the FragmentManager has no fragment for this position. Pages restored
         * from saved state skip it, so mMessageCenterFragment is also assigned in instantiateItem.
         */
        @Override
        public Fragment getItem(int i) {
            TabCommonFragment fragment;
            // Position 0 is the filterable message page; any other position gets the announcement
            // page.
            if (i == 0){
                mMessageCenterFragment = MessageCenterFragment.newInstance(TAB_CODE_MESSAGE);
                fragment = mMessageCenterFragment;
            }else{
                fragment = MessageCenterAnnouncementFragment.newInstance(TAB_CODE_ANNOUNCEMENT);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                // The cast holds because position 0 is only filled by getItem, and getItem puts a
                // MessageCenterFragment there.
                mMessageCenterFragment = (MessageCenterFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // The count is fixed at two and must equal mTabs.size() for the indexes used by
            // gotoTab to line up.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.message) : getString(R.string.announcement);
        }
    }
}
