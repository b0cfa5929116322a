/*
 * Shows the user's paged list of investment items, filtered by a four-way spinner, on top of the
 * shared MyInvestmentListActivity base. initData picks the starting spinner position from a tab
 * code. fetchData turns a spinner position into a type string and calls refresh, whose callback
 * updates the paging state, replaces or extends mInvestItemList and redraws the list.
 * parseListData flattens a response object keyed by date string into items tagged with that key,
 * then sorts them. The remaining overrides supply per-position empty text, per-status colors and
 * the detail screen opened on a click.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;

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

public class MyJjsActivity extends MyInvestmentListActivity {

    private static final String TAG = MyJjsActivity.class.getSimpleName();

    private static final String CODE_ALL = "all";
    private static final String CODE_INVESTING = "investing";
    private static final String CODE_RECOVERING = "recovering";
    private static final String CODE_SETTLED = "settled";

    @Override
    protected void initData() {
        mSelectionsResId = R.array.jjs_money_condition;
        mInitSelectedItemId = getDefaultSelectionByCode(mTabCode);
        // Cleared once read, so the incoming tab code only decides the spinner's first position.
        mTabCode = null;
    }

    @Override
    protected int getDefaultSelectionByCode(String tabCode) {
        int id;
        if (CODE_ALL.equals(tabCode)) {
            id = 0;
        } else if (CODE_INVESTING.equals(tabCode)) {
            id = 1;
        } else if (CODE_RECOVERING.equals(tabCode)) {
            id = 2;
        } else if (CODE_SETTLED.equals(tabCode)) {
            id = 3;
        } else {
            id = 2;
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
        map.put("from", "android");
        map.put("type", getType(position));
        refresh("https://app.invest.example/app/1.3/myjjs/list", map, pageNo);
    }

    private String getType(int position) {
        // Positions 0 to 3 become ALL, INVESTING, RECOVERING and SETTLED; any other position sends
        // an empty type.
        return position == 0 ? "ALL"
                : position == 1 ? "INVESTING"
                : position == 2 ? "RECOVERING"
                : position == 3 ? "SETTLED" : "";
    }

    public void refresh(String url, Map<String, String> map, final int pageNo) {
        RequestHelper.getRequest(url, new TypeReference<HttpResult<MyInvestListEntity>>() {}
        , new SimpleCallback<HttpResult<MyInvestListEntity>>() {
            @Override
            public void onResponseSuccessful(HttpResult<MyInvestListEntity> response) {
                // The indicator stops before the result is checked, so it ends on both success and
                // an error code.
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.getErrorCode() == 0) {
                    MyInvestListEntity newData = response.getData();
                    // When the server reports a further page, pull-up loading is enabled (BOTH)
                    // and mNextPageNo advances; otherwise only pull-down remains.
                    if (newData.isIsHasNext()) {
                        mNextPageNo++;
                        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
                    } else {
                        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
                    }
                    // This runs after the increment, so a first-page load always leaves
                    // mNextPageNo at 2 and drops the old rows. For example, page 1 with more pages
                    // increments and then resets to 2, and a following page 2 with more pages
                    // moves it to 3.
                    if (pageNo == 1) {
                        mNextPageNo = 2;
                        mInvestItemList.clear();
                    }
                    mTotal = newData.getSize();
                    mTopList = newData.getTop();
                    parseListData(newData.getList());
                } else {
                    // On a nonzero error code the existing rows stay and only a message is shown.
                    toastErrorMessage();
                }
                refreshListView();
            }

            @Override
            public void onServerError() {
                // A server failure leaves the rows and the paging state untouched and just
                // redraws.
                mSwipeRefreshLayout.setRefreshing(false);
                refreshListView();
            }
        }).addParameters(map).addParameter("pageNo", String.valueOf(pageNo)).enqueue();

    }

    /**
     * The list object maps each date key to an array of item JSON. Every item is parsed, stamped
     * with its key and appended, so later pages add to earlier rows unless page 1 cleared them.
     * Sorting runs once, after all groups are added.
     */
    private void parseListData(JSONObject jsonObject){
        Set<String> set = jsonObject.keySet();
        for (String key : set) {
            JSONArray items = jsonObject.getJSONArray(key);
            int groupSize = items.size();
            for (int i = 0; i < groupSize; i++) {
                String data = items.getString(i);
                InvestmentItemEntity item = JSON.parseObject(data, InvestmentItemEntity.class);
                item.setDateString(key);
                mInvestItemList.add(item);
            }
        }
        sortData();
    }

    @Override
    @ColorInt
    protected int getStatusColor(final int status) {
        // Statuses 0 and 1 use the normal color; every other status uses disable_text.
        return (status == 0 || status == 1) ? mResources.getColor(R.color.normal_flow)
                : status == 2 ? mResources.getColor(R.color.disable_text)
                : mResources.getColor(R.color.disable_text);
    }

    @Override
    protected String getFooterEmptyHint() {
        int position = mAccountSpinner.getSelectedItemPosition();
        // The empty-list text follows the selected spinner position, with an empty string for any
        // position above 3.
        return position == 0 ? "暂无理财项目"
                : position == 1 ? "暂无冻结中的项目"
                : position == 2 ? "暂无回款中的项目"
                : position == 3 ? "暂无已结清的项目" : "";
    }

    @Override
    protected Intent getClickIntent(InvestmentItemEntity item) {
        // The detail screen receives the item's bid id and request type under the keys bid and
        // bidType.
        Intent intent = new Intent(this, InvestmentDetailActivity.class);
        intent.putExtra("bid", item.getBidId());
        intent.putExtra("bidType", item.getRequestType());
        return intent;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
