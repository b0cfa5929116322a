/*
 * Shows the user's investments as a pull-to-refresh list, filtered by a condition spinner in the
 * action bar. Choosing a condition or pulling to refresh calls onSpinnerMenuItemClicked, which
 * maps the spinner position to a type parameter and sends it through refresh. On success,
 * parseObject fills mTopList and mInvestItemList, and refreshListView then updates the list, the
 * summary header, the empty-state footer and a vertical timeline line. The two lists and mTotal
 * are shared state read by the header, the footer logic, ClaimAdapter and the row click handler,
 * so they must be filled before the adapter is notified. Tapping a row opens the detail screen for
 * that item's bid id.
 */
package com.ralriren.investment.android;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own row-click listener and pull-to-refresh listener.
 */
public class MyInvestmentActivity extends CommonBaseActivity implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Returned by getTag so the base activity can identify this screen.
     */
    private static final String TAG = MyInvestmentActivity.class.getSimpleName();

    protected TextView mCountTextView;
    protected TextView mFirstValueTextView;
    protected TextView mFirstTitleTextView;
    protected TextView mSecondValueTextView;
    protected TextView mSecondTitleTextView;
    protected TextView mThirdValueTextView;
    protected TextView mThirdTitleTextView;
    protected TextView mFooterTextView;

    /**
     * Shared image loader instance used to fetch each row's feature icon.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected LayoutInflater mInflater;
    protected ListView mListView;
    protected Spinner  mAccountSpinner;

    /**
     * A thin vertical line laid out in a frame over the list; refreshListView sizes it to run from
     * the padding footer to the bottom of the screen.
     */
    protected View mTimeLineView;
    /**
     * Footer shown when the request fails or returns no items; refreshFooter sets its text and
     * position.
     */
    protected LinearLayout  mEmptyFooterLayout;
    protected View mCountLayout;
    protected Resources mResources;
    /**
     * Spacer footer shown only when there are items; its screen position anchors the timeline
     * line.
     */
    protected View mPaddingFooterLayout;
    /**
     * Holds the third summary column; it is hidden when the response gives exactly two summary
     * entries.
     */
    private   View mThirdLayout;

    private LinearLayout mHeaderLayout;

    private ClaimAdapter mClaimAdapter;
    private ArrayAdapter<CharSequence> mConditionAdapter;

    /**
     * Total count from the response's "size" field, shown in the header count text for the
     * selected condition.
     */
    private int mTotal ;

    /**
     * Items from all date groups of the last response, flattened and sorted by date string; backs
     * ClaimAdapter and onItemClick.
     */
    private List<Item> mInvestItemList = new ArrayList<Item>();
    /**
     * Summary key/value entries from the response's "top" array, placed in the header columns in
     * order.
     */
    private List<Top> mTopList = new ArrayList<Top>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);

        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupCustomTitleBar(R.string.my_investment);

        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mResources = getResources();

        // The action bar's custom view is the spinner itself, so this cast relies on the root of
        // that layout being a Spinner.
        getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);
        mAccountSpinner = (Spinner) getSupportActionBar().getCustomView();

        mTimeLineView = findViewById(R.id.timeline);
        mListView = (ListView) findViewById(R.id.list);


        // The summary header is inflated without a parent and added as the list's first row, which
        // shifts every item position by one in onItemClick.
        mHeaderLayout = (LinearLayout) mInflater.inflate(R.layout.header_my_investment, null);
        mCountLayout = mHeaderLayout.findViewById(R.id.count_layout);
        mCountTextView = (TextView) mHeaderLayout.findViewById(R.id.count);

        mThirdLayout = mHeaderLayout.findViewById(R.id.third_layout);

        mFirstTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.first_title);
        mSecondTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.second_title);
        mThirdTitleTextView = (TextView) mHeaderLayout.findViewById(R.id.third_title);
        mFirstValueTextView = (TextView) mHeaderLayout.findViewById(R.id.first_value);
        mSecondValueTextView = (TextView) mHeaderLayout.findViewById(R.id.second_value);
        mThirdValueTextView = (TextView) mHeaderLayout.findViewById(R.id.third_value);

        mListView.addHeaderView(mHeaderLayout);

        // The two footers are added in this order: empty-state first, then padding. Both start
        // hidden, along with the timeline, until data arrives.
        mEmptyFooterLayout = (LinearLayout) mInflater.inflate(R.layout.footer_no_data, null);
        mPaddingFooterLayout = mInflater.inflate(R.layout.footer_padding, null);
        mFooterTextView = (TextView) mEmptyFooterLayout.findViewById(R.id.text);
        mListView.addFooterView(mEmptyFooterLayout);
        mListView.addFooterView(mPaddingFooterLayout);

        mListView.setOnItemClickListener(this);

        mEmptyFooterLayout.setVisibility(View.GONE);
        mPaddingFooterLayout.setVisibility(View.GONE);
        mTimeLineView.setVisibility(View.GONE);

        // Spinner entries come from the condition array; their order must match the
        // position-to-type mapping in onSpinnerMenuItemClicked and the texts chosen in
        // refreshHeader and refreshFooter.
        mConditionAdapter = ArrayAdapter.createFromResource(
                this,
                R.array.investment_condition,
                R.layout.action_bar_simple_spinner_item);

        mConditionAdapter.setDropDownViewResource(
                R.layout.action_bar_simple_spinner_dropdown_item);

        mAccountSpinner.setAdapter(mConditionAdapter);
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a condition shows the refresh indicator and reloads from the top, the
                // same as a pull gesture.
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
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        // Attaches this activity to the inherited refresh layout here, after onCreate has
        // finished, rather than alongside the other listeners.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Every refresh direction reloads the whole list for the currently selected condition.
        onSpinnerMenuItemClicked(mAccountSpinner.getSelectedItemPosition());
    }

    /**
     * Builds the request parameters: from=android, plus a type for positions 0 to 3 (ALL,
     * INVESTING, RECOVERING, SETTLED). Any other position sends no type.
     */
    public void onSpinnerMenuItemClicked(int pos) {
        String url = SydApp.sHost + "1.1/myinvest/list";
        final Map<String, String> map = new HashMap<String, String>();
        map.put("from","android");
        if (pos == 0) { // 全部
            map.put("type", "ALL");

        } else if (pos == 1) {
            map.put("type", "INVESTING");

        } else if (pos == 2) {
            map.put("type", "RECOVERING");

        } else if (pos == 3) {
            map.put("type", "SETTLED");
        }

        refresh(url, map);
    }

    /**
     * Queues a request whose parameters are the base request's parameters merged with map. Both
     * the success and failure callbacks stop the refresh indicator first.
     */
    public void refresh(String url, final Map<String, String> map) {
        FastJsonRequest<JSONObject> fastJsonRequest = new FastJsonRequest<JSONObject>(
                url,
                new TypeReference<JSONObject>() {
                },
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject jsonObject, int errorCode) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // An errorCode of 0 means the body holds a "data" object to parse. Any
                        // other code shows the empty-state footer and toasts the server's
                        // errorMessage.
                        if (errorCode == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            parseObject(data);
                            refreshListView(false);

                        } else {
                            refreshListView(true);
                            Toast.makeText(MyInvestmentActivity.this, jsonObject.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        refreshListView(true);
                        Toast.makeText(MyInvestmentActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> newMap = super.getParams();
                newMap.putAll(map);
                return newMap;
            }
        };

        fastJsonRequest.enqueue();
    }

    /**
     * Clears and refills both lists from one "data" object. "size" becomes mTotal, and each "top"
     * element becomes a Top that fills the header at once. "list" is an object whose keys are date
     * strings, each mapping to an array of items.
     */
    protected void parseObject(JSONObject data) {
        mTopList.clear();
        mInvestItemList.clear();

        mTotal = data.getInteger("size");

        JSONArray top = data.getJSONArray("top");
        int topLength = top.size();
        for (int i = 0; i < topLength; i++) {
            // Each element is turned back into a string and parsed by fastjson into the bean type,
            // matching JSON fields to bean properties by name.
            String jsonString = top.getString(i);
            Top investment = JSON.parseObject(jsonString, Top.class);
            mTopList.add(investment);
        }
        makeHeader();

        JSONObject list = data.getJSONObject("list");
        // Without a "list" object the item list stays empty, which refreshListView shows as the
        // empty-state footer.
        if (list !=null ){

            Set<String>  set= list.keySet();
            for ( String stringSet : set){
                JSONArray rd =list.getJSONArray(stringSet);
                int length = rd.size();
                for (int i = 0;i<length; i++ )
                {
                    String jsonString = rd.getString(i);
                    Item claim = JSON.parseObject(jsonString,Item.class);
                    // The group key is copied onto each item, because the adapter uses it for the
                    // date label and for grouping.
                    claim.setDateString(stringSet);
                    mInvestItemList.add(claim);

                }
            }
            // Orders items by descending plain string comparison of their date keys. For keys "9"
            // and "10", "9" comes first because '9' is greater than '1'. Items sharing a key stay
            // adjacent, which the adapter's date grouping needs. Collections.sort is stable, so
            // items within a key keep their parse order.
            Collections.sort(mInvestItemList, new Comparator<Item>() {
                @Override
                public int compare(Item lhs, Item rhs) {
                    return rhs.getDateString().compareTo(lhs.getDateString());
                }
            });

        }

    }

    /**
     * Fills up to three header columns from mTopList in order; entries past the third are ignored.
     * The third column is hidden only when there are exactly two entries and is shown for any
     * other count.
     */
    private void makeHeader( ){
        int size = mTopList.size();
        if (size == 2){
            mThirdLayout.setVisibility(View.GONE);
        } else {
            mThirdLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < size; i++) {
            Top top = mTopList.get(i);
            if (i == 0){
                mFirstTitleTextView.setText(top.getKey());
                mFirstValueTextView.setText(top.getValue());
            } else if (i == 1) {
                mSecondTitleTextView.setText(top.getKey());
                mSecondValueTextView.setText(top.getValue());
            } else if (i == 2) {
                mThirdTitleTextView.setText(top.getKey());
                mThirdValueTextView.setText(top.getValue());
            }
        }




    }

    /**
     * Picks one of three layouts. On error, or with no items, the empty-state footer is shown and
     * the padding footer and timeline are hidden. Otherwise the adapter is notified, the padding
     * footer is shown and the timeline is fitted below it. Header and footer texts are refreshed
     * in every case.
     */
    protected void refreshListView(boolean isError) {

        if (isError){
            mEmptyFooterLayout.setVisibility(View.VISIBLE);
            mPaddingFooterLayout.setVisibility(View.GONE);
            mTimeLineView.setVisibility(View.GONE);
        }

        else if (mInvestItemList.size() == 0) {
            mEmptyFooterLayout.setVisibility(View.VISIBLE);
            mPaddingFooterLayout.setVisibility(View.GONE);
            mTimeLineView.setVisibility(View.GONE);
        } else {
            mEmptyFooterLayout.setVisibility(View.GONE);
            mPaddingFooterLayout.setVisibility(View.VISIBLE);
            mClaimAdapter.notifyDataSetChanged();

            // Reads the padding footer's top edge on screen, so the timeline can start there.
            int[] position = new int[2];
            mPaddingFooterLayout.getLocationOnScreen(position);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int height = size.y;
            // The line is drawn only when the footer starts above the bottom of the display. For
            // example, on a 1920-pixel-tall display with the footer at y=1200, the line gets
            // topMargin 1200 and height 720. It is 1dp wide and sits 24dp from the left.
            if (height > position[1]) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = position[1];
                lp.leftMargin = UiHelper.dp2px(24,mResources.getDisplayMetrics());
                lp.height = height - position[1];
                lp.width = UiHelper.dp2px(1,mResources.getDisplayMetrics());
                mTimeLineView.setLayoutParams(lp);
                mTimeLineView.setVisibility(View.VISIBLE);
            } else {
                mTimeLineView.setVisibility(View.GONE);
            }
        }

        refreshHeader();
        refreshFooter();
    }

    /**
     * The count text depends on the selected condition, and each variant takes mTotal as its
     * format argument. Positions outside 0 to 3 leave the text unchanged.
     */
    public void refreshHeader() {

        int position = mAccountSpinner.getSelectedItemPosition();
        if (position == 0) { // 全部
            mCountTextView.setText(mResources.getString(R.string.my_investment_count_all, mTotal));
        } else if (position == 1) {
            mCountTextView.setText(mResources.getString(R.string.my_investment_count_submitting, mTotal));
        } else if (position == 2) {
            mCountTextView.setText(mResources.getString(R.string.my_investment_count_payback, mTotal));
        } else if (position == 3) {
            mCountTextView.setText(mResources.getString(R.string.my_investment_count_done, mTotal));
        }
    }

    /**
     * With no items, picks the empty-state hint for the condition. Position 0 gets a fixed
     * message; positions 1 to 3 get a message formatted with that condition's spinner label.
     */
    private void refreshFooter() {

        if (mInvestItemList.size() == 0) {
            int pos = mAccountSpinner.getSelectedItemPosition();
            if (pos == 0) { // 全部
                mFooterTextView.setText(mResources.getString(R.string.no_submitted_tenders_hint));
            } else if (pos == 1) {
                mFooterTextView.setText(mResources.getString(R.string.no_tender_temporary, mResources.getStringArray(R.array.investment_condition)[1]));
            } else if (pos == 2) {
                mFooterTextView.setText(mResources.getString(R.string.no_tender_temporary, mResources.getStringArray(R.array.investment_condition)[2]));
            } else if (pos ==3) {
                mFooterTextView.setText(mResources.getString(R.string.no_tender_temporary, mResources.getStringArray(R.array.investment_condition)[3]));
            }
            // Removing before adding keeps a single copy of the empty footer and moves it after
            // the padding footer. When there are items, it is taken out of the list entirely.
            mListView.removeFooterView(mEmptyFooterLayout);
            mListView.addFooterView(mEmptyFooterLayout);
        } else {
            mListView.removeFooterView(mEmptyFooterLayout);
        }

    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView dateLayout;
        View interestView;
        TextView interestRateTextView;
        TextView  titleTextView;
        TextView  firstTitleTextView;
        TextView  firstValueTextView;
        TextView  secondTitleTextView;
        TextView  secondValueTextView;
        TextView  thirdTitleTextView;
        TextView  thirdValueTextView;
        TextView  secondUnitTextView;
        TextView  thirdUnitTextView;
        TextView  stateTextView;
        ImageView featureView;
        View dividerView;
        View tenderLayout;
    }


    /**
     * Adapts mInvestItemList to rows. ListView places the header and footer views around these
     * rows, so adapter positions start at the first item.
     */
    private class ClaimAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInvestItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mInvestItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // New rows are inflated and their views cached once; recycled rows reuse the cached
            // holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_tender, null, false);
                ViewHolder holder = new ViewHolder();

                holder.dividerView = convertView.findViewById(R.id.divider);
                holder.tenderLayout = convertView.findViewById(R.id.tender_layout);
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
                holder.dateLayout = (TextView) convertView.findViewById(R.id.date);
                holder.featureView = (ImageView) convertView.findViewById(R.id.zhuan);
                holder.interestView = convertView.findViewById(R.id.interest_layout);
                holder.interestRateTextView = (TextView) convertView.findViewById(R.id.add_interest_rate);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            convertView.setTag(holder);

            Item dto = mInvestItemList.get(pos);
            Item last = null;

            // The previous item is passed so setClaimState can hide the date label when the date
            // repeats. The first row has no previous item and always shows its date.
            if (pos > 0) {
                last = mInvestItemList.get(pos - 1);
            }
            setClaimState(holder, dto, last);
            return convertView;
        }

        /**
         * Binds one item onto a row. Up to three detail entries fill the value columns, then the
         * title, date and status text are set and the feature icon is loaded. Colors follow the
         * status, and the date label shows only at the start of a date group.
         */
        public void setClaimState(ViewHolder holder, final Item dto, Item last) {

            View tenderLayout = holder.tenderLayout;
            View dividerView = holder.dividerView;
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
            TextView dateLayout = holder.dateLayout;
            final ImageView featureView = holder.featureView;

            List<Detail> items = dto.getItems();
            int size = items.size();

            for (int i = 0; i < size; i++){

                Detail detail = items.get(i);

                // Only the first detail can carry the extra-rate badge, shown when its
                // valueFeature is non-empty. The second and third details also show a unit.
                if(i == 0){
                    firstValueTextView.setText(detail.getValue());
                    firstTitleTextView.setText(detail.getKey());
                    if(!TextUtils.isEmpty(detail.getValueFeature())){
                        holder.interestView.setVisibility(View.VISIBLE);
                        holder.interestRateTextView.setText(detail.getValueFeature());
                    } else {
                        holder.interestView.setVisibility(View.GONE);
                    }


                } else if (i == 1){
                    secondValueTextView.setText(detail.getValue());
                    secondTitleTextView.setText(detail.getKey());
                    secondUnitTextView.setText(detail.getValueUnit());
                } else if (i == 2) {
                    thirdValueTextView.setText(detail.getValue());
                    thirdTitleTextView.setText(detail.getKey());
                    thirdUnitTextView.setText(detail.getValueUnit());
                }
            }
            titleTextView.setText(dto.getTitle());

            dateLayout.setText(dto.getDateString());

            stateTextView.setText(dto.getStatusText());

            final String iconUrl = dto.getFeature();
            // Tagging the icon view with its URL lets the async callback check that the row still
            // shows this item.
            featureView.setTag(iconUrl);

            if(!TextUtils.isEmpty(iconUrl)){
                featureView.setVisibility(View.VISIBLE);
                imageLoader.loadImage(iconUrl, SydApp.sDisplayImageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // The row may have been reused for another item since this load started.
                        if (!iconUrl.equals(featureView.getTag())) {
                            return;
                        }
                        // Scales the icon to the fixed 12dip height while keeping its aspect
                        // ratio. For a 60×20 bitmap and a height of 36 pixels, width = 36 / 20 ×
                        // 60 = 108.
                        int h = bitmap.getHeight();
                        int w = bitmap.getWidth();
                        int height = mResources.getDimensionPixelOffset( R.dimen.dimen_12_dip);
                        int width = (int) (height/((double)h)*w);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) featureView.getLayoutParams();
                        lp.width = width;
                        lp.height = height;
                        featureView.setLayoutParams(lp);
                        featureView.setImageBitmap(bitmap);
                    }
                });
            } else {
                featureView.setVisibility(View.GONE);
            }

            // Statuses 0 and 1 use the normal state color and status 2 uses the disabled color.
            // All three use the same divider color and row background; other status values change
            // none of these.
            if (dto.getStatus() == 0){

                stateTextView.setTextColor(mResources.getColor(R.color.normal_flow));
                dividerView.setBackgroundColor(mResources.getColor(R.color.announcement_divider));
                tenderLayout.setBackgroundDrawable(mResources.getDrawable(R.drawable.my_tender_default));

            } else if (dto.getStatus() == 2) {
                stateTextView.setTextColor(mResources.getColor(R.color.disable_text));

                dividerView.setBackgroundColor(mResources.getColor(R.color.announcement_divider));
                tenderLayout.setBackgroundDrawable(mResources.getDrawable(R.drawable.my_tender_default));

            } else if (dto.getStatus() == 1){

                dividerView.setBackgroundColor( mResources.getColor(R.color.announcement_divider));

                stateTextView.setTextColor(mResources.getColor(R.color.normal_flow));
                tenderLayout.setBackgroundDrawable(mResources.getDrawable(R.drawable.my_tender_default));

            }

            // The list is sorted by date string, so equal dates are adjacent and only the first
            // item of each run shows the label.
            if (last != null && last.getDateString().equals(dto.getDateString())){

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
        // Position 0 is the summary header and positions past the item count are footers; both are
        // ignored. Row positions are one past the list index, so position 1 opens item 0.
        if (position <= 0 || position > mInvestItemList.size()){
            return;
        }
        Item investItem = mInvestItemList.get(position - 1);
        Intent intent = new Intent(this,InvestmentDetailActivity.class);
        // The detail screen receives the item's bid id under the "bid" key.
        intent.putExtra("bid",investItem.getBidId());
        startActivity(intent);
    }

    /**
     * Header summary entry parsed from the "top" array: a label and a preformatted value string.
     */
    public static class Top {
        private String key;
        private String value;
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * One labeled value in an item's detail list. valueUnit is shown next to the second and third
     * values, and valueFeature fills the extra-rate badge for the first.
     */
    public static class Detail {

        private String key;
        private String value;
        private String valueUnit;
        private String valueFeature;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValueUnit() {
            return valueUnit;
        }

        public void setValueUnit(String valueUnit) {
            this.valueUnit = valueUnit;
        }

        public String getValueFeature() {
            return valueFeature;
        }

        public void setValueFeature(String valueFeature) {
            this.valueFeature = valueFeature;
        }
    }

    /**
     * One investment row parsed from a date group of the response; dateString is filled from the
     * group key after parsing.
     */
    public static class Item {

        private String dateString; // 时间
        private String title; //债权名称
        private String statusText; // 提交时间或者状态
        private String feature;
        /**
         * Starts as an empty list, so an item parsed without details binds no value columns.
         */
        private List<Detail> items = new ArrayList<Detail>();
        private long bidId;  // 债权的唯一id
        /**
         * Selects the state color in setClaimState; only 0, 1 and 2 are handled.
         */
        private int status;

        public String getDateString() {
            return dateString;
        }

        public void setDateString(String dateString) {
            this.dateString = dateString;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getBidId() {
            return bidId;
        }

        public void setBidId(long bidId) {
            this.bidId = bidId;
        }

        public String getStatusText() {
            return statusText;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }

        public String getFeature() {
            return feature;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }

        public List<Detail> getItems() {
            return items;
        }

        public void setItems(List<Detail> items) {
            this.items = items;
        }
    }
}
