/*
 * Shows money records in two levels of tabs: a top TabLayout picks the account mode, financing or
 * P2P, and for that mode a ViewPager with an indicator shows a details page and a frozen-records
 * page. onCreate builds both top tabs with custom views and tags each with a TabInfo holding its
 * mode code. Each change of top tab goes through onTabSelected, which turns the tag into a numeric
 * account mode and rebuilds the pager adapter with two new fragments for that mode. A pending
 * mSelectedTabInfo from the base class chooses the starting page once and is then cleared.
 */
package com.ralriren.investment.android.ui.money;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.InvestCategory;
import com.ralriren.investment.android.ui.FragmentBaseActivity;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.MenuHelper;
import com.ralriren.investment.android.widget.Tab;
import com.ralriren.investment.android.widget.TabInfo;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoneyDetailActivity extends FragmentBaseActivity implements TabLayout.OnTabSelectedListener, Tab {
    private static final String TAG = MoneyDetailActivity.class.getSimpleName();
    /**
     * Used as the offscreen page limit, so both pages stay alive while either is shown.
     */
    private static final int FRAGMENT_COUNT = 2;
    /**
     * Its size is the pager's page count; resetSubTabs always refills it with the two sub-tab
     * codes.
     */
    private List<String> mSubTabList = new ArrayList<>();
    static final String ACCOUNT_MODE_KEY = "account_mode";
    static final String ACCOUNT_MODE_P2P_KEY = "p2p";
    static final String ACCOUNT_MODE_FINANCING_KEY = "financing";
    public static final String TAB_CODE_DETAIL = "detail";
    public static final String TAB_CODE_FROZEN = "frozen";

    private TabLayout mTabLayout;
    private ViewPager mPager;
    private Resources mResources;
    private PageIndicator mIndicator;
    private MainPagerAdapter mAdapter;
    private FragmentManager mFm;
    private LayoutInflater mInflater;

    @Override
    public boolean gotoTab(TabInfo tabInfo) {
        int realIndex = getTabIndex(tabInfo);
        TabCommonFragment fragment = getTabFragment(tabInfo);
        fragment.setTabInfo(tabInfo.getSelectedTabInfo());
        int index = 0;
        if (realIndex != -1) {
            index = realIndex;
        }
        // If this tab is already selected, the pager is left as it is, because onTabReselected
        // does nothing.
        mTabLayout.getTabAt(index).select();
        return realIndex == -1;
    }

    private TabCommonFragment getTabFragment(TabInfo tabInfo) {
        // Linear search by tab code, falling back to the first fragment when none matches.
        TabCommonFragment fragment;
        for (Iterator<TabCommonFragment> itr = mAdapter.getFragmentList().iterator(); itr.hasNext();) {
            fragment = itr.next();
            if (tabInfo.getCode().equals(fragment.getTabCode())) {
                return fragment;
            }
        }
        return mAdapter.getFragmentList().get(0);
    }

    private int getTabIndex(TabInfo tabInfo) {
        // Untagged tabs are skipped; TextUtils.equals lets null codes compare without throwing.
        int count = mTabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab.getTag() != null) {
                TabInfo info = (TabInfo)tab.getTag();
                if (TextUtils.equals(info.getCode(), tabInfo.getCode())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        mInflater = getLayoutInflater();
        mFm = getSupportFragmentManager();
        mTabLayout = (TabLayout)findViewById(R.id.account_tabs);
        mTabLayout.addOnTabSelectedListener(this);
        mResources = getResources();
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(FRAGMENT_COUNT);
        mIndicator = (PageIndicator) findViewById(R.id.indicator);

        // Tabs are added financing first, so financing is index 0 and P2P index 1.
        TabLayout.Tab financingTab = makeTab(makeInvestCategory("理财", ACCOUNT_MODE_FINANCING_KEY));
        TabLayout.Tab p2pTab = makeTab(makeInvestCategory("网贷", ACCOUNT_MODE_P2P_KEY));
        mTabLayout.addTab(financingTab);
        mTabLayout.addTab(p2pTab);
        // Tags are set after addTab; onTabSelected treats a null tag as the financing mode 2, the
        // same value the financing tag gives.
        financingTab.setTag(new TabInfo(ACCOUNT_MODE_FINANCING_KEY));
        p2pTab.setTag(new TabInfo(ACCOUNT_MODE_P2P_KEY));
    }

    /**
     * Builds a category with the given name and key and two subcategories, details then frozen, in
     * the same order as pager pages 0 and 1.
     */
    private InvestCategory makeInvestCategory(String name, String code) {
        InvestCategory category = new InvestCategory();
        category.setName(name);
        category.setKey(code);
        List<InvestCategory.SubCategory> projectList = new ArrayList<>();
        InvestCategory.SubCategory subCategory1 = new InvestCategory.SubCategory();
        subCategory1.setProjectName("资金明细");
        subCategory1.setKey(TAB_CODE_DETAIL);

        InvestCategory.SubCategory subCategory2 = new InvestCategory.SubCategory();
        subCategory2.setProjectName("冻结记录");
        subCategory2.setKey(TAB_CODE_FROZEN);
        projectList.add(subCategory1);
        projectList.add(subCategory2);
        category.setProjectList(projectList);
        return category;
    }

    private TabLayout.Tab makeTab(InvestCategory category) {
        String title = category.getName();
        // An empty or null bubble hides the corner label; otherwise it is shown with that text.
        String conner = category.getBubble();
        String key = category.getKey();
        TabLayout.Tab investTab = mTabLayout.newTab();
        View view = mInflater.inflate(R.layout.tab_financing_item, mTabLayout, false);
        TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText(title);
        TextView connerView = (TextView)view.findViewById(R.id.conner);
        if (TextUtils.isEmpty(conner)) {
            connerView.setVisibility(View.GONE);
        } else {
            connerView.setText(conner);
            connerView.setVisibility(View.VISIBLE);
        }
        investTab.setCustomView(view);
        return investTab;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // With nothing pending, the financing tab is the default.
        gotoTab(mSelectedTabInfo == null ? new TabInfo(ACCOUNT_MODE_FINANCING_KEY) : mSelectedTabInfo);
        BusinessHelper.refreshPrizeInfo(this);
    }

    private void resetSubTabs(int subIndex, int accountMode) {
        // Each call builds a new adapter, so both fragments are created fresh for the given
        // account mode; subIndex must be 0 or 1.
        mSubTabList.clear();
        mSubTabList.add(TAB_CODE_DETAIL);
        mSubTabList.add(TAB_CODE_FROZEN);
        mAdapter = new MainPagerAdapter(mFm);

        mAdapter.addFragment(MoneyDetailFragment.newInstance(TAB_CODE_DETAIL, accountMode));
        mAdapter.addFragment(MoneyFreezeRecordFragment.newInstance(TAB_CODE_FROZEN, accountMode));
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(subIndex);
        // The indicator is bound only after the pager has its new adapter.
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(subIndex);
    }

    /**
     * The order of fragments is the order of pages: 0 details, 1 frozen.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {
        private final List<TabCommonFragment> mFragmentList = new ArrayList<>();

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        List<TabCommonFragment> getFragmentList() {
            return mFragmentList;
        }

        private void addFragment(TabCommonFragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist for pages 0 and 1; any other position gets an empty title.
            return    position == 0 ? mResources.getString(R.string.money_statement)
                    : position == 1 ? mResources.getString(R.string.money_freeze) : "";
        }

        @Override
        public int getCount() {
            // Counts mSubTabList rather than mFragmentList; both hold two entries after
            // resetSubTabs.
            return mSubTabList.size();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The pending sub-tab code picks the page: detail gives 0, frozen 1, anything else 0.
        // Example: a pending frozen code on the P2P tab gives page 1 with account mode 1.
        int subIndex = 0;
        if (mSelectedTabInfo != null && mSelectedTabInfo.getSelectedTabInfo() != null) {
            String code = mSelectedTabInfo.getSelectedTabInfo().getCode();
            if (TextUtils.equals(code, TAB_CODE_DETAIL)) {
                subIndex = 0;
            } else if (TextUtils.equals(code, TAB_CODE_FROZEN)) {
                subIndex = 1;
            }

            // Only a tagged tab consumes the pending info, so later manual selections open at page
            // 0, while a selection with a null tag leaves it pending.
            if (tab.getTag() != null) {
                mSelectedTabInfo = null;
            }
        }
        int accountMode;
        // A null tag or the financing code gives mode 2; any other code gives mode 1.
        if (tab.getTag() == null) {
            accountMode = 2;
        } else {
            TabInfo info = (TabInfo)tab.getTag();
            if (TextUtils.equals(info.getCode(), ACCOUNT_MODE_FINANCING_KEY)) {
                accountMode = 2;
            } else {
                accountMode = 1;
            }
        }
        resetSubTabs(subIndex, accountMode);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // All menu items are hidden on this screen.
        MenuHelper.hideAllMenus(menu);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
