/*
 * Shows the user's paged list of transactions, filtered by a four-way spinner, on the shared
 * MyInvestmentListActivity base, and manages two bottom action buttons. fetchData converts a
 * spinner position into a numeric transStatus and calls refresh. The refresh callback updates
 * paging, fills mInvestItemList through parseListData and sets the buttons from the response.
 * refresh marks mPageId as REFRESHING in PageReferenceManager and both callbacks mark it DONE;
 * onResume asks the same manager whether a reload is needed and, if so, starts a top refresh.
 * Clicks on the bottom buttons open either a transfer screen or a web page.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.entity.InvestmentItemEntity;
import com.ralriren.investment.android.entity.MyXjgListEntity;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MyXjgActivity extends MyInvestmentListActivity implements View.OnClickListener {

    private static final String TAG = MyXjgActivity.class.getSimpleName();

    private static final String CODE_ALL = "all";
    private static final String CODE_CONFIRMING = "confirming";
    private static final String CODE_RECOVERING = "recovering";
    private static final String CODE_TRANSFER = "transfer";

    @Override
    protected void initData() {
        mSelectionsResId = R.array.xjg_money_condition;
        mInitSelectedItemId = getDefaultSelectionByCode(mTabCode);
        // Cleared once read, so the incoming tab code only chooses the first selection.
        mTabCode = null;
    }

    @Override
    protected int getDefaultSelectionByCode(String tabCode) {
        // Starts at 0, so a null or unrecognised code selects the first entry.
        int id = 0;
        if (CODE_ALL.equals(tabCode)) {
            id = 0;
        } else if (CODE_CONFIRMING.equals(tabCode)) {
            id = 1;
        } else if (CODE_RECOVERING.equals(tabCode)) {
            id = 2;
        } else if (CODE_TRANSFER.equals(tabCode)) {
            id = 3;
        }
        return id;
    }

    @Override
    protected Intent getClickIntent(InvestmentItemEntity item) {
        Intent intent = new Intent(this, XjgInvestmentDetailActivity.class);
        intent.putExtra("transId", item.getTransId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both bottom buttons route to onClick below, which tells them apart by view id.
        mBottomLeftBtn.setOnClickListener(this);
        mBottomRightBtn.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page flagged NEED_TO_REFRESH in PageReferenceManager starts a top refresh on return,
        // with the indicator shown and pull-up disabled until the response sets the direction
        // again.
        PageInfo.StateRefresh state = PageReferenceManager.needToRefresh(mPageId);
        if (state == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
            mSwipeRefreshLayout.setRefreshing(true);
            onRefresh(SwipeRefreshLayoutDirection.TOP);
        }
    }

    @Override
    protected void fetchData(final int position, final int pageNo) {
        String url = "https://app.invest.example/app/hqb/1.6/queryXjgTransList";
        Map<String, String> map = new HashMap<>();
        map.put("transStatus", getType(position));
        refresh(url, map, pageNo);
    }

    private String getType(int position) {
        // Positions 0 to 3 map to status codes 127, 15, 16 and 32; any other position sends an
        // empty transStatus.
        return position == 0 ? "127"
                : position == 1 ? "15"
                : position == 2 ? "16"
                : position == 3 ? "32" : "";
    }

    public void refresh(String url, Map<String, String> map, final int pageNo) {
        // Set before the request and reset to DONE in both callbacks, so the manager shows a load
        // in progress until either callback has run.
        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
        RequestHelper.getRequest(url, new TypeReference<HttpResult<MyXjgListEntity>>() {}
                , new SimpleCallback<HttpResult<MyXjgListEntity>>() {

                    @Override
                    public void onResponseSuccessful(HttpResult<MyXjgListEntity> response) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (response.getErrorCode() == 0) {
                            MyXjgListEntity newData = response.getData();
                            // When the server reports a further page, pull-up loading is enabled
                            // and mNextPageNo advances; otherwise only pull-down remains.
                            if (newData.isIsHasNext()) {
                                mNextPageNo++;
                                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
                            } else {
                                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
                            }
                            // This runs after the increment, so a first-page load always ends with
                            // mNextPageNo at 2 and the old rows cleared.
                            if (pageNo == 1) {
                                mNextPageNo = 2;
                                mInvestItemList.clear();
                            }
                            mTotal = newData.getSize();
                            mTopList = newData.getTop();
                            parseListData(newData.getList());
                            // Button states come from each successful response, so every page load
                            // can change them.
                            refreshBottomButton(newData);
                        } else {
                            // On an error code the rows and buttons keep their previous state.
                            toastErrorMessage();
                        }
                        refreshListView();
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                    }

                    @Override
                    public void onServerError() {
                        // A server failure leaves rows, buttons and paging as they were, but still
                        // marks the page DONE.
                        mSwipeRefreshLayout.setRefreshing(false);
                        refreshListView();
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                    }
                }).addParameters(map).addParameter("pageNo", String.valueOf(pageNo)).enqueue();

    }

    /**
     * Each date key maps to an array of item JSON; every item is parsed, tagged with its key and
     * appended, and sorting runs once at the end.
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


    /**
     * The buy status drives the right button and the redeem status the left one. The split line
     * shows only when both are visible; for example, buy 2 with redeem 0 hides the left button and
     * the line.
     */
    private void refreshBottomButton(MyXjgListEntity newData){
        refreshBottomButton(newData.getBuyButton(), mBottomRightBtn, "转入");
        refreshBottomButton(newData.getRedeemButton(), mBottomLeftBtn, "转出");
        if (mBottomLeftBtn.getVisibility() == View.VISIBLE && mBottomRightBtn.getVisibility() == View.VISIBLE) {
            mBottomSplitLineView.setVisibility(View.VISIBLE);
        } else {
            mBottomSplitLineView.setVisibility(View.GONE);
        }
    }

    public void refreshBottomButton(int status, Button button, String label){
        // Status 0 hides the button, 1 shows it disabled and 2 shows it enabled; any other value
        // leaves the button as it was.
        if (status == 0) {
            button.setVisibility(View.GONE);
        } else if (status == 1) {
            button.setVisibility(View.VISIBLE);
            button.setText(label);
            button.setEnabled(false);
        } else if (status == 2) {
            button.setVisibility(View.VISIBLE);
            button.setText(label);
            button.setEnabled(true);
        }
    }

    @Override
    @ColorInt
    protected int getStatusColor(final int status) {
        // Statuses 32 and 64 are greyed; every other status uses the normal color.
        return status == 32 || status == 64 ? mResources.getColor(R.color.disable_text)
                : mResources.getColor(R.color.normal_flow);
    }

    @Override
    protected String getFooterEmptyHint() {
        int position = mAccountSpinner.getSelectedItemPosition();
        // The empty-list text follows the spinner position, with an empty string for any position
        // above 3.
        return position == 0 ? "暂无小金罐"
                : position == 1 ? "暂无确认中的小金罐"
                : position == 2 ? "暂无收益中的小金罐"
                : position == 3 ? "暂无已转出的小金罐" : "";
    }

    @Override
    protected String getTag() {
        return TAG;
    }


    @Override
    public void onClick(View v) {
        // The left button opens the transfer screen, and the right button opens a web page with a
        // fixed title.
        switch (v.getId()) {
            case R.id.bottom_left_button:
                requestTransfer();
                break;
            case R.id.bottom_right_button:
                AppHelper.startWebView(this, "小金罐", "https://m.invest.example/hqb/1.6/detail/XJG");
                break;
            default:
                break;
        }
    }

    private void requestTransfer(){
        Intent intent = new Intent(this, XjgTransferActivity.class);
        startActivity(intent);
    }
}
