/*
 * Base screen for a list filled from a JSON request, with a header row of a count plus three
 * title/value pairs and two hidden footers. onCreate builds the views and hides the timeline and
 * both footers. onPostCreate wires the inherited swipe-refresh layout to this activity, so a swipe
 * re-runs the subclass's spinner handler for the current selection. refresh(url) sends the
 * request, stops the refresh animation, then either passes the "data" string to parseObject
 * followed by refreshListView(false), or calls refreshListView(true) and shows a toast.
 */
package com.ralriren.investment.android;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

public abstract class TimelineListActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = TimelineListActivity.class.getSimpleName();

    protected Spinner mAccountSpinner;
    protected View mTimeLineView;
    protected ListView mListView;

    protected LinearLayout mEmptyFooterLayout;
    protected View mPaddingFooterLayout;
    private LinearLayout mHeaderLayout;
    protected View mCountLayout;
    protected TextView mCountTextView;
    protected TextView mFirstTitleTextView;
    protected TextView mSecondTitleTextView;
    protected TextView mThirdTitleTextView;
    protected TextView mFirstValueTextView;
    protected TextView mSecondValueTextView;
    protected TextView mThirdValueTextView;
    protected TextView mFooterTextView;

    protected LayoutInflater mInflater;
    protected Resources mResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);

        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mResources = getResources();

        // The custom view is cast to Spinner, so the root of action_bar_custom_view must be a
        // Spinner or this cast throws.
        getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);
        mAccountSpinner = (Spinner) getSupportActionBar().getCustomView();

        mTimeLineView = findViewById(R.id.timeline);
        mListView = (ListView) findViewById(R.id.list); // 列表
        mHeaderLayout = (LinearLayout) mInflater.inflate(R.layout.header_my_deposit_money, null); // 表头
        mCountLayout = mHeaderLayout.findViewById(R.id.count_layout);
        mCountTextView = (TextView) mHeaderLayout.findViewById(R.id.count); // 表头
        mFirstTitleTextView = (TextView)mHeaderLayout.findViewById(R.id.first_title);
        mSecondTitleTextView = (TextView)mHeaderLayout.findViewById(R.id.second_title);
        mThirdTitleTextView = (TextView)mHeaderLayout.findViewById(R.id.third_title);
        mFirstValueTextView = (TextView)mHeaderLayout.findViewById(R.id.first_value);
        mSecondValueTextView = (TextView)mHeaderLayout.findViewById(R.id.second_value);
        mThirdValueTextView = (TextView)mHeaderLayout.findViewById(R.id.third_value);
        // The header and both footers are added in onCreate. On older platform versions they must
        // be added before any adapter is set. The header also takes list position 0, so positions
        // passed to onItemClick are offset by one.
        mListView.addHeaderView(mHeaderLayout);

        mEmptyFooterLayout = (LinearLayout) mInflater.inflate(R.layout.footer_no_data, null); //数据为空时底部
        mPaddingFooterLayout = mInflater.inflate(R.layout.footer_padding, null);
        mFooterTextView = (TextView)mEmptyFooterLayout.findViewById(R.id.text);
        mListView.addFooterView(mEmptyFooterLayout);
        mListView.addFooterView(mPaddingFooterLayout);

        mListView.setOnItemClickListener(this);
        // Both footers and the timeline start hidden. Nothing in this class makes them visible
        // again, so that is left to the subclass, for example in refreshListView.
        mEmptyFooterLayout.setVisibility(View.GONE);
        mPaddingFooterLayout.setVisibility(View.GONE);
        mTimeLineView.setVisibility(View.GONE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mSwipeRefreshLayout is inherited and must already be non-null here, otherwise this call
        // throws.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // The swipe direction is ignored: either direction reloads the spinner's current position.
        // That position is -1 if nothing is selected.
        onSpinnerMenuItemClicked(mAccountSpinner.getSelectedItemPosition());
    }

    public void refresh(String url) {
        new FastJsonRequest<JSONObject>(url, new TypeReference<JSONObject>() {}, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                // The animation is stopped before branching, so both the success and the error
                // outcome end the refresh.
                TimelineListActivity.this.mSwipeRefreshLayout.setRefreshing(false);
                // Only errorCode 0 counts as success; any other code takes the error path.
                if (errorCode == 0) {
                    // The payload goes to the subclass as a raw string. If the response has no
                    // "data" key, parseObject receives null.
                    String data = response.getString("data");
                    parseObject(data); // 解析数据
                    refreshListView(false); // 刷新ListView
                }else {
                    // A response whose errorCode is not 0 is reported to the subclass the same way
                    // as a network failure, through refreshListView(true), plus the server's
                    // errorMessage text.
                    refreshListView(true);
                    Toast.makeText(TimelineListActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TimelineListActivity.this.mSwipeRefreshLayout.setRefreshing(false);
                refreshListView(true);
                Toast.makeText(TimelineListActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        }).enqueue();
    }

    /**
     * Called with the spinner position on each swipe refresh; the subclass decides which URL to
     * pass to refresh.
     */
    protected abstract void onSpinnerMenuItemClicked(int itemPosition);
    protected abstract void parseObject(String data);
    protected abstract void refreshListView(boolean isError);
}
