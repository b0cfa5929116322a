package com.ralriren.investment.android;

import android.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the old generation's framework (android.app) fragments, such as the chart pages of
 * MyAccountActivity's pager: reports each page to MobclickAgent under getLogTag().
 * ui.CommonFragment is the support-library counterpart.
 */
public abstract class CommonFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getLogTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getLogTag());
    }

    /**
     * Page name reported to MobclickAgent on resume and pause.
     */
    protected abstract String getLogTag();
}
