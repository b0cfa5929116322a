/*
 * Lists the user's deposit investments on top of TimelineListActivity, filtered by an action-bar
 * spinner into all, holding or settled. Choosing a spinner entry shows the refresh indicator and
 * calls onRefresh. onSpinnerMenuItemClicked maps each position to its own endpoint for refresh.
 * parseObject stores the parsed response in mInvestmentItem, and refreshListView then reads it to
 * fill mClaimList, set footer and timeline-line visibility, and redraw the summary header and
 * empty-state footer. Row taps open DepositMoneyDetailActivity with the item's bid id.
 */
package com.ralriren.investment.android;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralriren.investment.android.entity.DepositMoneyItem;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class MyDepositMoneyActivity extends TimelineListActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = MyDepositMoneyActivity.class.getSimpleName();

    /**
     * These positions must match the order of entries in R.array.deposit_money_condition. They
     * also index the hint strings in R.array.deposit_money_hint.
     */
    private static final int SPINNER_MENU_ALL = 0;
    private static final int SPINNER_MENU_HOLDING = 1;
    private static final int SPINNER_MENU_FINISH = 2;

    private ClaimAdapter mClaimAdapter;

    private ArrayAdapter<CharSequence> mConditionAdapter;

    /**
     * Backing list for ClaimAdapter. refreshListView replaces the reference instead of editing the
     * list, so the adapter always reads this field afresh.
     */
    private List<DepositMoneyItem.Item> mClaimList = new ArrayList<DepositMoneyItem.Item>();

    /**
     * Starts as an empty item so the header getters have an object before the first response
     * arrives; it is reset to a fresh item whenever the result is empty.
     */
    private DepositMoneyItem mInvestmentItem = new DepositMoneyItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupCustomTitleBar(R.string.my_deposit_money);
        mConditionAdapter = ArrayAdapter.createFromResource(this,
                R.array.deposit_money_condition, R.layout.action_bar_simple_spinner_item);
        mConditionAdapter.setDropDownViewResource(R.layout.action_bar_simple_spinner_dropdown_item);
        mAccountSpinner.setAdapter(mConditionAdapter);
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the pull-to-refresh indicator before reloading from the top for the newly
                // chosen filter.
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mClaimAdapter = new ClaimAdapter();
        mListView.setAdapter(mClaimAdapter);
    }


    @Override
    public void onSpinnerMenuItemClicked(int position) {
        // Each filter has its own endpoint; a position outside the three constants triggers no
        // request.
        if (position == SPINNER_MENU_ALL) {
            refresh(SydApp.sHost + "myaccount/finance/all");
        } else if (position == SPINNER_MENU_HOLDING) {
            refresh(SydApp.sHost + "myaccount/finance/hold");
        } else if (position == SPINNER_MENU_FINISH) {
            refresh(SydApp.sHost + "myaccount/finance/settle");
        }
    }

    @Override
    protected void parseObject(String data) {
        mInvestmentItem = JSON.parseObject(data, DepositMoneyItem.class);
    }

    @Override
    protected void refreshListView(boolean empty) {
        // mClaimList is taken from the current item before any reset below; refreshFooter later
        // bases the empty-state footer on its size.
        mClaimList = mInvestmentItem.getList();
        // An empty flag and a response with an empty list are handled the same way: reset to a
        // fresh item, show the empty footer, and hide both the padding footer and the timeline
        // line.
        if (empty) {
            mInvestmentItem = new DepositMoneyItem();
            mEmptyFooterLayout.setVisibility(View.VISIBLE);
            mPaddingFooterLayout.setVisibility(View.GONE);
            mTimeLineView.setVisibility(View.GONE);
        } else if (mInvestmentItem.getList().size() == 0) {
            mInvestmentItem = new DepositMoneyItem();
            mEmptyFooterLayout.setVisibility(View.VISIBLE);
            mPaddingFooterLayout.setVisibility(View.GONE);
            mTimeLineView.setVisibility(View.GONE);
        } else {
            mEmptyFooterLayout.setVisibility(View.GONE);
            mPaddingFooterLayout.setVisibility(View.VISIBLE);
            mClaimAdapter.notifyDataSetChanged();
            // 计算footer高度，如果小于屏幕高度分割线显示剩下的
            int[] position = new int[2];
            // Measures where the padding footer starts on screen so the vertical timeline line can
            // fill the space from there to the bottom of the display.
            mPaddingFooterLayout.getLocationOnScreen(position);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;
            // Example: on a display 1920 px tall, a footer at y = 1200 gives a line with topMargin
            // 1200 and height 720, placed 1 dp wide and 24 dp from the left. If the footer starts
            // at or below the screen bottom, no line is needed.
            if (height > position[1]) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = position[1];
                lp.leftMargin = UiHelper.dp2px(24, mResources.getDisplayMetrics());
                lp.height = height - position[1];
                lp.width = UiHelper.dp2px(
                        1, mResources.getDisplayMetrics());
                mTimeLineView.setLayoutParams(lp);
                mTimeLineView.setVisibility(View.VISIBLE);
            } else {
                mTimeLineView.setVisibility(View.GONE);
            }
        }
        refreshHeader();
        refreshFooter();
    }

    public void refreshHeader(){
        // The count comes from the response's total, not from the size of the loaded list.
        int count = mInvestmentItem.getTotal();
        int position = mAccountSpinner.getSelectedItemPosition();
        // Each filter has its own header titles, while the third column always shows the weighted
        // yield. For example, "holding" shows invested amount and expected income, and "finished"
        // shows invested amount and actual income.
        if (position == SPINNER_MENU_ALL) {
            mCountTextView.setText(mResources.getString(R.string.deposit_money_all, count));
            mFirstTitleTextView.setText(mResources.getString(R.string.total_actual_income));
            mSecondTitleTextView.setText(mResources.getString(R.string.total_expected_income));
            mThirdTitleTextView.setText(mResources.getString(R.string.weighted_yields));
            mFirstValueTextView.setText(mInvestmentItem.getActualIncome());
            mSecondValueTextView.setText(mInvestmentItem.getExpectedIncome());
            mThirdValueTextView.setText(mInvestmentItem.getWeightingRate());
        } else if (position == SPINNER_MENU_HOLDING) {
            mCountTextView.setText(mResources.getString(R.string.deposit_money_holding, count));
            mFirstTitleTextView.setText(mResources.getString(R.string.total_invest_amount));
            mSecondTitleTextView.setText(mResources.getString(R.string.total_expected_income));
            mThirdTitleTextView.setText(mResources.getString(R.string.weighted_yields));
            mFirstValueTextView.setText(mInvestmentItem.getInvestAmount());
            mSecondValueTextView.setText(mInvestmentItem.getExpectedIncome());
            mThirdValueTextView.setText(mInvestmentItem.getWeightingRate());
        } else if (position == SPINNER_MENU_FINISH) {
            mCountTextView.setText(mResources.getString(R.string.deposit_money_finish, count));
            mFirstTitleTextView.setText(mResources.getString(R.string.total_invest_amount));
            mSecondTitleTextView.setText(mResources.getString(R.string.total_actual_income));
            mThirdTitleTextView.setText(mResources.getString(R.string.weighted_yields));
            mFirstValueTextView.setText(mInvestmentItem.getInvestAmount());
            mSecondValueTextView.setText(mInvestmentItem.getActualIncome());
            mThirdValueTextView.setText(mInvestmentItem.getWeightingRate());
        }
    }
    
    private void refreshFooter(){
        // With no items, the spinner position picks the matching hint text. Removing the empty
        // footer before adding it keeps at most one copy attached across repeated refreshes.
        if (mClaimList.size() == 0) {
            int position = mAccountSpinner.getSelectedItemPosition();
            if (position == SPINNER_MENU_ALL) {
                mFooterTextView.setText(mResources.getStringArray(R.array.deposit_money_hint)[0]);
            } else if (position == SPINNER_MENU_HOLDING) {
                mFooterTextView.setText(mResources.getStringArray(R.array.deposit_money_hint)[1]);
            } else if (position == SPINNER_MENU_FINISH) {
                mFooterTextView.setText(mResources.getStringArray(R.array.deposit_money_hint)[2]);
            }
            mListView.removeFooterView(mEmptyFooterLayout);
            mListView.addFooterView(mEmptyFooterLayout);
        } else {
            mListView.removeFooterView(mEmptyFooterLayout);
        }
    }

    /**
     * Cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView expectedAprTextView;
        TextView periodsCountTextView;
        TextView principalTextView;
        TextView titleTextView;
        TextView stateTextView;
        TextView dateLayout;
    }

    private class ClaimAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mClaimList.size();
        }

        @Override
        public Object getItem(int position) {
            return mClaimList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated without a parent and given a fresh holder; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_deposit_money, null, false);
                holder = new ViewHolder();
                holder.expectedAprTextView = (TextView) convertView.findViewById(R.id.expected_apr);
                holder.periodsCountTextView = (TextView) convertView.findViewById(R.id.periods_count);
                holder.principalTextView = (TextView) convertView.findViewById(R.id.principal);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
                holder.stateTextView = (TextView) convertView.findViewById(R.id.state);
                holder.dateLayout = (TextView) convertView.findViewById(R.id.date);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setTag(holder);
            DepositMoneyItem.Item tender = mClaimList.get(position);
            // The previous item, if any, is passed along so rows that share a date can hide the
            // repeated date.
            DepositMoneyItem.Item lastClaim = null;
            if (position > 0) {
                lastClaim = mClaimList.get(position - 1);
            }
            setClaimState(holder, tender, lastClaim);
            return convertView;
        }

        public void setClaimState(ViewHolder holder, DepositMoneyItem.Item claim, DepositMoneyItem.Item lastClaim) {
            TextView expectedAprTextView = holder.expectedAprTextView;
            TextView periodsCountTextView = holder.periodsCountTextView;
            TextView principalTextView = holder.principalTextView;
            TextView titleTextView = holder.titleTextView;
            TextView stateTextView = holder.stateTextView;
            TextView dateLayout = holder.dateLayout;

            expectedAprTextView.setText(claim.getInterestRate());
            periodsCountTextView.setText(claim.getPeriods());
            principalTextView.setText(claim.getAmount());
            titleTextView.setText(claim.getTitle());
            dateLayout.setText(claim.getTime());
            stateTextView.setText(claim.getStatusText());
            // Statuses 0 and 2 use the normal_flow colour, and 1 and 3 use disable_text. Any other
            // status keeps whatever colour the recycled view last had.
            if (claim.getStatus() == 0) {
                stateTextView.setTextColor(mResources.getColor(R.color.normal_flow));
            } else if (claim.getStatus() == 1) {
                stateTextView.setTextColor(mResources.getColor(R.color.disable_text));
            } else if (claim.getStatus() == 2) {
                stateTextView.setTextColor(mResources.getColor(R.color.normal_flow));
            } else if (claim.getStatus() == 3) {
                stateTextView.setTextColor(mResources.getColor(R.color.disable_text));
            }

            // The date shows only on the first of consecutive items with equal time strings. For
            // example, items at positions 3 and 4 with the same time show the date on row 3 only.
            if (lastClaim != null && lastClaim.getTime().equals(claim.getTime())) {
                dateLayout.setVisibility(View.GONE);
            } else {
                dateLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one, which treats position 0 as a header row. Positions 1 to
        // size map to items 0 to size − 1; anything beyond, such as footers, is ignored.
        if (position > 0 && position <= mClaimList.size()) {
            DepositMoneyItem.Item item = mClaimList.get(position - 1);
            Intent intent = new Intent(this, DepositMoneyDetailActivity.class);
            intent.putExtra("bid", item.getBidId());
            startActivity(intent);
        }
    }

}
