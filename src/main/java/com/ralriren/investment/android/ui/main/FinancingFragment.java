/*
 * Shows a financing screen that fetches investment categories over the network, builds one
 * top-level tab per category and, under the selected tab, a row of sub-category views; picking a
 * sub-category swaps a CommonFinancingFragment into the container through the child fragment
 * manager. Control runs from getCategory through setupTabs, then tab selection into onTabSelected,
 * then makeThirdLevelTabs and showFragment. Navigation requests from outside arrive in the
 * inherited mSelectedTabInfo and are consumed and cleared by onSelected, onReselected and the tab
 * callbacks. mTabInfo records which category and sub-category are on screen and is kept across
 * recreation through the saved state.
 */
package com.ralriren.investment.android.ui.main;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.entity.InvestCategory;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.net.FastJsonRequest;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.SydResponseListener;
import com.ralriren.investment.android.ui.BaseAppCompatActivity;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.Tab;
import com.ralriren.investment.android.widget.TabInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Financing Fragment.
 */
public class FinancingFragment extends TabCommonFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener, Tab {

    private static final String TAG = FinancingFragment.class.getSimpleName();
    
    private BaseAppCompatActivity mActivity;
    private LayoutInflater mInflater;
    private TabLayout mTabLayout;
    private LinearLayout mThirdLevelLayout;
    private FrameLayout mMainLayout;
    private FragmentManager mFm;
    private ArrayList<InvestCategory> mInvestCategoryList = new ArrayList<InvestCategory>();
    /**
     * Key of every category that makeTab built a tab for; findSubTab checks the selected tab's
     * code against this set.
     */
    private Set<String> mSecondLevelCodes = new HashSet<String>();
    /**
     * Last fragment placed in the container by showFragment; onReselected asks it to refresh
     * instead of rebuilding it.
     */
    private Fragment mCurrentFragment;
    private TabInfo mTabInfo;
    /**
     * Becomes true only after setupTabs has added and selected the tabs; before that, tab
     * callbacks keep a pending mSelectedTabInfo so it can steer the first selection.
     */
    private boolean mInitialized;

    private Resources mResources;

