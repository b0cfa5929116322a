/*
 * Lists the user's interest-rate coupons from the server, filtered by a status chosen in a spinner
 * in the action bar. Choosing a spinner item and pulling down from the top both run onRefresh,
 * then onSpinnerMenuItemClicked, then fetchInterestTickets. The response callbacks refill the
 * shared mTickets list, notify the adapter, update the empty-state footer and stop the refresh
 * indicator. The adapter and refreshFooter both read mTickets directly. The entity from the last
 * successful load supplies the usage instructions that the rules and tips views show.
 */
package com.ralriren.investment.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.InterestTicket;
import com.ralriren.investment.android.entity.InterestTicketsEntity;
import com.ralriren.investment.android.widget.refresh.MultiSwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyInterestRateCouponActivity extends CommonBaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    @Override
    protected String getTag() {
        return null;
    }

    private static final String TAG = MyInterestRateCouponActivity.class.getSimpleName();

    /**
     * Filter values sent to the server as the "type" parameter, one for each spinner entry.
     */
    private static final String SPINNER_MENU_ALL_STR = "ALL";

    private static final String SPINNER_MENU_USED_STR = "USED";

    private static final String SPINNER_MENU_UNUSED_STR = "INIT";

    private static final String SPINNER_MENU_EXPIRED_STR = "EXPIRED";

    /**
     * Spinner positions; they must match the order of R.array.interest_rate_coupon_condition,
     * because refreshFooter indexes that array with them.
     */
    private static final int SPINNER_MENU_ALL = 0;

    private static final int SPINNER_MENU_USED = 1;

    private static final int SPINNER_MENU_UNUSED = 2;

    private static final int SPINNER_MENU_EXPIRED = 3;

    /**
     * Used when the spinner position matches none of the four constants.
     */
    private static final String DEFAULT_SPINNER_MENU_STR = SPINNER_MENU_UNUSED_STR;

    private Resources mResources;

    private ArrayAdapter<CharSequence> mConditionAdapter;
    private Spinner mAccountSpinner;
    private TextView mFooterTextView;
    private ListView mListView;
    private View mEmptyFooterLayout;
    private LayoutInflater mInflater;

    private InterestTicketsAdapter mInterestAdapter;

    /**
     * Shared by the adapter and refreshFooter and changed in place, so the adapter always reads
     * the same list instance.
     */
    private List<InterestTicket> mTickets = new ArrayList<InterestTicket>();

    /**
     * Null until the first successful response; onClick then falls back to an empty instruction.
     */
    private InterestTicketsEntity mTicketsEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_interest_rate_coupon);

        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);

        setupCustomTitleBar("");
        getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();

        // The root of action_bar_custom_view must be a Spinner, or this cast fails.
        mAccountSpinner = (Spinner) getSupportActionBar().getCustomView();

        mConditionAdapter = ArrayAdapter.createFromResource(this,
                R.array.interest_rate_coupon_condition,
                R.layout.action_bar_simple_spinner_item);
        mConditionAdapter.setDropDownViewResource(
                R.layout.action_bar_simple_spinner_dropdown_item);
        mAccountSpinner.setAdapter(mConditionAdapter);
        // Starts on the unused-coupon filter. The listener is attached afterwards, but a Spinner
        // still reports its selection once laid out, so that callback is what triggers the first
        // load.
        mAccountSpinner.setSelection(SPINNER_MENU_UNUSED);
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Calling onRefresh directly does not show the pull indicator, so it is switched
                // on here and turned off again in the request callbacks.
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mInterestAdapter = new InterestTicketsAdapter();
        mListView.setAdapter(mInterestAdapter);

        mEmptyFooterLayout = findViewById(R.id.refresh_footer);
        mFooterTextView = (TextView) mEmptyFooterLayout.findViewById(R.id.text);
        // The footer serves as the list's empty view; refreshFooter also sets its visibility and
        // text after each load.
        mListView.setEmptyView(mEmptyFooterLayout);
        findViewById(R.id.interest_rate_coupon_rules).setOnClickListener(this);
        findViewById(R.id.tips).setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Relies on the inherited refresh layout being a MultiSwipeRefreshLayout. Registering both
        // the list and the footer lets the pull gesture work whether the list or the empty footer
        // is showing.
        MultiSwipeRefreshLayout multiSwipeRefreshLayout =
                (MultiSwipeRefreshLayout) mSwipeRefreshLayout;
        multiSwipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.refresh_footer);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Only a pull from the top reloads the list; other directions do nothing, since there is
        // no paging.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            int position = mAccountSpinner.getSelectedItemPosition();
            onSpinnerMenuItemClicked(position);
        }
    }

    /**
     * Maps the spinner position to a server filter. For example, position 1 sends "USED" and
     * position 3 sends "EXPIRED"; any other position keeps the "INIT" default.
     */
    private void onSpinnerMenuItemClicked(int position) {
        String type = DEFAULT_SPINNER_MENU_STR;
        if (position == SPINNER_MENU_ALL) {
            type = SPINNER_MENU_ALL_STR;
        } else if (position == SPINNER_MENU_USED) {
            type = SPINNER_MENU_USED_STR;
        } else if (position == SPINNER_MENU_UNUSED) {
            type = SPINNER_MENU_UNUSED_STR;
        } else if (position == SPINNER_MENU_EXPIRED) {
            type = SPINNER_MENU_EXPIRED_STR;
        }
        fetchInterestTickets(type);
    }

    /**
     * type is final so the anonymous request can add it in getParams when the request is sent.
     */
    private void fetchInterestTickets(final String type) {
        final String url = SydApp.sHost + "1.1/account/interestticket/list";
        new FastJsonRequest<HttpResult<InterestTicketsEntity>>(url,
                new TypeReference<HttpResult<InterestTicketsEntity>>() {
                },
                new SydResponseListener<HttpResult<InterestTicketsEntity>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<InterestTicketsEntity> response,
                                                     int errorCode) {
                        // The list is cleared before errorCode is checked, so a server-side error
                        // shows an empty list instead of tickets left over from the previous
                        // filter.
                        mTickets.clear();
                        if (errorCode == 0) {
                            // Kept for onClick, which reads the usage instructions from it.
                            mTicketsEntity = response.getData();
                            mTickets.addAll(mTicketsEntity.getList());
                        } else {
                            Toast.makeText(MyInterestRateCouponActivity.this,
                                    response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                        mInterestAdapter.notifyDataSetChanged();
                        refreshFooter();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure mTickets is not cleared, so the previous results stay
                // visible; only the footer and the indicator are updated.
                mInterestAdapter.notifyDataSetChanged();
                refreshFooter();
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(MyInterestRateCouponActivity.this, R.string.loading_error,
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds the filter to the base request parameters.
                Map<String, String> params = super.getParams();
                params.put("type", type);
                return params;
            }
        }.enqueue();
    }

    /**
     * Shows the footer only when there are no tickets. Its text fills the "none yet" string with
     * the label of the current filter; for example, position 2 uses entry 2 of the condition
     * array. The ALL case uses the separate interest_tickets string instead of array entry 0.
     */
    private void refreshFooter() {
        mEmptyFooterLayout.setVisibility((mTickets.size() == 0) ?
                View.VISIBLE : View.GONE);

        if (mTickets.size() == 0) {
            final int position = mAccountSpinner.getSelectedItemPosition();
            if (position == SPINNER_MENU_ALL) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getString(R.string.interest_tickets)));
            } else if (position == SPINNER_MENU_USED) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.interest_rate_coupon_condition)[SPINNER_MENU_USED]));
            } else if (position == SPINNER_MENU_UNUSED) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.interest_rate_coupon_condition)[SPINNER_MENU_UNUSED]));
            } else if (position == SPINNER_MENU_EXPIRED) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.interest_rate_coupon_condition)[SPINNER_MENU_EXPIRED]));
            }
        }

    }

    /**
     * Caches a row's child views on the recycled row view, so a rebind does not need to call
     * findViewById again.
     */
    private static class ViewHolder {
        View leftView;
        TextView amountTextView;
        TextView statusTextView;
        TextView typeTextView;
        TextView usageTextView;
        TextView expiryDateTextView;
    }

    private class InterestTicketsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mTickets.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only tickets whose status is 0 count as enabled; rows for other statuses cannot be
         * clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            InterestTicket interestTicket = mTickets.get(position);
            return 0 == interestTicket.getStatus();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // With a null root, the root layout parameters of item_interest_rate are not
                // applied; the list assigns its defaults instead.
                convertView = mInflater.inflate(R.layout.item_interest_rate, null, false);
                holder = new ViewHolder();
                holder.leftView = convertView.findViewById(R.id.item_left_layout);
                holder.amountTextView = (TextView) convertView.findViewById(R.id.amount);
                holder.statusTextView = (TextView) convertView.findViewById(R.id.state);
                holder.typeTextView = (TextView) convertView.findViewById(R.id.type);
                holder.usageTextView = (TextView) convertView.findViewById(R.id.usage);
                holder.expiryDateTextView = (TextView) convertView.findViewById(R.id.expiry_date);
                convertView.setTag(holder);
            } else {
                // A recycled row already holds its ViewHolder as its tag, set when the row was
                // first inflated.
                holder = (ViewHolder) convertView.getTag();
            }
            InterestTicket interestTicket = mTickets.get(position);
            holder.amountTextView.setText(interestTicket.getRaiseInterestRate());
            holder.typeTextView.setText(interestTicket.getType());
            holder.usageTextView.setText(interestTicket.getUsage());
            holder.expiryDateTextView.setText(interestTicket.getValidityPeriod());
            holder.statusTextView.setText(interestTicket.getStatusText());
            // The left panel's enabled state follows isEnabled, so state-based drawables can style
            // usable and unusable tickets differently.
            holder.leftView.setEnabled(isEnabled(position));
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return mTickets.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The rules link and the tips view open the same information dialog.
            case R.id.interest_rate_coupon_rules:
            case R.id.tips:
                // Before any successful load, the dialog shows an empty instruction.
                String instruction = "";
                if (mTicketsEntity != null) {
                    instruction = mTicketsEntity.getUseInstructions();
                }
                IntroduceTipHelper.showInfo(this, R.string.interest_rate_coupon_tip, instruction);
                break;
            default:
                break;
        }
    }
}
