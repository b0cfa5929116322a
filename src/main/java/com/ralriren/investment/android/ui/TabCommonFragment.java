/*
 * Fragment base that carries a tab code and a selected TabInfo taken from its arguments, and
 * writes the tab code into the PageInfo kept for this page. On a fresh start the code comes from
 * the "code" argument; after recreation it comes from the saved "tab_code" key. The TabInfo is
 * rebuilt from the arguments both times. The tab callbacks do nothing here and are left for
 * subclasses to override.
 */
package com.ralriren.investment.android.ui;

import android.os.Bundle;

import com.hack.Hack;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.widget.Tab;
import com.ralriren.investment.android.widget.TabInfo;

/**
 *
 * 带有 Tab 信息的 Fragment 基类.
 *
 *
 */
public abstract class TabCommonFragment extends CommonFragment implements Tab.TabView {

    protected String mTabCode;
    protected TabInfo mSelectedTabInfo;

    public TabCommonFragment() {
                if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable t) {
            }
        }

    }

    public String getTabCode() {
        return mTabCode;
    }

    @Override
    public TabInfo getTabInfo() {
        return mSelectedTabInfo;
    }

    /**
     * The value set here is not saved; after recreation onCreate rebuilds the TabInfo from the
     * arguments instead.
     */
    public void setTabInfo(TabInfo TabInfo) {
        mSelectedTabInfo = TabInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Requires arguments: a fragment created without them throws a NullPointerException on
            // the next line.
            Bundle args = getArguments();
            mTabCode = args.getString("code");
            String tabCode = args.getString("tab_code");
            String tabSubCode = args.getString("tab_sub_code");
            mSelectedTabInfo = new TabInfo(tabCode, tabSubCode);
        } else {
            mTabCode = savedInstanceState.getString("tab_code");
            Bundle args = getArguments();
            mSelectedTabInfo = new TabInfo(args.getString("tab_code"), args.getString("tab_sub_code"));
        }
        // Runs after both branches, so the PageInfo for mPageId gets the tab code on every
        // creation, fresh or restored.
        PageInfo pi = PageReferenceManager.getPageInfo(mPageId);
        pi.setTabCode(mTabCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tab code is saved; the TabInfo is not, because onCreate rebuilds it from the
        // arguments.
        outState.putString("tab_code", mTabCode);
    }

    public void onSelected(String tabCode) {
    }

    public void onUnselected(String tabCode) {
    }

    public void onReselected(String tabCode) {
    }

}
