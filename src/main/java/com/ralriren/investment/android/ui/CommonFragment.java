/*
 * Shared base for fragments: from onCreate to onDestroy it registers itself with
 * PageReferenceManager under a hex id, and it reports page start and end to MobclickAgent in
 * onResume and onPause using the subclass's getLogTag. The setupToolbar overloads find a Toolbar
 * in the fragment's layout and send its back button to MenuHelper.popStackIfNeeded and its menu
 * clicks through onOptionsItemSelected to MenuHelper. Permission requests and results go to the
 * PermissionProcessor singleton. mActivity is assigned only in onCreate, so canUpdateUi and the
 * toolbar click handlers depend on onCreate having run first.
 */
package com.ralriren.investment.android.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.component.permission.PermissionProcessor;
import com.ralriren.investment.android.component.permission.PermissionRequest;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.MenuHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 部分fragment共用方法
 */
public abstract class CommonFragment extends Fragment implements PermissionRequest {
    /**
     * Cast from getActivity() in onCreate, so the host activity must be a BaseAppCompatActivity or
     * that cast throws ClassCastException.
     */
    protected BaseAppCompatActivity mActivity;
    protected String mPageId;
    protected Toolbar mToolbar;

    public CommonFragment() {
        // Hack.class is touched only when PatchVerifier.PREVENT_VERIFY is true, and any Throwable
        // from it is swallowed, so construction never fails on this step.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseAppCompatActivity) getActivity();
        // The key is the hex form of hashCode(), e.g. a hash of 305419896 gives "12345678";
        // onDestroy removes the page with the same key.
        mPageId = Integer.toHexString(hashCode());
        PageReferenceManager.addPage(mPageId, new PageInfo(getClass().getSimpleName(), mPageId));
        // The cache is logged after every add here and after every remove in onDestroy.
        PageReferenceManager.logCache();
    }

    /**
     * 初始化ToolBar及菜单
     *
     * @param view    用于获取ToolBar。一般为Fragment中的layout。
     * @param menuRes 菜单资源Id
     */
    public void setupToolbar(View view, @MenuRes int menuRes) {
        // The single-argument overload runs first because it assigns mToolbar, which the null
        // check below reads.
        setupToolbar(view);
        // 菜单
        if (mToolbar != null) {
            mToolbar.inflateMenu(menuRes);
            // 首次加载时，为菜单项赋值
            prepareOptionsMenu(mToolbar.getMenu());
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Toolbar clicks reuse the options-menu path, so MenuHelper handling and any
                    // subclass override behave the same for both; the return value tells the
                    // Toolbar whether the click was consumed.
                    return onOptionsItemSelected(item);
                }
            });
        }
    }

    /**
     * 设置ToolBar
     *
     * @param view 用于获取ToolBar。一般为Fragment中的layout。
     */
    public void setupToolbar(View view) {
        // If the layout has no R.id.toolbar_fragment view, mToolbar stays null and neither
        // overload attaches any listener.
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_fragment);
        // 返回按钮
        if (mToolbar != null) {
            // 返回键
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onClick(View v) {
                    MenuHelper.popStackIfNeeded(mActivity);
                }
            });
        }

    }

    public void prepareOptionsMenu(Menu menu) {
        MenuHelper.prepareOptionsMenu(menu);
    }

    /**
     * 菜单项被点击时调用此方法
     *
     * @param item 菜单项
     * @return true：处理点击事件
     * false：不处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuHelper sees every item; the result then comes from the Fragment default, which is
        // false unless a subclass overrides this method.
        MenuHelper.onOptionsItemSelected(mActivity, item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void permissionRequest(Activity activity, int requestCode, String permissions) {
        PermissionProcessor.getInstance().permissionRequest(activity, requestCode, permissions);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Uses getActivity() rather than mActivity, so it reads the fragment's current host
        // activity.
        PermissionProcessor.getInstance().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PageReferenceManager.removePage(mPageId);
        PageReferenceManager.logCache();
    }

    public boolean canUpdateUi() {
        // Returns false as soon as the host activity is finishing or this fragment is detached;
        // true only when neither holds.
        return !mActivity.isFinishing() && !isDetached();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause must receive the same tag so the two calls
        // pair up.
        MobclickAgent.onPageStart(getLogTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getLogTag());
    }

    protected abstract String getLogTag();
}
