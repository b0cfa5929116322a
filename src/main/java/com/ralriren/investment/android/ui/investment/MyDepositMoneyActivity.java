/*
 * Shows the user's deposit-money records for a chosen filter, fetching one server page at a time
 * and turning each record into a generic list entry. It plugs into MyInvestmentListActivity
 * through overrides. initData picks the spinner options and the starting selection from mTabCode.
 * fetchData turns the spinner position into a type parameter, and refresh sends the request. A
 * successful response replaces the shared list, total and top fields before refreshListView runs.
 * The remaining overrides supply the status color, the empty-list hint and the detail screen for a
 * tapped item.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.DepositMoneyItem;
import com.ralriren.investment.android.entity.DepositMoneyListEntity;
import com.ralriren.investment.android.entity.InvestmentItemEntity;
import com.ralriren.investment.android.entity.KeyValueDetail;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDepositMoneyActivity extends MyInvestmentListActivity {

    private static final String TAG = MyDepositMoneyActivity.class.getSimpleName();

    private static final String CODE_ALL = "all";
    private static final String CODE_HOLDING = "holding";
    private static final String CODE_SETTLED = "settled";

    private DepositMoneyListEntity mDepositMoneyList = new DepositMoneyListEntity();

    @Override
    protected void initData() {
        mSelectionsResId = R.array.deposit_money_condition;
        // mTabCode must be read before it is set to null on the next line, or the selection would
        // always fall back to the default.
        mInitSelectedItemId = getDefaultSelectionByCode(mTabCode);
        mTabCode = null;
    }

    @Override
    protected int getDefaultSelectionByCode(String tabCode) {
        int id;
        if (CODE_ALL.equals(tabCode)) {
            id = 0; // all
        } else if (CODE_HOLDING.equals(tabCode)) {
            id = 1; // holding
        } else if (CODE_SETTLED.equals(tabCode)) {
            id = 2; // settled
        } else {
            // Null or unrecognised codes land here, so a missing tab code opens on position 1
            // (holding); the constant-first equals calls keep null from throwing.
            id = 1; // default: holding
        }
        return id;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("");
    }

    @Override
    protected void fetchData(int position, int pageNo) {
        Map<String, String> map = new HashMap<>();
        // Position 0 sends type "0", 1 sends "1" and 2 sends "2"; any other position sends no type
        // parameter at all.
        if (position == 0) {
            map.put("type", "0");
        } else if (position == 1) {
            map.put("type", "1");
        } else if (position == 2) {
            map.put("type", "2");
        }
        refresh("https://app.invest.example/app/myaccount/finance/newList", map, pageNo);
    }

    /**
     * pageNo is passed only as the request's pageNo parameter; the list itself is rebuilt from
     * scratch on every successful response.
     */
    public void refresh(String url, Map<String, String> map, int pageNo) {
        RequestHelper.getRequest(url, new TypeReference<HttpResult<DepositMoneyListEntity>>() {
        }, new SimpleCallback<HttpResult<DepositMoneyListEntity>>() {
            @Override
            public void onResponseSuccessful(HttpResult<DepositMoneyListEntity> response) {
                // The refresh indicator is stopped in both the success and server-error paths, so
                // the spinner cannot stay visible after a reply.
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.getErrorCode() == 0) {
                    mDepositMoneyList = response.getData();
                    mTotal = mDepositMoneyList.getTotal();
                    // mTotal and mTopList are shared base-class fields, so they are replaced
                    // before the list is rebuilt and redrawn.
                    mTopList = mDepositMoneyList.getTop();
                    List<DepositMoneyItem> claimList = mDepositMoneyList.getList();
                    prepareData(claimList);
                    mListView.smoothScrollToPosition(0);
                } else {
                    toastErrorMessage();
                }
                // This runs after an error toast too, so the view is redrawn from whatever list
                // the activity already holds.
                refreshListView();
            }

            @Override
            public void onServerError() {
                mSwipeRefreshLayout.setRefreshing(false);
                refreshListView();
            }
        }).addParameters(map)
                .addParameter("pageNo", String.valueOf(pageNo))
                .enqueue();
    }

    private void prepareData(List<DepositMoneyItem> claimList) {
        // Clearing first means each response replaces earlier entries instead of appending to
        // them.
        mInvestItemList.clear();
        InvestmentItemEntity newItem;
        List<KeyValueDetail> items;
        KeyValueDetail item;

        for (DepositMoneyItem depositMoneyItem : claimList) {
            newItem = new InvestmentItemEntity();
            newItem.setBidId(depositMoneyItem.getBidId());
            newItem.setDateString(depositMoneyItem.getTime());
            newItem.setTitle(depositMoneyItem.getTitle());
            newItem.setStatus(depositMoneyItem.getStatus());
            newItem.setStatusText(depositMoneyItem.getStatusText());
            newItem.setRequestType(depositMoneyItem.getRequestType());

            // Each entry gets exactly three details in a fixed order: rate, periods, and principal
            // with the unit 元.
            items = new ArrayList<>();

            item = new KeyValueDetail();
            item.setKey("约定年化利率");
            item.setValue(depositMoneyItem.getInterestRate());
            items.add(item);

            item = new KeyValueDetail();
            item.setKey("期数");
            item.setValue(depositMoneyItem.getPeriods());
            items.add(item);

            item = new KeyValueDetail();
            item.setKey("投标本金");
            item.setValue(depositMoneyItem.getAmount());
            item.setValueUnit("元");
            items.add(item);

            newItem.setItems(items);
            mInvestItemList.add(newItem);
        }

        // Sorting happens once, after all entries are added, using the base-class ordering.
        sortData();
    }

    @Override
    @ColorInt
    protected int getStatusColor(int status) {
        int color;
        // Statuses 0 and 2 get normal_flow; 1, 3 and any other value get disable_text.
        switch (status) {
            case 0:
            case 2:
                color = mResources.getColor(R.color.normal_flow);
                break;
            case 1:
            case 3:
            default:
                color = mResources.getColor(R.color.disable_text);
                break;
        }
        return color;
    }

    @Override
    protected String getFooterEmptyHint() {
        int selectedItemPosition = mAccountSpinner.getSelectedItemPosition();
        String tips;
        // Positions 0 to 2 pick the hint at the same index in deposit_money_hint, so position 1
        // shows the second hint; any other position gives an empty string.
        if (selectedItemPosition == 0) {
            tips = mResources.getStringArray(R.array.deposit_money_hint)[0];
        } else if (selectedItemPosition == 1) {
            tips = mResources.getStringArray(R.array.deposit_money_hint)[1];
        } else if (selectedItemPosition == 2) {
            tips = mResources.getStringArray(R.array.deposit_money_hint)[2];
        } else {
            tips = "";
        }
        return tips;
    }

    @Override
    protected Intent getClickIntent(InvestmentItemEntity item) {
        // The detail screen receives the bid id and request type under the keys "bid" and
        // "bidType".
        Intent intent = new Intent(this, DepositMoneyDetailActivity.class);
        intent.putExtra("bid", item.getBidId());
        intent.putExtra("bidType",item.getRequestType());
        return intent;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
