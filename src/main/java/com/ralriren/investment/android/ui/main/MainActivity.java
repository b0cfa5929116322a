/*
 * Hosts the app's three-tab main screen, pairing a TabLayout with a ViewPager whose adapter builds
 * one fragment per tab code and keeps the live instances keyed by code. Tab taps and page swipes
 * drive each other, and tab select and reselect events are forwarded to the fragment registered
 * for the tab's code. On creation it fetches a banner config, then a banner list, and queues an ad
 * popup in the shared PopupManager. On each resume, logged-in users get agreement popups queued
 * before the manager shows its next popup, while pending tab targets in the inherited
 * mSelectedTabInfo are applied through gotoTab.
 */
package com.ralriren.investment.android.ui.main;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.popup.PopupEntity;
import com.ralriren.investment.android.component.popup.PopupManager;
import com.ralriren.investment.android.entity.Banner;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.FragmentBaseActivity;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.ui.main.account.MyAccountFragment;
import com.ralriren.investment.android.ui.main.dialog.TransitionDialog;
import com.ralriren.investment.android.ui.main.financing.FinancingFragment;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.utils.UpdateHelper;
import com.ralriren.investment.android.widget.Tab;
import com.ralriren.investment.android.widget.TabInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own tab-selection listener and as a Tab, whose gotoTab maps a TabInfo code to a
 * page.
 */
public class MainActivity extends FragmentBaseActivity implements TabLayout.OnTabSelectedListener, Tab {
    /**
     * The codes double as adapter keys: their order in MainPagerAdapter fixes the page index (main
     * 0, invest 1, account 2), and their hashCode becomes each page's item id.
     */
    public static final String TAB_CODE_MAIN = "main";
    public static final String TAB_CODE_INVEST = "invest";
    public static final String TAB_CODE_ACCOUNT = "account";

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * With only three pages, an offscreen limit of 4 keeps every page's fragment alive at once, so
     * every tab's fragment stays instantiated once the pager has laid them out.
     */
    private static final int PAGE_CACHE_SIZE = 4;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private LayoutInflater mInflater;
    private Resources mResources;
    private MainPagerAdapter mMainPagerAdapter;

    /**
     * Set when the launching intent carried show_dialog; the next onNewIntent then skips its alert
     * once and clears the flag.
     */
    private boolean mDialogShown;

    // 退出逻辑2s内连续点击两次退出
    private long mFirstTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        mResources = getResources();
        mInflater = getLayoutInflater();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // Cleared before setup so the pager and tab layout carry only the listeners added below.
        mViewPager.clearOnPageChangeListeners();
        mTabLayout.clearOnTabSelectedListeners();
        setupViewPager(mViewPager);
        setupTabs();

        // Only records the flag here; onCreate itself shows no dialog.
        boolean showDialog = getIntent().getBooleanExtra("show_dialog", false);
        if (showDialog) {
            mDialogShown = true;
        }

