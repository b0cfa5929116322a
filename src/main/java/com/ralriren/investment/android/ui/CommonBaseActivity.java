package com.ralriren.investment.android.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.UpdateHelper;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;

/**
 * Base of the app's screens. Beyond BaseAppCompatActivity it finds the pull-to-refresh layout
 * (id swipe_refresh) of the content view, sets up the title bar on request and runs the version
 * check each time a screen comes to the front.
 */
public abstract class CommonBaseActivity extends BaseAppCompatActivity {

    /**
     * The content view's R.id.swipe_refresh, or null when the layout has none. It is looked up
     * whenever the content view is set, so subclasses can use it right after setContentView.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    public CommonBaseActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findSwipeRefreshLayout();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findSwipeRefreshLayout();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        findSwipeRefreshLayout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A fragment may have added the layout after setContentView.
        if (mSwipeRefreshLayout == null) {
            findSwipeRefreshLayout();
        }
    }

    private void findSwipeRefreshLayout() {
        View view = findViewById(R.id.swipe_refresh);
        if (view instanceof SwipeRefreshLayout) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) view;
            mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                    R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        }
    }

    /**
     * Lets a pull start only while enable is true, for example while a pager is not being dragged.
     */
    protected void enableDisableSwipeRefresh(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateHelper updateHelper = UpdateHelper.getInstance();
        if (isNeedCheckVersion() && updateHelper != null) {
            // The first resume asks the server; later ones only repeat the prompt of a pending
            // forced update. MainActivity clears the flag when it is destroyed.
            updateHelper.checkVersion(this);
            updateHelper.setIsCheckVersion(true);
        }
    }

    /**
     * Screens that are themselves part of the update flow return false.
     */
    public boolean isNeedCheckVersion() {
        return true;
    }

    /**
     * Shows title with an up button on the action bar set by setSupportActionBar.
     */
    protected void setupTitleBar(int titleResId) {
        setupTitleBar(getString(titleResId));
    }

    protected void setupTitleBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Like setupTitleBar, but the bar shows the custom view the caller sets next (a spinner)
     * in place of the title text.
     */
    protected void setupCustomTitleBar(int titleResId) {
        setupCustomTitleBar(getString(titleResId));
    }

    protected void setupCustomTitleBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }
}
