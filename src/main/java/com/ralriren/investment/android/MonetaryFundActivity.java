/*
 * Shows a user's fund account as a pull-to-refresh list: a header with four summary values and a
 * redeem button, then a paged list of transactions filtered by the position of an action-bar
 * spinner. Choosing a spinner item starts a refresh. Pull-down reloads the header summary (only at
 * position 0) and page one of the list, and pull-up loads the page held in mNextPageNo. Both loads
 * are POST requests on the app's shared Volley queue, carrying the user's id and token, and their
 * JSON "data" is parsed with fastjson into the nested FundInfo, MonetaryFundData and FundItem
 * classes. mFundInfo and mItemList are the state that the header, the adapter and the footer all
 * read.
 */
package com.ralriren.investment.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydVolleyResponseErrorListener;
import com.ralriren.investment.android.common.SydVolleyResponseListener;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.IntroduceTipHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener: it handles the list's pull-down and pull-up events, and clicks
 * on the redeem button and on the fourth title area of the header.
 */
public class MonetaryFundActivity extends CommonBaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    
    private static final String TAG = MonetaryFundActivity.class.getSimpleName();
    
    /**
     * Spinner positions. updateList sends the same number as the "type" request parameter, and
     * refreshFooter uses it as an index into the monetary_fund_hint array.
     */
    private static final int SPINNER_MENU_ALL = 0;
    private static final int SPINNER_MENU_BUY = 1;
    private static final int SPINNER_MENU_REDEEM = 2;
    
    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Tracks whether mHeaderLayout is attached to the list. refreshHeaderView adds the header only
     * while this is 0, and updateList decrements it when it detaches the header, clamping it at 0.
     */
    private int mHeaderCount = 0;
    private BaseAdapter mAdapter;
    private LinearLayout mHeaderLayout;
    private LinearLayout mEmptyFooterLayout;
    private TextView mFooterTextView;
    private TextView mFirstTitleTextView;
    private TextView mSecondTitleTextView;
    private TextView mThirdTitleTextView;
    private TextView mFourthTitleTextView;
    private View mFourthTitleLayout;
    private TextView mFirstValueTextView;
    private TextView mSecondValueTextView;
    private TextView mThirdValueTextView;
    private TextView mFourthValueTextView;
    private View mRedeemButton;
    private Resources mResources;
    
    private Spinner mAccountSpinner;
    private ArrayAdapter<CharSequence> mConditionAdapter;
    
    /**
     * Pages are numbered from 1, and refreshList clears the old rows only when it gets page 1.
     */
    private static final int PAGE_START = 1;
    
    private LayoutInflater mInflater;
    
    /**
     * Starts as an empty FundInfo so refreshHeaderView can run in onCreate before any response.
     * All its fields are null then, so the null balance counts as 0 and the redeem button is
     * hidden.
     */
    private FundInfo mFundInfo = new FundInfo();
    private List<FundItem> mItemList = new ArrayList<FundItem>();
    
    /**
     * The page that pull-up will request. It advances to pageNo + 1 only when a page arrives with
     * at least one item.
     */
    private int mNextPageNo = PAGE_START;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_pull_to_refresh_list_old);
        
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupCustomTitleBar(R.string.my_fund);
        
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
        
        getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);
        // The custom view is cast straight to Spinner, so action_bar_custom_view must have a
        // Spinner as its root.
        mAccountSpinner = (Spinner) getSupportActionBar().getCustomView();
        
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.list);
        mPullToRefreshListView.getLoadingLayoutProxy().setBackgroundColor(
                mResources.getColor(R.color.my_investment_list_bg));
        // Starts with pull-down only. refreshList switches to BOTH while the server reports more
        // pages.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(this);
        
        // Inflated with no parent. refreshHeaderView attaches it to the list, not this step.
        mHeaderLayout = (LinearLayout) mInflater.inflate(R.layout.header_monetary_fund, null);
        mFirstTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.first_title);
        mSecondTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.second_title);
        mThirdTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.third_title);
        mFourthTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.fourth_title);
        mFourthTitleLayout = mHeaderLayout.findViewById(R.id.fourth_title_layout);
        mFirstValueTextView = (TextView) mHeaderLayout.findViewById(R.id.first_value);
        mSecondValueTextView = (TextView) mHeaderLayout.findViewById(R.id.second_value);
        mThirdValueTextView = (TextView) mHeaderLayout.findViewById(R.id.third_value);
        mFourthValueTextView = (TextView) mHeaderLayout.findViewById(R.id.fourth_value);
        mRedeemButton = mHeaderLayout.findViewById(R.id.redeem);
        mRedeemButton.setOnClickListener(this);
        mFourthTitleLayout.setOnClickListener(this);
        
        mListView = mPullToRefreshListView.getRefreshableView();
        
        mConditionAdapter = ArrayAdapter.createFromResource(this, R.array.monetary_fund_condition,
                R.layout.action_bar_simple_spinner_item);
        mConditionAdapter.setDropDownViewResource(R.layout.action_bar_simple_spinner_dropdown_item);
        mAccountSpinner.setAdapter(mConditionAdapter);
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Putting the view into the refreshing state makes it call onPullDownToRefresh,
                // which reloads for the new position. A Spinner also reports its initial selection
                // once it is laid out, so this is how the first load happens.
                mPullToRefreshListView.setRefreshing(true);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        mEmptyFooterLayout = (LinearLayout) mInflater.inflate(R.layout.footer_no_data, null);
        mFooterTextView = (TextView) mEmptyFooterLayout.findViewById(R.id.text);
        // The empty-data footer is attached from the start. refreshFooter later removes it or
        // re-attaches it depending on whether mItemList is empty.
        mListView.addFooterView(mEmptyFooterLayout);
        
        mAdapter = new MonetaryFundAdapter();
        mListView.setAdapter(mAdapter);
        
        // Attaches the header and fills it from the still-empty mFundInfo, so the header is
        // present before the first response.
        refreshHeaderView();
    }
    
    /**
     * 刷新列表
     * 
     * @param url 地址
     * @param pageNo 页号
     * @param params 参数
     */
    public void refreshList(String url, final int pageNo, final Map<String, String> params) {
        // Read once when the request is built; getParams uses this user when Volley asks for the
        // POST body.
        final User user = User.getInstance(this);
        
        FastJsonRequest jsonObjectRequest = new FastJsonRequest(Request.Method.POST, url,
                null,
                new SydVolleyResponseListener(this) {
                    @Override
                    public void onSuccessfulResponse(JSONObject response) {
                        // Ends the refresh animation first, so every success path stops it.
                        mPullToRefreshListView.onRefreshComplete();
                        
                        // A null response or an empty "data" string shows a load-error toast and
                        // leaves the list and paging state unchanged.
                        if (response != null && !TextUtils.isEmpty(response.getString("data"))) {
                            String data = response.getString("data");
                            MonetaryFundData monetaryFundData = JSON.parseObject(data,
                                    MonetaryFundData.class);
                            
                            // Page 1 replaces the list contents, and every later page is appended.
                            if (pageNo == 1) {
                                mItemList.clear();
                            }
                            
                            List<FundItem> itemList = monetaryFundData.getItem();
                            mItemList.addAll(itemList);
                            int size = itemList.size();
                            // For example, page 2 with 10 items sets mNextPageNo to 3 and redraws.
                            // An empty page 2 leaves mNextPageNo at 2 and does not notify the
                            // adapter.
                            if (size > 0) {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                mNextPageNo = pageNo + 1;
                                mAdapter.notifyDataSetChanged();
                                refreshFooter();
                            } else if (pageNo == 1) {
                                if (size == 0) {
                                    mAdapter.notifyDataSetChanged();
                                    refreshFooter();
                                }
                            }
                            
                            // Decides whether pull-up stays available. For example, with pagecount
                            // 5, after page 2 mNextPageNo is 3 ≤ 5, so the mode is BOTH; after
                            // page 5 it is 6 > 5, so only pull-down remains.
                            int pageCount = monetaryFundData.getPagecount();
                            if (mNextPageNo > pageCount) {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            Toast.makeText(MonetaryFundActivity.this, R.string.load_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new SydVolleyResponseErrorListener(this, TAG, url) {
                    @Override
                    public void onResponseFail(VolleyError error) {
                        // Network and HTTP failures also end the refresh animation, so the list is
                        // not left spinning.
                        mPullToRefreshListView.onRefreshComplete();
                        Toast.makeText(MonetaryFundActivity.this, R.string.loading_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                if (params != null) {
                    map.putAll(params);
                }
                map.put("uid", String.valueOf(user.getId()));
                map.put("sydaccesstoken", user.getToken());
                return map;
            }
        };
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }
    
    /**
     * 刷新Header
     * 
     * @param url 地址
     */
    public void refreshHeader(String url) {
        final User user = User.getInstance(this);
        
        FastJsonRequest jsonObjectRequest = new FastJsonRequest(Request.Method.POST, url,
                null,
                new SydVolleyResponseListener(this) {
                    @Override
                    public void onSuccessfulResponse(JSONObject response) {
                        // Only an errorCode of exactly 0 counts as success. A missing or non-zero
                        // code shows the server's errorMessage as a toast.
                        Integer errorCode = response.getInteger("errorCode");
                        if (errorCode != null && errorCode == 0) {
                            String data = response.getString("data");
                            // Replaces the whole summary object; the header is then redrawn from
                            // it.
                            mFundInfo = JSON.parseObject(data, FundInfo.class);
                            refreshHeaderView();
                        } else {
                            Toast.makeText(MonetaryFundActivity.this, response.getString("errorMessage"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new SydVolleyResponseErrorListener(this, TAG, url) {
                    @Override
                    public void onResponseFail(VolleyError error) {
                        Toast.makeText(MonetaryFundActivity.this, R.string.loading_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", String.valueOf(user.getId()));
                map.put("sydaccesstoken", user.getToken());
                return map;
            }
        };
        
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }
    
    /**
     * Attaches the header if it is not attached, writes the summary values, sets the redeem
     * button's visibility from the balance, and redraws the list.
     */
    private void refreshHeaderView() {
        if (mHeaderCount == 0) {
            mListView.addHeaderView(mHeaderLayout);
            mHeaderCount++;
        }
        
        // Only position 0 writes the four values; at other positions the previous text stays.
        int position = mAccountSpinner.getSelectedItemPosition();
        if (position == 0) {
            mFirstValueTextView.setText(mFundInfo.getYesterdayProfit());
            mSecondValueTextView.setText(mFundInfo.getTotalProfit());
            mThirdValueTextView.setText(mFundInfo.getYieldRate());
            mFourthValueTextView.setText(mFundInfo.getAvailableBalance());
        }
        
        double availableBalance;
        if (TextUtils.isEmpty(mFundInfo.getAvailableBalance())) {
            availableBalance = 0D;
        } else {
            // The balance string may contain thousands separators, which are stripped before
            // parsing. "1,234.50" becomes 1234.5, so the button shows; "0.00" becomes 0, so it is
            // hidden. A value that is still not a number after this throws NumberFormatException.
            availableBalance = Double.parseDouble(mFundInfo.getAvailableBalance().replace(",", ""));
        }
        
        if (availableBalance == 0D) {
            mRedeemButton.setVisibility(View.GONE);
        } else {
            mRedeemButton.setVisibility(View.VISIBLE);
        }

        // Redraws the list so the attached header and its new values appear.
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Shows the footer hint only when mItemList is empty. The hint text is chosen by spinner
     * position from index 0, 1 or 2 of monetary_fund_hint; any other position keeps the previous
     * text.
     */
    private void refreshFooter() {
        boolean noData = mItemList.size() == 0;
        if (noData) {
            int position =  mAccountSpinner.getSelectedItemPosition();
            if (position == 0) {
                mFooterTextView.setText(mResources.getStringArray(R.array.monetary_fund_hint)[0]);
            } else if (position == 1) {
                mFooterTextView.setText(mResources.getStringArray(R.array.monetary_fund_hint)[1]);
            } else if (position == 2) {
                mFooterTextView.setText(mResources.getStringArray(R.array.monetary_fund_hint)[2]);
            }
            
            // remove first so the footer is never added twice
            mListView.removeFooterView(mEmptyFooterLayout);
            mListView.addFooterView(mEmptyFooterLayout);
        } else {
            // Any rows present means the empty hint must not show.
            mListView.removeFooterView(mEmptyFooterLayout);
        }
    }
    
    /**
     * Reads mItemList directly, so every change to that list must be followed by
     * notifyDataSetChanged. Positions here count rows only; the ListView handles the header and
     * footer around them.
     */
    public class MonetaryFundAdapter extends BaseAdapter {
        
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
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and looks up its TextViews only when there is no recycled view; a
            // recycled view brings its ViewHolder in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_monetary_fund, null, false);
                holder = new ViewHolder();
                holder.typeText = (TextView)convertView.findViewById(R.id.type_text);
                holder.date = (TextView)convertView.findViewById(R.id.date);
                holder.amount = (TextView)convertView.findViewById(R.id.amount);
                holder.statusText = (TextView)convertView.findViewById(R.id.status_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            FundItem item = mItemList.get(position);
            
            holder.typeText.setText(item.getTransTypeText());
            holder.date.setText(item.getTransTimeText());
            holder.amount.setText(item.getTransAmountText());
            holder.statusText.setText(item.getTransStatusText());
            // Only statuses 0 and 1 set a colour; any other value keeps the colour the view
            // already had.
            if (item.getTransStatus() == 0) {
                holder.statusText.setTextColor(mResources.getColor(R.color.first_green));
            } else if (item.getTransStatus() == 1) {
                holder.statusText.setTextColor(mResources.getColor(R.color.first_yellow));
            }
            
            return convertView;
        }
    }
    
    /**
     * Caches a row's four TextViews in the row's tag, so getView skips findViewById on reused
     * rows.
     */
    private class ViewHolder {
        public TextView typeText;
        public TextView date;
        public TextView amount;
        public TextView statusText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redeem: {
                // Opens the in-app web view, passing the page title and address as the "title" and
                // "url" extras.
                Intent helpIntent = new Intent(this, WebViewActivity.class);
                helpIntent.putExtra("title", getString(R.string.title_redeem_fund));
                helpIntent.putExtra("url", "https://m.fundapp.example/myfund/initredeem");
                startActivity(helpIntent);
                break;
            }
            
            case R.id.fourth_title_layout: {
                // The description comes from the header response, so before one succeeds it is
                // empty and a loading-error toast shows instead.
                if (!TextUtils.isEmpty(mFundInfo.getAvailableBalanceDesc())) {
                    IntroduceTipHelper.showInfo(this, R.string.available_assets,
                            mFundInfo.getAvailableBalanceDesc());
                } else {
                    Toast.makeText(MonetaryFundActivity.this, R.string.loading_error,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            
            default: {
                break;
            }
        }
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads the header only at position 0, and always reloads the list from
        // PAGE_START for the current position.
        int position = mAccountSpinner.getSelectedItemPosition();
        if (position == 0) {
            refreshHeader(SydApp.sHost + "1.1/myfund/list/info");
        }
        
        updateList(position, PAGE_START);
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up appends the page after the last one that came back with items.
        int position = mAccountSpinner.getSelectedItemPosition();
        updateList(position, mNextPageNo);
    }
    
    /**
     * Builds the "type" and "pageno" parameters from the spinner position and page, and detaches
     * the header for the non-zero positions.
     */
    private void updateList(int position, int pageNo) {
        Map<String, String> params = new HashMap<String, String>();
        if (position == SPINNER_MENU_ALL) {
            params.put("type", String.valueOf(0));
        } else if (position == SPINNER_MENU_BUY) {
            // Removing a header that is not attached leaves the ListView unchanged, but the count
            // still drops. The clamp below keeps the count at 0 or more.
            mListView.removeHeaderView(mHeaderLayout);
            mHeaderCount--;
            params.put("type", String.valueOf(1));
        } else if (position == SPINNER_MENU_REDEEM) {
            mListView.removeHeaderView(mHeaderLayout);
            mHeaderCount--;
            params.put("type", String.valueOf(2));
        }
        
        // For example, switching from position 1 to 2 takes the count from 0 to -1, and it is
        // reset to 0. Switching back to 0 does not re-add the header here; a later successful
        // header response does, through refreshHeaderView.
        if (mHeaderCount < 0) {
            mHeaderCount = 0;
        }
        
        params.put("pageno", String.valueOf(pageNo));
        // The response handler needs pageNo to decide between replacing and appending.
        refreshList(SydApp.sHost + "1.1/myfund/list/item", pageNo, params);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
    
    /**
     * fastjson target for the list response's "data": the total page count and one page of items.
     * item starts as an empty list, which it stays if the JSON has no item field.
     */
    public static class MonetaryFundData {
        private int pagecount;
        private List<FundItem> item = new ArrayList<FundItem>();
        
        public int getPagecount() {
            return pagecount;
        }
        public void setPagecount(int pagecount) {
            this.pagecount = pagecount;
        }
        public List<FundItem> getItem() {
            return item;
        }
        public void setItem(List<FundItem> item) {
            this.item = item;
        }
    }
    
    /**
     * One transaction row. The setters that fastjson calls while parsing also fill in the
     * display-text fields, so the text always matches the last value set.
     */
    public static class FundItem {
        private int transType;
        private int transStatus;
        private long transAmount;
        private long transTime;
        private String transAmountText;
        private String transTimeText;
        private String transTypeText;
        private String transStatusText;
        
        public int getTransType() {
            return transType;
        }
        public void setTransType(int transType) {
            this.transType = transType;
            // Only types 122 and 198 get a label; any other type leaves transTypeText null, and
            // the row's TextView then shows no text.
            if (transType == 122) {
                transTypeText = "申购";
            } else if (transType == 198) {
                transTypeText = "赎回";
            }
        }
        public int getTransStatus() {
            return transStatus;
        }
        public void setTransStatus(int transStatus) {
            this.transStatus = transStatus;
            // Statuses 0 and 1 get a label; getView colours these same two values.
            if (transStatus == 0) {
                transStatusText = "交易成功";
            } else if (transStatus == 1) {
                transStatusText = "交易失败";
            }
        }
        public long getTransAmount() {
            return transAmount;
        }
        public void setTransAmount(long transAmount) {
            this.transAmount = transAmount;
            // The display text is AppHelper.formatAmount's result with a fixed currency suffix.
            transAmountText = AppHelper.formatAmount(transAmount) + "元";
        }
        public String getTransAmountText() {
            return transAmountText;
        }
        public long getTransTime() {
            return transTime;
        }
        public void setTransTime(long transTime) {
            this.transTime = transTime;
            // The value is passed to Date as milliseconds since the epoch and formatted with the
            // shared Constants.SDF_YYYY_MM_DD_HH_MM formatter.
            transTimeText =  Constants.SDF_YYYY_MM_DD_HH_MM.format(new Date(transTime));
        }
        public String getTransTimeText() {
            return transTimeText;
        }
        public String getTransTypeText() {
            return transTypeText;
        }
        public String getTransStatusText() {
            return transStatusText;
        }
    }
    
    /**
     * Header summary parsed from the header response's "data". Every value is kept as a string, so
     * the header shows the server's text unchanged, and refreshHeaderView parses availableBalance
     * itself to decide the redeem button's visibility.
     */
    public static class FundInfo {
        private String totalProfit;
        private String yieldRate;
        private String yesterdayProfit;
        private String availableBalance;
        private String availableBalanceDesc;
        private String totalInvest;
        private String tenThousandProfit;
        private String totalRedeem;
        
        public String getYesterdayProfit() {
            return yesterdayProfit;
        }
        public void setYesterdayProfit(String yesterdayProfit) {
            this.yesterdayProfit = yesterdayProfit;
        }
        public String getTotalProfit() {
            return totalProfit;
        }
        public void setTotalProfit(String totalProfit) {
            this.totalProfit = totalProfit;
        }
        public String getAvailableBalance() {
            return availableBalance;
        }
        public void setAvailableBalance(String availableBalance) {
            this.availableBalance = availableBalance;
        }
        public String getAvailableBalanceDesc() {
            return availableBalanceDesc;
        }
        public void setAvailableBalanceDesc(String availableBalanceDesc) {
            this.availableBalanceDesc = availableBalanceDesc;
        }
        public String getYieldRate() {
            return yieldRate;
        }
        public void setYieldRate(String yieldRate) {
            this.yieldRate = yieldRate;
        }
        public String getTotalInvest() {
            return totalInvest;
        }
        public void setTotalInvest(String totalInvest) {
            this.totalInvest = totalInvest;
        }
        public String getTenThousandProfit() {
            return tenThousandProfit;
        }
        public void setTenThousandProfit(String tenThousandProfit) {
            this.tenThousandProfit = tenThousandProfit;
        }
        public String getTotalRedeem() {
            return totalRedeem;
        }
        public void setTotalRedeem(String totalRedeem) {
            this.totalRedeem = totalRedeem;
        }
    }
}
