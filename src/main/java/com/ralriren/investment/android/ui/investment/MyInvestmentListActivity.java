/*
 * Abstract screen that lists a user's investment items in a pinned-header list grouped by date
 * string, under a summary header and above a no-data footer, with a toolbar spinner that picks a
 * filter condition. Subclasses supply the spinner entries and initial position in initData, do the
 * loading in fetchData, and decide click targets, the empty hint and status colours. Choosing a
 * spinner item or swiping calls onRefresh, which passes the spinner position and a page number to
 * fetchData. Whenever mInvestItemList changes, sortData must run before refreshListView, because
 * the adapter reads only the date map and section index that sortData rebuilds.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.InvestmentItemEntity;
import com.ralriren.investment.android.entity.KeyValueDetail;
import com.ralriren.investment.android.entity.KeyValuePair;
import com.ralriren.investment.android.ui.SimpleTabBaseActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.PinnedHeaderListView;
import com.ralriren.investment.android.widget.SectionedBaseAdapter;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MyInvestmentListActivity extends SimpleTabBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MyInvestmentListActivity.class.getSimpleName();
    /**
     * String-array resource whose entries fill the toolbar spinner; initData has to set it, since
     * onCreate builds the spinner adapter from it right after initData returns.
     */
    @ArrayRes
    int mSelectionsResId;
    /**
     * Spinner position, not an id, selected in onPostCreate after the listener is installed, so
     * that first selection goes through onItemSelected and starts the first top refresh.
     */
    int mInitSelectedItemId;
    Spinner mAccountSpinner;
    protected String mTabCode;
    protected String mUrl;
    /**
     * Total shown in the header count text through the my_investment_count format string; it is
     * independent of how many items are loaded.
     */
    protected int mTotal;
    protected Button mBottomLeftBtn;
    protected Button mBottomRightBtn;
    protected View mBottomSplitLineView;
    protected PinnedHeaderListView mListView;
    protected LayoutInflater mInflater;
    protected Resources mResources;
    private BaseAdapter mBaseAdapter;
    private LinearLayout mEmptyFooterLayout;
    private View mPaddingFooterLayout;
    private TextView mFooterTextView;
    private TextView mCountTextView;
    private TextView mFirstTitleTextView;
    private TextView mSecondTitleTextView;
    private TextView mThirdTitleTextView;
    private TextView mFirstValueTextView;
    private TextView mSecondValueTextView;
    private TextView mThirdValueTextView;
    private View mFirstTipView;
    private View mSecondTipView;
    private View mThirdTipView;
    private View mFirstLayout;
    private View mSecondLayout;
    private View mThirdLayout;
    private View mTopSecondLineLayout;
    private ArrayAdapter<CharSequence> mConditionAdapter;
    /**
     * Date string to the items of that date; one list section per key, in the order sortData first
     * met each date.
     */
    LinkedHashMap<String, List<InvestmentItemEntity>> mDateEntityMap = new LinkedHashMap<>();
    /**
     * Section number to date-string key, so the adapter can turn a section number into a list from
     * mDateEntityMap; sortData rebuilds both maps together and nothing else here writes them.
     */
    Map<Integer, String> mDateEntitySectionIndex = new HashMap<>();
    /**
     * Raw loaded items; sortData reorders this list in place before grouping it.
     */
    List<InvestmentItemEntity> mInvestItemList = new ArrayList<>();
    static final int SPINNER_MENU_POSITION_0 = 0;
    static final int SPINNER_MENU_POSITION_1 = 1;
    static final int SPINNER_MENU_POSITION_2 = 2;
    static final int SPINNER_MENU_POSITION_3 = 3;
    /**
     * Page number used for every top refresh and the starting value of mNextPageNo; bottom
     * refreshes fetch mNextPageNo, which this class never advances.
     */
    static final int PAGE_START = 1;
    protected int mNextPageNo = PAGE_START;
    /**
     * Summary pairs for the list header; only the first three are drawn and their count decides
     * which header rows are visible.
     */
    List<KeyValuePair> mTopList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
        // Read only on a fresh start; after recreation this method leaves mTabCode unset.
        if (savedInstanceState == null) {
            mTabCode = getIntent().getStringExtra("tab_code");
        }
        // Must come before the view setup below, because mSelectionsResId is used to build the
        // spinner adapter further down in this method.
        initData();

        mBottomLeftBtn = (Button) findViewById(R.id.bottom_left_button);
        mBottomRightBtn = (Button) findViewById(R.id.bottom_right_button);
        mBottomSplitLineView = findViewById(R.id.bottom_split_line);

        mListView = (PinnedHeaderListView) findViewById(R.id.list);
        LinearLayout headerLayout = (LinearLayout) mInflater.inflate(R.layout.header_my_investment, mListView, false);
        mCountTextView = (TextView) headerLayout.findViewById(R.id.count);
        mThirdLayout = headerLayout.findViewById(R.id.third_layout);
        mSecondLayout = headerLayout.findViewById(R.id.second_layout);
        mFirstLayout = headerLayout.findViewById(R.id.first_layout);
        mTopSecondLineLayout=headerLayout.findViewById(R.id.top_second_line_layout);
        mFirstTitleTextView = (TextView) headerLayout.findViewById(R.id.first_title);
        mSecondTitleTextView = (TextView) headerLayout.findViewById(R.id.second_title);
        mThirdTitleTextView = (TextView) headerLayout.findViewById(R.id.third_title);
        mFirstValueTextView = (TextView) headerLayout.findViewById(R.id.first_value);
        mSecondValueTextView = (TextView) headerLayout.findViewById(R.id.second_value);
        mThirdValueTextView = (TextView) headerLayout.findViewById(R.id.third_value);
        mFirstTipView = headerLayout.findViewById(R.id.first_tip);
        mSecondTipView = headerLayout.findViewById(R.id.second_tip);
        mThirdTipView = headerLayout.findViewById(R.id.third_tip);
        // Header and both footers are attached before setAdapter, which older ListView versions
        // require.
        mListView.addHeaderView(headerLayout);
        mEmptyFooterLayout = (LinearLayout) mInflater.inflate(R.layout.footer_no_data, mListView, false);
        mPaddingFooterLayout = mInflater.inflate(R.layout.footer_padding, mListView, false);
        mFooterTextView = (TextView) mEmptyFooterLayout.findViewById(R.id.text);
        mListView.addFooterView(mEmptyFooterLayout);
        mListView.addFooterView(mPaddingFooterLayout);
        // Both footers start hidden; refreshListView shows exactly one of them once data arrives.
        mEmptyFooterLayout.setVisibility(View.GONE);
        mPaddingFooterLayout.setVisibility(View.GONE);
        mConditionAdapter = ArrayAdapter.createFromResource(this, mSelectionsResId,
                R.layout.action_bar_simple_spinner_item);
        mConditionAdapter.setDropDownViewResource(R.layout.action_bar_simple_spinner_dropdown_item);

        mBaseAdapter = new ClaimAdapter();
        mListView.setAdapter(mBaseAdapter);
        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener(mListView) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section,
                                    int position, long id) {
                // section and position are relative to a section, so the entity is found through
                // the section index, then the date map, then the position in that date's list.
                InvestmentItemEntity entity = mDateEntityMap.get(mDateEntitySectionIndex.get(section)).get(position);
                startActivity(getClickIntent(entity));
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view,
                                       int section, long id) {

            }
        });
        UiHelper.showRatingAppDialog(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(getTitle());
        // Inflated without a parent and then added to the toolbar the base activity provides.
        mAccountSpinner = (Spinner) getLayoutInflater().inflate(R.layout.action_bar_custom_view, null);
        mToolbar.addView(mAccountSpinner);
        mAccountSpinner.setAdapter(mConditionAdapter);
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id) {
                // Any new filter choice reloads from the first page and shows the refresh spinner
                // while doing so.
                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mAccountSpinner.setSelection(mInitSelectedItemId);
        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        BusinessHelper.refreshPrizeInfo(this);
    }

    protected abstract void initData();

    protected abstract void fetchData(int position, int pageNo);

    protected abstract Intent getClickIntent(InvestmentItemEntity entity);

    protected abstract String getFooterEmptyHint();

    protected abstract int getDefaultSelectionByCode(String code);

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Depends on onPostCreate having created mAccountSpinner; the selected position is what
        // fetchData receives as its filter.
        int position = mAccountSpinner.getSelectedItemPosition();
        // A pull from the top reloads from PAGE_START; the other direction asks for mNextPageNo,
        // the next page to append.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            fetchData(position, PAGE_START);
        } else {
            fetchData(position, mNextPageNo);
        }
    }

    protected abstract @ColorInt int getStatusColor(int code);
    /**
     * Sectioned adapter whose sections are the date keys; getItem returns null and getItemId
     * returns 0, so callers resolve entities through the maps, as the click listener in onCreate
     * does.
     */
    private class ClaimAdapter extends SectionedBaseAdapter {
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
            return mDateEntityMap.size();
        }
        @Override
        public int getCountForSection(int section) {
            // Requires every section number below getSectionCount to have a key in
            // mDateEntitySectionIndex; sortData keeps the two maps in step.
            return mDateEntityMap.get(mDateEntitySectionIndex.get(section)).size();
        }
        @Override
        public View getItemView(int originalPosition, int section, int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row recycling: a holder is built only when a new row is inflated, otherwise the one
            // stored in the tag is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_child_my_investment, mListView, false);
                holder = new ViewHolder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
                holder.firstTitleTextView = (TextView) convertView.findViewById(R.id.first_title);
                holder.secondTitleTextView = (TextView) convertView.findViewById(R.id.second_title);
                holder.thirdTitleTextView = (TextView) convertView.findViewById(R.id.third_title);
                holder.firstValueTextView = (TextView) convertView.findViewById(R.id.first_value);
                holder.secondValueTextView = (TextView) convertView.findViewById(R.id.second_value);
                holder.thirdValueTextView = (TextView) convertView.findViewById(R.id.third_value);
                holder.secondUnitTextView = (TextView) convertView.findViewById(R.id.second_unit);
                holder.thirdUnitTextView = (TextView) convertView.findViewById(R.id.third_unit);
                holder.stateTextView = (TextView) convertView.findViewById(R.id.state);
                holder.featureView = (ImageView) convertView.findViewById(R.id.zhuan);
                holder.interestRateTextView = (TextView) convertView.findViewById(R.id.add_interest_rate);
                holder.bottomLine = convertView.findViewById(R.id.bottom_line);
                holder.secondLayout = convertView.findViewById(R.id.second_layout);
                holder.thirdLayout = convertView.findViewById(R.id.third_layout);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setTag(holder);
            InvestmentItemEntity itemEntity = mDateEntityMap.get(mDateEntitySectionIndex.get(section)).get(position);
            setClaimState(holder, itemEntity,originalPosition);
            return convertView;
        }
        @Override
        public View getSectionHeaderView(int originalPosition, int section, View convertView, ViewGroup parent) {
            SectionViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_group_my_investment, mListView, false);
                holder = new SectionViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }
            convertView.setTag(holder);
            // Every item in a section shares one date string, so the first item supplies the
            // header text.
            InvestmentItemEntity itemEntity = mDateEntityMap.get(mDateEntitySectionIndex.get(section)).get(0);
            prepareSectionView(holder, itemEntity);
            return convertView;
        }
        private void prepareSectionView(SectionViewHolder holder, InvestmentItemEntity itemEntity) {
            holder.dateView.setText(itemEntity.getDateString());
        }
        private void setClaimState(ViewHolder holder, InvestmentItemEntity itemEntity,int originalPosition) {
            TextView titleTextView = holder.titleTextView;
            TextView firstValueTextView = holder.firstValueTextView;
            TextView firstTitleTextView = holder.firstTitleTextView;
            TextView secondValueTextView = holder.secondValueTextView;
            TextView secondTitleTextView = holder.secondTitleTextView;
            TextView secondUnitTextView = holder.secondUnitTextView;
            TextView thirdValueTextView = holder.thirdValueTextView;
            TextView thirdTitleTextView = holder.thirdTitleTextView;
            TextView thirdUnitTextView = holder.thirdUnitTextView;
            TextView stateTextView = holder.stateTextView;
            View bottomLine = holder.bottomLine;
            ImageView featureView = holder.featureView;
            View secondLayout = holder.secondLayout;
            View thirdLayout = holder.thirdLayout;
            // Recycled rows may still show a second or third line from an earlier item, so both
            // start hidden and only lines with a matching detail are shown again; details past the
            // third are not drawn.
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            List<KeyValueDetail> list = itemEntity.getItems();
            int length = list.size();
            for (int i = 0; i < length; i++) {
                KeyValueDetail detail = list.get(i);
                if (i == 0) {
                    firstValueTextView.setText(detail.getValue());
                    firstTitleTextView.setText(detail.getKey());
                    // An optional value feature, such as an added interest rate, is shown as a
                    // separate label next to the first value and hidden when empty.
                    String add=detail.getValueFeature();
                    if (!TextUtils.isEmpty(add)){
                        holder.interestRateTextView.setVisibility(View.VISIBLE);
                        holder.interestRateTextView.setText(add);
                    }else {
                        holder.interestRateTextView.setVisibility(View.GONE);
                    }
                } else if (i == 1) {
                    secondLayout.setVisibility(View.VISIBLE);
                    secondValueTextView.setText(detail.getValue());
                    // A full-width colon is appended to the second and third keys but not to the
                    // first.
                    secondTitleTextView.setText(detail.getKey() + "：");
                    secondUnitTextView.setText(detail.getValueUnit());
                } else if (i == 2) {
                    thirdLayout.setVisibility(View.VISIBLE);
                    thirdValueTextView.setText(detail.getValue());
                    thirdTitleTextView.setText(detail.getKey() + "：");
                    thirdUnitTextView.setText(detail.getValueUnit());
                }
            }
            titleTextView.setText(itemEntity.getTitle());
            stateTextView.setText(itemEntity.getStatusText());
            // The feature is an image address loaded with Picasso; resize(0, height) scales it to
            // the 12dip height and keeps its aspect ratio.
            String icon = itemEntity.getFeature();
            if (!TextUtils.isEmpty(icon)) {
                featureView.setVisibility(View.VISIBLE);
                int height = mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip);
                BitmapUtil.getDefaultPicasso().load(icon).resize(0,height).into(featureView);
            } else {
                featureView.setVisibility(View.GONE);
            }
            stateTextView.setTextColor(getStatusColor(itemEntity.getStatus()));
            // originalPosition counts rows across the flattened list including section headers;
            // the divider is hidden before a section header and on the last row. Example: header
            // at 0 and items at 1 and 2, next header at 3: item 1 keeps its line, item 2 loses it.
            if (isSectionHeader(originalPosition + 1) || originalPosition==getCount()-1) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Empty data shows the no-data footer and hides the padding footer; otherwise the reverse. The
     * count, header and footer text are then refreshed from mTotal, mTopList and mInvestItemList.
     */
    void refreshListView() {
        if (mInvestItemList.isEmpty()) {
            mEmptyFooterLayout.setVisibility(View.VISIBLE);
            mPaddingFooterLayout.setVisibility(View.GONE);
        } else {
            mEmptyFooterLayout.setVisibility(View.GONE);
            mPaddingFooterLayout.setVisibility(View.VISIBLE);
        }
        mBaseAdapter.notifyDataSetChanged();
        refreshCount();
        refreshHeader();
        refreshFooter(getFooterEmptyHint());
    }
    void sortData() {
        // Items with status 0 sort before all others; within each group, items are ordered by date
        // string in descending string order, for example "B" before "A".
        Collections.sort(mInvestItemList, new Comparator<InvestmentItemEntity>() {
            @Override
            public int compare(InvestmentItemEntity lhs, InvestmentItemEntity rhs) {
                if ((lhs.getStatus() == 0 && rhs.getStatus() == 0) || lhs.getStatus() != 0 && rhs.getStatus() != 0) {
                    return rhs.getDateString().compareTo(lhs.getDateString());
                } else if (lhs.getStatus() == 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        // Both maps are cleared first so sections from an earlier load do not survive.
        mDateEntityMap.clear();
        mDateEntitySectionIndex.clear();
        int length = mInvestItemList.size();
        // j is the next section number; it advances only when a date string is seen for the first
        // time. A date found in both status groups becomes one section at its first position:
        // sorted dates d1, d2, d1 give sections d1 with two items, then d2.
        for (int i = 0, j = 0; i < length; i++) {
            InvestmentItemEntity invest = mInvestItemList.get(i);
            List<InvestmentItemEntity> entityList = mDateEntityMap.get(invest.getDateString());
            if (entityList == null) {
                entityList = new ArrayList<>();
                entityList.add(invest);
                mDateEntityMap.put(invest.getDateString(), entityList);
                mDateEntitySectionIndex.put(j++, invest.getDateString());
            } else {
                entityList.add(invest);
            }
        }
    }
    private static class SectionViewHolder  {
        TextView dateView;
    }
    private static class ViewHolder {
        TextView titleTextView;
        TextView firstValueTextView;
        TextView firstTitleTextView;
        TextView secondTitleTextView;
        TextView secondValueTextView;
        TextView secondUnitTextView;
        TextView thirdTitleTextView;
        TextView thirdUnitTextView;
        TextView thirdValueTextView;
        TextView stateTextView;
        TextView interestRateTextView;
        ImageView featureView;
        View bottomLine;
        View secondLayout;
        View thirdLayout;
    }

    /**
     * Uses mTotal rather than the list size, so the count can exceed the rows loaded so far.
     */
    private void refreshCount() {
        String str = mResources.getString(R.string.my_investment_count, mTotal);
        mCountTextView.setText(str);
    }
    /**
     * One pair hides the second header line and the third cell; two pairs keep the third cell
     * INVISIBLE so the layout keeps its space; zero or three or more pairs show everything, and
     * with zero no text is set.
     */
    private void refreshHeader() {
        int length=mTopList.size();
        if (length==1){
            mTopSecondLineLayout.setVisibility(View.GONE);
            mThirdLayout.setVisibility(View.GONE);
        }else if (length==2){
            mTopSecondLineLayout.setVisibility(View.VISIBLE);
            mThirdLayout.setVisibility(View.INVISIBLE);
        }else {
            mTopSecondLineLayout.setVisibility(View.VISIBLE);
            mThirdLayout.setVisibility(View.VISIBLE);
        }

        for (int i=0;i<length;i++){
            final KeyValuePair top=mTopList.get(i);
            if (i==0){
                mFirstTitleTextView.setText(top.getKey());
                mFirstValueTextView.setText(top.getValue());
                refreshTip(top,mFirstTipView,mFirstLayout);
            }
            else if (i==1){
                mSecondTitleTextView.setText(top.getKey());
                mSecondValueTextView.setText(top.getValue());
                refreshTip(top,mSecondTipView,mSecondLayout);
            }
            else if (i==2){
                mThirdTitleTextView.setText(top.getKey());
                mThirdValueTextView.setText(top.getValue());
                refreshTip(top,mThirdTipView,mThirdLayout);
            }
        }
    }

    /**
     * When empty, the no-data footer is removed and added again with the current hint, which also
     * places it after the padding footer; otherwise it is taken off the list.
     */
    private void refreshFooter(CharSequence emptyHint) {
        if (mInvestItemList.isEmpty()) {
            mFooterTextView.setText(emptyHint);
            mListView.removeFooterView(mEmptyFooterLayout);
            mListView.addFooterView(mEmptyFooterLayout);
        } else {
            mListView.removeFooterView(mEmptyFooterLayout);
        }
    }

    /**
     * 刷新Tip信息
     */
    public void refreshTip(final KeyValuePair detail, View tipView, View view) {
        // Only the type "hasTip" makes the whole header cell clickable with the tip icon shown;
        // otherwise the listener is cleared so one from an earlier refresh cannot remain.
        if ("hasTip".equals(detail.getType())) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoDialog(detail.getKeyTip(), R.string.known);
                }
            });
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
    }
    /**
     * Shows the message with a single button whose null listener only closes the dialog.
     */
    private void autoDialog(String message,int positiveResId){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positiveResId, null)
                .show();
    }

}
