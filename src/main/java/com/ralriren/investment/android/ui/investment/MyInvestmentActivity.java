/*
 * Shows the user's investment records under a four-way filter, loading them page by page from the
 * server. fetchData(int, int) turns the spinner position into a type value, always adds
 * from=android, and hands off to the private overload that sends the request. On success, the
 * has-next flag sets both mNextPageNo and the swipe direction. Page 1 also clears the shared list,
 * and parsed items are appended before refreshListView. parseListData flattens a JSON object whose
 * keys become each item's date string, and the other overrides supply the status color, the empty
 * hint and the detail intent.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.InvestmentItemEntity;
import com.ralriren.investment.android.entity.MyInvestListEntity;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MyInvestmentActivity extends MyInvestmentListActivity {

    private static final String TAG = MyInvestmentActivity.class.getSimpleName();

    private static final String CODE_ALL = "all";
    private static final String CODE_INVESTING = "investing";
    private static final String CODE_RECOVERING = "recovering";
    private static final String CODE_SETTLED = "settled";

    @Override
    protected void initData() {
        mSelectionsResId = R.array.investment_condition;
        // mTabCode is read before it is cleared, so the incoming code decides the starting
        // selection.
        mInitSelectedItemId = getDefaultSelectionByCode(mTabCode);
        mTabCode = null;
    }

    @Override
    protected int getDefaultSelectionByCode(String tabCode) {
        int id;
        if (CODE_ALL.equals(tabCode)) {
            id = 0; // all
        } else if (CODE_INVESTING.equals(tabCode)) {
            id = 1; // investing
        } else if (CODE_RECOVERING.equals(tabCode)) {
            id = 2; // recovering
        } else if (CODE_SETTLED.equals(tabCode)) {
            id = 3; // settled
        } else {
            // A null or unknown code selects position 2 (recovering).
            id = 2; // default: recovering
        }
        return id;
    }

    @Override
    protected Intent getClickIntent(InvestmentItemEntity item) {
        Intent intent;
        // The detail screen receives the bid id and request type under the keys "bid" and
        // "bidType".
        intent = new Intent(this, InvestmentDetailActivity.class);
        intent.putExtra("bid", item.getBidId());
        intent.putExtra("bidType", item.getRequestType());
        return intent;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("");
    }

    @Override
    protected void fetchData(int position, int pageNo) {
        Map<String, String> map = new HashMap<>();
        map.put("from", "android");
        // Positions 0 to 3 map to ALL, INVESTING, RECOVERING and SETTLED; any other position sends
        // only "from".
        if (position == 0) {
            map.put("type", "ALL");
        } else if (position == 1) { // 投标中
            map.put("type", "INVESTING");
        } else if (position == 2) { // 回收中
            map.put("type", "RECOVERING");
        } else if (position == 3) { // 已结清
            map.put("type", "SETTLED");
        }

        fetchData("https://app.invest.example/app/1.1/myinvest/newlist", map, pageNo);
    }

    private void fetchData(String url, Map<String, String> map, int pageNo) {
        RequestHelper.getRequest(
                url,
                new TypeReference<HttpResult<MyInvestListEntity>>() {},
                new SimpleCallback<HttpResult<MyInvestListEntity>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<MyInvestListEntity> response) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (response.getErrorCode() == 0) {
                            MyInvestListEntity newData = response.getData();
                            // On page 1 with more pages, mNextPageNo is incremented here but then
                            // reset to 2 below. On page 2 with more pages, it goes from 2 to 3.
                            if (newData.isIsHasNext()) {
                                mNextPageNo++;
                                // While more pages exist, the layout allows both swipe directions;
                                // otherwise only TOP is allowed.
                                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
                            } else {
                                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
                            }
                            if (pageNo == 1) {
                                mListView.smoothScrollToPosition(0);
                                mNextPageNo = 2;
                                // Only page 1 clears the list, so later pages append to the items
                                // already shown.
                                mInvestItemList.clear();
                            }
                            // mTotal comes from the response's size field, not from the number of
                            // parsed items.
                            mTotal = newData.getSize();
                            mTopList = newData.getTop();
                            parseListData(newData.getList());
                        } else {
                            toastErrorMessage();
                        }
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

    /**
     * Each key maps to an array of item objects. A key K with two objects adds two entries, each
     * parsed into InvestmentItemEntity and given K as its date string. Key iteration order does
     * not matter because sortData reorders the whole list afterwards.
     */
    private void parseListData(JSONObject jsonObject) {
        Set<String> set = jsonObject.keySet();
        JSONArray items;
        int groupSize;
        String data;
        InvestmentItemEntity item;
        for (String key : set) {
            items = jsonObject.getJSONArray(key);
            groupSize = items.size();
            for (int i = 0; i < groupSize; i++) {
                data = items.getString(i);
                item = JSON.parseObject(data, InvestmentItemEntity.class);
                item.setDateString(key);
                mInvestItemList.add(item);
            }
        }
        sortData();
    }

    @Override
    @ColorInt
    protected int getStatusColor(int status) {
        int color;
        switch (status) {
            // Statuses 0 and 1 get normal_flow; 2, 3 and any other value get disable_text.
            case 0:
            case 1:
                color = mResources.getColor(R.color.normal_flow);
                break;
            case 2:
            case 3:
            default:
                color = mResources.getColor(R.color.disable_text);
                break;
        }
        return color;
    }

    @Override
    @NonNull
    protected String getFooterEmptyHint() {
        int selectedItemPosition = mAccountSpinner.getSelectedItemPosition();
        String tips;
        // Position 0 uses a fixed hint. Positions 1 to 3 fill no_tender_temporary with the label
        // at the same index in investment_condition, the array that also feeds the spinner. For
        // example, position 3 inserts the fourth label.
        if (selectedItemPosition == 0) {
            tips = mResources.getString(R.string.no_submitted_tenders_hint);
        } else if (selectedItemPosition == 1) {
            tips = mResources.getString(R.string.no_tender_temporary,
                    mResources.getStringArray(R.array.investment_condition)[1]);
        } else if (selectedItemPosition == 2) {
            tips = mResources.getString(R.string.no_tender_temporary,
                    mResources.getStringArray(R.array.investment_condition)[2]);
        } else if (selectedItemPosition == 3) {
            tips = mResources.getString(R.string.no_tender_temporary,
                    mResources.getStringArray(R.array.investment_condition)[3]);
        } else {
            // A position outside 0 to 3 yields an empty string, so the @NonNull contract still
            // holds.
            tips = "";
        }
        return tips;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
