/*
 * Shows a paged list of asset-matching records that are fetched by POST from the server. Pulling
 * down reloads from the first page, and pulling up fetches the next page. onCreate prepares the
 * pull-to-refresh list and then starts a refresh, so the library's refresh callback sends the
 * first request. refresh() posts the user id, token and mNextPageNo, and onLoadSuccess turns the
 * "data" array into AssetList records, appends them and advances the page. The request callbacks,
 * the refresh handlers and the adapter all share mNextPageNo and mAssetItemList; the adapter draws
 * each record with its key/value rows and a protocol link.
 */
package com.ralriren.investment.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydVolleyResponseErrorListener;
import com.ralriren.investment.android.common.SydVolleyResponseListener;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.ToastUtil;
import com.ralriren.investment.android.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetMatchingListActivity extends CommonBaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = AssetMatchingListActivity.class.getSimpleName();
    /**
     * Server pages start at 1, and mNextPageNo goes back to this value whenever the list is
     * reloaded from the top.
     */
    private static final int PAGE_START = 1;

    /**
     * Holds the records the adapter draws, with pages appended in the order they arrive; a reload
     * from the first page or a failed request clears it.
     */
    private List<AssetList> mAssetItemList = new ArrayList<>();
    private AssetListAdapter mAssetListAdapter = new AssetListAdapter();
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    /**
     * The page number the next request will ask for. It goes up only after a non-empty page is
     * parsed, stays the same after an empty page, and goes back to PAGE_START after a failed
     * request.
     */
    private int mNextPageNo = PAGE_START;
    private LayoutInflater mInflater;
    private Resources mResources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_match_list);

        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar("资产匹配清单");

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // BOTH turns on pull-down reload and pull-up load-more. onLoadSuccess narrows this to
        // PULL_FROM_START once a page comes back empty, and onPullDownToRefresh sets BOTH again.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(mResources.getDrawable(R.drawable.linear_divider_30px));
        mListView.setDividerHeight(mResources.getDimensionPixelSize(R.dimen.dimen_8_dip));

        View emptyView = mInflater.inflate(R.layout.footer_no_data, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.text);
        textView.setText(R.string.no_record_temporary);
        // This view shows whenever mAssetItemList is empty, for example after an error has cleared
        // it.
        mListView.setEmptyView(emptyView);

        // The listener is set before setRefreshing, so the refresh started on the next lines
        // reaches this activity's handlers.
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setAdapter(mAssetListAdapter);
        mPullToRefreshListView.setRefreshing();
    }

    /**
     * Both callbacks stop the refresh indicator first. A nonzero errorCode or a network failure
     * calls refreshListView(true), which clears every loaded row and resets the page, so a failure
     * while loading page 3 leaves the list empty, not at two pages.
     */
    public void refresh() {
        String url = SydApp.sHost + "1.1/hqb/asset/list";
        final User user = User.getInstance(this);
        FastJsonRequest jsonObjectRequest = new FastJsonRequest(Request.Method.POST, url, null,
                new SydVolleyResponseListener(this) {
                    @Override
                    public void onSuccessfulResponse(JSONObject response) {
                        mPullToRefreshListView.onRefreshComplete();
                        Integer errorCode = response.getInteger("errorCode");
                        if (TypeUtil.isEqualZero(errorCode)) {
                            onLoadSuccess(response);
                        } else {
                            refreshListView(true);
                            ToastUtil.showShortToast(AssetMatchingListActivity.this, R.string.loading_error);
                        }
                    }
                },
                new SydVolleyResponseErrorListener(this, TAG, url) {
                    @Override
                    public void onResponseFail(VolleyError volleyError) {
                        mPullToRefreshListView.onRefreshComplete();
                        refreshListView(true);
                        ToastUtil.showShortToast(AssetMatchingListActivity.this, R.string.network_err);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // pageNo carries the current mNextPageNo, which decides whether the response
                // replaces the list or is appended to it.
                Map<String, String> params = new HashMap<>();
                params.put("uid", String.valueOf(user.getId()));
                params.put("sydaccesstoken", user.getToken());
                params.put("pageNo", String.valueOf(mNextPageNo));
                return params;
            }
        };

        SydApp.sRequestQueue.add(jsonObjectRequest);
    }

    /**
     * When the page sent was PAGE_START, the old rows are dropped before the new ones are added.
     * For example, with pages 1 and 2 loaded (mNextPageNo is 3), a pull-down sets mNextPageNo to
     * 1; the response clears the list, adds page 1 and sets mNextPageNo to 2.
     */
    private void onLoadSuccess(JSONObject response) {
        String data = response.getString("data");
        List<AssetList> assetLists = JSON.parseArray(data, AssetList.class);
        if (mNextPageNo == PAGE_START) {
            mAssetItemList.clear();
            mAssetListAdapter.notifyDataSetChanged();
        }

        // A null parse result leaves everything unchanged. An empty page means there is nothing
        // more to load, so pull-up is turned off and the page number stays as it is.
        if (assetLists != null) {
            if (assetLists.isEmpty()) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mNextPageNo++;
                // Inserting at index size() appends the new page after the rows already shown.
                mAssetItemList.addAll(mAssetItemList.size(), assetLists);
                refreshListView(false);
            }
        }
    }

    /**
     * With reset true, the list and the page number are both cleared before the adapter is
     * notified; the failure paths use this.
     */
    private void refreshListView(boolean reset) {
        if (reset) {
            mNextPageNo = PAGE_START;
            mAssetItemList.clear();
        }
        mAssetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // An earlier empty page may have turned off pull-up, so BOTH is set again before reloading
        // from page one.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mNextPageNo = PAGE_START;
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for mNextPageNo without resetting it, so onLoadSuccess appends the result after the
        // existing rows.
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The rows are cleared at once, so the empty view shows until the refresh started
                // below gets its response.
                mNextPageNo = PAGE_START;
                mAssetItemList.clear();
                mAssetListAdapter.notifyDataSetChanged();
                mPullToRefreshListView.setRefreshing(true);
                break;
            default:
                break;
        }
        // The item is still passed on to the base class after the refresh case is handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * One record read by fastjson from the "data" array through its setters. statusColor holds a
     * hex color without the leading '#', and the adapter adds the '#' when it draws the record.
     */
    static class AssetList {
        private List<AssetItem> bodyList;
        private String protocolUrl;
        private String statusColor;
        private String statusDesc;
        private String title;

        public List<AssetItem> getBodyList() {
            return bodyList;
        }

        public void setBodyList(List<AssetItem> bodyList) {
            this.bodyList = bodyList;
        }

        public String getProtocolUrl() {
            return protocolUrl;
        }

        public void setProtocolUrl(String protocolUrl) {
            this.protocolUrl = protocolUrl;
        }

        public String getStatusColor() {
            return statusColor;
        }

        public void setStatusColor(String statusColor) {
            this.statusColor = statusColor;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public void setStatusDesc(String statusDesc) {
            this.statusDesc = statusDesc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * One key/value row shown inside a record's container.
         */
        static class AssetItem {
            public String key;
            public String value;

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }
        }
    }

    /**
     * Reads mAssetItemList directly, so every change to that list has to be followed by
     * notifyDataSetChanged before the ListView lays out again.
     */
    private class AssetListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAssetItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAssetItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when there is no recycled view. Its child views are
            // looked up once and stored in the tag, so later rebinds skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_asset_list, null, false);
                holder = new ViewHolder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
                holder.stateTextView = (TextView) convertView.findViewById(R.id.state);
                holder.container = (ViewGroup) convertView.findViewById(R.id.container);
                holder.protocolTextView = (TextView) convertView.findViewById(R.id.protocol);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AssetList item = mAssetItemList.get(position);
            setAssetItem(holder, item);
            return convertView;
        }

        private void setAssetItem(ViewHolder holder, final AssetList item) {
            holder.titleTextView.setText(item.getTitle());
            holder.stateTextView.setText(item.getStatusDesc());
            // Color.parseColor needs "#" followed by 6 or 8 hex digits; a statusColor of FF6600
            // becomes #FF6600.
            holder.stateTextView.setTextColor(Color.parseColor("#" + item.getStatusColor()));
            // A recycled row still holds the sub-rows of the record it showed before, so the
            // container is emptied before the current record's rows are added.
            holder.container.removeAllViews();
            if (!item.getBodyList().isEmpty())
            for (AssetList.AssetItem assetItem : item.getBodyList()) {
                makeSubItemView(holder, assetItem);
            }
            // The listener is replaced on every bind, so a click opens the protocol URL of the
            // record shown now, not the one this recycled view showed earlier.
            holder.protocolTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AssetMatchingListActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "协议");
                    intent.putExtra("url", item.getProtocolUrl());
                    startActivity(intent);
                }
            });
        }

        private void makeSubItemView(ViewHolder holder, AssetList.AssetItem assetItem) {
            // Inflates a fresh sub-row for every entry on every bind, because the container was
            // emptied just before.
            View viewSubItem = mInflater.inflate(R.layout.item_asset_list_item, null);
            TextView tvTitle = (TextView) viewSubItem.findViewById(R.id.key);
            TextView tvValue = (TextView) viewSubItem.findViewById(R.id.value);
            tvTitle.setText(assetItem.getKey());
            tvValue.setText(assetItem.getValue());
            holder.container.addView(viewSubItem);
        }

        /**
         * Caches the child views of one row so that rebinding a recycled row skips the lookups.
         */
        private class ViewHolder {
            TextView titleTextView;
            TextView stateTextView;
            ViewGroup container;
            TextView protocolTextView;
        }
    }
}
