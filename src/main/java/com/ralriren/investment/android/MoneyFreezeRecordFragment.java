/*
 * Lists frozen capital records fetched page by page from the server, shows them in a pinned-header
 * list grouped by month, and lets the user cancel an operation on a single record. A swipe refresh
 * calls onRefresh, which calls refresh. On success, refresh runs appendFreezeRecords, then
 * sortStatementItemsByGroup, then refreshListView. The list of records, the month map, the section
 * index and the next page number are shared between these steps and ItemAdapter. The adapter reads
 * only the map and the index, so the grouping step must run after every change to the list and
 * before the adapter is notified.
 */
package com.ralriren.investment.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.PinnedHeaderListView;
import com.ralriren.investment.android.widget.SectionedBaseAdapter;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.MultiSwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the frozen capital records, grouped by month.
 */
public class MoneyFreezeRecordFragment extends CommonFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    private static final String TAG = MoneyFreezeRecordFragment.class.getSimpleName();
    /**
     * Each fragment instance has its own tag object, so cancelAll in refresh only drops this
     * fragment's pending list requests.
     */
    private final Object REQUEST_TAG = new Object();

    /**
     * Text colour applied once to each newly inflated amount view in getItemView.
     */
    private int mColorBlack;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private Resources mResources;

    private FrameLayout mMainLayout;
    private View mNoDataLayout;
    private PinnedHeaderListView mListView;
    private MultiSwipeRefreshLayout mSwipeRefreshLayout;
    private ItemAdapter mItemAdapter;

    /**
     * Flat list of every loaded record across pages, in server order. It is the source that
     * sortStatementItemsByGroup regroups.
     */
    private List<FreezeRecordItem> mStatementItemList = new ArrayList<FreezeRecordItem>();
    /**
     * Maps a month string to that month's records. Its insertion order is the order in which each
     * month first appears in the flat list.
     */
    private LinkedHashMap<String, ArrayList<FreezeRecordItem>> mStatementItemMap =
            new LinkedHashMap<String, ArrayList<FreezeRecordItem>>();
    /**
     * Maps section number 0, 1, 2… to the month key of mStatementItemMap. The adapter uses it to
     * turn a section position into a map lookup.
     */
    private HashMap<Integer, String> mStatementItemSectionIndex = new HashMap<Integer, String>();

    /**
     * Page requested by a bottom pull. It starts at 1 and moves forward only when a page comes
     * back non-empty.
     */
    private int mNextPageNo = 1;
    /**
     * Created once and reused by every cancelWithdraw call to block the screen while the request
     * runs.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment =  SimpleBlockedDialogFragment.newInstance();

    public static MoneyFreezeRecordFragment newInstance() {
        return new MoneyFreezeRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The inflater and colour are taken here, before any view exists, because ItemAdapter uses
        // them when building rows.
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
        mColorBlack = mResources.getColor(R.color.normal_title_dark_gray);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        mMainLayout = (FrameLayout) inflater.inflate(R.layout.fragment_money_detail, container, false);
        mNoDataLayout = mMainLayout.findViewById(R.id.no_data);
        mListView = (PinnedHeaderListView) mMainLayout.findViewById(R.id.list);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) mMainLayout.findViewById(R.id.swipe_refresh);

        /* Set the colors of the loading wheel. */
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        return mMainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* Apply an adapter to the pinned header list view. */
        mItemAdapter = new ItemAdapter();
        // With the empty view set, the list can show the no-data layout by itself when the adapter
        // reports no sections.
        mListView.setEmptyView(mNoDataLayout);
        mListView.setAdapter(mItemAdapter);

        /* Set swipe refresh layout. */
        mSwipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.no_data);
        // Only the top pull is allowed until a page has loaded. appendFreezeRecords enables bottom
        // pulls once records arrive.
        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        /* Start to refresh immediately. */
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // A top pull always reloads from page 1. A bottom pull asks for the next page, for example
        // page 3 after pages 1 and 2 returned records.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            refresh(1, false);
        } else {
            refresh(mNextPageNo, false);
        }
    }

    /**
     * Loads one page of records. When refreshingAnim is true, it also scrolls to the top and shows
     * the spinner; swipe-driven calls pass false because the layout already shows the spinner.
     */
    public void refresh(final int pageNo, boolean refreshingAnim) {
        if (refreshingAnim) {
            mListView.setSelection(0);
            mSwipeRefreshLayout.setRefreshing(true);
        }

        final String jsonDataUrl = SydApp.sHost + "1.1/mycapital/blocked/list";
        final FastJsonRequest<com.alibaba.fastjson.JSONObject> jsonObjectRequest =
                new FastJsonRequest<com.alibaba.fastjson.JSONObject>(jsonDataUrl,
                        new TypeReference<com.alibaba.fastjson.JSONObject>() {
                        }, new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(com.alibaba.fastjson.JSONObject response, int errorCode) {
                        // Error code 0 means the records sit in the "item" array inside the "data"
                        // object. Any other code is handled like a network failure.
                        if (errorCode == 0) {
                            JSONArray data = (JSONArray) ((JSONObject) (response.get("data"))).get("item");
                            appendFreezeRecords(data, pageNo);
                            sortStatementItemsByGroup();
                            // Passing false keeps the loaded data and only toggles the no-data
                            // view by list size.
                            refreshListView(false);
                        } else {
                            UiHelper.showLoadErrorLayout(mActivity, mMainLayout, true, MoneyFreezeRecordFragment.this);
                            // Passing true discards all loaded records, so the list empties behind
                            // the error layout.
                            refreshListView(true);
                            Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        }
                        // The spinner is stopped for both outcomes, after the list has been
                        // updated.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        UiHelper.showLoadErrorLayout(mActivity, mMainLayout, true, MoneyFreezeRecordFragment.this);
                        refreshListView(true);
                        Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                        Map<String, String> params = super.getParams();
                        // The page number is added to the base parameters, so page 1 and later
                        // pages hit the same URL.
                        params.put("pageNo", String.valueOf(pageNo));
                        return params;
                    }
                };
        jsonObjectRequest.setTag(REQUEST_TAG);

        /* Cancel all of current requests and add the request to queue. */
        SydApp.sRequestQueue.cancelAll(REQUEST_TAG);
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Page 1 replaces the list and later pages are appended. An empty page leaves the list and
     * mNextPageNo unchanged and turns off bottom pulls, so paging stops at the last page.
     */
    private void appendFreezeRecords(JSONArray data, int pageNo) {
        if (pageNo == 1) {
            mStatementItemList.clear();
        }
        int size = data.size();
        if (size == 0) {
            mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
        } else {
            mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
            // For example, a non-empty page 2 sets the next page to 3.
            mNextPageNo = pageNo + 1;
            for (int i = 0; i < size; i++) {
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) data.get(i);
                // Each element is turned back into a JSON string and parsed into a
                // FreezeRecordItem. amountText has no setter, so it gets a value only through
                // setAmount.
                String item = jsonObject.toJSONString();
                mStatementItemList.add(com.alibaba.fastjson.JSON.parseObject(item, FreezeRecordItem.class));
            }
        }
    }

    /**
     * Rebuilds the month grouping from scratch on every load. For example, records in months A, A,
     * B, A give A with three records, B with one, and the index {0: A, 1: B}, so a later record of
     * an earlier month joins that month's first section.
     */
    private void sortStatementItemsByGroup() {
        LinkedHashMap<String, ArrayList<FreezeRecordItem>> statementItemMap = mStatementItemMap;
        HashMap<Integer, String> statementItemSectionIndex = mStatementItemSectionIndex;
        // Both structures are cleared first because the full list, not only the new page, is
        // regrouped each time.
        statementItemMap.clear();
        statementItemSectionIndex.clear();
        int index = 0;
        for (FreezeRecordItem item : mStatementItemList) {
            ArrayList<FreezeRecordItem> list = statementItemMap.get(item.getBlockMonthStr());
            if (list == null) {
                list = new ArrayList<FreezeRecordItem>();
                list.add(item);
                statementItemMap.put(item.getBlockMonthStr(), list);
                // The section number counts only new months, so the index always runs from 0 to
                // the map size minus one.
                statementItemSectionIndex.put(index++, item.getBlockMonthStr());
            } else {
                // Inserting at the current size appends, keeping server order within a month.
                list.add(list.size(), item);
            }
        }
    }

    private void refreshListView(boolean empty) {
        if (empty) {
            // The list is replaced by a new empty one, and the map and index are cleared, so the
            // adapter reports zero sections.
            mStatementItemList = new ArrayList<FreezeRecordItem>();
            mStatementItemMap.clear();
            mStatementItemSectionIndex.clear();
        } else {
            if (mStatementItemList.size() == 0) {
                mNoDataLayout.setVisibility(View.VISIBLE);
            } else {
                mNoDataLayout.setVisibility(View.GONE);
            }
        }
        // The adapter must be notified after the map and index are final, because it reads them
        // directly.
        mItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_error_layout:
                /* Click load error layout to refresh. */
                refresh(1, true);
                UiHelper.showLoadErrorLayout(mActivity, mMainLayout, false, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Caches the header views of a recycled section row so findViewById runs only on inflation.
     */
    private static class SectionViewHolder {
        View headerContainer;
        TextView headerText;
    }

    /**
     * Caches the views of a recycled record row so each bind skips the view lookups.
     */
    private static class ViewHolder {
        TextView action;
        TextView actionAmount;
        TextView actionAmountUnit;
        TextView date;
        TextView withdraw;
    }

    private class ItemAdapter extends SectionedBaseAdapter {

        @Override
        public Object getItem(int section, int position) {
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            // One section per distinct month in the current grouping.
            return mStatementItemMap.size();
        }

        @Override
        public int getCountForSection(int section) {
            // Section number to month key to that month's records. This relies on the index and
            // the map having been built together.
            ArrayList<FreezeRecordItem> list = mStatementItemMap.get(mStatementItemSectionIndex.get(section));
            return list.size();
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_money_detail_freeze, null, false);
                holder = new ViewHolder();
                holder.action = (TextView) convertView.findViewById(R.id.action);
                holder.actionAmount = (TextView) convertView.findViewById(R.id.actionAmount);
                holder.actionAmountUnit = (TextView) convertView.findViewById(R.id.unit);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.withdraw = (TextView) convertView.findViewById(R.id.withdraw);

                // The colour is set only when the row is inflated, because recycled rows keep it.
                holder.actionAmount.setTextColor(mColorBlack);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Finds the record through the same section-to-month lookup, then by its position
            // inside that month.
            final FreezeRecordItem item = mStatementItemMap.get(mStatementItemSectionIndex.get(section))
                    .get(position);

            setViewHolder(holder, item);

            return convertView;
        }

        /**
         * Fills a row from one record. The withdraw view is shown and clickable only when the
         * record has an op value; it then opens a confirm dialog whose positive button calls
         * cancelWithdraw.
         */
        private void setViewHolder(final ViewHolder holder, final FreezeRecordItem item) {
            holder.action.setText(item.getBlockedTypeStr());
            holder.actionAmount.setText(item.getAmountText());
            holder.date.setText(item.getBlockedTimeStr());

            // hide the op button if op is empty
            holder.withdraw.setText(item.getOpDesc());
            if (!TextUtils.isEmpty(item.getOp())) {
                holder.withdraw.setVisibility(View.VISIBLE);
                holder.withdraw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                        /* create custom title TextView */
                        View titleView = View.inflate(mActivity, R.layout.dialog_custom_title, null);
                        TextView titleTextView = (TextView) titleView.findViewById(R.id.title);
                        titleTextView.setText(item.getOpPromptTitle());

                        /* set title and message */
                        builder.setCustomTitle(titleView);
                        builder.setMessage(item.getOpPromptContent());
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setPositiveButton(getString(R.string.confirm_withdraw),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancelWithdraw(item);
                                    }
                                });
                        builder.show();
                    }
                });
            } else {
                // INVISIBLE keeps the row's layout space. Clearing the listener matters because
                // the row may be reused and would otherwise still act on an earlier record.
                holder.withdraw.setVisibility(View.INVISIBLE);
                holder.withdraw.setOnClickListener(null);
            }
        }


        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            SectionViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_money_detail_section, null, false);
                holder = new SectionViewHolder();
                holder.headerContainer = convertView.findViewById(R.id.header_container);
                holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
                convertView.setTag(holder);
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }
            // The header text comes from the first record of the section. It equals the month key,
            // since every record in the list shares it.
            FreezeRecordItem item = mStatementItemMap
                    .get(mStatementItemSectionIndex.get(section)).get(0);
            holder.headerText.setText(item.getBlockMonthStr());
            return convertView;
        }
    }

    /**
     * Sends the record's op and logId to the operation endpoint while a blocking dialog is shown.
     * On success, it flags two account pages for refresh and reloads this list from page 1.
     */
    public void cancelWithdraw(final FreezeRecordItem item) {
        //submit
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
        mBlockedDialogFragment.show(ft, "block_dialog");

        final String jsonDataUrl = SydApp.sHost + "1.1/mycapital/blocked/list/op";
        final FastJsonRequest<com.alibaba.fastjson.JSONObject> jsonObjectRequest =
                new FastJsonRequest<com.alibaba.fastjson.JSONObject>(jsonDataUrl,
                        new TypeReference<com.alibaba.fastjson.JSONObject>() {

                        }, new SydJsonResponseListener() {

                    @Override
                    public void onSuccessfulResponse(com.alibaba.fastjson.JSONObject response, int errorCode) {
                        // The blocking dialog is dismissed before the result is checked, so it
                        // closes on both success and error codes.
                        mBlockedDialogFragment.dismiss();
                        if (errorCode == 0) {//提交成功
                            // Account and money pages are marked stale, because the cancelled
                            // operation changes balances shown there.
                            PageReferenceManager.setRefreshByClassName(MyAccountActivity.class.getSimpleName(),
                                    PageInfo.StateRefresh.NEED_TO_REFRESH);
                            PageReferenceManager.setRefreshByClassName(MyMoneyActivity.class.getSimpleName(),
                                    PageInfo.StateRefresh.NEED_TO_REFRESH);
                            Toast.makeText(mActivity, "撤销取现成功\n资金已回到您的示例平台账户", Toast.LENGTH_SHORT).show();
                            //成功后回到列表刷新提示
                            refresh(1, true);
                        } else {//提交失败
                            Toast.makeText(mActivity, "撤销取现失败\n银行正在处理您的取现申请，\n取现资金即将到账，请注意查收", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure only closes the dialog and shows a toast, leaving the
                        // list as it was.
                        mBlockedDialogFragment.dismiss();
                        Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }

                }) {
                    @Override
                    public Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = super.getParams();
                        params.put("op", item.getOp());
                        // logId is sent as a decimal string to identify which frozen record the op
                        // applies to.
                        params.put("logId", String.valueOf(item.getLogId()));
                        return params;
                    }
                };

        jsonObjectRequest.enqueue();

    }

    /**
     * Bean filled from one element of the server's item array. Its string fields are shown in the
     * list as they come, and the month string sets the record's section.
     */
    public static class FreezeRecordItem {
        /**
         * Identifier sent back to the server with the op when an operation is confirmed.
         */
        private long logId;
        private String opPromptTitle;
        private String opPromptContent;
        /**
         * An empty or null op hides the row's action button. A non-empty op is posted back as is.
         */
        private String op;
        private String opDesc;
        private String amountText;    //可以直接显示的格式化过的金额
        private long amount;   //原始金额
        private String amountStr;
        private long blockedTime;
        private String blockedTimeStr;
        private int blockedType;
        private String blockedTypeStr;
        /**
         * Grouping key. Records with equal strings share one section, and the string is also the
         * header text.
         */
        private String blockMonthStr;

        public long getLogId() {
            return logId;
        }

        public void setLogId(long logId) {
            this.logId = logId;
        }

        public String getOpPromptTitle() {
            return opPromptTitle;
        }

        public void setOpPromptTitle(String opPromptTitle) {
            this.opPromptTitle = opPromptTitle;
        }

        public String getOpPromptContent() {
            return opPromptContent;
        }

        public void setOpPromptContent(String opPromptContent) {
            this.opPromptContent = opPromptContent;
        }

        public String getOp() {
            return op;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public String getOpDesc() {
            return opDesc;
        }

        public void setOpDesc(String opDesc) {
            this.opDesc = opDesc;
        }

        public String getAmountText() {
			return amountText;
		}
        public long getAmount() {
			return amount;
		}

		/**
		 * Setting the raw amount also fills amountText, the only way that field gets a value,
		 * through AppHelper.formatAmount.
		 */
		public void setAmount(long amount) {
			this.amount = amount;
	        this.amountText = AppHelper.formatAmount(amount);
		}

        public String getAmountStr() {
            return amountStr;
        }

        public void setAmountStr(String amountStr) {
            this.amountStr = amountStr;
        }

        public long getBlockedTime() {
            return blockedTime;
        }

        public void setBlockedTime(long blockedTime) {
            this.blockedTime = blockedTime;
        }

        public String getBlockedTimeStr() {
            return blockedTimeStr;
        }

        public void setBlockedTimeStr(String blockedTimeStr) {
            this.blockedTimeStr = blockedTimeStr;
        }

        public int getBlockedType() {
            return blockedType;
        }

        public void setBlockedType(int blockedType) {
            this.blockedType = blockedType;
        }

        public String getBlockedTypeStr() {
            return blockedTypeStr;
        }

        public void setBlockedTypeStr(String blockedTypeStr) {
            this.blockedTypeStr = blockedTypeStr;
        }

        public String getBlockMonthStr() {
            return blockMonthStr;
        }

        public void setBlockMonthStr(String blockMonthStr) {
            this.blockMonthStr = blockMonthStr;
        }

    }
}
