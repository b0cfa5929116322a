/*
 * Shows a refreshable list topped by a header of platform totals, followed by group titles and
 * tappable entries that each open another activity. The rows below the header are fixed in
 * mItemList, and ColumnAdapter puts the header at adapter position 0, so every row at position p
 * reads mItemList entry p - 1. Each refresh sends two requests whose success callbacks store the
 * totals and the tip text in fields and rebind the header. Header binding draws the totals once
 * per successful strength response, gated by mNeedToNotifyAmountView, and setNumberView builds the
 * amount as one animated view per digit. The holders tag themselves with -2, -3 and -4 for header,
 * group and entry rows.
 */
package com.ralriren.investment.android.page.about;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.CommonBaseActivity;
import com.ralriren.investment.android.IntroduceTipHelper;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.NumberView;
import com.ralriren.investment.android.widget.recycler.HeaderFooterAdapter;
import com.ralriren.investment.android.widget.recycler.RecyclerItemClickListener;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh listener, so both a pull on the list and the startup load end in
 * onRefresh.
 */
public class PlatformStrengthActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = PlatformStrengthActivity.class.getSimpleName();

    /**
     * Kept from onCreate for the adapter, which inflates rows and reads dimensions and colours
     * through these two fields; both must be set before the adapter is attached.
     */
    private LayoutInflater mInflater;
    private Resources mResources;
    private ColumnAdapter mColumnAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Totals from the strength response as received; the header shows mAddUp and mAllExpect
     * divided by 100 and mAllUser as is.
     */
    private long mAddUp;
    private long mAllExpect;
    /**
     * Text of the tip shown when the expected-gain title is tapped; it stays null until the tail
     * request succeeds, and taps do nothing meanwhile.
     */
    private String mAllExpectTip;
    private long mAllUser;
    /**
     * Rows after the header, in display order; filled once by initData and not changed anywhere
     * else.
     */
    private List<Item> mItemList = new ArrayList<>();

    /**
     * 标识是否需要刷新AmountView中的内容
     */
    private boolean mNeedToNotifyAmountView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_recycler_list);

        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        this.setSupportActionBar(mToolbar);
        setupTitleBar(R.string.ralriren_platform_strength);

        mInflater = LayoutInflater.from(this);
        mResources = getResources();

        // The list must be filled before the adapter is attached, since getItemCount and
        // getItemDataType read it.
        initData();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mColumnAdapter = new ColumnAdapter();
        mRecyclerView.setItemAnimator(null); //不需动画
        mRecyclerView.setAdapter(mColumnAdapter);
        // Taps on the header or on group titles are ignored; an entry tap starts the activity
        // named by its ComponentName through an explicit intent.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        int type = mColumnAdapter.getItemViewType(position);
                        if (!HeaderFooterAdapter.isHeader(type) && (-3 != type)) {
                            // Position minus one skips the header; for example position 2 reads
                            // index 1, the quarterly report entry.
                            Item item = mItemList.get(position - 1);
                            Intent intent = new Intent();
                            intent.setComponent(item.componentName);
                            startActivity(intent);
                        }
                    }
        }));
    }

    private void initData() {
        // Groups sit at indices 0, 2 and 4 and entries at 1, 3, 5 and 6, so the adapter shows them
        // at positions 1 to 7. Groups carry no icon or component; their taps are filtered out
        // before either is read.
        mItemList.add(new Item("运营数据", -3));
        mItemList.add(new Item("示例平台季度报告", R.drawable.season_report, new ComponentName(this, QuarterlyReportsActivity.class.getName()), -4));
        mItemList.add(new Item("媒体报道", -3));
        mItemList.add(new Item("相关媒体报道", R.drawable.media_report, new ComponentName(this, MediaReportsActivity.class.getName()), -4));
        mItemList.add(new Item("平台实力", -3));
        mItemList.add(new Item("关于示例平台", R.drawable.about_ralriren, new ComponentName(this, AboutRalrirenActivity.class.getName()), -4));
        mItemList.add(new Item("平台安全保障", R.drawable.platform_security, new ComponentName(this, SecurityGuaranteeActivity.class.getName()), -4));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The first load is posted to the UI thread's queue so it runs after the current startup
        // steps; setRefreshing(true) shows the spinner and onRefresh is called directly to start
        // both requests.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Both requests run in parallel. The header numbers are rebuilt once the strength data
        // has arrived.
        getStrengthData();
        getTotalWillGainTip();
    }

    public void getStrengthData() {
        String url = SydApp.sHost + "platform/strength";
        FastJsonRequest<JSONObject> request = new FastJsonRequest<>(url, new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                // Whichever of the two requests finishes first hides the spinner. A non-zero
                // errorCode stops it too, but keeps the old totals and shows no toast.
                mSwipeRefreshLayout.setRefreshing(false);
                if (errorCode == 0) {
                    JSONObject data = response.getJSONObject("data");
                    mAddUp = data.getLongValue("totalAmount");
                    // fastjson's getLongValue yields 0 for a missing key, and a zero registerCount
                    // keeps the header from drawing the totals.
                    mAllExpect = data.getLongValue("totalWillGain");
                    mAllUser = data.getLongValue("registerCount");
                    // Arms a single header redraw. onBindViewHolder clears the flag after drawing,
                    // so later rebinds of position 0 do not restart the digit animation.
                    mNeedToNotifyAmountView = true;

                    // Position 0 is the header row.
                    mColumnAdapter.notifyItemChanged(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Each failed request shows its own toast, so when both fail two toasts appear.
                new ToastBuilder(PlatformStrengthActivity.this, R.string.loading_error)
                        .show();
            }
        });
        request.enqueue();
    }

    public void getTotalWillGainTip() {
        String url = SydApp.sHost + "platform/info/totalwillgain_tail";
        FastJsonRequest<JSONObject> request = new FastJsonRequest<>(url, new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (errorCode == 0) {
                    JSONObject data = response.getJSONObject("data");
                    // The click listener reads mAllExpectTip at tap time, so the new text takes
                    // effect without a redraw; this rebind redraws the totals only if
                    // mNeedToNotifyAmountView is still set.
                    mAllExpectTip = data.getString("tail");
                    mColumnAdapter.notifyItemChanged(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSwipeRefreshLayout.setRefreshing(false);
                new ToastBuilder(PlatformStrengthActivity.this, R.string.loading_error)
                        .show();
            }
        });
        request.enqueue();
    }

    /**
     * Rebuilds ll as one view per character of the formatted number, walking right to left. Digits
     * become NumberView animations started one after another, and other characters become plain
     * TextViews. Every view is added invisible.
     */
    private void setNumberView(LinearLayout ll, long number) {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                mResources.getDimensionPixelSize(R.dimen.dimen_52_dip));

        ll.removeAllViews();
        // Created without a looper argument, so it uses the calling thread's looper;
        // onBindViewHolder runs on the UI thread, so the delayed NumberView runnables run there
        // too.
        Handler handler = new Handler();
        int i = 0;
        int DIGIT_TIME = 100;
        String strNum = AppHelper.formatNumber(number);
        // i counts digits only. With DIGIT_TIME at 100, the rightmost digit starts at 0 ms, the
        // next at 100 ms, and so on; separators add no delay. For a seven-digit number the
        // leftmost digit starts at 600 ms.
        final int t = strNum.length();
        View lastAddView = null;
        for (int n = t - 1; n >= 0; n--) {
            final char ch = strNum.charAt(n);
            if (Character.isDigit(ch)) {
                final NumberView nv = new NumberView(this);
                int c = Integer.parseInt(String.valueOf(ch));
                nv.setNumber(c);
                nv.setRound(1);
                nv.setDuration(1000);
                nv.setTextSize(mResources.getDimensionPixelSize(R.dimen.dimen_36_dip));
                nv.setTextColor(mResources.getColor(R.color.second_orange));
                nv.setVisibility(View.INVISIBLE);

                // t - n is the character's place counted from the right, starting at 1; places 5,
                // 9, 13 and so on receive the view just to their right. For strNum "123456", t is
                // 6 and the '2' at n = 1 has place 5, so it receives the view of '3'.
                if ((t - n) % 4 == 1 && lastAddView != null) {
                    //四位一分隔符
                    nv.setCharacterDividerView(lastAddView);
                }
                lastAddView = nv;
                handler.postDelayed(nv, i * DIGIT_TIME);
                i++;
            } else {
                final TextView tv = new TextView(this);
                tv.setText(String.valueOf(ch));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimensionPixelSize(R.dimen.dimen_36_dip));
                tv.setTextColor(mResources.getColor(R.color.second_orange));
                tv.setGravity(Gravity.CENTER);
                tv.setVisibility(View.INVISIBLE);
                lastAddView = tv;
            }

            // Inserting at index 0 while walking from the end restores the string's left-to-right
            // order.
            ll.addView(lastAddView, 0, llp);
        }
    }

    /**
     * One row below the header: either a group title with only a title and type, or an entry that
     * also carries an icon and the activity to open.
     */
    static class Item {
        public ComponentName componentName;
        public String title;
        public int resId;
        public int type; //item类型

        public Item(String title, int type) {
            this.title = title;
            this.type = type;
        }

        public Item(String title, int resId, ComponentName componentName, int type) {
            this.title = title;
            this.componentName = componentName;
            this.resId = resId;
            this.type = type;
        }
    }

    /**
     * Adapter over the header plus mItemList; its views are inflated and sized through the
     * activity's mInflater and mResources.
     */
    public class ColumnAdapter extends HeaderFooterAdapter {
        public ColumnAdapter() {
            super(true, false);
        }

        @Override
        public int getItemCount() {
            int itemCount = mItemList.size() + 1;//+1: 增加头布局，无尾部局
            return itemCount;
        }

        /**
         * Picks the layout by row type: the header layout, the group layout for -3, and the entry
         * layout for any other type.
         */
        public HeaderFooterAdapter.HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HeaderFooterViewHolder holder;
            if (isHeader(viewType)) {
                View view = mInflater.inflate(R.layout.header_platform_strength, parent, false);
                holder = new HeaderViewHolder(view);
            } else {
                if (-3 == viewType) {
                    View itemView = mInflater.inflate(R.layout.item_group_platform_strength, parent, false);
                    holder = new GroupViewHolder(itemView);
                } else {
                    View itemView = mInflater.inflate(R.layout.item_platform_strength, parent, false);
                    holder = new ItemViewHolder(itemView);
                }
            }

            return holder;
        }

        public void onBindViewHolder(HeaderFooterViewHolder holder, final int position) {
            int type = holder.getType();
            if (isHeader(type)) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                int padding = mResources.getDimensionPixelOffset(R.dimen.dimen_4_dip);
                UiHelper.expandViewTouchDelegate(headerViewHolder.allExpectTitleLayoutView, padding);
                // The listener is set again on every header bind and shows the tip only once the
                // tail request has filled it.
                headerViewHolder.allExpectTitleLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(mAllExpectTip)) {
                            IntroduceTipHelper.showInfo(PlatformStrengthActivity.this, "全部预期收益", mAllExpectTip);
                        }
                    }
                });

                // While mAllUser is still 0, the flag is not consumed.
                if (0 < mAllUser) {
                    if (mNeedToNotifyAmountView) {
                        mNeedToNotifyAmountView = false;
                        // Integer division drops the remainder: a totalWillGain of 123456 is shown
                        // as 1234.
                        headerViewHolder.allExceptView.setText(AppHelper.formatNumber(mAllExpect / 100));
                        headerViewHolder.allUserView.setText(AppHelper.formatNumber(mAllUser));
                        // mAddUp goes through setNumberView rather than setText, so it appears as
                        // per-digit animated views.
                        setNumberView(headerViewHolder.addUpLayoutView, mAddUp / 100);
                    }
                }
            } else {
                if (-3 == type) {
                    GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                    groupViewHolder.titleView.setText(mItemList.get(position - 1).title);
                } else {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    Item item = mItemList.get(position - 1);
                    itemViewHolder.titleView.setText(item.title);
                    itemViewHolder.imageView.setImageResource(item.resId);

                    /** 若为最后一项，则下padding多一点 */
                    if (position == mItemList.size()) {
                        // With seven rows the last one sits at adapter position 7, which equals
                        // mItemList.size() because the header takes position 0.
                        itemViewHolder.layoutView.setPadding(0, mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip),
                                0, mResources.getDimensionPixelOffset(R.dimen.dimen_27_dip));
                    } else {
                        // Padding is set in both branches because holders are reused; a holder
                        // once bound as the last row would otherwise keep the larger bottom
                        // padding.
                        itemViewHolder.layoutView.setPadding(0, mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip),
                                0, 0);
                    }
                }
            }
        }

        @Override
        public int getItemDataType(int position) {
            // Reads the type stored on the row, shifting by one for the header; position 1 maps to
            // index 0, a group title, and yields -3.
            return mItemList.get(position - 1).type;
        }
    }

    public class HeaderViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        LinearLayout addUpLayoutView;
        View allExpectTitleLayoutView;
        TextView allExceptView;
        TextView allUserView;

        public HeaderViewHolder(View itemView) {
            // Passes -2 as this holder's type.
            super(itemView, -2);

            addUpLayoutView = (LinearLayout) itemView.findViewById(R.id.add_up_layout);
            allExpectTitleLayoutView = itemView.findViewById(R.id.all_expect_title_layout);
            allExceptView = (TextView) itemView.findViewById(R.id.all_expect);
            allUserView = (TextView) itemView.findViewById(R.id.all_user);
        }
    }

    public class GroupViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        TextView titleView;

        public GroupViewHolder(View itemView) {
            // -3 matches the group rows' Item.type, which onBindViewHolder tests before casting to
            // this holder.
            super(itemView, -3);

            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    public class ItemViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        TextView titleView;
        ImageView imageView;
        View layoutView;

        public ItemViewHolder(View itemView) {
            // -4 matches the entry rows' Item.type; onBindViewHolder casts any non-header,
            // non-group holder to this class.
            super(itemView, -4);

            titleView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            layoutView = itemView.findViewById(R.id.item_layout);
        }
    }

}
