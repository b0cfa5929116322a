/*
 * Shows the repayment schedule of one bid in a pull-to-refresh list. onCreate works out the bid id
 * and wires the list and adapter. onPostCreate then posts an initial refresh. refresh() fetches
 * the schedule for that bid. It replaces mItemList only on a zero errno, and on every outcome it
 * redraws the list and stops the spinner. ItemAdapter draws each period with its name, time,
 * status text and optional status color, a marker for the current period, and one nested
 * name/value row per body entry.
 */
package com.ralriren.investment.android;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.RepaymentList;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RepayDetailsActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = RepayDetailsActivity.class.getSimpleName();
    private LayoutInflater mInflater;
    private ListView mListView;
    private ItemAdapter mItemAdapter;
    private View mPaddingFooterLayout;

    /**
     * Id of the bid whose schedule is loaded; refresh() sends it as the "bidId" request parameter.
     */
    private long mBid;
    private long mIsTransfer;

    /**
     * Backing list for ItemAdapter; it is only replaced in place, so the adapter keeps the same
     * reference.
     */
    private List<RepaymentList> mItemList = new ArrayList<RepaymentList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_pull_to_refresh_list);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.repay_details);

        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        Intent intent = getIntent();
        // Defaults to 0 when the caller passed no "bid" extra.
        mBid = intent.getLongExtra("bid", 0);
        // A "bidId" URL parameter takes precedence over the intent extra; Long.parseLong throws
        // NumberFormatException if that value is not a plain integer.
        if (mUrlParamMap != null && mUrlParamMap.get("bidId") != null) {
            mBid = Long.parseLong(mUrlParamMap.get("bidId"));
        }
        // Read from the "isTransfer" extra, 0 when absent.
        mIsTransfer = intent.getLongExtra("isTransfer", 0);

        mListView = (ListView) findViewById(R.id.list);

        mItemAdapter = new ItemAdapter();

        // Inflated with no parent because the ListView adopts it as a footer rather than as a
        // child.
        mPaddingFooterLayout = mInflater.inflate(R.layout.footer_padding, null);
        mPaddingFooterLayout.findViewById(R.id.footer_timeline).setVisibility(View.GONE);
        // The footer is attached before setAdapter, which older ListView versions require for
        // header and footer views.
        mListView.addFooterView(mPaddingFooterLayout);

        mListView.setAdapter(mItemAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner is turned on and the first load starts only after the layout has
        // been attached and measured.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        refresh();
    }

    public void refresh() {
        String jsonDataUrl = SydApp.sHost + "1.1/myinvest/repay/list";
        FastJsonRequest<HttpResult<List<RepaymentList>>> request
                = new FastJsonRequest<HttpResult<List<RepaymentList>>>
                (jsonDataUrl, new TypeReference<HttpResult<List<RepaymentList>>>() {
                },
                        new SydResponseListener<HttpResult<List<RepaymentList>>>() {
                            public void onSuccessfulResponse(HttpResult<List<RepaymentList>> response, int errno) {
                                // errno 0 means success. Any other code shows a toast and leaves
                                // the previously shown periods in place.
                                if (errno == 0) {
                                    mItemList.clear();
                                    mItemList.addAll(response.getData());
                                } else {
                                    Toast.makeText(RepayDetailsActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                                }
                                // Runs for both success and error codes, so the list always
                                // reflects mItemList and the spinner never stays on.
                                refreshListView();
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure keeps the old list and shows no message; it only
                        // stops the spinner.
                        refreshListView();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Adds bidId on top of whatever parameters the base request already
                        // carries instead of replacing them.
                        Map<String, String> params = super.getParams();
                        params.put("bidId", String.valueOf(mBid));
                        return params;
                    }
                };
        request.enqueue();
    }

    private void refreshListView() {
        mItemAdapter.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        View itemLayout;
        TextView phase;
        TextView date;
        TextView state;
        /**
         * Text colors of the status view as inflated, kept so a recycled row can drop a color set
         * by a previous item.
         */
        ColorStateList defaultStateColors;
        LinearLayout item_container;
        ImageView currentIcon;
        View divider;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_repay_detail, mListView, false);
                holder = new ViewHolder();
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.phase = (TextView) convertView.findViewById(R.id.phase);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.state = (TextView) convertView.findViewById(R.id.state);
                // Captured right after inflation, before makeItemValue can apply a custom color.
                holder.defaultStateColors = holder.state.getTextColors();
                holder.divider = convertView.findViewById(R.id.divider);
                holder.item_container = (LinearLayout) convertView.findViewById(R.id.item_container);
                holder.currentIcon = (ImageView) convertView.findViewById(R.id.current_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            makeItemValue(position, holder);

            return convertView;
        }

        private void makeItemValue(int position, ViewHolder holder) {
            RepaymentList item = mItemList.get(position);
            holder.phase.setText(item.getName());
            holder.date.setText(item.getTime());
            holder.state.setText(item.getStatusDesc());
            // Only a six-character value such as 1E90FF is applied, with '#' prepended. A missing
            // value or any other length restores the row's default text color.
            if (!TextUtils.isEmpty(item.getStatusColor()) && item.getStatusColor().length() == 6) {
                holder.state.setTextColor(Color.parseColor("#" + item.getStatusColor()));
            } else {
                holder.state.setTextColor(holder.defaultStateColors);
            }

            // Only a currentPeriod of exactly 1 shows the marker; any other value hides it.
            holder.currentIcon.setVisibility(item.getCurrentPeriod() == 1 ? View.VISIBLE : View.GONE);

            // A recycled row still holds the nested rows of its previous item; without clearing,
            // rows would accumulate on every scroll.
            holder.item_container.removeAllViews();
            for (RepaymentList.Item item1 : item.getBodyList()) {
                // Each body entry gets its own freshly inflated name/value row, so a period with
                // three entries adds three child views.
                View v = mInflater.inflate(R.layout.item_item_repay_detail, null, false);
                TextView name = (TextView) v.findViewById(R.id.name);
                TextView value = (TextView) v.findViewById(R.id.value);
                name.setText(item1.getName());
                value.setText(item1.getVal());
                holder.item_container.addView(v);
            }

        }

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the list has no stable ids.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
