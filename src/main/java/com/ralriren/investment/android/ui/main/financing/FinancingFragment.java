/*
 * Shows investment categories as two levels of tabs. It fetches the category list from the server,
 * builds one TabLayout tab per category, and when a tab is selected it fills a row of second-level
 * text tabs and swaps the matching child fragment into the container. Selection runs from
 * setupTabs or gotoTab through tab.select() to onTabSelected, then makeThirdLevelTabs, then
 * showFragment, which replaces the child fragment and records the shown code pair in mTabInfo. The
 * inherited mSelectedTabInfo holds a pending target that is read when tabs are built or selected
 * and cleared once it has been handled.
 */
package com.ralriren.investment.android.ui.main.financing;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.entity.InvestCategory;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.BaseAppCompatActivity;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.main.dialog.TransitionDialog;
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

public class FinancingFragment extends TabCommonFragment implements TabLayout.OnTabSelectedListener,
        View.OnClickListener, Tab {
    private static final String TAG = FinancingFragment.class.getSimpleName();

    /**
     * Saved in onSaveInstanceState. Its selected info holds the code pair that showFragment last
     * recorded, and onReselected compares the pending target against it.
     */
    private TabInfo mTabInfo;
    /**
     * 一对多的二级子Tab
     */
    private Set<String> mSecondLevelCodes;
    /**
     * 主界面
     */
    private FrameLayout mMainLayout;
    /**
     * 一级Tab
     */
    private TabLayout mTabLayout;
    /**
     * 二级Tab
     */
    private LinearLayout mThirdLevelLayout;
    /**
     * This is the child fragment manager, so the fragments that showFragment puts in the container
     * belong to this fragment.
     */
    private FragmentManager mFm;
    private BaseAppCompatActivity mActivity;
    /**
     * 当前显示的子Fragment
     */
    private Fragment mCurrentFragment;
    /**
     * 当前一级Tab
     */
    private String mCurrentCode;
    /**
     * Tab布局载入器
     */
    private LayoutInflater mInflater;

    /**
     * Starts empty, so getSubCategoryList and getSubCategoryBannerUrl find nothing until a
     * successful response arrives.
     */
    private ArrayList<InvestCategory> mInvestCategoryList;
    /**
     * Set only after setupTabs has added tabs and selected one. Until then onSelected does
     * nothing, and onTabSelected keeps the pending target so the first selection can still use its
     * sub code.
     */
    private boolean mInitialized;

    public FinancingFragment() {
        mSecondLevelCodes = new HashSet<>();
        mInvestCategoryList = new ArrayList<>();
    }

    /**
     * Stores the first-level code in the arguments under "code", the key that onCreate reads back.
     */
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
        mActivity = (BaseAppCompatActivity) getActivity();
        mInflater = mActivity.getLayoutInflater();
        mFm = getChildFragmentManager();

        String code = getArguments().getString("code");
        // On first creation the tab info is built from the argument code. After recreation the
        // saved copy is restored instead, which keeps the last recorded selection.
        if(savedInstanceState == null) {
            mTabInfo = new TabInfo(code);
        } else {
            mTabInfo = savedInstanceState.getParcelable("tab_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the children of the old root are removed before a new root
        // is inflated. getCategory then rebuilds the tabs from scratch.
        if(mMainLayout != null) {
            mMainLayout.removeAllViews();
        }
        mMainLayout = (FrameLayout) inflater.inflate(R.layout.fragment_financing, container, false);
        mTabLayout = (TabLayout) mMainLayout.findViewById(R.id.financing_tabs);
        mTabLayout.addOnTabSelectedListener(this);
        mThirdLevelLayout = (LinearLayout) mMainLayout.findViewById(R.id.third_level);

        // Each view creation starts a fresh category request, so the tabs appear only after the
        // network callback.
        getCategory();

        return mMainLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tab_info", mTabInfo);
    }

    private void getCategory() {
        UiHelper.showLoadingLayout(mActivity, mMainLayout, true);
        RequestHelper.getRequest("https://api.invest.example/app/platform/platforminfo?version=1.1", new TypeReference<HttpResult<ArrayList<InvestCategory>>>() {
        }, new SimpleCallback<HttpResult<ArrayList<InvestCategory>>>() {
            @Override
            public void onResponseSuccessful(HttpResult<ArrayList<InvestCategory>> response) {
                //服务器请求已返回，无论结果成败，此界面刷新完成
                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                PageReferenceManager.setRefreshByKey(mActivity.getPageId(), PageInfo.StateRefresh.DONE);
                // An error code of zero means success. The list is stored before setupTabs so that
                // later lookups by code see the same data. Any other code shows a toast and the
                // error layout, and clicks on that layout go to this fragment's onClick.
                if(response.getErrorCode() == 0) {
                    mInvestCategoryList = response.getData();
                    setupTabs(mInvestCategoryList);
                } else {
                    toastErrorMessage();
                    UiHelper.showLoadErrorLayout(mActivity, mMainLayout, true, FinancingFragment.this);
                }
                // Both branches hide the loading layout only after the content or the error layout
                // has been set up.
                UiHelper.showLoadingLayout(mActivity, mMainLayout, false);
            }

            @Override
            public void onServerError() {
                //请求失败，标记此界面需要重新刷新
                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                PageReferenceManager.setRefreshByKey(mActivity.getPageId(), PageInfo.StateRefresh.NEED_TO_REFRESH);
                // A failed request leaves no tabs and shows the error layout, so the user can
                // retry through onClick.
                UiHelper.showLoadErrorLayout(mActivity, mMainLayout, true, FinancingFragment.this);
                UiHelper.showLoadingLayout(mActivity, mMainLayout, false);
            }
        }).enqueue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_error_layout:
                // A retry starts the new request, which shows the loading layout, and then hides
                // the error layout.
                getCategory();
                UiHelper.showLoadErrorLayout(mActivity, mMainLayout, false, this);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化标签
     */
    private void setupTabs(List<InvestCategory> list) {
        // A null or empty list leaves mInitialized false, so onSelected keeps ignoring navigation
        // requests.
        if (list == null || list.isEmpty()) {
            return;
        }

        final int size = list.size();
        for (int index = 0; index < size; index++) {
            InvestCategory category = list.get(index);
            TabLayout.Tab tab = makeTab(category);
            // Tabs are added unselected, so nothing fires while the row is built and the single
            // select() below decides the first fragment.
            mTabLayout.addTab(tab, false);
        }
        // The pending target chooses the opening tab; for example, a target code that matches the
        // third tab gives index 2. With no target, or a code that matches no tab, the first tab is
        // used.
        int fragmentIndex = getFragmentIndex(mSelectedTabInfo);
        if (fragmentIndex == -1) {
            fragmentIndex = 0;
        }
        TabLayout.Tab tab = mTabLayout.getTabAt(fragmentIndex);
        if (tab == null) {
            tab = mTabLayout.getTabAt(0);
        }
        // Selecting fires onTabSelected, which builds the second-level row and shows a fragment.
        // mInitialized is still false at that point, so the pending target is not cleared there.
        tab.select();
        mInitialized = true;
    }

    /**
     * 构造标签
     */
    private TabLayout.Tab makeTab(InvestCategory category) {
        String title = category.getName();
        String conner = category.getBubble();
        String code = category.getKey();
        // Every first-level key is recorded here, and findSubTab checks a tab's key against this
        // set.
        mSecondLevelCodes.add(code);
        List<InvestCategory.SubCategory> subList = category.getProjectList();
        TabLayout.Tab tab = mTabLayout.newTab();
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        // The tag map holds the first-level key and the first sub key, or an empty string when the
        // category has no sub categories.
        map.put("defaultSubCode", subList.isEmpty() ? "" : subList.get(0).getKey());
        tab.setTag(map);
        View view = mInflater.inflate(R.layout.tab_financing_item, mTabLayout, false);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        TextView connerView = (TextView) view.findViewById(R.id.conner);
        // The corner label is hidden when the category has no bubble text.
        if (TextUtils.isEmpty(conner)) {
            connerView.setVisibility(View.GONE);
        } else {
            connerView.setText(conner);
            connerView.setVisibility(View.VISIBLE);
        }
        tab.setCustomView(view);
        return tab;
    }

    /**
     * 创建二级标签
     */
    private void makeThirdLevelTabs(final String code, String defaultCode, List<InvestCategory.SubCategory> subCategories) {
        // The row is hidden when there is at most one sub category. A single entry is still built,
        // and its fragment is still shown.
        mThirdLevelLayout.setVisibility(subCategories.size() <= 1 ? View.GONE : View.VISIBLE);
        //移除旧标签
        mThirdLevelLayout.removeAllViews();
        int selectedIndex = 0;
        for (InvestCategory.SubCategory subCategory : subCategories) {
            TextView subTab = (TextView) mInflater.inflate(R.layout.template_third_level_tab, mThirdLevelLayout, false);
            subTab.setText(subCategory.getProjectName());
            subTab.setTag(subCategory);
            // A sub tab counts as selected when its key equals the result of getShowTab, which is
            // the given default code, or the first sub key when that code is empty.
            boolean selected = TextUtils.equals(subCategory.getKey(), getShowTab(defaultCode, subCategories));
            subTab.setSelected(selected);
            if(selected) {
                selectedIndex++;
            }
            // A click highlights only this sub tab and shows the fragment for the same first-level
            // code with this sub key.
            subTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectedStatus(v);
                    InvestCategory.SubCategory category = (InvestCategory.SubCategory) v.getTag();
                    showFragment(code, category.getKey());
                }
            });
            mThirdLevelLayout.addView(subTab);
        }
        //如果没有默认选中项，自动补充显示第一个子分类
        int childCount = mThirdLevelLayout.getChildCount();
        // If the default code matched no sub key, the first sub tab is highlighted anyway.
        // showFragment below still receives the code that getShowTab returns.
        if (selectedIndex == 0 && childCount > 0) {
            mThirdLevelLayout.getChildAt(0).setSelected(true);
        }
        // With no sub categories and an empty default code, the sub code passed on is an empty
        // string.
        showFragment(code, getShowTab(defaultCode, subCategories));
    }

    /**
     * Tab选中状态切换
     */
    private void selectInThirdLevel(String subCode) {
        //只更新选中状态，不切换Fragment
        int childCount = mThirdLevelLayout.getChildCount();
        // Only the highlight changes here, and the caller shows the fragment. If no child has the
        // key, nothing changes.
        for (int i = 0; i < childCount; i++) {
            View childAt = mThirdLevelLayout.getChildAt(i);
            InvestCategory.SubCategory category = (InvestCategory.SubCategory) childAt.getTag();
            if(TextUtils.equals(subCode, category.getKey())) {
                updateSelectedStatus(childAt);
                break;
            }
        }
    }

    /**
     * 如果默认值为空，就设定为其第一个值
     */
    private String getShowTab(String code, List<InvestCategory.SubCategory> subCategories) {
        // Example: code "" with sub keys [A, B] gives "A". Code "B" gives "B" whether or not it is
        // in the list. Code "" with no sub categories gives "".
        return TextUtils.isEmpty(code) ? (subCategories.isEmpty() ? "" : subCategories.get(0).getKey()) : code;
    }

    /**
     * 刷新"选中状态"
     */
    private void updateSelectedStatus(View selectedView) {
        int childCount = mThirdLevelLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mThirdLevelLayout.getChildAt(i);
            // When selectedView is one of the children, exactly that child stays selected. Any
            // other view clears the selection of all children.
            childAt.setSelected(childAt.equals(selectedView));
        }
    }

    /**
     * 展示Fragment
     */
    private boolean showFragment(String code, String subCode) {
        // When the UI cannot be updated, nothing is recorded or replaced and the method returns
        // false.
        if(!canUpdateUi()) {
            return false;
        }

        // The banner URL goes only to the list fragment. It is null when the code pair is not
        // found.
        final String url = getSubCategoryBannerUrl(code, subCode);

        Fragment fragment = null;
        // LIB and HQB are compared case-insensitively. LIB, and any code that BusinessHelper.isP2p
        // accepts, get the list fragment, and HQB gets its own fragment. Any other code shows
        // nothing and clears the recorded selection.
        if ("LIB".equalsIgnoreCase(code) || BusinessHelper.isP2p(code)) {
            fragment = CommonFinancingFragment.newInstance(code, subCode, url);
        } else if ("HQB".equalsIgnoreCase(code)) {
            fragment = CurrentFragment.newInstance(code, subCode);
        }

        if (fragment == null) {
            mTabInfo.setSelectedTabInfo(null);
            return false;
        }
        mTabInfo.setSelectedTabInfo(new TabInfo(code, subCode));
        // commitAllowingStateLoss lets the swap run even after the state has been saved. Such a
        // swap is not part of the saved state.
        mFm.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        mCurrentFragment = fragment;
        mCurrentCode = code;
        return true;
    }

    @Nullable
    public String getCurrentCode() {
        return mCurrentCode;
    }

    /**
     * 查找code对应的一级Tab位置，找不到时返回-1
     */
    private int getFragmentIndex(TabInfo tabInfo) {
        // Returns the index of the first tab whose tag key equals the target's code, or -1.
        // Callers map -1 to the first tab.
        if (tabInfo == null) {
            return -1;
        }
        final int count = mTabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            Map<String, String> map = (Map<String, String>) tab.getTag();
            if (map != null && TextUtils.equals(map.get("code"), tabInfo.getCode())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean gotoTab(TabInfo tabInfo) {
        // The result tells whether the tab that was selected before the switch carries one of this
        // fragment's first-level keys. The switch itself happens either way.
        boolean gotoSuccess = false;
        if (tabInfo != null) {
            int fragmentIndex = getFragmentIndex(tabInfo);
            if (fragmentIndex == -1) {
                fragmentIndex = 0;
            }
            //当前选中的Tab
            TabLayout.Tab currentTab = getSelectedTab();
            //判断是否在本界面内跳转，还是跨界面
            gotoSuccess = findSubTab(currentTab);
            TabLayout.Tab tab = mTabLayout.getTabAt(fragmentIndex);
            if (tab != null) {
                // Selecting a different tab runs onTabSelected. Selecting the tab that is already
                // selected runs onTabReselected, which applies the pending sub code.
                tab.select();
            }
        }
        return gotoSuccess;
    }

    /**
     * 判断跳转页面是否属于该ParentFragment内, 仅限两级
     */
    private boolean findSubTab(TabLayout.Tab tab) {
        if (tab == null) {
            return false;
        }
        Map<String, String> map = (Map<String, String>) tab.getTag();
        // True when the tab's key is one of the keys that makeTab added.
        return mSecondLevelCodes.contains(map.get("code"));
    }

    /**
     * 获取选中的Tab，没有选中时返回null
     */
    @Nullable
    private TabLayout.Tab getSelectedTab() {
        final int count = mTabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null && tab.isSelected()) {
                return tab;
            }
        }
        return null;
    }

    @Override
    public void onSelected(String data) {
        // Navigation waits until the tabs are built. The pending target is cleared only when
        // gotoTab returns true, so otherwise it stays for the next call.
        if(mInitialized && gotoTab(mSelectedTabInfo)) {
            mSelectedTabInfo = null;
        }
    }

    @Override
    public void onReselected(String data) {
        // The pending target's code and sub code default to empty strings.
        String currentCode = "";
        String currentSubCode = "";
        if (mSelectedTabInfo != null) {
            currentCode = mSelectedTabInfo.getCode();
            if (mSelectedTabInfo.getSelectedTabInfo() != null) {
                currentSubCode = mSelectedTabInfo.getSelectedTabInfo().getCode();
            }
        }

        String oldCode = "";
        String oldSubCode = "";
        // The last shown pair is the one that showFragment recorded in mTabInfo.
        TabInfo oldInfo = mTabInfo.getSelectedTabInfo();
        if(oldInfo != null) {
            oldCode = oldInfo.getCode();
            TabInfo oldSubInfo = oldInfo.getSelectedTabInfo();
            if(oldSubInfo == null) {
                oldSubCode = "";
            } else {
                oldSubCode = oldSubInfo.getCode();
            }
        }
        //目标与当前显示一致或没有目标时，刷新当前Fragment；否则切换到目标Tab
        if((TextUtils.equals(oldCode, currentCode)
                && TextUtils.equals(oldSubCode, currentSubCode))
                || (TextUtils.isEmpty(currentCode) && TextUtils.isEmpty(currentSubCode))) {
            //多次点击当前Tab，界面刷新
            if (mCurrentFragment instanceof CommonFinancingFragment) {
                // The list fragment is refreshed in place, and only in that case is the pending
                // target cleared.
                CommonFinancingFragment cff = (CommonFinancingFragment) mCurrentFragment;
                cff.onParentFrameSelect();
                //消除数据
                mSelectedTabInfo = null;
            }
        } else {
            // Example: a pending X/Z while X/Y is shown selects tab X. Because X is already
            // selected, onTabReselected then highlights Z and shows its fragment.
            int index = getFragmentIndex(mSelectedTabInfo);
            if (index == -1) {
                index = 0;
            }
            final TabLayout.Tab tab = mTabLayout.getTabAt(index);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @NonNull
    private ArrayList<InvestCategory.SubCategory> getSubCategoryList(String code) {
        // Returns the sub categories of the first category whose key equals code. When none
        // matches it returns a new empty list, so callers can loop over the result without a null
        // check.
        if (mInvestCategoryList != null) {
            for (InvestCategory category : mInvestCategoryList) {
                if (TextUtils.equals(category.getKey(), code)) {
                    return category.getProjectList();
                }
            }
        }
        return new ArrayList<>();
    }

    @Nullable
    private String getSubCategoryBannerUrl(String code, String subCode) {
        // Checks every category with the matching key, not only the first, and returns the banner
        // URL of the first sub category whose key equals subCode.
        if (mInvestCategoryList != null) {
            for (InvestCategory category : mInvestCategoryList) {
                if (TextUtils.equals(category.getKey(), code)) {
                    ArrayList<InvestCategory.SubCategory> subCategoryList = category.getProjectList();
                    for (InvestCategory.SubCategory subCategory : subCategoryList) {
                        if(TextUtils.equals(subCode, subCategory.getKey())) {
                            return subCategory.getBannerUrl();
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        final Map<String, String> map = (Map<String, String>) tab.getTag();
        if (map != null) {
            String code = map.get("code");
            //取待选中的子Tab
            String subCode = "";
            // When a pending target has a sub code, that sub code replaces the default sub tab.
            // Otherwise the empty string makes getShowTab pick the first sub category.
            if (mSelectedTabInfo != null && mSelectedTabInfo.getSelectedTabInfo() != null) {
                subCode = mSelectedTabInfo.getSelectedTabInfo().getCode();
            }
            makeThirdLevelTabs(code, subCode, getSubCategoryList(code));
            //投资页面显示时切换到P2P，需要显示过渡页
            MainActivity activity = (MainActivity) mActivity;
            // For a P2P code while the investment page is showing, a transition dialog is shown
            // through the activity's fragment manager, with the just_finish flag set.
            if(BusinessHelper.isP2p(code) && activity.isInvestFragmentShowing()) {
                Bundle extras = new Bundle();
                extras.putBoolean("just_finish", true);
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                DialogFragment fragment = TransitionDialog.newInstance(extras);
                fragment.show(ft, TAG);
            }
            //当手动切换界面时，重置数据
            if(mInitialized) {
                // Before initialization the pending target is kept, because setupTabs selected
                // this tab on its behalf. After that, a selection counts as manual and the target
                // is dropped.
                mSelectedTabInfo = null;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        //empty
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        //重新选中时，按待选中信息刷新二级Tab和Fragment
        if(mSelectedTabInfo != null && mSelectedTabInfo.getSelectedTabInfo() != null) {
            // Only a pending target that carries a sub tab refreshes the second level here.
            selectInThirdLevel(mSelectedTabInfo.getSelectedTabInfo().getCode());
            // The pending code is used as the first-level code. When reached through gotoTab or
            // onReselected, it is the code of the tab that was just reselected.
            showFragment(mSelectedTabInfo.getCode(), mSelectedTabInfo.getSelectedTabInfo().getCode());
        }
        //多次点击
        mSelectedTabInfo = null;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
