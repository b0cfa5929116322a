/*
 * Lets the user pick one interest-rate coupon for a bid and hands the choice back to the caller as
 * an activity result. On creation it reads bidId and the currently chosen interestTicketId from
 * the launching intent. It then posts bidId with the user's uid and token to bid/interesttickets
 * and fills a single-choice pull-to-refresh list from the parsed InterestTicketsEntity. Rows whose
 * status is not 0 are disabled, and the row whose id matches the preselected id is drawn
 * activated. Picking a row or pressing the not-use button stores a JsCommunication callback
 * parameter under the JS extra, sets SELECT_RESULT_CODE and finishes.
 */
package com.ralriren.investment.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydVolleyResponseErrorListener;
import com.ralriren.investment.android.common.SydVolleyResponseListener;
import com.ralriren.investment.android.entity.InterestTicketsEntity;
import com.ralriren.investment.android.entity.JsCommunication;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.IntroduceTipHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectInterestTicketsActivity extends CommonBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = SelectInterestTicketsActivity.class.getSimpleName();
    /**
     * Extra key under which both exit paths store the callback parameter for the caller.
     */
    public static final String JS_PARAM = "JS";
    public static final int SELECT_REQUEST_CODE = 0x199;
    /**
     * Result code set on both exit paths: a picked coupon and the not-use choice.
     */
    public static final int SELECT_RESULT_CODE = 0x200;

    private Resources mResources;
    private LayoutInflater mInflater;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private InterestTicketsAdapter mInterestAdapter;
    private TextView mTicketsNumTextView;

    /**
     * Backing list for the adapter. Each fetch response clears and refills it, and the adapter
     * reads it directly for counts, items and enabled state.
     */
    private List<InterestTicketsEntity.Item> mTickets = new ArrayList<InterestTicketsEntity.Item>();
    /**
     * Stays null until the first successful response, so the rules and tips clicks do nothing
     * before then.
     */
    private InterestTicketsEntity mTicketsEntity;
    /**
     * Defaults to -1 when the intent carries no interestTicketId.
     */
    private long mSelectedInterestTicketId = -1;
    private int mSelectedInterestTicketPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_interesttickets);

        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.select_interest_tickets);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        findViewById(R.id.interest_tickets_rules).setOnClickListener(this);
        findViewById(R.id.tips).setOnClickListener(this);
        findViewById(R.id.not_use_btn).setOnClickListener(this);
        mInterestAdapter = new InterestTicketsAdapter();
        mPullToRefreshListView.setAdapter(mInterestAdapter);
        // Shows the refreshing indicator for the initial load. Both fetch callbacks end it with
        // onRefreshComplete.
        mPullToRefreshListView.setRefreshing();
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mPullToRefreshListView.setOnItemClickListener(this);

        mTicketsNumTextView = (TextView) findViewById(R.id.interest_tickets_num);
        Intent intent = getIntent();
        if (intent != null) {
            // The fetch starts before the preselected id is read. Volley delivers responses on the
            // main thread, so the callback cannot run until onCreate has returned with the id set.
            fetchInterestTickets(intent.getStringExtra("bidId"));
            mSelectedInterestTicketId = intent.getLongExtra("interestTicketId", -1);
            Log.i("JS-PARA", "SelectInterestTicketsActivity mSelectedInterestTicketId = "
                    + mSelectedInterestTicketId);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The base menu's refresh item is removed on this screen.
        menu.removeItem(R.id.action_refresh);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips:
            case R.id.interest_tickets_rules:
                // Both views open the same instructions text taken from the fetched entity.
                if (mTicketsEntity != null) {
                    IntroduceTipHelper.showInfo(this, R.string.interest_rate_coupon_tip,
                            mTicketsEntity.getUseInstructions());
                }
                break;
            case R.id.not_use_btn:
                Intent intent = new Intent();
                // An empty string as the interestTicket value tells the caller that no coupon is
                // to be used.
                intent.putExtra(JS_PARAM, JsCommunication.makeJsCallbackParam("interestTicket", ""));
                setResult(SELECT_RESULT_CODE, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void fetchInterestTickets(final String bidId) {
        final User user = User.getInstance(this);
        String url = SydApp.sHost + "bid/interesttickets";
        final FastJsonRequest rq = new FastJsonRequest(Request.Method.POST, url, null,
                new SydVolleyResponseListener(this) {
                    @Override
                    public void onSuccessfulResponse(JSONObject response) {
                        Integer errorCode = response.getInteger("errorCode");
                        // The list is cleared before errorCode is checked. A failure reply
                        // therefore leaves the list empty and the count showing 0.
                        mTickets.clear();
                        if (SydApp.DEBUG) {
                            Log.i(TAG, response.toJSONString());
                        }
                        if (errorCode != null && errorCode == 0) {
                            String data = response.getString("data");
                            // The data field is read as a string and parsed into the entity, whose
                            // list then supplies the rows.
                            mTicketsEntity = JSON.parseObject(data, InterestTicketsEntity.class);
                            mTickets.addAll(mTicketsEntity.getList());
                            freshView(false);
                        } else {
                            Toast.makeText(SelectInterestTicketsActivity.this, response
                                    .getString("errMessage"), Toast.LENGTH_SHORT).show();
                            freshView(true);
                        }
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }, new SydVolleyResponseErrorListener(this, TAG, url) {
            @Override
            public void onResponseFail(VolleyError volleyError) {
                freshView(true);
                mPullToRefreshListView.onRefreshComplete();
                Toast.makeText(SelectInterestTicketsActivity.this, R.string.loading_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("uid", String.valueOf(user.getId()));
                params.put("sydaccesstoken", user.getToken());
                params.put("bidId", bidId);
                // the access token is kept out of the log
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("sydaccesstoken");
                Log.i(TAG, Arrays.toString(loggedParams.entrySet().toArray()));
                return params;
            }
        };
        SydApp.sRequestQueue.add(rq);
    }

    private void freshView(boolean isError) {
        // The count text is formatted with the current list size; for example, three coupons pass
        // 3 to the interest_tickets_num_tip resource.
        mTicketsNumTextView.setText(mResources.getString(R.string.interest_tickets_num_tip, mTickets
                .size()));
        mInterestAdapter.notifyDataSetChanged();
    }

    private class InterestTicketsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTickets.size();
        }

        @Override
        public Object getItem(int position) {
            return mTickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position; rows are not looked up by their coupon id.
            return position;
        }

        /**
         * ListView does not deliver item clicks for disabled rows, so only coupons with status 0
         * can be chosen.
         */
        @Override
        public boolean isEnabled(int position) {
            InterestTicketsEntity.Item item = mTickets.get(position);
            return item.getStatus() == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated only when no recycled view is offered, and the holder is
                // cached in the view's tag for reuse.
                convertView = mInflater.inflate(R.layout.item_select_interesttickets, null, false);

                holder = new ViewHolder();
                holder.amountTextView = (TextView) convertView.findViewById(R.id.amount);
                holder.typeTextView = (TextView) convertView.findViewById(R.id.type);
                holder.usageTextView = (TextView) convertView.findViewById(R.id.usage);
                holder.expiryDateTextView = (TextView) convertView.findViewById(R.id.expiryDate);
                holder.rightLayout = convertView.findViewById(R.id.right_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InterestTicketsEntity.Item item = mTickets.get(position);
            holder.amountTextView.setText(item.getRaiseInterestRate());
            holder.typeTextView.setText(item.getType());
            holder.usageTextView.setText(item.getUsage());
            holder.expiryDateTextView.setText(item.getValidityPeriod());
            // Marks the coupon already chosen by the caller. The activated state is reset in the
            // else branch because recycled rows keep their previous state.
            if (mSelectedInterestTicketId == item.getId()) {
                mSelectedInterestTicketPosition = position;
                holder.rightLayout.setActivated(true);
            } else {
                holder.rightLayout.setActivated(false);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView amountTextView;
        TextView typeTextView;
        TextView usageTextView;
        TextView expiryDateTextView;
        View rightLayout;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param parent   The AdapterView where the click happened
     * @param view     The view within the AdapterView that was clicked (this will be a view
     *                 provided by the adapter)
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The item is looked up through the clicked list's own adapter, and that
        // InterestTicketsEntity.Item becomes the interestTicket value of the callback parameter.
        intent.putExtra(JS_PARAM, JsCommunication.makeJsCallbackParam("interestTicket",
                parent.getAdapter().getItem(position)));
        setResult(SELECT_RESULT_CODE, intent);
        finish();
    }
}