    public static FinancingFragment newInstance(String code) {
        FinancingFragment fragment = new FinancingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = (BaseAppCompatActivity) getActivity();
        this.mInflater = mActivity.getLayoutInflater();
        this.mFm = getChildFragmentManager();
        this.mResources = getResources();
        // The arguments are expected to come from newInstance; the code is reused on recreation,
        // while the selection state comes from the saved bundle instead.
        String code = getArguments().getString("code");
        if (savedInstanceState == null) {
            this.mTabInfo =new TabInfo(code);
        } else {
            mTabInfo = savedInstanceState.getParcelable("tab_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again for the same instance, so the old layout's children are
        // removed before a new layout is inflated and the categories are fetched again into the
        // new TabLayout.
        if (mMainLayout != null) {
            mMainLayout.removeAllViews();
        }
        mMainLayout = (FrameLayout) inflater.inflate(R.layout.fragment_financing, container, false);
        mTabLayout = (TabLayout) mMainLayout.findViewById(R.id.financing_tabs);
        mTabLayout.addOnTabSelectedListener(this);
        mThirdLevelLayout = (LinearLayout) mMainLayout.findViewById(R.id.third_level);

        // The category fetch is asynchronous; the tabs appear only when its callback calls
        // setupTabs.
        getCategory();
        return mMainLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tab_info", mTabInfo);
    }

    private void getCategory() {
        String	JSONDATA_URL	=	"https://app.example/app/platform/huliinfo";
        UiHelper.showLoadingLayout(mActivity, mMainLayout, true);
        FastJsonRequest<HttpResult<ArrayList<InvestCategory>>> request = new FastJsonRequest<HttpResult<ArrayList<InvestCategory>>>(
                JSONDATA_URL,
                new TypeReference<HttpResult<ArrayList<InvestCategory>>>() {},
                new SydResponseListener<HttpResult<ArrayList<InvestCategory>>>() {

                    @Override
                    public void onSuccessfulResponse(HttpResult<ArrayList<InvestCategory>> response, int reqId) {
                        // Both this fragment's page and the host activity's page are marked as
                        // refreshed, whatever the server result.
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                        PageReferenceManager.setRefreshByKey(mActivity.getPageId(), PageInfo.StateRefresh.DONE);
                        // A reqId of 0 is handled as success; any other value shows the server's
                        // error message and the retry layout.
                        if (reqId == 0) {
                            mInvestCategoryList = response.getData();
                            setupTabs(mInvestCategoryList);
                        } else {
                            Toast.makeText(mActivity, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            UiHelper.showLoadErrorLayout(mActivity, mMainLayout, true, FinancingFragment.this);
                        }
                        // The loading layout is hidden on both branches so a failed response
                        // cannot leave the spinner on screen.
                        UiHelper.showLoadingLayout(mActivity, mMainLayout, false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure marks both pages as needing refresh, unlike a server error
                // reply, which still marks them done.
                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                PageReferenceManager.setRefreshByKey(mActivity.getPageId(), PageInfo.StateRefresh.NEED_TO_REFRESH);
                Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
                UiHelper.showLoadErrorLayout(mActivity, mMainLayout, true, FinancingFragment.this);
                UiHelper.showLoadingLayout(mActivity, mMainLayout, false);
            }

        });
        request.enqueue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The error layout passes this fragment as its click listener; tapping it refetches
            // the categories and hides the error view.
            case R.id.load_error_layout:
                getCategory();
                UiHelper.showLoadErrorLayout(mActivity, mMainLayout, false, this);
                break;
        }
    }

    private void setupTabs(List<InvestCategory> categories) {
        // With no categories no tabs are added, and the loading layout is already hidden by the
        // caller.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        int size = categories.size();
        for (int i = 0; i < size; ++i) {
            InvestCategory investCategory = categories.get(i);
            TabLayout.Tab tab = makeTab(investCategory);
            // TabLayout selects the first tab added to an empty layout, so onTabSelected runs for
            // tab 0 here, while mInitialized is still false and the pending request is kept.
            mTabLayout.addTab(tab);
        }

        // A pending request picks the start tab; an unknown or absent request falls back to tab 0,
        // which is already selected, so select() raises onTabReselected and applies the pending
        // sub-category there.
        int showIndex = getFragmentIndex(mSelectedTabInfo);
        if (showIndex == -1) {
            showIndex = 0;
        }
        TabLayout.Tab tabView = mTabLayout.getTabAt(showIndex);
        if (tabView != null) {
            tabView.select();
        }

        mInitialized = true;
    }

    private TabLayout.Tab makeTab(InvestCategory investCategory) {
        String title = investCategory.getName();
        String conner = investCategory.getBubble();
        String code = investCategory.getKey();
        // The project list must not be null, since isEmpty is called on it below.
        mSecondLevelCodes.add(code);
        List<InvestCategory.SubCategory> subCategoryList = investCategory.getProjectList();

        TabLayout.Tab investTab = mTabLayout.newTab();
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        // The tab tag is a small map keyed by "code" and "defaultSubCode"; tab handlers read the
        // "code" entry to find the category again.
        map.put("defaultSubCode", subCategoryList.isEmpty() ? "" : subCategoryList.get(0).getKey());
        investTab.setTag(map);
        // Set tab title.
        View view = mInflater.inflate(R.layout.tab_financing_item, mTabLayout, false);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        // Set tab conner.
        TextView connerView = (TextView) view.findViewById(R.id.conner);
        // The corner badge is hidden when the category has no bubble text, so an empty badge never
        // takes up space.
        if (TextUtils.isEmpty(conner)) {
            connerView.setVisibility(View.GONE);
        } else {
            connerView.setText(conner);
            connerView.setVisibility(View.VISIBLE);
        }
        investTab.setCustomView(view);
        return investTab;
    }

    private void makeThirdLevelTabs(String code, String selectedTabCode, List<InvestCategory.SubCategory> subCategoryList) {
        // The row is hidden for a category with no sub-categories, but showFragment still runs
        // below with an empty sub-code.
        mThirdLevelLayout.setVisibility(subCategoryList.isEmpty() ? View.GONE : View.VISIBLE);
        mThirdLevelLayout.removeAllViews();

        int selectedCount = 0;
        for (InvestCategory.SubCategory subCategory : subCategoryList) {
            View view = mInflater.inflate(R.layout.template_third_level_tab, mThirdLevelLayout, false);
            TextView subTab = (TextView) view;
            subTab.setText(subCategory.getProjectName());
            subTab.setTag(subCategory);

            // getShowTab gives the requested code or, if none was requested, the first
            // sub-category's key; e.g. request "" with subs [a, b] highlights a.
            boolean isSelected = TextUtils.equals(subCategory.getKey(), getShowTab(selectedTabCode, subCategoryList));
            subTab.setSelected(isSelected);
            if (isSelected) {
                selectedCount++;
            }
            subTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectedStatus(v);
                    InvestCategory.SubCategory subCategory = (InvestCategory.SubCategory) v.getTag();
                    // The category code is taken from this method's parameter, so each click shows
                    // a fragment for the category the row was built for.
                    showFragment(code, subCategory.getKey());
                }
            });
            mThirdLevelLayout.addView(view);
        }

        int childCount = mThirdLevelLayout.getChildCount();
        // If the requested code matches no sub-category, the first view is highlighted as a
        // fallback so the row always shows a selection.
        if (selectedCount == 0 && childCount > 0) {
            mThirdLevelLayout.getChildAt(0).setSelected(true);
        }
        showFragment(code, getShowTab(selectedTabCode, subCategoryList));
    }

