/*
 * Fragment that shows a header with a banner pager and an order area above a paged list of bids,
 * and refills both with pull-to-refresh. onCreateView builds the list and calls refreshAll, which
 * posts a top refresh; a top refresh reloads the banners, marks the page REFRESHING and calls
 * mOrderArea.refresh(), while a bottom pull requests page mNextPageNo through refreshList.
 * OrderArea receives this fragment as its ILoadingTenders callback and can call refreshList and
 * setRefreshLayoutDirection on it. refreshList appends or replaces rows and swaps between two
 * footers, recording which one is attached in mFooterViewType. PageReferenceManager holds a
 * per-page refresh state that onResume reads to decide whether to reload.
 */
package com.ralriren.investment.android.ui.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.entity.Banner;
import com.ralriren.investment.android.entity.MainCategoryBid;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.net.FastJsonRequest;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.SydResponseListener;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonFinancingFragment extends CommonFragment implements SwipeRefreshLayout.OnRefreshListener,
        OrderArea.ILoadingTenders {

    private static final String TAG = CommonFinancingFragment.class.getSimpleName();

    /**
     * Number of the first page; a response for this page replaces the rows instead of appending to
     * them.
     */
    private static final int PAGE_START = 1;

    // The type of the footer view
    private static final int NO_FOOTER_VIEW = -1;
    private static final int NO_DATA_EMPTY_VIEW = 1;
    private static final int NO_MORE_DATA_FOOTER_VIEW = 2;

    /**
     * Passed to setOffscreenPageLimit, so the pager keeps two banner pages on each side of the
     * current one.
     */
    private static final int BANNER_CACHE = 2;

    /**
     * Replaced by each non-null banner response; onPageSelected reads its size to wrap pager
     * positions onto indicator dots.
     */
    private List<Banner> sBannerList = new ArrayList<Banner>();

    private LayoutInflater mInflater;
    private Resources mResources;
    private FragmentActivity mActivity;
    private View mMainLayout;
    private ListView mListView;
    private View mFooterLayout;
    private View mEmptyView;
    private int mFooterCount;
    private FinancingAdapter mMainAdapter;
    private BannerAdapter mBannerAdapter;
    private OrderArea mOrderArea;
    /**
     * Records which of mEmptyView or mFooterLayout is attached, so refreshList removes and adds
     * the right footer and never adds the same one twice.
     */
    private int mFooterViewType = NO_FOOTER_VIEW;
    /**
     * Page requested by the next bottom pull; refreshList advances it only when a page returns at
     * least one bid.
     */
    private int mNextPageNo = PAGE_START;
    private ViewPager mBannerPager;
    private LinearLayout mBannerIndicatorLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private String mCode;
    private String mSubCode;
    private String mBannerUrl;

    public CommonFinancingFragment() {
        // Prints Hack.class only when PatchVerifier.PREVENT_VERIFY is set and swallows any
        // Throwable; the same block recurs in each anonymous class below.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Places the three strings in the arguments bundle, which onCreate reads when there is no
     * saved state.
     */
    public static CommonFinancingFragment newInstance(String code, String subCode, String bannerUrl) {
        CommonFinancingFragment fragment = new CommonFinancingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("subCode", subCode);
        bundle.putString("bannerUrl", bannerUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same keys as newInstance, so onCreate can read them back from either bundle.
        outState.putString("code", mCode);
        outState.putString("subCode", mSubCode);
        outState.putString("bannerUrl", mBannerUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mInflater = mActivity.getLayoutInflater();
        mResources = getResources();

        // A fresh start reads the arguments; a recreated fragment reads the values saved by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            mCode = bundle.getString("code");
            mSubCode = bundle.getString("subCode");
            mBannerUrl = bundle.getString("bannerUrl");
        } else {
            mCode = savedInstanceState.getString("code");
            mSubCode = savedInstanceState.getString("subCode");
            mBannerUrl = savedInstanceState.getString("bannerUrl");
        }

        // update the stats of the page
        PageInfo pi = PageReferenceManager.getPageInfo(mPageId);
        // Records the tab codes on the page's shared PageInfo; mPageId comes from CommonFragment.
        pi.setTabCode(mCode);
        pi.setTabSubCode(mSubCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the previous layout's children are detached before a new
        // layout replaces it.
        if (mMainLayout != null) {
            ((ViewGroup) mMainLayout).removeAllViews();
        }
        // The new list starts without any footer attached.
        mFooterViewType = NO_FOOTER_VIEW;

        mMainLayout = inflater.inflate(R.layout.fragment_common_financing, container, false);

        mListView = (ListView) mMainLayout.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mMainLayout.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        final View headerLayout = inflater.inflate(R.layout.header_common_financing, mListView, false);
        mBannerAdapter = new BannerAdapter(mActivity);
        mBannerPager = (ViewPager) headerLayout.findViewById(R.id.banner_pager);
        mBannerIndicatorLayout = (LinearLayout) headerLayout.findViewById(R.id.banner_indicator_container);
        mBannerPager.setOffscreenPageLimit(BANNER_CACHE);
        mBannerPager.setAdapter(mBannerAdapter);
        mBannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onPageSelected(int page) {
                final int count = mBannerIndicatorLayout.getChildCount();
                // Positions are wrapped by the banner count, e.g. with 3 banners position 151
                // selects dot 1; with one banner no dots exist, so the loop does nothing.
                if (!sBannerList.isEmpty()) {
                    page %= sBannerList.size();
                }
                for (int index = 0; index < count; index++) {
                    mBannerIndicatorLayout.getChildAt(index).setSelected(index == page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh works only while the pager is idle, so a horizontal banner swipe
                // cannot start a refresh.
                mSwipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        final View orderLayout = headerLayout.findViewById(R.id.order_layout);
        mOrderArea = new OrderArea(mActivity, this, orderLayout);
        // The amount-ordering control is hidden in this fragment.
        mOrderArea.setAmountOrderVisibility(View.GONE);

        mFooterLayout = inflater.inflate(R.layout.footer_no_more_data, mListView, false);
        mEmptyView = inflater.inflate(R.layout.footer_financing_no_data, mListView, false);

        final TextView mTextView = (TextView) mFooterLayout.findViewById(R.id.text);
        // The footer gets one of two fixed texts, chosen by whether mCode equals "P2P".
        if (TextUtils.equals("P2P", mCode)) {
            mTextView.setText("\u51fa\u501f\u6709\u98ce\u9669\uff0c\u9009\u62e9\u9700\u8c28\u614e");
        } else {
            mTextView.setText("\u6295\u8d44\u6709\u98ce\u9669\uff0c\u9009\u62e9\u9700\u8c28\u614e");
        }

        // The header must be added before setAdapter; once a header exists, mListView.getAdapter()
        // returns a wrapper that also counts the header and footers.
        mListView.addHeaderView(headerLayout);
        mMainAdapter = new FinancingAdapter(mListView);
        mListView.setAdapter(mMainAdapter);
        // The adapter also serves as the row click listener.
        mListView.setOnItemClickListener(mMainAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Resets the order controls before the first load so that the load uses the default order.
        mOrderArea.resetOrderLayout();
        refreshAll();

        return mMainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        PageInfo pi = PageReferenceManager.getPageInfo(mPageId);
        // Reloads when no PageInfo exists or when a failed list request left the state at
        // NEED_TO_REFRESH.
        if (pi == null || pi.getState() == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            refreshAll();
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // The order of steps: banners, then the REFRESHING state, then the order area; other pull
        // directions only load the next page with the current order.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            refreshBanners();
            PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
            mOrderArea.refresh();
        } else {
            refreshList(mNextPageNo, mOrderArea.getOrderBy());
        }
    }

    public void refreshAll() {
        // Order buttons stay disabled until a list response, success or error, re-enables them.
        mOrderArea.enableOrderButtons(false);
        // Posting to the swipe layout runs the refresh from the message queue after the current
        // call returns, for example after onCreateView has returned its view.
        mSwipeRefreshLayout.post(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void run() {
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void setRefreshLayoutDirection(SwipeRefreshLayoutDirection direction) {
        // Lets the OrderArea callback change which pull direction the refresh layout accepts.
        mSwipeRefreshLayout.setDirection(direction);
    }

    private void showBanners(boolean show) {
        if (show) {
            mBannerPager.setVisibility(View.VISIBLE);
            mBannerIndicatorLayout.setVisibility(View.VISIBLE);
        } else {
            mBannerPager.setVisibility(View.GONE);
            mBannerIndicatorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With an empty or null banner URL no request is sent and the pager and dots are hidden;
     * otherwise a GET is queued that parses a list of Banner.
     */
    private void refreshBanners() {
        if (TextUtils.isEmpty(mBannerUrl)) {
            showBanners(false);
        } else {
            new FastJsonRequest<List<Banner>>(Request.Method.GET, mBannerUrl,
                    new TypeReference<List<Banner>>() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }
            }, new Response.Listener<List<Banner>>() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onResponse(List<Banner> response) {
                    // A null response leaves the current banners and dots unchanged; an empty list
                    // hides the banner area.
                    if (response != null) {
                        final int size = response.size();

                        sBannerList = response;
                        // Old dots are always removed, but new dots, one per banner, are created
                        // only when there are at least two banners.
                        mBannerIndicatorLayout.removeAllViews();
                        showBanners(size > 0);

                        if (sBannerList.size() > 1) {
                            final int viewSize = mResources.getDimensionPixelSize(R.dimen.dimen_5_dip);
                            final int viewMargin = mResources.getDimensionPixelSize(R.dimen.dimen_1_dip);
                            // Every dot shares one layout: a square of dimen_5_dip with
                            // dimen_1_dip margins left and right.
                            final LinearLayout.LayoutParams param =
                                    new LinearLayout.LayoutParams(viewSize, viewSize);
                            param.setMargins(viewMargin, 0, viewMargin, 0);
                            for (int i = 0; i < size; i++) {
                                final View view = new View(mActivity);
                                view.setBackgroundResource(R.drawable.dot_view_selector);
                                mBannerIndicatorLayout.addView(view, param);
                            }
                        }

                        mBannerAdapter.setData(sBannerList);
                        if (sBannerList.size() > 1) {
                            // Starts at size*50, a multiple of the size, so it maps to dot 0 in
                            // onPageSelected; with 5 banners this is item 250 and the user can
                            // swipe either way from there.
                            mBannerPager.setCurrentItem(sBannerList.size() * 100 / 2, false);
                            mBannerIndicatorLayout.getChildAt(0).setSelected(true);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A banner failure only shows a toast and leaves the current banners shown.
                    Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }
            }).enqueue();
        }
    }

    @Override
    public void refreshList(final int pageNo, final String orderBy) {
        mOrderArea.enableOrderButtons(false);
        mSwipeRefreshLayout.setRefreshing(true);

        String jsonDataUrl = "https://app.lending.example/app/1.5/bid/productlist";
        FastJsonRequest<HttpResult<List<MainCategoryBid>>> request =
                new FastJsonRequest<HttpResult<List<MainCategoryBid>>>(jsonDataUrl,
                        new TypeReference<HttpResult<List<MainCategoryBid>>>() {
                            {
                                if (PatchVerifier.PREVENT_VERIFY) {
                                    try {
                                        System.out.println(Hack.class);
                                    } catch (Throwable e) {}
                                }
                            }
                        },
                        new SydResponseListener<HttpResult<List<MainCategoryBid>>>() {
                            {
                                if (PatchVerifier.PREVENT_VERIFY) {
                                    try {
                                        System.out.println(Hack.class);
                                    } catch (Throwable e) {}
                                }
                            }

                            @Override
                            public void onSuccessfulResponse(HttpResult<List<MainCategoryBid>> response, int errorCode) {
                                // Any parsed response marks the page DONE and re-enables ordering,
                                // even when errorCode is non-zero.
                                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                                mOrderArea.enableOrderButtons(true);

                                if (errorCode == 0) {
                                    final List<MainCategoryBid> bids = response.getData();
                                    // A first-page response clears old rows before new ones are
                                    // added, so a reorder or top refresh replaces the list.
                                    if (pageNo == PAGE_START) {
                                        mMainAdapter.clearData();
                                    }
                                    if (!bids.isEmpty()) {
                                        mMainAdapter.addBids(bids);
                                        mNextPageNo = pageNo + 1;

                                        // With rows loaded the spinner stops with direction BOTH;
                                        // when a page is empty it stops with TOP instead.
                                        mSwipeRefreshLayout.setRefreshing(false,
                                                SwipeRefreshLayoutDirection.BOTH);

                                        // Any footer is removed once rows arrive, e.g. after an
                                        // empty first page the empty view goes away when a later
                                        // request returns bids.
                                        if (mFooterViewType == NO_DATA_EMPTY_VIEW) {
                                            mListView.removeFooterView(mEmptyView);
                                        } else if (mFooterViewType == NO_MORE_DATA_FOOTER_VIEW) {
                                            mListView.removeFooterView(mFooterLayout);
                                        }
                                        mFooterViewType = NO_FOOTER_VIEW;
                                    } else {
                                        mMainAdapter.notifyDataSetChanged();
                                        // An empty first page shows the sized empty view; an empty
                                        // later page shows the end-of-list footer in its place.
                                        if (pageNo == PAGE_START) {
                                            // The guard skips the swap when the empty view is
                                            // already attached; removing a footer that is absent
                                            // has no effect.
                                            if (mFooterViewType == NO_FOOTER_VIEW
                                                    || mFooterViewType == NO_MORE_DATA_FOOTER_VIEW) {
                                                mListView.removeFooterView(mFooterLayout);
                                                // required for setting the height of emptyView here
                                                setEmptyViewHeight(mEmptyView);
                                                mListView.addFooterView(mEmptyView);
                                                mFooterViewType = NO_DATA_EMPTY_VIEW;
                                            }
                                        } else {
                                            // Swaps to the end-of-list footer unless it is already
                                            // attached, e.g. an empty page 3 after rows from pages
                                            // 1 and 2.
                                            if (mFooterViewType == NO_FOOTER_VIEW
                                                    || mFooterViewType == NO_DATA_EMPTY_VIEW) {
                                                mListView.removeFooterView(mEmptyView);
                                                mListView.addFooterView(mFooterLayout);
                                                mFooterViewType = NO_MORE_DATA_FOOTER_VIEW;
                                            }
                                        }
                                        mSwipeRefreshLayout.setRefreshing(false,
                                                SwipeRefreshLayoutDirection.TOP);
                                    }
                                } else {
                                    // A non-zero error code stops the spinner and shows the
                                    // server's message; rows, footers and mNextPageNo stay as they
                                    // were.
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    Toast.makeText(mActivity, response.getErrorMessage(), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Marking NEED_TO_REFRESH makes the next onResume call refreshAll.
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                        mOrderArea.enableOrderButtons(true);
                        // A failure on the first page clears all loaded rows and shows the empty
                        // view. A failure on a later page keeps the rows already loaded.
                        if (pageNo == PAGE_START) {
                            mMainAdapter.clearData();
                            mMainAdapter.notifyDataSetChanged();
                            if (mFooterViewType == NO_FOOTER_VIEW
                                    || mFooterViewType == NO_MORE_DATA_FOOTER_VIEW) {
                                mListView.removeFooterView(mFooterLayout);
                                setEmptyViewHeight(mEmptyView);
                                mListView.addFooterView(mEmptyView);
                                mFooterViewType = NO_DATA_EMPTY_VIEW;
                            }
                        }
                        // Every failure stops the spinner and shows a toast, whichever page was
                        // requested.
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = super.getParams();
                        params.put("huliProductType", mCode);
                        params.put("subIndex", mSubCode);
                        if (!TextUtils.isEmpty(orderBy)) {
                            params.put("orderBy", orderBy);
                        }
                        params.put("pageNo", String.valueOf(pageNo));
                        return params;
                    }
                };
        request.enqueue();
    }

    /**
     * Sizes the empty view to fill the space below the existing list content, so it is called
     * before that view is added as a footer.
     */
    public void setEmptyViewHeight(View emptyView) {
        final ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            // Each item, the header included, is built and measured with unspecified size and the
            // heights are summed.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, mListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) emptyView.getLayoutParams();
            // Height is the list's measured height minus the sum, e.g. a 1600 px list with a 600
            // px header and no rows gives a 1000 px empty view.
            params.height = mListView.getMeasuredHeight() - totalHeight;
            emptyView.setLayoutParams(params);
        }
    }

    /**
     * Scrolls the list back to the top when the parent selects this frame again.
     */
    public void onParentFrameSelect() {
        mListView.smoothScrollToPosition(0);
    }

    @Override
    public int getPageStart() {
        return PAGE_START;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