        requestBannerAdvertisement();
    }

    private void requestBannerAdvertisement() {
        // First step of the ad chain: only errorCode 0 with show equal to 1 and a non-empty
        // bannerUrl leads to the second request; any other response ends the chain silently.
        RequestHelper.getRequest("https://app.lending.example/app/banner/advertise",
                new TypeReference<HttpResult<JSONObject>>() {
                },
                new SimpleCallback<HttpResult<JSONObject>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<JSONObject> response) {
                        if (response.getErrorCode() == 0) {
                            JSONObject data = response.getData();
                            if (1 == data.getIntValue("show")) {
                                String bannerUrl = data.getString("bannerUrl");
                                if (!TextUtils.isEmpty(bannerUrl)) {
                                    requestAdBannerUrl(bannerUrl);
                                }
                            }
                        }
                    }
                }).enqueue();
    }

    /**
     * Fetches the banner list from the URL the config supplied and, when it is non-empty, queues
     * it as an "ad" popup with the value 20, then asks the manager to show the next popup at once,
     * because the response arrives asynchronously and onResume's popupNext may already have run.
     */
    private void requestAdBannerUrl(String url) {
        RequestHelper.getRequest(url,
                "GET",
                new TypeReference<ArrayList<Banner>>() {
                },
                new SimpleCallback<ArrayList<Banner>>() {

                    @Override
                    public void onResponseSuccessful(ArrayList<Banner> response) {
                        if (response != null && !response.isEmpty()) {
                            PopupManager manager = PopupManager.getManager();
                            manager.addPopup(new PopupEntity("ad", 20, response));
                            manager.popupNext(MainActivity.this);
                        }
                    }
                }).enqueue();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 延时切换到目标标签页，未指定时默认为首页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoTab(mSelectedTabInfo == null ? new TabInfo(TAB_CODE_MAIN)
                        : mSelectedTabInfo);
            }
        }, 200L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Agreement popups are queued only for a logged-in user, but popupNext runs on every
        // resume, so any popup already queued, such as the ad, can still appear.
        if (User.isLogin()) {
            addDialogs();
            BusinessHelper.refreshPrizeInfo(this);
            UiHelper.initRatingAppTime();
        }

        PopupManager.getManager().popupNext(this);
    }

    /**
     * 登录后按需添加银行存管及协议相关的弹窗
     */
    private void addDialogs() {
        // Runs on every resume of a logged-in user, so both flags in SpHelper are re-read each
        // time; each one still false adds its popup, with the values 100 and 200.
        PopupManager manager = PopupManager.getManager();
        boolean hxbProtocolAuthenticated = SpHelper.isHxbProtocolAuthenticated();
        if (!hxbProtocolAuthenticated) {
            manager.addPopup(new PopupEntity("BANK_DEPOSIT", 100, null));
        }

        boolean protocolAuthenticated = SpHelper.isProtocolAuthenticated();
        if (!protocolAuthenticated) {
            manager.addPopup(new PopupEntity("brand_up", 200, null));
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(PAGE_CACHE_SIZE);
        viewPager.setAdapter(mMainPagerAdapter);
        // Moves the tab indicator when the page is swiped; together with the
        // ViewPagerOnTabSelectedListener added in setupTabs, it keeps tabs and pages in sync both
        // ways.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires whenever the invest page becomes current, whether by swipe or by tab tap;
                // if its fragment is a FinancingFragment whose current code BusinessHelper treats
                // as P2P, a TransitionDialog is shown with just_finish set to true.
                if (isInvestFragmentShowing()) {
                    TabCommonFragment tabCommonFragment = mMainPagerAdapter.getFragment(TAB_CODE_INVEST);
                    if (tabCommonFragment instanceof FinancingFragment) {
                        FinancingFragment fragment = (FinancingFragment) tabCommonFragment;

                        String code = fragment.getCurrentCode();
                        if (BusinessHelper.isP2p(code)) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("just_finish", true);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            DialogFragment dialog = TransitionDialog.newInstance(bundle);
                            dialog.show(ft, TAG);
                        }
                    }
                }
            }
        });
    }

    /**
     * Compares the pager's current item with the invest code's index, 1; true only while that page
     * is current.
     */
    public boolean isInvestFragmentShowing() {
        int current = mViewPager.getCurrentItem();
        int index = mMainPagerAdapter.getFragmentIndex(TAB_CODE_INVEST);
        return current == index;
    }

    private void setupTabs() {
        TabLayout.Tab tabMain = mTabLayout.newTab();
        TabLayout.Tab tabInvest = mTabLayout.newTab();
        TabLayout.Tab tabAccount = mTabLayout.newTab();
        // Tab order must match mCodeList in the adapter, because the pager listener switches pages
        // by tab position and gotoTab selects tabs by the adapter's index; each TabInfo tag
        // carries the code onTabSelected uses to find the fragment.
        tabMain.setCustomView(makeTabCustomView(mResources.getDrawable(R.drawable.main_tab_home_icon_selector), "首页"));
        tabInvest.setCustomView(makeTabCustomView(mResources.getDrawable(R.drawable.main_tab_invest_icon_selector), "投资理财"));
        tabAccount.setCustomView(makeTabCustomView(mResources.getDrawable(R.drawable.main_tab_my_account_icon_selector), "我的账户"));
        tabMain.setTag(new TabInfo(TAB_CODE_MAIN));
        tabInvest.setTag(new TabInfo(TAB_CODE_INVEST));
        tabAccount.setTag(new TabInfo(TAB_CODE_ACCOUNT));
        mTabLayout.addTab(tabMain);
        mTabLayout.addTab(tabInvest);
        mTabLayout.addTab(tabAccount);
        // Added before the pager listener, so TabLayout notifies this activity before the page
        // switches.
        mTabLayout.addOnTabSelectedListener(this);
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }

    private View makeTabCustomView(Drawable icon, String title) {
        // The tab layout is passed only for layout params and the view is not attached here;
        // setCustomView attaches it.
        View rootView = mInflater.inflate(R.layout.tab_main_item, mTabLayout, false);
        TextView textView = (TextView) rootView.findViewById(R.id.title);
        textView.setText(title);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.icon);
        imageView.setImageDrawable(icon);
        return rootView;
    }

    @Override
    public boolean gotoTab(TabInfo tabInfo) {
        // Looks up the page index for the code and hands the nested selection to the fragment only
        // if the pager has already created it. For example, "invest" gives index 1, selects that
        // tab and returns false, while an unrecognised code selects the main tab at 0 and returns
        // true.
        int realIndex = mMainPagerAdapter.getFragmentIndex(tabInfo.getCode());
        TabCommonFragment commonTabFragment =
                mMainPagerAdapter.getFragment(tabInfo.getCode());
        if (null != commonTabFragment) {
            commonTabFragment.setTabInfo(tabInfo.getSelectedTabInfo());
        }

        int index;
        if (-1 == realIndex) {
            index = 0;
        } else {
            index = realIndex;
        }
        mTabLayout.getTabAt(index).select();
        return realIndex == -1;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Applies a pending target and clears it, so later intents without a target don't repeat
        // the switch.
        if (null != mSelectedTabInfo) {
            gotoTab(mSelectedTabInfo);
            //gotoTab执行完毕，恢复为null
            mSelectedTabInfo = null;
        }
        // A show_dialog intent shows its title and msg in an alert with a single acknowledge
        // button, unless the flag from onCreate is still set; the flag is reset either way, so
        // only the first new intent is skipped.
        if (!mDialogShown) {
            boolean showDialog = intent.getBooleanExtra("show_dialog", false);
            if (showDialog) {
                String title = intent.getStringExtra("title");
                String msg = intent.getStringExtra("msg");
                new AlertDialog.Builder(this).setTitle(title)
                        .setMessage(msg).setPositiveButton(R.string.known, null)
                        .show();
            }
        }
        mDialogShown = false;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A fragment not yet instantiated is skipped, so its onSelected is never called for that
        // selection; choosing the account tab also logs the analytics event "myacc".
        if (null != tab.getTag()) {
            TabInfo tabInfo = (TabInfo) tab.getTag();
            TabCommonFragment commonTabFragment =
                    mMainPagerAdapter.getFragment(tabInfo.getCode());
            if (TAB_CODE_ACCOUNT.equals(tabInfo.getCode())) {
                MobclickAgent.onEvent(this, "myacc");
            }
            if (null != commonTabFragment) {
                commonTabFragment.onSelected(null);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Same lookup as onTabSelected, but a repeat tap on the current tab is forwarded as
        // onReselected.
        if (null != tab.getTag()) {
            TabInfo tabInfo = (TabInfo) tab.getTag();
            TabCommonFragment commonTabFragment =
                    mMainPagerAdapter.getFragment(tabInfo.getCode());
            if (null != commonTabFragment) {
                commonTabFragment.onReselected(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at 10000 ms with mFirstTime 0 differs by more than 2000, so it
        // stores 10000 and shows the toast; a press at 11500 differs by 1500 and exits through
        // super, while one at 12500 restarts the window instead.
        long secondTime = System.currentTimeMillis();
        if ((secondTime - mFirstTime) > 2000L) {
            mFirstTime = secondTime;
            new ToastBuilder("再次点击将退出APP").show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears UpdateHelper's version-check flag when this activity is destroyed.
        UpdateHelper.getInstance().setIsCheckVersion(false);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private static class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * mCodeList fixes the page order; mFragmentMap holds the fragments currently instantiated,
         * keyed by code, filled in instantiateItem and pruned in destroyItem.
         */
        private ArrayList<String> mCodeList;
        private Map<String, TabCommonFragment> mFragmentMap;

        private MainPagerAdapter(FragmentManager fm) {
            super(fm);
            mCodeList = new ArrayList<>();
            mCodeList.add(TAB_CODE_MAIN);
            mCodeList.add(TAB_CODE_INVEST);
            mCodeList.add(TAB_CODE_ACCOUNT);
            mFragmentMap = new HashMap<>();
        }

        TabCommonFragment getFragment(String code) {
            // Returns null for an unknown code, or for one whose page the pager has not
            // instantiated yet.
            Log.d(TAG, "code: " + code + " map: " + mFragmentMap);
            return mFragmentMap.get(code);
        }

        /**
         * A linear search over the three codes; TextUtils.equals accepts a null code, which finds
         * no match and yields -1.
         */
        int getFragmentIndex(String code) {
            for (int i = 0, len = mCodeList.size(); i < len; i++) {
                if (TextUtils.equals(code, mCodeList.get(i))) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            String code = mCodeList.get(position);
            if (TAB_CODE_MAIN.equals(code)) {
                fragment = MainFragment.newInstance(TAB_CODE_MAIN);
            } else if (TAB_CODE_INVEST.equals(code)) {
                fragment = FinancingFragment.newInstance(TAB_CODE_INVEST);
            } else if (TAB_CODE_ACCOUNT.equals(code)) {
                fragment = MyAccountFragment.newInstance(TAB_CODE_ACCOUNT);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super returns either a fragment the FragmentManager still holds or a new one from
            // getItem; either way it is recorded under its code, so the map is refilled after the
            // activity is recreated. The cast requires every page fragment to be a
            // TabCommonFragment.
            TabCommonFragment fragment = (TabCommonFragment) super.instantiateItem(container, position);
            String code = mCodeList.get(position);
            mFragmentMap.put(code, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed only when the object is a TabView; otherwise code stays null
            // and remove(null) leaves the map unchanged.
            super.destroyItem(container, position, object);
            String code = null;
            if (object instanceof TabView) {
                TabView tabView = (TabView) object;
                TabInfo tabInfo = tabView.getTabInfo();
                code = tabInfo.getCode();
            }
            mFragmentMap.remove(code);
        }

        @Override
        public int getCount() {
            return mCodeList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged,
            // so the pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags each fragment with this id, so a fragment stays tied to
            // its code rather than to its position.
            String code = mCodeList.get(position);
            return code.hashCode();
        }
    }
}
