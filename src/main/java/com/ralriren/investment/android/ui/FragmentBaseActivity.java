/*
 * Base activity for screens with tabs: it reads which tab to select from the launching intent in
 * onCreate, and again from any later intent in onNewIntent, storing the result in mSelectedTabInfo
 * for subclasses. It also reports resume and pause to MobclickAgent, and setCurrentItem moves a
 * ViewPager only to a valid page.
 */
package com.ralriren.investment.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.widget.TabInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 含有Tab的基类Activity。
 * 建议所有包含Tab Fragment的基类继承FragmentBaseActivity，而不是继承自BaseActivity。
 */
public abstract class FragmentBaseActivity extends CommonBaseActivity {
    /**
     * Stays null until an intent carries "selected_tab" or a non-empty "tab_code"; an intent with
     * neither leaves the earlier value unchanged.
     */
    protected TabInfo mSelectedTabInfo;

    public FragmentBaseActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        makeTabInfo(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void setCurrentItem(ViewPager viewPager, int count, int position) {
        // For example, count 3 with position 5 does nothing, count 0 does nothing, and position -1
        // becomes 0.
        if (count == 0 || position >= count) {
            return;
        }
        if (position < 0) {
            position = 0;
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        makeTabInfo(intent);
    }

    private void makeTabInfo(Intent intent) {
        String tabCode = intent.getStringExtra("tab_code");
        String tabSubCode = intent.getStringExtra("tab_sub_code");
        String tabSubSubCode = intent.getStringExtra("tab_sub_sub_code");
        // A parcelable TabInfo wins; the three string codes are used only when it is absent.
        TabInfo tabInfo = intent.getParcelableExtra("selected_tab");
        if (tabInfo == null) {
            if (!TextUtils.isEmpty(tabCode)) {
                // For example, only tab_code "account" gives TabInfo("account") with a sub TabInfo
                // built from two null codes.
                TabInfo selectedSubInfo = new TabInfo(tabSubCode, tabSubSubCode);
                mSelectedTabInfo = new TabInfo(tabCode);
                mSelectedTabInfo.setSelectedTabInfo(selectedSubInfo);
            }
        } else {
            mSelectedTabInfo = tabInfo;
        }
    }
}
