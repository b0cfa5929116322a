/*
 * Shows the user's interest-rate tickets in a list, filtered by a spinner placed in the toolbar
 * whose three positions map to the server types "INIT", "USED" and "EXPIRED". A spinner selection
 * or a pull from the top calls onRefresh, which maps the current spinner position to a type and
 * sends a GET request with that type. The callback refills the shared mTickets list, which
 * InterestTicketsAdapter reads directly, then updates the empty-state footer and stops the refresh
 * indicator. onCreate builds the list, header and adapter; onPostCreate must then create the
 * spinner, because onRefresh and refreshFooter read its selection.
 */
package com.ralriren.investment.android.ui.prize;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.InterestTicket;
import com.ralriren.investment.android.entity.InterestTicketsEntity;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.widget.refresh.MultiSwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class MyInterestRateCouponActivity extends CommonBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Spinner positions 0, 1 and 2 pair with "INIT", "USED" and "EXPIRED". refreshFooter uses the
     * same indices into R.array.interest_rate_coupon_condition, so the constants must follow that
     * array's order.
     */
    private static final String SPINNER_MENU_USED_STR = "USED";
    private static final String SPINNER_MENU_UNUSED_STR = "INIT";
    private static final String SPINNER_MENU_EXPIRED_STR = "EXPIRED";
    private static final String DEFAULT_SPINNER_MENU_STR = SPINNER_MENU_UNUSED_STR;
    private static final int SPINNER_MENU_UNUSED = 0;
    private static final int SPINNER_MENU_USED = 1;
    private static final int SPINNER_MENU_EXPIRED = 2;

    private Spinner mAccountSpinner;
    private ArrayAdapter<CharSequence> mConditionAdapter;
    /**
     * Shared between the network callback, which clears and refills it, and the adapter, which
     * reads it for every row; it is never replaced, only mutated.
     */
    private List<InterestTicket> mTickets = new ArrayList<InterestTicket>();
    private ListView mListView;
    private InterestTicketsAdapter mInterestAdapter;
    /**
     * Holds the last response that had error code 0 and stays null until one arrives; onClick
     * reads its usage instructions.
     */
    private InterestTicketsEntity mTicketsEntity;
    private LayoutInflater mInflater;
    /**
     * A view of the activity layout (R.id.refresh_footer) shown when the list is empty; it is
     * separate from the 1px footer added inside the ListView.
     */
    private View mEmptyFooterLayout;
    private TextView mFooterTextView;
    private Resources mResources;

    private static final String TAG = MyInterestRateCouponActivity.class.getSimpleName();

    public MyInterestRateCouponActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_my_interest_rate_coupon);
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = this.getResources();

        mConditionAdapter = ArrayAdapter.createFromResource(MyInterestRateCouponActivity.this,
                R.array.interest_rate_coupon_condition, R.layout.action_bar_simple_spinner_item);
        mConditionAdapter.setDropDownViewResource(R.layout.action_bar_simple_spinner_dropdown_item);

        mListView = (ListView) findViewById(R.id.list);

        // Both the rules link and the tips link in this header are handled by onClick and show the
        // same dialog.
        View headerView = mInflater.inflate(R.layout.header_my_invest_tate_coupon, mListView, false);
        headerView.findViewById(R.id.interest_rate_coupon_rules).setOnClickListener(this);
        headerView.findViewById(R.id.tips).setOnClickListener(this);
        mListView.addHeaderView(headerView);

        mInterestAdapter = new InterestTicketsAdapter();

        mEmptyFooterLayout = findViewById(R.id.refresh_footer);
        View emptyFooterView = mInflater.inflate(R.layout.empty_1px_header_footer, mListView, false);
        mFooterTextView = (TextView) mEmptyFooterLayout.findViewById(R.id.text);

        // Header and footer are added before setAdapter, because older platform versions reject
        // addHeaderView once an adapter is set.
        mListView.addFooterView(emptyFooterView);

        mListView.setAdapter(mInterestAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        setTitle("");
        // Inflated with a null parent; the toolbar supplies the layout params when the spinner is
        // added to it.
        mAccountSpinner = (Spinner) this.getLayoutInflater()
                .inflate(R.layout.action_bar_custom_view, null);
        mToolbar.addView(mAccountSpinner);
        mAccountSpinner.setAdapter(mConditionAdapter);
        // Starts on position 0, the unused ("INIT") filter; no fetch is made directly here, so the
        // first load comes from the selection listener below.
        mAccountSpinner.setSelection(0);
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the indicator explicitly, since calling onRefresh from code does not
                // display it; the success and error callbacks hide it again.
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do Nothing
            }
        });

        // Assumes the inherited refresh layout is a MultiSwipeRefreshLayout; any other type throws
        // ClassCastException. Both the list and the empty footer are registered so that pulling
        // works whether or not rows are shown.
        MultiSwipeRefreshLayout multiSwipeRefreshLayout = (MultiSwipeRefreshLayout) mSwipeRefreshLayout;
        multiSwipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.refresh_footer);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; other directions do nothing, as there is no paging.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            onSpinnerMenuItemClicked(mAccountSpinner.getSelectedItemPosition());
        }
    }

    private void onSpinnerMenuItemClicked(int position) {

        // Any position outside 0–2 (for example -1 when nothing is selected) falls back to "INIT".
        String type = DEFAULT_SPINNER_MENU_STR;
        if (position == SPINNER_MENU_USED) {
            type = SPINNER_MENU_USED_STR;
        } else if (position == SPINNER_MENU_UNUSED) {
            type = SPINNER_MENU_UNUSED_STR;
        } else if (position == SPINNER_MENU_EXPIRED) {
            type = SPINNER_MENU_EXPIRED_STR;
        }
        fetchInterestTickets(type);
    }

    private void fetchInterestTickets(String type) {
        RequestHelper.getRequest("https://app.example/app/1.1/account/interestticket/list",
                new TypeReference<HttpResult<InterestTicketsEntity>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }
                }, new SimpleCallback<HttpResult<InterestTicketsEntity>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<InterestTicketsEntity> response) {
                        // The list is cleared before the error code is checked. An error response
                        // therefore leaves the list empty and shows the empty footer, while
                        // mTicketsEntity keeps its earlier value.
                        mTickets.clear();
                        if (response.getErrorCode() == 0) {
                            mTicketsEntity = response.getData();
                            // Returns to the top so that a newly chosen filter is not shown from
                            // the previous scroll offset.
                            mListView.smoothScrollToPosition(0);
                            // A null list from the server is treated the same as an empty one.
                            if (mTicketsEntity.getList() != null) {
                                mTickets.addAll(mTicketsEntity.getList());
                            }
                        } else {
                            toastErrorMessage();
                        }
                        mInterestAdapter.notifyDataSetChanged();
                        refreshFooter();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    // On a server error mTickets is left unchanged, so the previous rows stay
                    // visible; only the footer and indicator are updated.
                    @Override
                    public void onServerError() {
                        mInterestAdapter.notifyDataSetChanged();
                        refreshFooter();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        ).addParameter("type", type)
                .enqueue();
    }

    private void refreshFooter() {

        // The footer is visible only when there are no tickets.
        mEmptyFooterLayout.setVisibility(mTickets.isEmpty() ? View.VISIBLE : View.GONE);

        if (mTickets.isEmpty()) {
            // The message embeds the spinner label at the same index. For example, position 1 puts
            // array entry [1] into R.string.no_red_envelope_temporary. A position outside 0–2
            // leaves the previous text in place.
            int position = mAccountSpinner.getSelectedItemPosition();
            if (position == SPINNER_MENU_USED) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.interest_rate_coupon_condition)[1]));
            } else if (position == SPINNER_MENU_UNUSED) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.interest_rate_coupon_condition)[0]));
            } else if (position == SPINNER_MENU_EXPIRED) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.interest_rate_coupon_condition)[2]));
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.interest_rate_coupon_rules:
            case R.id.tips:
                // Falls back to an empty string until a successful response has supplied
                // mTicketsEntity.
                String usageInstructions = "";
                if (mTicketsEntity != null) {
                    usageInstructions = mTicketsEntity.getUseInstructions();
                }
                IntroduceTipHelper.showInfo(this, R.string.interest_rate_coupon_tip, usageInstructions);
                break;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        View leftView;
        TextView amountTextView;
        TextView typeTextView;
        TextView usageTextView;
        TextView expiryDateTextView;
        View stampView;

        private ViewHolder() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {
                }
            }
        }
    }

    private class InterestTicketsAdapter extends BaseAdapter {

        private InterestTicketsAdapter() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {
                }
            }
        }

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
            // The position doubles as the id; ids are not stable across reloads.
            return position;
        }

        /**
         * Only tickets with status 0 are clickable rows. getView reuses the same test to set the
         * enabled state of each row's left panel.
         */
        @Override
        public boolean isEnabled(int position) {
            InterestTicket interestTicket = mTickets.get(position);
            return interestTicket.getStatus() == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row is available, so a row is inflated and its
            // holder is built. Otherwise the holder stored in the tag is reused, and every field
            // is rebound below so no stale data from an earlier ticket remains.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_interest_rate, mListView, false);
                holder = new ViewHolder();
                holder.leftView = convertView.findViewById(R.id.item_left_layout);
                holder.amountTextView = (TextView) convertView.findViewById(R.id.amount);
                holder.typeTextView = (TextView) convertView.findViewById(R.id.type);
                holder.usageTextView = (TextView) convertView.findViewById(R.id.usage);
                holder.expiryDateTextView = (TextView) convertView.findViewById(R.id.expiry_date);
                holder.stampView = convertView.findViewById(R.id.stamp);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InterestTicket interestTicket = mTickets.get(position);
            holder.amountTextView.setText(interestTicket.getRaiseInterestRate());
            holder.typeTextView.setText(interestTicket.getType());
            holder.usageTextView.setText(interestTicket.getUsage());

            holder.expiryDateTextView.setText(interestTicket.getValidityPeriod());

            // The stamp shows only for status 1. Any other status hides it, and every status other
            // than 0 also leaves the row disabled.
            holder.stampView.setVisibility(interestTicket.getStatus() == 1
                    ? View.VISIBLE : View.GONE);

            holder.leftView.setEnabled(isEnabled(position));
            return convertView;
        }
    }
}
