/*
 * Shows the paged investment records of one bid in a pull-to-refresh list. onCreate builds the
 * list and its adapter and reads the bid id, and onPostCreate posts a first top refresh. A top
 * pull reloads page 1 and replaces the rows, while a bottom pull requests mNextPageNo and appends.
 * Each successful response also decides whether bottom pulls stay enabled by comparing the page
 * with the total page count. LogAdapter draws mLogList, and each record's mark picks which badge
 * its row shows.
 */
package com.ralriren.investment.android.ui.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.BidHistoryLogs;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class BidHistoryLogsActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = BidHistoryLogsActivity.class.getSimpleName();

    /**
     * Pages are numbered from 1, and this is the page a top pull always requests.
     */
    private static final int PAGE_START = 1;

    private ListView mListView;

    private long mBid;
    /**
     * Only advanced when a page returns at least one record, so after an empty page a bottom pull
     * asks for the same page again.
     */
    private int mNextPageNo = PAGE_START;
    private LogAdapter mLogAdapter;
    /**
     * Built once and shared as the background of every row's "my investment" label.
     */
    private Drawable mMyInvestDrawable;

    /**
     * Replaced by each successful response; only its total page count and record list are read.
     */
    private BidHistoryLogs mBidHistoryLogs = new BidHistoryLogs();
    private List<BidHistoryLogs.Log> mLogList = new ArrayList<>();

    public BidHistoryLogsActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_pull_to_refresh_list);
        mMyInvestDrawable = UiHelper.getShapeDrawable(
                getResources().getColor(R.color.main_blue), getResources().getDimensionPixelOffset(R.dimen.dimen_2_dip));
        mListView = (ListView) findViewById(R.id.list);
        mListView.setDivider(getResources().getDrawable(R.drawable.recycler_view_linear_divider));
        mListView.setDividerHeight(1);
        mLogAdapter = new LogAdapter();
        mListView.setAdapter(mLogAdapter);
        // The saved state passed here carries the id that onSaveInstanceState stores under "bid".
        mBid = getBidIdFromParams(this, savedInstanceState, mUrlParamMap);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("投资记录");
        // mSwipeRefreshLayout comes from CommonBaseActivity, and pulls on it call onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the layout's queue, so the first load starts after onPostCreate returns and
        // shows the spinner as if the user had pulled.
        mSwipeRefreshLayout.post(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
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
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // TOP restarts at the first page; any other direction continues with the next page.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            refreshList(PAGE_START);
        } else {
            refreshList(mNextPageNo);
        }
    }

    private void refreshList(final int pageNo) {
        mSwipeRefreshLayout.setRefreshing(true);
        // The bid id goes in the path, and the page number is sent below as the "pageNo"
        // parameter.
        String jsonDataUrl = "https://m.lender.example/1.1/bid/bidSetInvestLog/" + mBid;
        // The anonymous TypeReference subclass keeps the full generic type, so fastjson can parse
        // the body as HttpResult<BidHistoryLogs>.
        RequestHelper.getRequest(jsonDataUrl, new TypeReference<HttpResult<BidHistoryLogs>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }
        }, new SimpleCallback<HttpResult<BidHistoryLogs>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onResponseSuccessful(HttpResult<BidHistoryLogs> response) {
                // A nonzero error code only shows a toast and leaves the rows and the next page as
                // they were.
                if (response.getErrorCode() == 0) {
                    mBidHistoryLogs = response.getData();
                    List<BidHistoryLogs.Log> logList = mBidHistoryLogs.getData();
                    // The clear happens in the callback and not before the request, so old rows
                    // stay visible until page 1 arrives.
                    if (pageNo == PAGE_START) {
                        mLogList.clear();
                    }
                    // With totalPage 3, pages 1 and 2 allow pulls in both directions, while page 3
                    // allows only TOP, so no further page is requested from the bottom.
                    if (pageNo < mBidHistoryLogs.getTotalPage()) {
                        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
                    } else {
                        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
                    }
                    // An empty page adds nothing and leaves mNextPageNo unchanged.
                    if (!logList.isEmpty()) {
                        mLogList.addAll(logList);
                        mNextPageNo = pageNo + 1;
                    }
                    mLogAdapter.notifyDataSetChanged();
                } else {
                    toastErrorMessage();
                }
                // Stops the spinner after both the success and the error-code branch.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onServerError() {
                mSwipeRefreshLayout.setRefreshing(false);
                // After a server error only top pulls remain allowed, until a later successful
                // response enables the bottom again.
                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
            }
        }).addParameter("pageNo", String.valueOf(pageNo)).enqueue();
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clears every item, so this screen shows no options menu.
        menu.clear();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private class LogAdapter extends BaseAdapter {

        private LogAdapter() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {
                }
            }
        }

        @Override
        public int getCount() {
            return mLogList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLogList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no view to reuse, and keeps its ViewHolder in the
            // tag so later reuse skips findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_bid_history_log, mListView, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BidHistoryLogs.Log log = mLogList.get(position);
            // The mark picks the badge: "touziren" shows the image, "myinvest" shows the label,
            // and the first match wins. Each branch sets both visibilities because a reused row
            // would otherwise keep the previous row's badge.
            if (TextUtils.isEmpty(log.getMark())) {
                holder.investorRepresentView.setVisibility(View.GONE);
                holder.myInvestmentView.setVisibility(View.GONE);
            } else if (log.getMark().contains("touziren")) {
                holder.investorRepresentView.setVisibility(View.VISIBLE);
                holder.myInvestmentView.setVisibility(View.GONE);
            } else if (log.getMark().contains("myinvest")) {
                holder.investorRepresentView.setVisibility(View.GONE);
                holder.myInvestmentView.setVisibility(View.VISIBLE);
            } else {
                holder.investorRepresentView.setVisibility(View.GONE);
                holder.myInvestmentView.setVisibility(View.GONE);
            }
            holder.investorView.setText(log.getUsername());
            holder.amountView.setText(log.getAmount());
            holder.dateView.setText(log.getTime());
            return convertView;
        }

        private class ViewHolder {

            ImageView investorRepresentView;
            TextView investorView;
            TextView myInvestmentView;
            TextView amountView;
            TextView dateView;

            public ViewHolder(View convertView) {
                investorRepresentView = (ImageView) convertView.findViewById(R.id.investor_represent);
                investorView = (TextView) convertView.findViewById(R.id.investor);
                myInvestmentView = (TextView) convertView.findViewById(R.id.my_investment);
                // Set once per holder, since every row shares the same drawable.
                myInvestmentView.setBackground(mMyInvestDrawable);
                amountView = (TextView) convertView.findViewById(R.id.amount);
                dateView = (TextView) convertView.findViewById(R.id.date);
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }
}
