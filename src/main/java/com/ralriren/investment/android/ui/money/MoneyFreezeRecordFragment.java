/*
 * Loads pages of frozen-fund records for one account mode from the server, groups them by their
 * month string into sections and shows them in a pinned-header list with pull-to-refresh at the
 * top and load-more at the bottom. onViewCreated posts the first page-1 load. Each successful
 * response goes through appendFreezeRecords, which fills the flat list. sortStatementItemsByGroup
 * then rebuilds the month map and section index from that whole list, and refreshListView notifies
 * the adapter. The adapter reads only the map and the section index, so both must be rebuilt after
 * every change to the list. Rows that carry an op get a button; once the user confirms,
 * cancelWithdraw posts that op and reloads page 1 when the server accepts it.
 */
package com.ralriren.investment.android.ui.money;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.FreezeRecordEntity;
import com.ralriren.investment.android.net.NetRequest;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.utils.BusinessHelper;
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

public class MoneyFreezeRecordFragment extends TabCommonFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = MoneyFreezeRecordFragment.class.getSimpleName();

    /**
     * One tag object per fragment instance; refresh cancels by this tag before tagging the new
     * list request.
     */
    private final Object REQUEST_TAG = new Object();
    private FragmentActivity mActivity;
    private LayoutInflater mInflater;
    private FrameLayout mMainLayout;
    private View mNoDataLayout;
    private PinnedHeaderListView mListView;
    private ItemAdapter mItemAdapter;
    private MultiSwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * All records loaded so far across pages, in server order; cleared only when page 1 arrives.
     */
    private List<FreezeRecordEntity> mStatementItemList = new ArrayList<>();
    /**
     * Month string to its records. Insertion order keeps sections in the order each month first
     * appears in the flat list.
     */
    private LinkedHashMap<String, ArrayList<FreezeRecordEntity>> mStatementItemMap = new LinkedHashMap<>();
    /**
     * Section position to month key, numbered from 0 as new months appear. Flat months A, A, B
     * give {0: A, 1: B}.
     */
    private HashMap<Integer, String> mStatementItemSectionIndex = new HashMap<>();
    /**
     * Page that a bottom swipe requests next; advanced only when a page returns at least one
     * record.
     */
    private int mNextPageNo = 1;
    private int mColorBlack;

    private int mAccountMode;
    /**
     * Created once with the field and reused for every cancel request.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    /**
     * Puts both values into the fragment arguments; onCreate reads account_mode back from them on
     * first creation.
     */
    public static MoneyFreezeRecordFragment newInstance(
            String code, int accountMode) {
        MoneyFreezeRecordFragment fragment = new MoneyFreezeRecordFragment();
        Bundle b = new Bundle();
        b.putString("code", code);
        b.putInt("account_mode", accountMode);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mInflater = (LayoutInflater) mActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // After recreation the mode comes from the saved state written by onSaveInstanceState,
        // under the same key.
        if (savedInstanceState == null) {
            mAccountMode = getArguments().getInt("account_mode");
        } else {
            mAccountMode = savedInstanceState.getInt("account_mode");
        }
        // Read once here and applied to the amount text of each newly inflated row.
        mColorBlack = getResources().getColor(R.color.normal_title_dark_gray);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainLayout = (FrameLayout) inflater.inflate(
                R.layout.fragment_money_detail, container, false);
        mNoDataLayout = mMainLayout.findViewById(R.id.no_data);
        mListView = (PinnedHeaderListView) mMainLayout.findViewById(R.id.list);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) mMainLayout.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        return mMainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mItemAdapter = new ItemAdapter();
        mListView.setEmptyView(mNoDataLayout);
        mListView.setAdapter(mItemAdapter);
        // The empty view is swipeable too, so pulling down still reloads when no records are
        // shown.
        mSwipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.no_data);
        // Starts with top-only refresh; appendFreezeRecords enables the bottom direction once a
        // page has records.
        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the indicator is set after the layout is attached; onRefresh is then called
        // directly to start the first load.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                MoneyFreezeRecordFragment.this.onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("account_mode", mAccountMode);
    }

    /**
     * A top swipe reloads page 1 and replaces the list; any other direction requests mNextPageNo
     * and appends.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            refresh(1, false);
        } else {
            refresh(mNextPageNo, false);
        }
    }

    /**
     * Callers that are not swipes pass true, which scrolls to the top and shows the indicator that
     * a swipe would have shown itself.
     */
    public void refresh(final int pageNo, final boolean refreshingAnim) {
        if (refreshingAnim) {
            mListView.setSelection(0);
            mSwipeRefreshLayout.setRefreshing(true);
        }
        NetRequest request = RequestHelper.getRequest("https://app.lender.example/app/1.4/mycapital/blocked/list",
                new TypeReference<JSONObject>() {
                }, new SimpleCallback<JSONObject>() {
                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        // errorCode 0 marks success; records are read from the item array inside
                        // data.
                        int errorCode = response.getIntValue("errorCode");
                        if (errorCode == 0) {
                            JSONArray data = (JSONArray) ((JSONObject) response
                                    .get("data")).get("item");
                            appendFreezeRecords(data, pageNo);
                            sortStatementItemsByGroup();
                            refreshListView(false);
                        } else {
                            UiHelper.showLoadErrorLayout(mActivity, mMainLayout, true,
                                    MoneyFreezeRecordFragment.this);
                            refreshListView(true);
                            Toast.makeText(mActivity, R.string.loading_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        UiHelper.showLoadErrorLayout(mActivity, mMainLayout, true,
                                MoneyFreezeRecordFragment.this);
                        refreshListView(true);
                    }
                }).addParameter("pageNo", String.valueOf(pageNo))
                .addParameter("accountMode", String.valueOf(mAccountMode));
        // The cancel must come before setTag, or the request about to be enqueued would carry the
        // tag being cancelled.
        RequestHelper.cancel(REQUEST_TAG);
        request.setTag(REQUEST_TAG);
        request.enqueue();
    }

    /**
     * Merges one page into mStatementItemList and sets the swipe direction for further paging.
     */
    private void appendFreezeRecords(JSONArray data, int pageNo) {
        // Page 1 replaces the list, so a top refresh never duplicates records.
        if (pageNo == 1) {
            mStatementItemList.clear(); // 清空数据
        }
        int size = data.size();
        // An empty page turns off load-more. If it was page 1, the list is now empty and
        // refreshListView shows the no-data layout.
        if (size == 0) {
            mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
        } else {
            mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
            // Loading page 2 with 10 records sets mNextPageNo to 3 and grows the list by 10.
            mNextPageNo = pageNo + 1;
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = (JSONObject) data.get(i);
                // Each element is written back to a JSON string and parsed into a
                // FreezeRecordEntity.
                String item = jsonObject.toJSONString();
                mStatementItemList.add(JSON.parseObject(item, FreezeRecordEntity.class));
            }
        }
    }

    // 按日期组装数据
    private void sortStatementItemsByGroup() {
        // The map and index are rebuilt from scratch over the full list on every load, not only
        // for the new page.
        LinkedHashMap<String, ArrayList<FreezeRecordEntity>> statementItemMap = mStatementItemMap;
        HashMap<Integer, String> statementItemSectionIndex = mStatementItemSectionIndex;
        statementItemMap.clear();
        statementItemSectionIndex.clear();
        int index = 0;
        for (FreezeRecordEntity item : mStatementItemList) {
            ArrayList<FreezeRecordEntity> list = statementItemMap.get(item
                    .getBlockMonthStr());
            // A month seen for the first time opens a new section at the next index. Later records
            // of the same month join that section even if other months came in between: months
            // Mar, Feb, Mar give section 0 Mar with two records and section 1 Feb with one.
            if (list == null) {
                ArrayList<FreezeRecordEntity> items = new ArrayList<>();
                items.add(item);
                statementItemMap.put(item.getBlockMonthStr(), items);
                statementItemSectionIndex.put(index++, item.getBlockMonthStr());
            } else {
                // Inserting at list.size() appends, keeping server order within a section.
                list.add(list.size(), item);
            }
        }
    }

    /**
     * With empty true, every data structure is reset and the no-data layout's visibility is left
     * as it was. Otherwise the no-data layout is shown or hidden to match the list.
     */
    private void refreshListView(boolean empty) {
        if (empty) {
            mStatementItemList = new ArrayList<>();
            mStatementItemMap.clear();
            mStatementItemSectionIndex.clear();
        } else if (mStatementItemList.isEmpty()) {
            mNoDataLayout.setVisibility(View.VISIBLE);
        } else {
            mNoDataLayout.setVisibility(View.GONE);
        }
        // Runs in every branch so the adapter picks up the rebuilt map and index.
        mItemAdapter.notifyDataSetChanged();
    }

    /**
     * Handles taps on the error layout, whose click listener showLoadErrorLayout sets to this
     * fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_error_layout:
                // Reloads page 1 with the indicator, then hides the error layout.
                refresh(1, true);
                UiHelper.showLoadErrorLayout(mActivity, mMainLayout, false, this);
                break;
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private static class ViewHolder {
        TextView action;
        TextView actionAmount;
        TextView actionAmountUnit;
        TextView date;
        TextView withdraw;
    }

    private static class SectionViewHolder {
        View headerContainer;
        TextView headerText;
    }

    /**
     * Maps list positions to records only through mStatementItemSectionIndex and
     * mStatementItemMap; the section count is the number of distinct months.
     */
    private class ItemAdapter extends SectionedBaseAdapter {

        /**
         * Returns null, so records are not looked up through getItem.
         */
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
            return mStatementItemMap.size();
        }

        @Override
        public int getCountForSection(int section) {
            // The section number gives the month key, and that key gives the section's record
            // list.
            return mStatementItemMap.get(mStatementItemSectionIndex.get(section))
                    .size();
        }

        @Override
        public View getItemView(final int originalPosition, final int section,
                                int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise its holder
            // comes back from the view tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_money_detail_freeze,
                        mListView, false);
                holder = new ViewHolder();
                holder.action = (TextView) convertView.findViewById(R.id.action);
                holder.actionAmount = (TextView) convertView.findViewById(R.id.actionAmount);
                holder.actionAmountUnit = (TextView) convertView.findViewById(R.id.unit);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.withdraw = (TextView) convertView.findViewById(R.id.withdraw);
                // The amount color is constant, so setting it once at inflation covers every reuse
                // of the row.
                holder.actionAmount.setTextColor(mColorBlack);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // position counts within the section, not across the whole list.
            final FreezeRecordEntity item = mStatementItemMap.get(
                    mStatementItemSectionIndex.get(section)).get(position);
            setViewHolder(holder, item);
            return convertView;
        }

        /**
         * Binds one record; it is called on every bind, recycled rows included, so each field is
         * overwritten.
         */
        private void setViewHolder(ViewHolder holder, final FreezeRecordEntity item) {
            holder.action.setText(item.getBlockedTypeStr());
            holder.actionAmount.setText(item.getAmountText());
            holder.date.setText(item.getBlockedTimeStr());

            holder.withdraw.setText(item.getOpDesc());
            // Only records with a non-empty op get a visible, clickable button.
            if (!TextUtils.isEmpty(item.getOp())) {
                holder.withdraw.setVisibility(View.VISIBLE);
                holder.withdraw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        View titleView = View.inflate(mActivity, R.layout.dialog_custom_title, null);
                        TextView titleTextView = (TextView) titleView.findViewById(R.id.title);
                        titleTextView.setText(item.getOpPromptTitle());
                        builder.setCustomTitle(titleView);
                        builder.setMessage(item.getOpPromptContent());
                        builder.setNegativeButton(R.string.cancel, null);
                        // The confirm button starts the cancel request for the record captured
                        // when the row was bound.
                        builder.setPositiveButton(getString(R.string.confirm_withdraw), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelWithdraw(item);
                            }
                        });
                        builder.show();
                    }
                });
            } else {
                // A recycled row may still hold an earlier record's listener, so it is cleared and
                // the button hidden while it keeps its space.
                holder.withdraw.setVisibility(View.INVISIBLE);
                holder.withdraw.setOnClickListener(null);
            }
        }

        @Override
        public View getSectionHeaderView(final int originalPosition,
                                         final int section, View convertView, ViewGroup parent) {
            final SectionViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_money_detail_section, mListView, false);
                holder = new SectionViewHolder();
                holder.headerContainer = convertView
                        .findViewById(R.id.header_container);
                holder.headerText = (TextView) convertView
                        .findViewById(R.id.header_text);
                convertView.setTag(holder);
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }
            // The header text comes from the first record's month, which is the same string as the
            // section key.
            final FreezeRecordEntity item = mStatementItemMap.get(
                    mStatementItemSectionIndex.get(section)).get(0);
            holder.headerText.setText(item.getBlockMonthStr());
            return convertView;
        }
    }

    /**
     * Shows a blocking dialog, then posts the record's op, logId and the account mode.
     */
    public void cancelWithdraw(final FreezeRecordEntity item) {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        // The message is updated before show so the dialog opens with the submitting text.
        mBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
        mBlockedDialogFragment.show(ft, "block_dialog");
        Map<String, String> params = new HashMap<>();
        params.put("op", item.getOp());
        params.put("logId", String.valueOf(item.getLogId()));
        params.put("accountMode", String.valueOf(mAccountMode));
        RequestHelper.getRequest("https://app.lender.example/app/1.1/mycapital/blocked/list/op", new TypeReference<JSONObject>() {
        }, new SimpleCallback<JSONObject>() {
            @Override
            public void onResponseSuccessful(JSONObject response) {
                // The dialog is dismissed before the result is checked, on success and server
                // error alike; state loss is allowed because the response can arrive after the
                // activity has saved its state.
                mBlockedDialogFragment.dismissAllowingStateLoss();
                int errorCode = response.getIntValue("errorCode");
                // On success, money-change handling is triggered, a toast is shown and page 1 is
                // reloaded with the indicator so the row reflects its new state.
                if (errorCode == 0) {
                    BusinessHelper.triggerAfterMoneyChanged();
                    Toast.makeText(mActivity, "撤销取现成功\n资金已回到您的示例平台账户", Toast.LENGTH_SHORT).show();
                    refresh(1, true);
                } else {
                    // On any other code only a toast is shown and the list stays as it was.
                    Toast.makeText(mActivity, "撤销取现失败\n银行正在处理您的取现申请，\n取现资金即将到账，请注意查收", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onServerError() {
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameters(params).enqueue();
    }
}
