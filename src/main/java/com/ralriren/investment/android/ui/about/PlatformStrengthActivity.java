/*
 * Shows a scrolling page whose first row is a header of platform-wide totals and whose other rows
 * are a fixed menu of section titles and entries, each entry opening another screen when tapped.
 * The menu is built into mItemList before the adapter is attached. The adapter maps list position
 * p to mItemList index p - 1, keeping position 0 for the header. Each refresh fires two
 * independent requests, one for the totals and one for an explanatory tip; each response stores
 * its values in activity fields and asks the adapter to rebind row 0, where the header reads those
 * fields. The cumulative total is drawn as a row of per-character views whose digits start one
 * after another.
 */
package com.ralriren.investment.android.ui.about;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.NumberView;
import com.ralriren.investment.android.widget.recycler.HeaderFooterAdapter;
import com.ralriren.investment.android.widget.recycler.RecyclerItemClickListener;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台实力界面.
 */
public class PlatformStrengthActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = PlatformStrengthActivity.class.getSimpleName();
    private ColumnAdapter mColumnAdapter;

    /**
     * Menu rows in display order, each group title followed by its entries; row p on screen shows
     * element p - 1, so the order here is the order on screen.
     */
    private List<Item> mItemList = new ArrayList<>();
    /**
     * Totals from the strength response, read by the header bind; each stays 0 until a successful
     * response arrives.
     */
    private long mAddUp;
    private long mAllExpect;
    private long mAllUser;
    /**
     * Tip shown when the expected-income title is tapped; it stays null until the tip request
     * succeeds, and the click does nothing while it is null or empty.
     */
    private String mAllExpectTip;
    /**
     * Set true only by a successful strength response and cleared by the header bind that consumes
     * it.
     */
    private boolean mNeedToNotifyAmountView;
    private Resources mResources;
    private LayoutInflater mInflater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_recycler_list);

        mInflater = LayoutInflater.from(this);
        mResources = getResources();

        // The list must be filled before the adapter is attached, since getItemCount and
        // getItemDataType read it directly.
        initData();

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mColumnAdapter = new ColumnAdapter();
        // With no item animator, each notifyItemChanged(0) from the two responses rebinds the
        // header in place instead of running the default change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(mColumnAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the header and group rows only label sections, so only entry rows
                // launch an activity; an entry at position p is mItemList.get(p - 1), e.g. tapping
                // position 2 opens the quarterly-report screen.
                int type = mColumnAdapter.getItemViewType(position);
                if (!HeaderFooterAdapter.isHeader(type) && ColumnAdapter.TYPE_GROUP != type) {
                    Item item = mItemList.get(position - 1);
                    Intent intent = new Intent();
                    intent.setComponent(item.componentName);
                    startActivity(intent);
                }
            }
        }));
    }

    private void initData() {
        // Group rows use the two-argument constructor, so they have no icon and a null component;
        // the click filter above keeps that null away from startActivity.
        mItemList.add(new Item("运营数据", ColumnAdapter.TYPE_GROUP));
        mItemList.add(new Item("示例平台季度报告", R.drawable.season_report, new ComponentName(this, QuarterlyReportsActivity.class.getName()), ColumnAdapter.TYPE_ITEM));

        mItemList.add(new Item("媒体报道", ColumnAdapter.TYPE_GROUP));
        mItemList.add(new Item("相关媒体报道", R.drawable.media_report, new ComponentName(this, MediaReportsActivity.class.getName()), ColumnAdapter.TYPE_ITEM));

        mItemList.add(new Item("平台实力", ColumnAdapter.TYPE_GROUP));
        mItemList.add(new Item("关于示例平台", R.drawable.about_ralriren, new ComponentName(this, AboutRalrirenActivity.class.getName()), ColumnAdapter.TYPE_ITEM));
        mItemList.add(new Item("平台安全保障", R.drawable.platform_security, new ComponentName(this, SecurityGuaranteeActivity.class.getName()), ColumnAdapter.TYPE_ITEM));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.ralriren_platform_strength);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first refresh until the layout has been attached, so the spinner
        // shows at once and both requests start without a pull gesture.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection mode) {
        // The two requests run independently and may finish in either order; each callback stops
        // the spinner, so it hides when the first of them returns, not when both have.
        getStrengthData();
        getTotalWillGainTip();
    }

    public void getStrengthData() {
        TypeReference<JSONObject> type = new TypeReference<JSONObject>() {
        };

        RequestHelper.getRequest("https://app.platform.example/app/platform/strength", type, new SimpleCallback<JSONObject>() {

            @Override
            public void onResponseSuccessful(JSONObject response) {
                mSwipeRefreshLayout.setRefreshing(false);
                int errorCode = response.getIntValue("errorCode");
                // A non-zero errorCode leaves the totals and the flag untouched and does not
                // rebind the header.
                if (errorCode == 0) {
                    JSONObject data = response.getJSONObject("data");
                    mAddUp = data.getLongValue("totalAmount");
                    mAllExpect = data.getLongValue("totalWillGain");
                    // getLongValue yields 0 for a missing key, so a reply without registerCount
                    // keeps the header from drawing, because the bind requires mAllUser > 0.
                    mAllUser = data.getLongValue("registerCount");
                    // Raising the flag before notifyItemChanged(0) lets the coming bind run the
                    // digit animation once for this response.
                    mNeedToNotifyAmountView = true;
                    mColumnAdapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onServerError() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }).noUserInfo().enqueue();
    }

    public void getTotalWillGainTip() {
        TypeReference<JSONObject> type = new TypeReference<JSONObject>() {
        };

        RequestHelper.getRequest("https://app.platform.example/app/platform/info/totalwillgain_tail", type, new SimpleCallback<JSONObject>() {

            @Override
            public void onResponseSuccessful(JSONObject response) {
                mSwipeRefreshLayout.setRefreshing(false);
                int errorCode = response.getIntValue("errorCode");
                if (errorCode == 0) {
                    JSONObject data = response.getJSONObject("data");
                    // Only the tip changes here and the flag is left as it is, so this rebind
                    // draws the totals only if a strength response is still waiting to be drawn.
                    mAllExpectTip = data.getString("tail");
                    mColumnAdapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onServerError() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }).noUserInfo().enqueue();
    }

    /**
     * Rebuilds ll with one view per character of the formatted number, walking right to left and
     * inserting each at index 0 so the on-screen order matches the string. Digits become
     * NumberViews posted to a handler with a delay that grows by 100 ms per digit from the right,
     * e.g. three digits start at 0, 100 and 200 ms; other characters become plain TextViews of the
     * same size and colour. Every view starts INVISIBLE.
     */
    private void setNumberView(LinearLayout ll, long number) {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mResources.getDimensionPixelSize(R.dimen.dimen_52_dip));
        // Clearing first keeps repeated refreshes from appending a second copy of the number.
        ll.removeAllViews();
        Handler handler = new Handler();
        int duration = 100;
        int number_x = 0;
        String numberStr = BusinessHelper.formatAmountDecimal_0(number);
        int length = numberStr.length();
        View characterDividerView = null;
        for (int i = length - 1;i >= 0;i--) {
            char character = numberStr.charAt(i);
            View view;
            if (Character.isDigit(character)) {
                NumberView nv = new NumberView(this);
                int num = Integer.parseInt(String.valueOf(character));
                nv.setNumber(num);
                nv.setRound(1);
                nv.setDuration(1000);
                nv.setTextSize(mResources.getDimensionPixelSize(R.dimen.dimen_36_dip));
                nv.setTextColor(mResources.getColor(R.color.second_orange));
                nv.setVisibility(View.INVISIBLE);
                // The test length - i ≡ 1 (mod 4) hits the last character, which has no earlier
                // view and is skipped, and each character four places further left; for "1,234"
                // that is '1' at i = 0, which receives the ',' view built just before it.
                if ((length - i) % 4 == 1 && characterDividerView != null) {
                    nv.setCharacterDividerView(characterDividerView);
                }
                view = nv;
                // number_x counts digits only, so non-digit characters add no delay.
                handler.postDelayed(nv, number_x * duration);
                number_x = number_x + 1;
            } else {
                TextView tv = new TextView(this);
                tv.setText(String.valueOf(character));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimensionPixelSize(R.dimen.dimen_36_dip));
                tv.setTextColor(mResources.getColor(R.color.second_orange));
                tv.setGravity(Gravity.CENTER);
                tv.setVisibility(View.INVISIBLE);
                view = tv;
            }
            ll.addView(view, 0, llp);
            // Remembering the view just added hands the next, leftward character its right-hand
            // neighbour.
            characterDividerView = view;
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private class ColumnAdapter extends HeaderFooterAdapter {

        public static final int TYPE_ITEM = -4;
        public static final int TYPE_GROUP = -3;

        public ColumnAdapter() {
            super(true, false);
        }

        @Override
        public int getItemCount() {
            // One extra row for the header at position 0; menu rows follow at positions 1 to
            // mItemList.size().
            return mItemList.size() + 1;
        }

        @Override
        public HeaderFooterAdapter.HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HeaderFooterViewHolder viewHolder;
            // Anything that is neither header nor group is inflated as an entry row.
            if (isHeader(viewType)) {
                View view = mInflater.inflate(R.layout.header_platform_strength, parent, false);
                viewHolder = new HeaderViewHolder(view);
            } else if (TYPE_GROUP == viewType) {
                View view = mInflater.inflate(R.layout.item_group_platform_strength, parent, false);
                viewHolder = new GroupViewHolder(view);
            } else {
                View view = mInflater.inflate(R.layout.item_platform_strength, parent, false);
                viewHolder = new ItemViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(HeaderFooterViewHolder viewHolder, int position) {
            // Branching uses the type the holder was constructed with, not the position.
            int type = viewHolder.getType();
            if (isHeader(type)) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                {
                    // 全部预期收益.
                    int topTouchExtra = mResources.getDimensionPixelOffset(R.dimen.dimen_4_dip);
                    UiHelper.expandViewTouchDelegate(headerViewHolder.allExpectTitleLayoutView, topTouchExtra);
                    // The listener is reattached on every header bind and reads mAllExpectTip only
                    // at click time, so a tip that arrives after the bind is still shown.
                    headerViewHolder.allExpectTitleLayoutView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(mAllExpectTip)) {
                                IntroduceTipHelper.showInfo(PlatformStrengthActivity.this, "全部预期收益", mAllExpectTip);
                            }
                        }
                    });
                }
                // The flag is set by each strength response and cleared here, so the rolling
                // digits run once per refresh rather than on each rebind; the two responses each
                // call notifyItemChanged(0). If registerCount is 0, the figures are never filled in.
                if (mAllUser > 0 && mNeedToNotifyAmountView) {
                    mNeedToNotifyAmountView = false;
                    headerViewHolder.allExceptView.setText(BusinessHelper.formatAmountCent2Yuan(mAllExpect));
                    headerViewHolder.allUserView.setText(BusinessHelper.formatAmountDecimal_0(mAllUser));

                    // Integer division drops the remainder before display, e.g. an mAddUp of 12345
                    // is shown as 123.
                    setNumberView(headerViewHolder.addUpLayoutView, mAddUp / 100);
                }
            } else if (TYPE_GROUP == type) {
                GroupViewHolder groupViewHolder = (GroupViewHolder) viewHolder;
                // Group rows use the same p - 1 mapping as entries.
                groupViewHolder.titleView.setText(mItemList.get(position - 1).title);
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                Item item = mItemList.get(position - 1);
                itemViewHolder.titleView.setText(item.title);
                itemViewHolder.imageView.setImageResource(item.resId);
                // Entries sit at positions 1 to size, so position == size is the last row and gets
                // the 27 dip bottom padding; other entries get top padding only, set explicitly
                // because a recycled holder may still carry the last row's padding.
                if (position == mItemList.size()) {
                    itemViewHolder.layoutView.setPadding(0, mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip), 0, mResources.getDimensionPixelOffset(R.dimen.dimen_27_dip));
                } else {
                    itemViewHolder.layoutView.setPadding(0, mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip), 0, 0);
                }
            }
        }

        @Override
        public int getItemDataType(int position) {
            // Maps the adapter position back to the menu list with the same offset of one used
            // everywhere else for the header row.
            return mItemList.get(position - 1).type;
        }
    }


    /**
     * It passes -2 as its type, which onBindViewHolder reads back through getType(); the header
     * branch runs only if isHeader accepts that value.
     */
    private static class HeaderViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        private LinearLayout addUpLayoutView;
        private View allExpectTitleLayoutView;
        private TextView allExceptView;
        private TextView allUserView;

        public HeaderViewHolder(View itemView) {
            super(itemView, -2);
            addUpLayoutView = (LinearLayout) itemView.findViewById(R.id.add_up_layout);
            allExpectTitleLayoutView = itemView.findViewById(R.id.all_expect_title_layout);
            allExceptView = (TextView) itemView.findViewById(R.id.all_expect);
            allUserView = (TextView) itemView.findViewById(R.id.all_user);
        }
    }

    /**
     * Each holder reports the same type constant the adapter returns for its row, so the cast in
     * onBindViewHolder matches the holder created for that type.
     */
    private static class GroupViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView, ColumnAdapter.TYPE_GROUP);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    private static class ItemViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        TextView titleView;
        ImageView imageView;
        View layoutView;

        public ItemViewHolder(View itemView) {
            super(itemView, ColumnAdapter.TYPE_ITEM);
            titleView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            layoutView = itemView.findViewById(R.id.item_layout);
        }
    }

    /**
     * One menu row: a group row uses only title and type, while an entry also carries an icon
     * resource and the screen to open.
     */
    static class Item {
        public String title;
        public int resId;
        public ComponentName componentName;
        public int type;

        Item(String title, int resId, ComponentName componentName, int type) {
            this.title = title;
            this.componentName = componentName;
            this.resId = resId;
            this.type = type;
        }

        Item(String title, int type) {
            this.title = title;
            this.type = type;
        }
    }

}