    /**
     * Changes only the highlight of the matching sub-category view; the first match wins and no
     * fragment is shown.
     */
    private void selectInThirdLevel(String code) {
        int childCount = mThirdLevelLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = mThirdLevelLayout.getChildAt(i);
            InvestCategory.SubCategory subCategory = (InvestCategory.SubCategory) child.getTag();
            if (TextUtils.equals(code, subCategory.getKey())) {
                updateSelectedStatus(child);
                break;
            }
        }
    }

    private String getShowTab(String selectedTabCode, List<InvestCategory.SubCategory> subCategoryList) {
        // An empty requested code falls back to the first sub-category key, or "" when the list is
        // empty; a non-empty code is returned as is, even if it is not in the list.
        return TextUtils.isEmpty(selectedTabCode) ? (subCategoryList.isEmpty() ? "" : subCategoryList.get(0).getKey()) : selectedTabCode;
    }

    /**
     * Exactly one view in the row stays selected: the one passed in, found by equals.
     */
    private void updateSelectedStatus(View selectedView) {
        int childCount = mThirdLevelLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = mThirdLevelLayout.getChildAt(i);
            child.setSelected(child.equals(selectedView));
        }
    }

    private boolean showFragment(String selectedPTabCode, String selectedTabCode) {
        boolean isShowSuccess = true;

        // The banner URL is null when the category or sub-category is not in the loaded list.
        String bannerUrl = getSubCategoryBannerUrl(selectedPTabCode, selectedTabCode);
        Fragment newFragment = null;
        // Only the "lib" code (any case) and codes BusinessHelper.isP2p accepts get a fragment;
        // any other category leaves the container unchanged and clears the recorded selection.
        if ("lib".equalsIgnoreCase(selectedPTabCode)) {
            newFragment = CommonFinancingFragment.newInstance(selectedPTabCode, selectedTabCode, bannerUrl);
        } else if (BusinessHelper.isP2p(selectedPTabCode)) {
            newFragment = CommonFinancingFragment.newInstance(selectedPTabCode, selectedTabCode, bannerUrl);
        }

        if (newFragment == null) {
            mTabInfo.setSelectedTabInfo(null);
            isShowSuccess = false;
        } else {
            mTabInfo.setSelectedTabInfo(new TabInfo(selectedPTabCode, selectedTabCode));
            // commitAllowingStateLoss lets this run from network and click callbacks even after
            // the state has been saved.
            mFm.beginTransaction()
                    .replace(R.id.container, newFragment)
                    .commitAllowingStateLoss();
            mCurrentFragment = newFragment;
        }
        return isShowSuccess;
    }

    /**
     * Returns the position of the tab whose tag code equals the request's code, or -1 for a null
     * request or no match; callers turn -1 into 0.
     */
    private int getFragmentIndex(TabInfo tabInfo) {
        int showIndex = -1;
        if (tabInfo  != null) {
            int tabCount = mTabLayout.getTabCount();
            for (int i = 0; i < tabCount; ++i) {
                TabLayout.Tab tab = mTabLayout.getTabAt(i);
                Map<String, String> tabTag = (Map<String, String>) tab.getTag();
                if (tabTag != null) {
                    String tagCode = tabTag.get("code");
                    if (TextUtils.equals(tagCode, tabInfo.getCode())) {
                        showIndex = i;
                        break;
                    }
                }
            }
        }

        return showIndex;
    }

    @Override
    public boolean gotoTab(TabInfo tabInfo) {
        // The result tells whether the tab selected before this call belongs to a loaded category;
        // it is computed before any new tab is selected.
        boolean findSubTab = false;
        if (tabInfo != null) {
            String code = tabInfo.getCode();
            int showIndex = getFragmentIndex(tabInfo);
            if (showIndex == -1) {
                showIndex = 0;
            }

            TabLayout.Tab selectedTab = getSelectedTab();
            findSubTab = findSubTab(selectedTab);

            boolean isGotoDone = false;
            if (selectedTab != null) {
                Map<String, String> tabTag = (Map<String, String>) selectedTab.getTag();
                String tagCode = tabTag.get("code");
                // Asking for the P2P category that is already selected opens TransitionActivity
                // with "just_finish" instead of reselecting the tab.
                if (BusinessHelper.isP2p(tagCode) && tagCode.equalsIgnoreCase(code)) {
                    Intent intent = new Intent(mActivity, TransitionActivity.class);
                    intent.putExtra("just_finish", true);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    isGotoDone = true;
                }
            }

            if (!isGotoDone) {
                // Selecting the tab raises onTabSelected, or onTabReselected if it is already
                // current; those handlers use and clear mSelectedTabInfo.
                TabLayout.Tab tabView = mTabLayout.getTabAt(showIndex);
                if (tabView != null) {
                    tabView.select();
                }
            }
        }

        return findSubTab;
    }

    private boolean findSubTab(TabLayout.Tab selectedTab) {
        boolean findSubTab;
        // No selected tab, for instance before the categories load, counts as not found.
        if (selectedTab == null) {
            findSubTab = false;
        } else {
            Map<String, String> selectedTabTag = (Map<String, String>) selectedTab.getTag();
            findSubTab = mSecondLevelCodes.contains(selectedTabTag.get("code"));
        }

        return findSubTab;
    }

    private TabLayout.Tab getSelectedTab() {
        int tabCount = mTabLayout.getTabCount();
        TabLayout.Tab selectedTab = null;
        for (int i = 0; i < tabCount; ++i) {
            TabLayout.Tab tabView = mTabLayout.getTabAt(i);
            if (tabView != null && tabView.isSelected()) {
                selectedTab = tabView;
                break;
            }
        }
        return selectedTab;
    }

    @Override
    public void onSelected(String fromCategory) {
        // Before setup finishes, the request is left pending for setupTabs; afterwards it is
        // cleared only when gotoTab reports the current tab was a known category.
        if (mInitialized && gotoTab(mSelectedTabInfo)) {
            mSelectedTabInfo = null;
        }
    }

    @Override
    public void onReselected(String fromCategory) {
        // Empty strings stand for "no request", so the comparisons below treat a missing request
        // and a missing sub-code alike.
        String fromCode = "";
        String fromSubCode = "";
        if (mSelectedTabInfo != null) {
            fromCode = mSelectedTabInfo.getCode();
            if (mSelectedTabInfo.getSelectedTabInfo() != null) {
                fromSubCode = mSelectedTabInfo.getSelectedTabInfo().getCode();
            }
        }

        // 获取当前所显示的一、二级页面
        String currentCode = "";
        String currentSubCode = "";

        // The values on screen are read two levels deep from mTabInfo, where showFragment stored
        // them.
        TabInfo selectedTabInfo = mTabInfo.getSelectedTabInfo();
        if (selectedTabInfo != null) {
            currentCode = selectedTabInfo.getCode();
            TabInfo selectedSubTabInfo = selectedTabInfo.getSelectedTabInfo();
            currentSubCode = selectedSubTabInfo == null ? "" : selectedSubTabInfo.getCode();
        }

        // 如果来的页面和当前要显示的页面相同，或者是都是1级页面来的，走刷新道路；
        // 否则还原为来的页面
        if (TextUtils.equals(currentCode, fromCode) && TextUtils.equals(currentSubCode, fromSubCode)
                || TextUtils.isEmpty(fromCode) && TextUtils.isEmpty(fromSubCode)) {
            // The pending request is cleared only when a CommonFinancingFragment is showing and
            // has been told to refresh.
            if (mCurrentFragment instanceof CommonFinancingFragment) {
                CommonFinancingFragment fragment = (CommonFinancingFragment) mCurrentFragment;
                fragment.onParentFrameSelect();
                mSelectedTabInfo = null;
            }
        } else {
            // The request is not cleared here; the selection below triggers a tab callback that
            // uses it and then clears it.
            int showIndex = getFragmentIndex(mSelectedTabInfo);
            if (showIndex == -1) {
                showIndex = 0;
            }
            TabLayout.Tab tabView = mTabLayout.getTabAt(showIndex);
            if (tabView != null) {
                tabView.select();
            }
        }
    }

    @NonNull
    private ArrayList<InvestCategory.SubCategory> getSubCategoryList(String pTabCode) {
        if (mInvestCategoryList != null) {
            for (InvestCategory investCategory : mInvestCategoryList) {
                if (TextUtils.equals(investCategory.getKey(), pTabCode)) {
                    return investCategory.getProjectList();
                }
            }
        }
        return new ArrayList<InvestCategory.SubCategory>();
    }

    @Nullable
    private String getSubCategoryBannerUrl(String selectedPTabCode, String selectedTabCode) {
        if (mInvestCategoryList != null) {
            // The first category whose key matches is searched, and the first sub-category match
            // gives the banner URL.
            for (InvestCategory investCategory : mInvestCategoryList) {
                if (TextUtils.equals(investCategory.getKey(), selectedPTabCode)) {
                    ArrayList<InvestCategory.SubCategory> subCategoryList = investCategory.getProjectList();
                    for (InvestCategory.SubCategory subCategory : subCategoryList) {
                        if (TextUtils.equals(selectedTabCode, subCategory.getKey())) {
                            return subCategory.getBannerUrl();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Map<String, String> tagMap = (Map<String, String>) tab.getTag();
        if (tagMap != null) {
            String code = tagMap.get("code");
            // An empty code makes makeThirdLevelTabs fall back to the first sub-category of the
            // selected category.
            String defaultTabCode = "";
            if (mSelectedTabInfo != null && mSelectedTabInfo.getSelectedTabInfo() != null) {
                defaultTabCode = mSelectedTabInfo.getSelectedTabInfo().getCode();
            }
            makeThirdLevelTabs(code, defaultTabCode, getSubCategoryList(code));
            // Selecting a P2P category also starts TransitionActivity with "just_finish", after
            // its sub-category row and fragment are set up.
            if (BusinessHelper.isP2p(code)) {
                Intent intent = new Intent(mActivity, TransitionActivity.class);
                intent.putExtra("just_finish", true);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            // Cleared only after setup, because during setupTabs the first tab is selected
            // automatically and the pending request must survive for the reselect that follows.
            if (mInitialized) {
                // For clear last select.
                mSelectedTabInfo = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // A pending request without a sub-tab info falls back to the first sub category.
        // mSelectedTabInfo is cleared either way, so each request is used at most once.
        if (mSelectedTabInfo != null) {
            TabInfo subTabInfo = mSelectedTabInfo.getSelectedTabInfo();
            String subCode = getShowTab(subTabInfo == null ? "" : subTabInfo.getCode(),
                    getSubCategoryList(mSelectedTabInfo.getCode()));
            // Only the highlight moves here; showFragment then rebuilds the fragment even if that
            // sub-category was already showing.
            selectInThirdLevel(subCode);
            showFragment(mSelectedTabInfo.getCode(), subCode);
        }
        mSelectedTabInfo = null;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
