/*
 * Shows one financing tab: a list header with a looping banner pager and an ordering area, then a
 * paged list of bids loaded from the server, with pull-to-refresh at the top and load-more at the
 * bottom. The tab's code, sub-code and banner URL come from the arguments set by newInstance and
 * are saved and restored when the fragment is recreated. A top refresh reloads the banners, marks
 * the page as refreshing in PageReferenceManager and asks OrderArea to refresh. A bottom pull
 * calls refreshList with the next page number. refreshList fills FinancingAdapter, records the
 * outcome in PageReferenceManager for onResume to check, and switches the list footer between
 * none, an empty-data view and a no-more-data note.
 */
package com.ralriren.investment.android.ui.main.financing;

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

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.entity.Banner;
import com.ralriren.investment.android.entity.MainCategoryBid;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.NetRequest;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.ui.main.BannerAdapter;
import com.ralriren.investment.android.ui.main.OrderArea;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class CommonFinancingFragment extends CommonFragment
        implements SwipeRefreshLayout.OnRefreshListener, OrderArea.ILoadingTenders {

    private static final String TAG = CommonFinancingFragment.class.getSimpleName();

    /**
     * First page number sent as pageNo; it is also the value that makes refreshList clear the
     * adapter before adding rows.
     */
    private static final int PAGE_START = 1;

    // footer view types
    private static final int NO_FOOTER_VIEW = -1;
    /**
     * mFooterViewType holds one of these values so that each removal targets the footer actually
     * added; NO_FOOTER_VIEW means neither footer is attached.
     */
    private static final int NO_DATA_EMPTY_VIEW = 1;
    private static final int NO_MORE_DATA_FOOTER_VIEW = 2;

    /**
     * Off-screen page limit of the banner pager, and also the divisor used for the starting banner
     * position.
     */
    private static final int BANNER_CACHE = 2;

    private String mBannerUrl;
    private String mCode;
    private String mSubCode;

    private View mMainLayout;
    private View mEmptyView;
    private View mFooterLayout;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private FragmentActivity mActivity;
    private LayoutInflater mInflater;
    private Resources mResources;

    private FinancingAdapter mMainAdapter;

    private BannerAdapter mBannerAdapter;
    private ViewPager mBannerPager;
    private LinearLayout mBannerIndicatorLayout;
    /**
     * Banners from the last non-null response; its size maps pager positions back to indicator
     * dots.
     */
    private List<Banner> sBannerList = new ArrayList<>();

    private OrderArea mOrderArea;

    private int mFooterViewType = NO_FOOTER_VIEW;
    private int mFooterCount;
    /**
     * Page number the next bottom pull requests; it advances only after a non-empty page and is
     * reset to PAGE_START on a server error.
     */
    private int mNextPageNo = PAGE_START;

    /**
     * onCreate reads these values back from the arguments under the same three keys.
     */
    public static CommonFinancingFragment newInstance(
            String code, String subCode, String bannerUrl) {
        CommonFinancingFragment fragment = new CommonFinancingFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("subCode", subCode);
        args.putString("bannerUrl", bannerUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves the tab values under the argument keys so onCreate can read either bundle the same
     * way.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("code", mCode);
        outState.putString("subCode", mSubCode);
        outState.putString("bannerUrl", mBannerUrl);
    }

    /**
     * Prefers the saved state over the arguments when the fragment is recreated, then stores the
     * tab code and sub-code in the PageInfo registered for mPageId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mInflater = mActivity.getLayoutInflater();

        mResources = getResources();

        if (savedInstanceState == null) {
            final Bundle arguments = getArguments();
            mCode = arguments.getString("code");
            mSubCode = arguments.getString("subCode");
            mBannerUrl = arguments.getString("bannerUrl");
        } else {
            mCode = savedInstanceState.getString("code");
            mSubCode = savedInstanceState.getString("subCode");
            mBannerUrl = savedInstanceState.getString("bannerUrl");
        }
        PageInfo pageInfo = PageReferenceManager.getPageInfo(mPageId);
        pageInfo.setTabCode(mCode);
        pageInfo.setTabSubCode(mSubCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // When the view is recreated, the old root is emptied before a fresh layout replaces it.
        if (mMainLayout != null) {
            ((ViewGroup)mMainLayout).removeAllViews();
        }

        mMainLayout = inflater.inflate(R.layout.fragment_common_financing, container, false);

        mListView = (ListView)mMainLayout.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout)mMainLayout.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4
        );

        // The header holds the banner pager and the order area, and it scrolls with the list as a
        // header view.
        View headerLayout = inflater.inflate(R.layout.header_common_financing, mListView, false);

        mBannerAdapter = new BannerAdapter(mActivity);
        mBannerPager = (ViewPager)headerLayout.findViewById(R.id.banner_pager);
        mBannerIndicatorLayout = (LinearLayout)headerLayout.findViewById(
                R.id.banner_indicator_container);

        mBannerPager.setOffscreenPageLimit(BANNER_CACHE);
        mBannerPager.setAdapter(mBannerAdapter);

        mBannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Maps the pager position onto a dot: with 3 banners, position 151 gives 151 % 3 = 2,
            // so the third dot is selected. With no banners, the raw position is used.
            @Override
            public void onPageSelected(int position) {
                final int childCount = mBannerIndicatorLayout.getChildCount();
                int pos = sBannerList.isEmpty() ? position : (position % sBannerList.size());
                for (int i = 0; i < childCount; i++) {
                    mBannerIndicatorLayout.getChildAt(i).setSelected(i == pos);
                }
            }

            // Pull-to-refresh is off while the pager is dragged or settling, so a horizontal swipe
            // does not start a refresh.
            @Override
            public void onPageScrollStateChanged(int state) {
                mSwipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        View orderLayout = headerLayout.findViewById(R.id.order_layout);
        // OrderArea gets this fragment as its ILoadingTenders callback; the amount order control
        // is hidden on this screen.
        mOrderArea = new OrderArea(mActivity, this, orderLayout);
        mOrderArea.setAmountOrderVisibility(View.GONE);

        // Both footers are inflated once and added or removed later by refreshList. The type is
        // reset because the new ListView starts with no footer.
        mFooterLayout = inflater.inflate(R.layout.footer_no_more_data, mListView, false);
        mFooterViewType = NO_FOOTER_VIEW;
        mEmptyView = inflater.inflate(R.layout.footer_financing_no_data, mListView, false);
        TextView mTextView = (TextView)mFooterLayout.findViewById(R.id.text);
        // The risk note on the no-more-data footer reads "lending carries risk" for the P2P code
        // and "investing carries risk" for any other code.
        if (TextUtils.equals("P2P", mCode)) {
            mTextView.setText("出借有风险，选择需谨慎");
        } else {
            mTextView.setText("投资有风险，选择需谨慎");
        }

        // The header is added before setAdapter, which older platform versions require.
        mListView.addHeaderView(headerLayout);

        mMainAdapter = new FinancingAdapter(mListView);
        mListView.setAdapter(mMainAdapter);
        mListView.setOnItemClickListener(mMainAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mOrderArea.resetOrderLayout();

        // Each newly created view starts a full top refresh.
        refreshAll();
        return mMainLayout;
    }

    /**
     * Reloads only when no PageInfo exists or its state was left as NEED_TO_REFRESH, which
     * onServerError sets.
     */
    @Override
    public void onResume() {
        super.onResume();
        PageInfo pageInfo = PageReferenceManager.getPageInfo(mPageId);
        if(pageInfo == null || pageInfo.getState() == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            refreshAll();
        }
    }

    /**
     * TOP reloads the banners and leaves the list reload to OrderArea.refresh; any other direction
     * loads mNextPageNo with the current order.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            refreshBanners();
            PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
            mOrderArea.refresh();
        } else {
            refreshList(mNextPageNo, mOrderArea.getOrderBy());
        }
    }

    /**
     * Order buttons stay disabled until a list callback re-enables them. The refresh is posted, so
     * it runs from the message queue after the current call returns rather than inside
     * onCreateView.
     */
    public void refreshAll() {
        mOrderArea.enableOrderButtons(false);
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void setRefreshLayoutDirection(SwipeRefreshLayoutDirection direction) {
        mSwipeRefreshLayout.setDirection(direction);
    }

    /**
     * Tells OrderArea which page number starts a fresh list.
     */
    @Override
    public int getPageStart() {
        return PAGE_START;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * The pager and its dots are always shown or hidden together.
     */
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
     * With no banner URL, the banner area is hidden and no request is made. A null response leaves
     * the current banners untouched.
     */
    private void refreshBanners() {
        if (TextUtils.isEmpty(mBannerUrl)) {
            showBanners(false);
            return;
        }
        RequestHelper.getRequest(mBannerUrl, "GET",
                new TypeReference<List<Banner>>() {
                },
                new SimpleCallback<List<Banner>>() {

                    @Override
                    public void onResponseSuccessful(List<Banner> response) {
                        if (response != null) {
                            int size = response.size();
                            sBannerList = response;
                            // Old dots are removed first so the dot count matches the new list.
                            mBannerIndicatorLayout.removeAllViews();

                            showBanners(size > 0);

                            // One dot per banner is added only when there are at least two
                            // banners; a single banner gets no indicator.
                            if (sBannerList.size() > 1) {
                                int viewSize = mResources.getDimensionPixelSize(R.dimen.dimen_5_dip);
                                int viewMargin = mResources.getDimensionPixelSize(
                                        R.dimen.dimen_1_dip);
                                LinearLayout.LayoutParams param =
                                        new LinearLayout.LayoutParams(viewSize, viewSize);
                                param.setMargins(viewMargin, 0, viewMargin, 0);
                                for (int i = 0; i < size; i++) {
                                    View view = new View(mActivity);
                                    view.setBackgroundResource(R.drawable.dot_view_selector);
                                    mBannerIndicatorLayout.addView(view, param);
                                }
                            }

                            mBannerAdapter.setData(sBannerList);

                            if (sBannerList.size() > 1) {
                                // start in the middle so the banners can be swiped both ways
                                mBannerPager.setCurrentItem(sBannerList.size() * 100 / BANNER_CACHE, false);
                                mBannerIndicatorLayout.getChildAt(0).setSelected(true);
                            }

                        }
                    }
                }
        ).enqueue();
    }

    /**
     * Requests one page of bids for this tab's code and sub-code with an optional order. Page
     * PAGE_START replaces the list and later pages append to it. Order buttons stay disabled and
     * the spinner shows until a callback runs.
     */
    @Override
    public void refreshList(final int pageNo, String orderBy) {
        mOrderArea.enableOrderButtons(false);
        mSwipeRefreshLayout.setRefreshing(true);
        NetRequest request = RequestHelper
                .getRequest("https://app.lender.example/app/1.6/bid/list",
                        new TypeReference<HttpResult<List<MainCategoryBid>>>() {
                        },
                        new SimpleCallback<HttpResult<List<MainCategoryBid>>>() {

                            @Override
                            public void onResponseSuccessful(
                                    HttpResult<List<MainCategoryBid>> response) {
                                // Any answer from the server, whatever its error code, marks the
                                // page as done.
                                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                                mOrderArea.enableOrderButtons(true);
                                if (response.getErrorCode() == 0) {
                                    List<MainCategoryBid> bids = response.getData();
                                    // A first-page load clears the old rows before adding new
                                    // ones, so pulling down replaces the list.
                                    if (pageNo == PAGE_START) {
                                        mMainAdapter.clearData();
                                    }
                                    if (!bids.isEmpty()) {
                                        mMainAdapter.addBids(bids);
                                        // The counter moves on only when rows arrive, so an empty
                                        // page is requested again on the next bottom pull.
                                        mNextPageNo = pageNo + 1;
                                        mSwipeRefreshLayout.setRefreshing(false,
                                                SwipeRefreshLayoutDirection.BOTH);

                                        // New rows mean more data may follow, so whichever footer
                                        // is attached is removed.
                                        if (mFooterViewType == NO_DATA_EMPTY_VIEW) {
                                            mListView.removeFooterView(mEmptyView);
                                        } else if (mFooterViewType == NO_MORE_DATA_FOOTER_VIEW) {
                                            mListView.removeFooterView(mFooterLayout);
                                        }
                                        mFooterViewType = NO_FOOTER_VIEW;
                                    } else {
                                        // Redraws the list, which clearData may have emptied on a
                                        // first page.
                                        mMainAdapter.notifyDataSetChanged();
                                        if (pageNo == PAGE_START) {
                                            // On an empty first page, the empty view replaces the
                                            // no-more-data note and is sized to fill the space
                                            // left in the list. If the empty view is already
                                            // attached, nothing is added a second time.
                                            if (mFooterViewType == NO_FOOTER_VIEW ||
                                                    mFooterViewType == NO_MORE_DATA_FOOTER_VIEW) {
                                                mListView.removeFooterView(mFooterLayout);
                                                setEmptyViewHeight(mEmptyView);
                                                mListView.addFooterView(mEmptyView);
                                                mFooterViewType = NO_DATA_EMPTY_VIEW;
                                            }
                                        } else {
                                            // On an empty later page, the no-more-data note
                                            // replaces the empty view, unless the note is already
                                            // attached.
                                            if (mFooterViewType == NO_FOOTER_VIEW ||
                                                    mFooterViewType == NO_DATA_EMPTY_VIEW) {
                                                mListView.removeFooterView(mEmptyView);
                                                mListView.addFooterView(mFooterLayout);
                                                mFooterViewType = NO_MORE_DATA_FOOTER_VIEW;
                                            }
                                        }
                                        // The spinner stops with TOP passed, where a non-empty
                                        // page passes BOTH.
                                        mSwipeRefreshLayout.setRefreshing(false,
                                                SwipeRefreshLayoutDirection.TOP);
                                    }
                                } else {
                                    // A non-zero error code stops the spinner and shows a message;
                                    // rows, footer and page counter stay as they were.
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    toastErrorMessage();
                                }
                            }

                            @Override
                            public void onServerError() {
                                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                                mOrderArea.enableOrderButtons(true);
                                mMainAdapter.clearData();
                                mNextPageNo = PAGE_START;
                                mMainAdapter.notifyDataSetChanged();
                                if (mFooterViewType == NO_FOOTER_VIEW ||
                                        mFooterViewType == NO_MORE_DATA_FOOTER_VIEW) {
                                    mListView.removeFooterView(mFooterLayout);
                                    setEmptyViewHeight(mEmptyView);
                                    mListView.addFooterView(mEmptyView);
                                    mFooterViewType = NO_DATA_EMPTY_VIEW;
                                }
                                mSwipeRefreshLayout.setRefreshing(false,
                                        SwipeRefreshLayoutDirection.TOP);
                            }
                        }
                );
        // The tab code and sub-code are sent as huliProductType and subIndex; orderBy is left out
        // when it is null or empty.
        request.addParameter("huliProductType", mCode)
                .addParameter("subIndex", mSubCode)
                .addParameter("pageNo", String.valueOf(pageNo));
        if (!TextUtils.isEmpty(orderBy)) {
            request.addParameter("orderBy", orderBy);
        }
        request.enqueue();
    }

    /**
     * Sizes the empty view to the list height minus the summed heights of every adapter row, each
     * measured unconstrained. getAdapter returns the header-wrapped adapter, so the header is
     * counted too and the empty view fills what is left below it. For example, a 1200 px list with
     * a 500 px header gives a 700 px empty view.
     */
    public void setEmptyViewHeight(View emptyView) {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter != null) {
            int height = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, mListView);
                listItem.measure(0, 0);
                height += listItem.getMeasuredHeight();
            }
            AbsListView.LayoutParams param =
                    (AbsListView.LayoutParams)emptyView.getLayoutParams();
            param.height = mListView.getMeasuredHeight() - height;
            emptyView.setLayoutParams(param);
        }
    }

    /**
     * Scrolls the list back to the header.
     */
    public void onParentFrameSelect() {
        mListView.smoothScrollToPosition(0);
    }

}
