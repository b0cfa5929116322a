/*
 * Builds the account tab: a header area whose child fragment depends on login and real-name
 * status, above a list of account features loaded by a server request and cached to a file.
 * Refreshes start in gotoRefresh, which shows the spinner, counts one pending refresh in
 * mRefreshCount, swaps the header fragment if needed and asks it to refresh; the request callbacks
 * decrement the count and stop the spinner at zero. A successful response replaces
 * mMyAccountItemList, links each item to its group, saves a copy to disk and redraws through the
 * shared listener; a failure reloads the saved copy instead. Taps on rows open a login screen, a
 * transition dialog, a named activity or a web page depending on login state and the item's
 * fields.
 */
package com.ralriren.investment.android.ui.main.account;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.OnAsyncFinishListener;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.MyAccountItem;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.ui.main.dialog.TransitionDialog;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.IOUtil;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.recycler.BaseRecyclerAdapter;
import com.ralriren.investment.android.widget.recycler.RecyclerItemClickListener;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MyAccountFragment extends TabCommonFragment implements
        RecyclerItemClickListener.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = MyAccountFragment.class.getSimpleName();
    private NestedScrollView mNestedScrollView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mFooterView;
    /**
     * Header child fragment currently in R.id.container; null until the first switchFragment call,
     * which gotoRefresh always makes before calling refresh on it.
     */
    private MyAccountHeaderFragment mCurrentFragment;
    private FeatureAdapter mFeatureAdapter;
    /**
     * Backing list for the rows; reassigned as a whole by a successful response or a restored
     * file, and only reaches the adapter when updateFeatureView passes it in. onItemClick reads
     * rows from this field by adapter position.
     */
    private ArrayList<MyAccountItem> mMyAccountItemList = new ArrayList<>();
    private Resources mResources;
    private FragmentManager mFm;
    private FragmentActivity mActivity;
    /**
     * Corner radius in pixels for the bubble background, read in onCreateView before any row is
     * bound.
     */
    private int mBubbleRadius;
    private LayoutInflater mInflater;
    /**
     * Refreshes the whole tab when the stored real-name authentication status changes, since that
     * status decides which header fragment getFragmentType picks. Registered in onCreate and
     * unregistered in onDestroy; the two must stay paired.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener = new SharedPreferences
            .OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
            if ("real_name_authentication_status".equals(key)) {
                gotoRefresh();
            }
        }
    };
    /**
     * Number of refreshes started but not yet answered; the spinner is stopped only when a
     * callback brings it back to zero. For example, two pulls before any reply give 2, the first
     * reply leaves 1 with the spinner still on, and the second reaches 0 and stops it.
     */
    private int mRefreshCount;

    /**
     * Stores the tab code under the "code" argument key, so it is kept through the arguments
     * bundle when the fragment is recreated.
     */
    public static MyAccountFragment newInstance(String code) {
        MyAccountFragment fragment = new MyAccountFragment();
        Bundle b = new Bundle();
        b.putString("code", code);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onReselected(String subTabCode) {
        // Re-tapping the tab scrolls the outer scroll view to the top, since the list hands its
        // scrolling to that view.
        mNestedScrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mResources = getResources();
        mInflater = LayoutInflater.from(mActivity);
        // Child manager, so the header fragments swapped in switchFragment are owned by this
        // fragment.
        mFm = getChildFragmentManager();
        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        sp.registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_recycler_list, container, false);
        mBubbleRadius = mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip);
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        setupToolbar(view, R.menu.main_menu);
        mToolbar.setLogo(null);
        mToolbar.setNavigationIcon(null);
        mToolbar.setTitle(getString(R.string.title_my_account));
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The list sits inside the NestedScrollView, so nested scrolling is turned off and the
        // outer view scrolls header and list together.
        mRecyclerView.setNestedScrollingEnabled(false);
        mFooterView = mInflater.inflate(R.layout.footer_my_account_feature, mRecyclerView, false);
        mFooterView.findViewById(R.id.logout).setOnClickListener(this);
        mFeatureAdapter = new FeatureAdapter(mMyAccountItemList);
        // The logout footer is attached only for a logged-in user; each successful response checks
        // this again.
        if (User.isLogin()) {
            mFeatureAdapter.setFooterView(mFooterView);
        }
        mRecyclerView.setAdapter(mFeatureAdapter);
        mRecyclerView.addItemDecoration(new PreferenceItemDecoration(mActivity,
                mResources.getDimensionPixelOffset(R.dimen.dimen_18_dip), 0));
        // Row taps arrive in onItemClick through this touch listener rather than through per-row
        // click handlers.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, MyAccountFragment.this));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's queue so the initial spinner and first refresh run after the layout
        // is set up rather than during inflation.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                gotoRefresh();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        sp.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only rows of TYPE_ITEM react; any other row type falls through with no action.
        int type = mFeatureAdapter.getItemViewType(position);
        if (FeatureAdapter.TYPE_ITEM == type) {
            MyAccountItem item = mMyAccountItemList.get(position);
            String code = item.getCode();
            String packageName = item.getPackageName();
            String className = item.getClassName();
            try {
                // A logged-out user is sent to login whichever row is tapped.
                if (!User.isLogin()) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                } else if ("p2pAsset".equals(item.getParentId())) {
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                        DialogFragment dialog = TransitionDialog.newInstance(TransitionDialog.makeBundle(className));
                        dialog.show(ft, TAG);
                    }
                } else {
                    Intent intent;
                    // Both names present means an explicit component; otherwise the item opens as
                    // a web page with its url, titled by the subtitle when set and by the title
                    // otherwise.
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                        intent = new Intent();
                        intent.setClassName(packageName, className);
                    } else {
                        intent = new Intent(mActivity, WebViewActivity.class);
                        intent.putExtra("url", item.getUrl());
                        intent.putExtra("title", TextUtils.isEmpty(item.getSubTitle()) ?
                                item.getTitle() : item.getSubTitle());
                    }
                    // Matched case-insensitively; the extra is added to either kind of intent.
                    if ("yiScore".equalsIgnoreCase(code)) {
                        intent.putExtra("need_to_refresh", true);
                    }
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                // A component or web activity that cannot be resolved shows a long toast instead
                // of ending the tap with an exception.
                Toast.makeText(mActivity, "页面指向错误！", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen can mark this page as needing a refresh; the state is set to REFRESHING
        // before gotoRefresh starts, and the response callbacks later set it to DONE or back to
        // NEED_TO_REFRESH.
        if (PageInfo.StateRefresh.NEED_TO_REFRESH == PageReferenceManager.needToRefresh(mPageId)) {
            PageReferenceManager.setPageState(mPageId, PageInfo.StateRefresh.REFRESHING);
            gotoRefresh();
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        gotoRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.logout_msg)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the stored user and signals the status change, then
                                // scrolls back to the top and starts the main screen through
                                // AppHelper's intent.
                                User.clearUser(mActivity);
                                BusinessHelper.triggerAfterRealNameAuthStatusChanged();
                                mNestedScrollView.fullScroll(View.FOCUS_UP);
                                startActivity(AppHelper.makeMainIntent(mActivity));
                            }
                        });
                builder.setNegativeButton(R.string.cancel, null);
                // Not cancelable, so only the two buttons close the dialog.
                builder.setCancelable(false);
                builder.show();
                break;
            default:
                break;
        }
    }


    private Class<?> getFragmentType() {
        // Logged out gives LoginFragment, logged in but not authenticated gives
        // RealNameAuthFragment, and logged in and authenticated gives ChartFragment.
        return User.isLogin() ? SpHelper.isRealNameAuthenticated() ? ChartFragment.class : RealNameAuthFragment.class :
                LoginFragment.class;
    }

    /**
     * Each call adds one to mRefreshCount even when the spinner is already on, so overlapping
     * calls keep the spinner running until every matching callback has decremented the count.
     */
    public void gotoRefresh() {
        // 这里只判断是否正在刷新状态，如果未刷新则打开刷新，若已经刷新则不做任何处理
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // mRefreshCount作为子Fragment刷新完成的标记，当子Fragment刷新完成后mRefreshCount需要减1。
        mRefreshCount++;
        // The header is switched first so refresh() below goes to the fragment matching the
        // current login and authentication state.
        switchFragment();
        mCurrentFragment.refresh();
    }

    void switchFragment() {
        Class<?> clazz = getFragmentType();
        // Replaces only when the wanted type differs, so repeated refreshes in the same state
        // reuse the existing header fragment.
        if (mCurrentFragment == null || !clazz.equals(mCurrentFragment.getClass())) {
            MyAccountHeaderFragment fragment;
            if (User.isLogin()) {
                if (SpHelper.isRealNameAuthenticated()) {
                    fragment = new ChartFragment();
                } else {
                    fragment = new RealNameAuthFragment();
                }
            } else {
                fragment = new LoginFragment();
            }
            // commitAllowingStateLoss lets the swap happen even after the activity has saved its
            // state, such as on a preference change while the tab is in the background;
            // executePendingTransactions applies it at once so the new fragment is in place before
            // gotoRefresh calls refresh on it.
            mFm.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
            mFm.executePendingTransactions();
            mCurrentFragment = fragment;
        }
    }

    /**
     * Reloads the feature list from the server.
     */
    void refresh() {
        fetchConfig();
    }

    private void fetchConfig() {
        // Requests the feature list with key=account; the TypeReference keeps the generic type so
        // the body parses into a list of MyAccountItem.
        RequestHelper.getRequest("https://app.lender.example/app/1.4/account/myAccountList",
                new TypeReference<HttpResult<ArrayList<MyAccountItem>>>() {
                }, new SimpleCallback<HttpResult<ArrayList<MyAccountItem>>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<ArrayList<MyAccountItem>> response) {
                        // Counts this reply against gotoRefresh's increment whatever the error
                        // code.
                        mRefreshCount--;
                        // 注销状态时隐藏登出按钮
                        if (User.isLogin()) {
                            // The footer follows the login state at reply time, so after logout
                            // the logout button is gone once the next reply arrives.
                            mFeatureAdapter.setFooterView(mFooterView);
                        } else {
                            mFeatureAdapter.removeFooterView();
                        }

                        boolean refreshed = false;
                        // An error code of 0 counts as success: the new list gets its parent ids,
                        // an unfiltered copy is saved in the background, and the shared listener
                        // redraws it.
                        if (response.getErrorCode() == 0) {
                            mMyAccountItemList = response.getData();
                            setParentId();
                            saveGuideConfig(null);
                            listener.onFinish();
                            refreshed = true;
                        } else {
                            // On a non-zero code the last saved list is shown instead and the
                            // server's message is toasted.
                            restoreGuideConfig(listener);
                            toastErrorMessage();
                        }
                        if (refreshed) {
                            PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                        } else {
                            // A failure during downtime still counts as DONE, so the page is not
                            // marked for another refresh on resume; any other failure is marked
                            // NEED_TO_REFRESH.
                            PageReferenceManager.setRefreshByKey(mPageId, isDowntime() ? PageInfo.StateRefresh.DONE :
                                    PageInfo.StateRefresh.NEED_TO_REFRESH);
                        }
                        // 子页面刷新结束后mRefreshCount会减1，等于0时表明子Fragment都已经刷新完成，那么可以在这里停掉刷新状态
                        if (mRefreshCount == 0) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onServerError() {
                        mRefreshCount--;
                        // A server or network failure always marks the page for another try on the
                        // next resume and falls back to the saved list.
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                        restoreGuideConfig(listener);
                        // 子页面刷新结束后mRefreshCount会减1，等于0时表明子Fragment都已经刷新完成，那么可以在这里停掉刷新状态
                        if (mRefreshCount == 0) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }).addParameter("key", "account").enqueue();
    }

    /**
     * Gives each non-group item the id of the nearest group above it, carrying it forward through
     * consecutive items. For [group A, x, y, group B, z]: x gets A's id from its group
     * predecessor, y copies x's parent A, and z gets B. A non-group item at index 0 has no
     * predecessor and is left unchanged.
     */
    private void setParentId() {
        int size = mMyAccountItemList.size();
        for (int i = 0; i < size; ++i) {
            MyAccountItem item = mMyAccountItemList.get(i);
            if (!"group".equals(item.getType()) && i > 0) {
                MyAccountItem preItem = mMyAccountItemList.get(i - 1);
                if ("group".equals(preItem.getType())) {
                    item.setParentId(preItem.getId());
                } else {
                    item.setParentId(preItem.getParentId());
                }
            }
        }
    }

    /**
     * Removes in place, through the iterator, each item whose version string is non-empty and for
     * which AppHelper.hasNewVersion returns true against the installed version name; items with an
     * empty version are always kept.
     */
    private void filterItemList() {
        ListIterator<MyAccountItem> iterator = mMyAccountItemList.listIterator();
        while (iterator.hasNext()) {
            MyAccountItem item = iterator.next();
            boolean hasNewVersion = false;
            if (!TextUtils.isEmpty(item.getVersion())) {
                hasNewVersion = AppHelper.hasNewVersion(GeneralInfoHelper.getVersionName(), item.getVersion());
            }
            if (hasNewVersion) {
                iterator.remove();
            }
        }
    }

    private void saveGuideConfig(final OnAsyncFinishListener listener) {
        // Copied on the calling thread before the writer starts, so the file gets the list as it
        // was then; filterItemList, run later by the listener, removes from the live list and not
        // from this copy.
        final ArrayList<MyAccountItem> snapshot = new ArrayList<>(mMyAccountItemList);
        new Thread() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    File file = mActivity.getFilesDir();
                    // The list is stored with Java serialization under the same name that
                    // restoreGuideConfig reads back.
                    fos = new FileOutputStream(file.getAbsoluteFile() + "/my_account_config");
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(snapshot);
                    oos.flush();
                    oos.close();
                    // The only caller passes null, so saving never triggers a redraw on its own.
                    if (listener != null) {
                        listener.onFinish();
                    }
                } catch (IOException e) {
                    // A failed write is only logged and no listener is called.
                    Log.w(TAG, "saveGuideConfig error", e);
                } finally {
                    IOUtil.close(oos);
                    IOUtil.close(fos);
                }
            }
        }.start();
    }

    private void restoreGuideConfig(final OnAsyncFinishListener listener) {
        new Thread() {
            @Override
            public void run() {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    File file = mActivity.getFilesDir();
                    // Without a saved file, restored stays null and the current list is kept.
                    File config = new File(file, "my_account_config");
                    ArrayList<MyAccountItem> restored = null;
                    if (config.exists()) {
                        fis = new FileInputStream(config);
                        ois = new ObjectInputStream(fis);
                        restored = (ArrayList<MyAccountItem>) ois.readObject();
                    }
                    final ArrayList<MyAccountItem> loaded = restored;
                    // The list is swapped and changed on the UI thread, where the adapter and the
                    // request callbacks also use it.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loaded != null) {
                                mMyAccountItemList = loaded;
                            }
                            // For a logged-out user the description and corner mark of each item
                            // are blanked, which makes bindData hide the description and the
                            // bubble.
                            if (!User.isLogin()) {
                                for (MyAccountItem item : mMyAccountItemList) {
                                    item.setDisplayedDesc("");
                                    item.setCornerMark("");
                                }
                            }
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    });
                } catch (IOException | ClassNotFoundException e) {
                    // A read or class failure is logged and the listener never runs, so the rows
                    // shown stay as they were.
                    Log.w(TAG, "restoreGuideConfig error", e);
                } finally {
                    IOUtil.close(fis);
                    IOUtil.close(ois);
                }
            }
        }.start();
    }

    /**
     * Filters the live list in place and hands it to the adapter.
     */
    private void updateFeatureView() {
        filterItemList();
        mFeatureAdapter.refresh(mMyAccountItemList);
    }

    /**
     * Shared redraw hook: hops to the UI thread and skips an empty list, so an empty list is never
     * passed to the adapter.
     */
    final OnAsyncFinishListener listener = new OnAsyncFinishListener() {
        @Override
        public void onFinish() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mMyAccountItemList.isEmpty()) {
                        updateFeatureView();
                    }
                }
            });
        }
    };

    /**
     * Renders two row kinds: group headers with a title only, and detail rows with icon, title,
     * optional description, guide text and an optional corner-mark bubble.
     */
    private class FeatureAdapter extends BaseRecyclerAdapter<MyAccountItem> {
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_GROUP = 4;

        public FeatureAdapter(List<MyAccountItem> data) {
            super(data);
        }

        @Override
        public int getLayoutId(int itemType) {
            // Every type other than TYPE_GROUP uses the detail row layout.
            return TYPE_GROUP == itemType ? R.layout.item_group_my_account_feature : R.layout.item_my_account_feature;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, int itemType) {
            MyAccountItem item = getData().get(position);
            if (TYPE_GROUP == itemType) {
                ((TextView) holder.getView(R.id.title)).setText(item.getTitle());
            } else if (TYPE_ITEM == itemType) {
                BitmapUtil.into(item.getImage(), (ImageView) holder.getView(R.id.icon));
                ((TextView) holder.getView(R.id.title)).setText(item.getTitle());
                ((TextView) holder.getView(R.id.desc)).setText(item.getDisplayedDesc());
                holder.getView(R.id.desc).setVisibility(TextUtils.isEmpty(item.getDisplayedDesc()) ? View.GONE :
                        View.VISIBLE);
                ((TextView) holder.getView(R.id.guide)).setText(item.getGuide());

                TextView bubbleView = (TextView) holder.getView(R.id.bubble);
                if (TextUtils.isEmpty(item.getCornerMark())) {
                    bubbleView.setVisibility(View.GONE);
                } else {
                    int color;
                    try {
                        // The server color comes without '#', so one is prefixed, as "FF6600"
                        // becomes "#FF6600"; a missing or malformed value makes parseColor throw
                        // IllegalArgumentException and main_blue is used.
                        color = Color.parseColor("#" + item.getCornerMarkColor());
                    } catch (IllegalArgumentException e) {
                        color = mResources.getColor(R.color.main_blue);
                    }
                    // Bubble background built from the mark color, white, 2 and the bubble radius;
                    // the text below uses the same mark color.
                    LayerDrawable cornerMarkDrawable = UiHelper.getBorderLayerDrawable(color, mResources.getColor
                            (android.R.color.white), 2, mBubbleRadius);
                    bubbleView.setText(item.getCornerMark());
                    bubbleView.setTextColor(color);
                    bubbleView.setBackground(cornerMarkDrawable);
                    bubbleView.setPadding(mResources.getDimensionPixelOffset(R.dimen.dimen_7_dip), 0,
                            mResources.getDimensionPixelOffset(R.dimen.dimen_7_dip), 0);
                    bubbleView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemType(int position) {
            String type = getData().get(position).getType();
            return "detail".equalsIgnoreCase(type) ? super.getItemType(position) : TYPE_GROUP;
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
