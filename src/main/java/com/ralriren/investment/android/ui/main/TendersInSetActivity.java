/*
 * Shows one set's tenders in a pull-to-refresh list with an ordering header above it. onPostCreate
 * triggers the first top refresh. onRefresh and OrderArea both call refreshList, which requests
 * one page for mBid and writes the results into the list that TenderInSetAdapter owns. The result
 * of each page decides whether pulling from the bottom loads more, through the refresh layout's
 * direction.
 */
package com.ralriren.investment.android.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.Tender;
import com.ralriren.investment.android.entity.TendersInSet;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.NetRequest;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.List;

public class TendersInSetActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        OrderArea.ILoadingTenders {
    private static final String TAG = TendersInSetActivity.class.getSimpleName();
    /**
     * Pages are numbered from 1. A request for this page replaces the list instead of adding to
     * it.
     */
    private static final int PAGE_START = 1;

    private List<Tender> mTenderList;
    private OrderArea mOrderArea;
    private TenderInSetAdapter mTenderAdapter;
    private long mBid;
    /**
     * Advances only when a page returns tenders, so an empty page is requested again on the next
     * bottom pull.
     */
    private int mNextPageNo = PAGE_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_pull_to_refresh_list);
        LayoutInflater inflater = getLayoutInflater();
        ListView lvTender = (ListView) findViewById(R.id.list);
        View headerView = inflater.inflate(R.layout.header_tenders_in_set, lvTender, false);
        mOrderArea = new OrderArea(this, this, headerView);
        mOrderArea.setAprOrderVisibility(View.GONE);
        mOrderArea.resetOrderLayout();
        lvTender.addHeaderView(headerView);
        mTenderAdapter = new TenderInSetAdapter(this, lvTender);
        // Holds the same list object as the adapter, so the clear and addAll calls in refreshList
        // change the rows directly.
        mTenderList = mTenderAdapter.getTenderList();
        lvTender.setAdapter(mTenderAdapter);
        lvTender.setOnItemClickListener(mTenderAdapter);
        // The id is saved under "bid" in onSaveInstanceState so it can be restored after the
        // activity is recreated.
        mBid = getBidIdFromParams(this, savedInstanceState, mUrlParamMap);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("\u9879\u76ee\u5217\u8868");

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the first load runs after the refresh layout is attached, and the spinner can
        // then be shown.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("bid", mBid);
    }

    @Override
    public void setRefreshLayoutDirection(SwipeRefreshLayoutDirection direction) {
        mSwipeRefreshLayout.setDirection(direction);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // A top pull reloads from page 1, while any other direction fetches mNextPageNo with the
        // current ordering.
        mOrderArea.enableOrderButtons(false);
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            refreshList(getPageStart(), mOrderArea.getOrderBy());
        } else {
            refreshList(mNextPageNo, mOrderArea.getOrderBy());
        }
    }

    @Override
    public void refreshList(final int pageNo, String order) {
        // The ordering buttons stay disabled until a response or a server error re-enables them,
        // so the ordering can't change while a page is loading.
        mOrderArea.enableOrderButtons(false);
        mSwipeRefreshLayout.setRefreshing(true);
        String jsonDataUrl = "https://m.api-host.example/1.1/bid/bidlist/" + mBid;
        NetRequest request = RequestHelper.getRequest(jsonDataUrl,
                new TypeReference<HttpResult<TendersInSet>>() {
                }, new SimpleCallback<HttpResult<TendersInSet>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<TendersInSet> response) {
                        mOrderArea.enableOrderButtons(true);
                        if (response.getErrorCode() == 0) {
                            //添加JSON解析过程
                            TendersInSet set = response.getData();
                            List<Tender> tempList = set.getData();

                            // 刷新时需要清除已存在的数据
                            if (pageNo == PAGE_START) {
                                mTenderList.clear();
                            }

                            // 校验数据
                            int totalPageNo = set.getTotalPage();
                            // More pages remain only while pageNo is below the total. For example,
                            // with 3 pages in total, page 2 allows both directions, but page 3
                            // allows only a top pull.
                            if (pageNo < totalPageNo) {
                                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
                            } else {
                                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
                            }
                            if (!tempList.isEmpty()) {
                                mTenderList.addAll(tempList);
                                // Load done, prepare to download next page
                                mNextPageNo = pageNo + 1;
                            }

                            // 刷新标的列表
                            mTenderAdapter.notifyDataSetChanged();
                        } else {
                            toastErrorMessage();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        mOrderArea.enableOrderButtons(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // After a failure only a top pull stays possible, so the list can be
                        // reloaded from the start.
                        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
                    }
                });
        request.addParameter("pageNo", String.valueOf(pageNo));
        // With no ordering given, the request is sent without an orderBy parameter.
        if (!TextUtils.isEmpty(order)) {
            request.addParameter("orderBy", order);
        }
        request.enqueue();
    }

    @Override
    public int getPageStart() {
        return PAGE_START;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clears the menu, so this screen shows no option items.
        menu.clear();
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
