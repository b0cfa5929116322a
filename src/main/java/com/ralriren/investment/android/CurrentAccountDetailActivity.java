/*
 * Shows a current-account summary (total amount, accumulated profit and profit to collect, each
 * with a tappable tip) as a list header, above a paged list of transaction records. A spinner in
 * the action bar filters the records to all, buy or redeem. A pull-down calls refresh(), which
 * posts one request for the header figures and one for page 1 of the records; a pull-up requests
 * the page held in mNextPageNo. Both requests go through the shared Volley queue and add the
 * signed-in user's id and token to the form parameters. The list callback keeps mItemList, mTotal,
 * mNextPageNo and the pull mode in step, and the adapter reads mItemList directly, so changes to
 * it are followed by notifyDataSetChanged.
 */
package com.ralriren.investment.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.ralriren.investment.android.entity.ToolTips;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.IntroduceTipHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: CurrentAccountDetailActivity<br>
 * Description: 活期理财-理财账户,交易记录<br>
 */
public class CurrentAccountDetailActivity extends CommonBaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    /**
     * Passed to the error listeners as their tag and returned by getTag().
     */
    private static final String TAG = CurrentAccountDetailActivity.class.getSimpleName();

    /**
     * Spinner positions, matching the order of the current_account_detail_condition array; the
     * same numbers are sent as the request's "type" value, e.g. selecting the third entry sends
     * type=2.
     */
    private static final int SPINNER_MENU_ALL = 0;
    private static final int SPINNER_MENU_BUY = 1;
    private static final int SPINNER_MENU_REDEEM = 2;

    /**
     * Wraps mListView (its refreshable view); its mode decides whether pull-up loading is offered.
     */
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private CurrentAccountDetailAdapter mAdapter;
    /**
     * Records from every page loaded so far for the current filter; cleared only when a page 1
     * response arrives.
     */
    private List<CurrentAccountDetailItem> mItemList = new ArrayList<>();
    /**
     * Header with the count line, the three title/value pairs and the redeem and detail buttons;
     * added to mListView once, guarded by mHeaderCount.
     */
    private LinearLayout mHeaderLayout;
    /**
     * Footer with the empty-state message; refreshFooter keeps it attached only while mItemList is
     * empty.
     */
    private LinearLayout mEmptyFooterLayout;
    private View mRedeemButton;
    private View mFirstTitleLayout;
    private View mSecondTitleLayout;
    private View mThirdTitleLayout;
    private TextView mFirstTitleTextView;
    private TextView mSecondTitleTextView;
    private TextView mThirdTitleTextView;
    private TextView mFirstValueTextView;
    private TextView mSecondValueTextView;
    private TextView mThirdValueTextView;
    private View mFirstTipView;
    private View mSecondTipView;
    private View mThirdTipView;
    private TextView mFooterTextView;
    private LayoutInflater mInflater;
    private Resources mResources;
    private Spinner mAccountSpinner;
    private TextView mCountTextView;
    /**
     * Zero until refreshHeaderView first runs, then 1, which stops a second addHeaderView on later
     * calls.
     */
    private int mHeaderCount = 0;
    // 当前显示列表的类型： 0：全部，1：申购，2：赎回
    private ArrayAdapter<CharSequence> mConditionAdapter;
    /**
     * Total record count from the last list response, formatted into the header by refreshCount.
     */
    private int mTotal;
    private static final int PAGE_START = 1;
    /**
     * Page the next pull-up asks for; set to one past the last page that returned records.
     */
    private int mNextPageNo = PAGE_START;
    /**
     * Starts as an empty object so the header and the click handlers can read it before the info
     * request returns; until then its fields are null.
     */
    private CurrentAccountDetailInfo mCurrentAccountDetailInfo = new CurrentAccountDetailInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_pull_to_refresh_list_old);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupCustomTitleBar(R.string.current_account);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
        // 设置下拉框
        getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);
        // The custom action-bar view is itself the Spinner, so the cast needs the root of
        // action_bar_custom_view to be a Spinner.
        mAccountSpinner = (Spinner) getSupportActionBar().getCustomView();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // 设置背景色
        mPullToRefreshListView.getLoadingLayoutProxy().
                setBackgroundColor(mResources.getColor(R.color.my_investment_list_bg));
        // 设置Mode
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置下拉刷新，上拉加载更多监听
        mPullToRefreshListView.setOnRefreshListener(this);
        // 使用LinearLayout作为header,header第一个元素为ListView中的第一个元素
        mHeaderLayout = (LinearLayout) mInflater.inflate(R.layout.header_current_account_detail, null);
        mCountTextView = (TextView) mHeaderLayout.findViewById(R.id.count);

        mFirstTitleLayout = mHeaderLayout.findViewById(R.id.first_title_layout);
        mSecondTitleLayout = mHeaderLayout.findViewById(R.id.second_title_layout);
        mThirdTitleLayout = mHeaderLayout.findViewById(R.id.third_title_layout);
        mFirstTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.first_title);
        mSecondTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.second_title);
        mThirdTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.third_title);
        mFirstTipView = mHeaderLayout.findViewById(R.id.first_tip);
        mSecondTipView = mHeaderLayout.findViewById(R.id.second_tip);
        mThirdTipView = mHeaderLayout.findViewById(R.id.third_tip);
        mFirstValueTextView = (TextView) mHeaderLayout.findViewById(R.id.first_value);
        mSecondValueTextView = (TextView) mHeaderLayout.findViewById(R.id.second_value);
        mThirdValueTextView = (TextView) mHeaderLayout.findViewById(R.id.third_value);
        mRedeemButton = mHeaderLayout.findViewById(R.id.redeem);

        mRedeemButton.setOnClickListener(this);
        mFirstTitleLayout.setOnClickListener(this);
        mSecondTitleLayout.setOnClickListener(this);
        mThirdTitleLayout.setOnClickListener(this);
        mHeaderLayout.findViewById(R.id.detail).setOnClickListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        mConditionAdapter = ArrayAdapter.createFromResource(this, R.array.current_account_detail_condition,
                R.layout.action_bar_simple_spinner_item);
        mConditionAdapter.setDropDownViewResource(R.layout.action_bar_simple_spinner_dropdown_item);

        mAccountSpinner.setAdapter(mConditionAdapter);
        // Selecting a filter puts the list into its refreshing state, which in this
        // pull-to-refresh library leads to onPullDownToRefresh and so reloads the header and page
        // 1 for the new filter. Because a Spinner reports its initial selection, this is also how
        // the first load starts.
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mPullToRefreshListView.setRefreshing(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mEmptyFooterLayout = (LinearLayout) mInflater.inflate(R.layout.footer_no_data, null);
        mFooterTextView = (TextView) mEmptyFooterLayout.findViewById(R.id.text);
        // 设置Footer
        mListView.addFooterView(mEmptyFooterLayout);

        mAdapter = new CurrentAccountDetailAdapter();
        // The first call shows the header with the still-empty info; the real values arrive later
        // from the header request. It comes before setAdapter, as older platforms allow a header
        // only then.
        refreshHeaderView();
        mListView.setAdapter(mAdapter);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    /**
     * Reloads both parts of the screen with the spinner's current type: the header figures from
     * hqb/info and page 1 of the records from hqb/list.
     */
    private void refresh() {
        String url = SydApp.sHost + "1.1/hqb/info";
        Map<String, String> map = new HashMap<>();
        int position = mAccountSpinner.getSelectedItemPosition();
        if (position == SPINNER_MENU_ALL) {
            map.put("type", "0");
        } else if (position == SPINNER_MENU_BUY) {
            map.put("type", "1");
        } else if (position == SPINNER_MENU_REDEEM) {
            map.put("type", "2");
        }
        map.put("pageNo", String.valueOf(mNextPageNo));
        refreshHeader(url, map);
        updateList(position, PAGE_START);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the next page for the current filter, using the page number left by the last list
        // response that returned records.
        int position = mAccountSpinner.getSelectedItemPosition();
        updateList(position, mNextPageNo);
    }

    /**
     * Posts the info request. On errorCode 0 it replaces mCurrentAccountDetailInfo with the parsed
     * "data" object and redraws the header; any other code, or a missing one, shows the server's
     * errorMessage. It never ends the pull indicator, which is left to the list request.
     */
    public void refreshHeader(String url, final Map<String, String> map) {

        final User user = User.getInstance(this);
        FastJsonRequest jsonObjectRequest = new FastJsonRequest(Request.Method.POST, url, null,
                new SydVolleyResponseListener(this) {
                    @Override
                    public void onSuccessfulResponse(JSONObject response) {
                        Integer errorCode = response.getInteger("errorCode");
                        if (errorCode != null && errorCode == 0) {
                            String data = response.getString("data");
                            mCurrentAccountDetailInfo = JSON.parseObject(data, CurrentAccountDetailInfo.class);
                            refreshHeaderView();
                        } else {
                            Toast.makeText(CurrentAccountDetailActivity.this,
                                    response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new SydVolleyResponseErrorListener(this, TAG, url) {
                    @Override
                    public void onResponseFail(VolleyError error) {
                        Toast.makeText(CurrentAccountDetailActivity.this,
                                R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (map != null) {
                    params.putAll(map);
                }
                params.put("uid", String.valueOf(user.getId()));
                params.put("sydaccesstoken", user.getToken());
                return params;
            }
        };
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Adds the header only the first time, copies the three values into it and asks the list to
     * redraw.
     */
    private void refreshHeaderView() {
        if (mHeaderCount == 0) {
            mListView.addHeaderView(mHeaderLayout);
            mHeaderCount ++;
        }
        // Before the first info response these getters return null.
        mFirstValueTextView.setText(mCurrentAccountDetailInfo.getHqbTotalAmount());
        mSecondValueTextView.setText(mCurrentAccountDetailInfo.getAccumulatedProfit());
        mThirdValueTextView.setText(mCurrentAccountDetailInfo.getCollectProfit());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the count text for the selected filter and formats mTotal into it, e.g. a total of 12
     * under the buy filter fills current_account_detail_count_buy with 12; any other position
     * leaves the text unchanged.
     */
    private void refreshCount() {
        int position = mAccountSpinner.getSelectedItemPosition();
        if (position == SPINNER_MENU_ALL) {
            mCountTextView.setText(mResources.getString(R.string.current_account_detail_count_all, mTotal));
        } else if (position == SPINNER_MENU_BUY) {
            mCountTextView.setText(mResources.getString(R.string.current_account_detail_count_buy, mTotal));
        } else if (position == SPINNER_MENU_REDEEM) {
            mCountTextView.setText(mResources.getString(R.string.current_account_detail_count_redeem, mTotal));
        }
    }

    /**
     * 更新组件内容
     */
    private void updateList(int position, final int pageNo) {
        // Builds the type and pageNo parameters for the list request; a position outside 0–2 sends
        // no type at all.
        Map<String, String> map = new HashMap<>();
        if (position == SPINNER_MENU_ALL) {
            map.put("type", String.valueOf(SPINNER_MENU_ALL));
        } else if (position == SPINNER_MENU_BUY) {
            map.put("type", String.valueOf(SPINNER_MENU_BUY));
        } else if (position == SPINNER_MENU_REDEEM) {
            map.put("type", String.valueOf(SPINNER_MENU_REDEEM));
        }

        if (mHeaderCount < 0)  {
            mHeaderCount = 0;
        }
        map.put("pageNo", String.valueOf(pageNo));
        refreshList(SydApp.sHost + "1.1/hqb/list", pageNo, map);
    }

    /**
     * 刷新理财记录列表
     */
    public void refreshList(String url, final int pageNo, final Map<String, String> map) {

        // The user is read once, when the request is built; getParams reads the id and token
        // later, when Volley asks for the body.
        final User user = User.getInstance(this);

        FastJsonRequest jsonObjectRequest = new FastJsonRequest(Request.Method.POST, url, null,
                new SydVolleyResponseListener(this) {
                    @Override
                    public void onSuccessfulResponse(JSONObject response) {
                        // Ends the pull indicator first, whatever the response holds.
                        mPullToRefreshListView.onRefreshComplete();
                        // A missing or empty data string is treated as a failure and shows
                        // load_error; the list and paging state stay as they were.
                        if (response != null && !TextUtils.isEmpty(response.getString("data"))) {

                            String data = response.getString("data");
                            CurrentAccountDetailData currentAccountDetailData =
                                    JSON.parseObject(data, CurrentAccountDetailData.class);

                            // Page 1 replaces the list; any other page is appended to it.
                            if(pageNo == PAGE_START){
                                mItemList.clear();
                            }
                            // 设置总数目和数据
                            mTotal = currentAccountDetailData.getCount();
                            refreshCount();
                            List<CurrentAccountDetailItem> list = currentAccountDetailData.getList();
                            mItemList.addAll(list);
                            int size = list.size();
                            // A non-empty page enables pull-up and advances the next page, e.g.
                            // page 2 with 10 records sets mNextPageNo to 3. An empty later page
                            // changes nothing here, so mNextPageNo keeps its value.
                            if(size > 0) {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                mNextPageNo = pageNo + 1;
                                mAdapter.notifyDataSetChanged();
                                refreshFooter();
                            } else if (pageNo == PAGE_START && 0 == size) {
                                mAdapter.notifyDataSetChanged();
                                refreshFooter();
                            }
                            // 下拉刷新或上拉加载时判断
                            int pageCount = currentAccountDetailData.getPagecount();
                            // Decides the final pull mode. Once the next page would pass
                            // pagecount, pull-up is turned off: with pagecount 3, loading page 3
                            // gives mNextPageNo 4 > 3, so only pull-down remains, while after page
                            // 2 (next 3) both directions stay.
                            if (mNextPageNo > pageCount) {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }else{
                            Toast.makeText(CurrentAccountDetailActivity.this,
                                    R.string.load_error, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new SydVolleyResponseErrorListener(this, TAG, url) {
                    @Override
                    public void onResponseFail(VolleyError error) {
                        // Ends the indicator on a network failure too, so the list does not stay
                        // in its refreshing state.
                        mPullToRefreshListView.onRefreshComplete();
                        Toast.makeText(CurrentAccountDetailActivity.this,
                                R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (map != null) {
                    params.putAll(map);
                }
                params.put("uid", String.valueOf(user.getId()));
                params.put("sydaccesstoken", user.getToken());
                return params;
            }
        };

        SydApp.sRequestQueue.add(jsonObjectRequest);
    }

    /**
     * The footer is removed before it is added back, so the empty message is attached at most
     * once; removing a footer that is not attached just returns false.
     */
    private void refreshFooter(){
        if(mItemList.size() == 0){
            mFooterTextView.setText(R.string.no_record_temporary);
            // 删除
            mListView.removeFooterView(mEmptyFooterLayout);
            // 添加
            mListView.addFooterView(mEmptyFooterLayout);
        } else {
            mListView.removeFooterView(mEmptyFooterLayout);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId())
        {
            case R.id.action_refresh:
                mPullToRefreshListView.setRefreshing(true);
                refresh();
                break;
            default:
                break;
        }
        // The superclass still receives every item, including the refresh action.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Redeem and detail open other screens. The three title rows show the tip from the last
        // info response and do nothing while that tip is null, for example before the first
        // response.
        switch (v.getId()) {
            case R.id.redeem:
                // 赎回
                startActivity(new Intent(this, RedeemActivity.class));
                break;
            case R.id.first_title_layout:
                // 活期宝总额
                ToolTips hqbTotalAmountTips = mCurrentAccountDetailInfo.getHqbTotalAmountTips();
                if (hqbTotalAmountTips != null) {
                    IntroduceTipHelper.showInfo(this, hqbTotalAmountTips.getTitle(), hqbTotalAmountTips.getMsg());
                }
                break;
            case R.id.second_title_layout:
                // 累计收益
                ToolTips accumulatedProfitTips = mCurrentAccountDetailInfo.getAccumulatedProfitTips();
                if (accumulatedProfitTips != null) {
                    IntroduceTipHelper.showInfo(this, accumulatedProfitTips.getTitle(), accumulatedProfitTips.getMsg());
                }
                break;
            case R.id.third_title_layout:
                ToolTips collectProfitTips = mCurrentAccountDetailInfo.getCollectProfitTips();
                if (collectProfitTips != null) {
                    // For the third tip, a button with a non-empty URL means the tip's own dialog,
                    // with its buttons, is shown instead; the return skips the plain info box.
                    List<ToolTips.Button> btnList = collectProfitTips.getBtnList();
                    for (ToolTips.Button button : btnList) {
                        if (!TextUtils.isEmpty(button.getBtnUrl())) {
                            collectProfitTips.getAlertDialog(this).show();
                            return;
                        }
                    }
                    IntroduceTipHelper.showInfo(this, collectProfitTips.getTitle(), collectProfitTips.getMsg());
                }
                break;
            case R.id.detail:
                // 个人资产配置
                startActivity(new Intent(this, AssetMatchingListActivity.class));
                break;
            default:
                // Ignored.
        }
    }
    /**
     * Adapter over mItemList only. ListView wraps it together with the header and footer, so
     * positions here count records, not header rows.
     */
    public class CurrentAccountDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row and its ViewHolder, so findViewById runs only for newly
            // inflated rows.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_monetary_fund, null, false);
                holder = new ViewHolder();
                holder.typeText = (TextView) convertView.findViewById(R.id.type_text);
                holder.time = (TextView) convertView.findViewById(R.id.date);
                holder.amount = (TextView) convertView.findViewById(R.id.amount);
                holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CurrentAccountDetailItem currentAccountDetailItem = mItemList.get(position);

            holder.typeText.setText(currentAccountDetailItem.getName());
            holder.time.setText(currentAccountDetailItem.getTime());
            holder.amount.setText(currentAccountDetailItem.getAmount());
            holder.statusText.setText(currentAccountDetailItem.getStatusDesc());
            int status = currentAccountDetailItem.getStatus();
            // Status 0 colours the status text green; every other status uses the disabled text
            // colour.
            if (status == 0) {
                holder.statusText.setTextColor(mResources.getColor(R.color.first_green));
            } else {
                holder.statusText.setTextColor(mResources.getColor(R.color.disable_text));
            }
            return convertView;
        }
    }

    /**
     * Caches one row's four text views in the row's tag.
     */
    private class ViewHolder {
        public TextView typeText;
        public TextView time;
        public TextView amount;
        public TextView statusText;
    }

    /**
     * Filled by fastjson from the list response's "data" through its setters, so the property
     * names must match the JSON keys pagecount, count and list.
     */
    public static class CurrentAccountDetailData {

        private int pagecount;
        private int count;
        /**
         * Stays an empty list when the key is absent from the JSON.
         */
        private List<CurrentAccountDetailItem> list = new ArrayList<>();

        public int getPagecount() {
            return pagecount;
        }

        public void setPagecount(int pagecount) {
            this.pagecount = pagecount;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<CurrentAccountDetailItem> getList() {
            return list;
        }

        public void setList(List<CurrentAccountDetailItem> list) {
            this.list = list;
        }

    }

    /**
     * One transaction row. The amount and time are strings and are shown exactly as the server
     * sends them.
     */
    public static class CurrentAccountDetailItem {

        private String amount;
        private String time;
        private int status;
        private String statusDesc;
        private String name;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public void setStatusDesc(String statusDesc) {
            this.statusDesc = statusDesc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Header figures plus the tip for each, parsed from the info response's "data".
     */
    public static class CurrentAccountDetailInfo {
        private String accumulatedProfit;
        private String collectProfit;
        private String hqbTotalAmount;
        private ToolTips hqbTotalAmountTips;
        private ToolTips accumulatedProfitTips;
        private ToolTips collectProfitTips;

        public String getAccumulatedProfit() {
            return accumulatedProfit;
        }

        public void setAccumulatedProfit(String accumulatedProfit) {
            this.accumulatedProfit = accumulatedProfit;
        }

        public String getCollectProfit() {
            return collectProfit;
        }

        public void setCollectProfit(String collectProfit) {
            this.collectProfit = collectProfit;
        }

        public String getHqbTotalAmount() {
            return hqbTotalAmount;
        }

        public void setHqbTotalAmount(String hqbTotalAmount) {
            this.hqbTotalAmount = hqbTotalAmount;
        }

        public ToolTips getHqbTotalAmountTips() {
            return hqbTotalAmountTips;
        }

        public void setHqbTotalAmountTips(ToolTips hqbTotalAmountTips) {
            this.hqbTotalAmountTips = hqbTotalAmountTips;
        }

        public ToolTips getAccumulatedProfitTips() {
            return accumulatedProfitTips;
        }

        public void setAccumulatedProfitTips(ToolTips accumulatedProfitTips) {
            this.accumulatedProfitTips = accumulatedProfitTips;
        }

        public ToolTips getCollectProfitTips() {
            return collectProfitTips;
        }

        public void setCollectProfitTips(ToolTips collectProfitTips) {
            this.collectProfitTips = collectProfitTips;
        }
    }
}
