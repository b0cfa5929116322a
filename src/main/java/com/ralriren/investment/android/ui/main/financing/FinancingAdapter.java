/*
 * Binds MainCategoryBid items into list rows and sends taps to the right screen. addBids appends
 * items and notifies the list, while clearData only empties the backing list. getView reuses rows
 * through a BidViewHolder kept in each view's tag and fills in the title, rate, transfer and
 * raised-rate badges, feature icon, period, repayment mode, progress ring and tag chips. Tapping
 * the ring goes to login, the snatch screen or the detail web page, depending on login state,
 * account type, risk status and product type. onItemClick opens the detail page for rows below the
 * header.
 */
package com.ralriren.investment.android.ui.main.financing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.MainCategoryBid;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.invest.SnatchActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SectorRing;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

class FinancingAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private FragmentActivity mActivity;
    private Resources mResources;
    private LayoutInflater mInflater;
    private ListView mListView;
    /**
     * Target height in pixels for the feature icon; passing 0 as the width to Picasso's resize
     * keeps the icon's aspect ratio.
     */
    private int mFeatureIconHeight;
    /**
     * One bordered drawable, built once in the constructor and shared by every transfer badge.
     */
    private Drawable mTransferIconDrawable;
    /**
     * Gap placed before each tag chip except the first.
     */
    private int mTagLeftMargin;
    /**
     * Status text size used when the status text is a single character; mProgressSmallTextSize is
     * used otherwise.
     */
    private int mProgressBigTextSize;
    private int mProgressSmallTextSize;
    /**
     * Backing rows; only addBids and clearData change it.
     */
    private List<MainCategoryBid> mMainList = new ArrayList<>();

    FinancingAdapter(ListView listView) {
        mListView = listView;
        // The list's context must be a FragmentActivity, or this cast throws.
        mActivity = (FragmentActivity) listView.getContext();
        mResources = mActivity.getResources();
        mProgressBigTextSize = mResources.getDimensionPixelOffset(R.dimen.dimen_15_dip);
        mProgressSmallTextSize = mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip);
        mTagLeftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_5_dip);
        mFeatureIconHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_17_dip);
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTransferIconDrawable = UiHelper.getBorderLayerDrawable(
                mResources.getColor(R.color.transfer_icon),
                mResources.getColor(R.color.white),
                UiHelper.dp2px(1, mResources.getDisplayMetrics()),
                UiHelper.dp2px(1, mResources.getDisplayMetrics()));
        // Only when PatchVerifier.PREVENT_VERIFY is true is Hack.class printed; any Throwable is
        // swallowed so the adapter is still built.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public int getCount() {
        return mMainList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMainList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainCategoryBid item = mMainList.get(position);
        return setupBidLayout(item, convertView);
    }

    /**
     * Rows are recycled, so each branch below sets a view both ways (visible or gone, clickable or
     * not); otherwise a row would keep the previous bid's state.
     */
    private View setupBidLayout(final MainCategoryBid mainCategoryBid, View convertView) {
        BidViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common_financing_bid, mListView, false);
            holder = new BidViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BidViewHolder) convertView.getTag();
        }

        // bid items去除上部的divider
        holder.divider.setVisibility(View.GONE);

        holder.titleView.setText(mainCategoryBid.getTitle());
        holder.aprTitleView.setText(mainCategoryBid.getInterestType());
        // The rate is formatted by formatAmountCent2Yuan and then gets a "%" suffix.
        holder.aprView.setText(BusinessHelper.formatAmountCent2Yuan(mainCategoryBid.getInterestRate()) + "%");
        // Transfer bids show the transfer badge and never the raised-rate badge. Other bids hide
        // the transfer badge and show the raise only when it is non-zero.
        if (mainCategoryBid.getIsTransfer() == 1) {
            holder.transferView.setVisibility(View.VISIBLE);
            holder.transferView.setBackgroundDrawable(mTransferIconDrawable);
            holder.raiseInterestRateView.setVisibility(View.GONE);
        } else {
            holder.transferView.setVisibility(View.GONE);
            holder.raiseInterestRateView.setVisibility(mainCategoryBid.getRaiseInterestRate() == 0 ? View.GONE : View.VISIBLE);
            // The raise text is set even when hidden, so the view is ready if a later bind makes
            // it visible.
            holder.raiseInterestRateView.setText("+" + BusinessHelper.formatAmountCent2Yuan(mainCategoryBid.getRaiseInterestRate()) + "%");
        }
        String featureUrl = mainCategoryBid.getFeature();
        // An empty or null feature URL hides the icon; otherwise the image is loaded
        // asynchronously into the recycled view at mFeatureIconHeight.
        if (TextUtils.isEmpty(featureUrl)) {
            holder.featureView.setVisibility(View.GONE);
        } else {
            Picasso.with(GeneralInfoHelper.getContext()).load(featureUrl).resize(0, mFeatureIconHeight).into(holder.featureView);
            holder.featureView.setVisibility(View.VISIBLE);
        }
        holder.periodsView.setText(mainCategoryBid.getPeriods());
        holder.repayModeView.setText(mainCategoryBid.getRepayMode());
        //状态文字只有一个字时用大字号，否则用小字号
        holder.progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainCategoryBid.getStatusText().length() == 1
                ? (float) mProgressBigTextSize : mProgressSmallTextSize);

        holder.progressTextView.setText(mainCategoryBid.getStatusText());
        // Status 1 is the only state that makes the ring clickable and colours it orange.
        final int tenderState = mainCategoryBid.getStatus();

        // A new listener is set on every bind so that it always refers to the bid currently shown
        // in this row.
        holder.progressView.setOnClickListener(new View.OnClickListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onClick(View v) {
                //可投标时，秒速按钮
                if (User.isLogin()) {
                    int accountType = mainCategoryBid.getAccountType();
                    if (accountType == 1) {
                        String productType = mainCategoryBid.getProductType();
                        if (SpHelper.getRiskStatus() == 1 && !BusinessHelper.isXmj(productType)) {
                            //风险测评已完成且非薪满即停类型的进入抢标页面
                            snatch(mainCategoryBid);
                        } else {
                            //其余的进入详情页
                            onTenderItemClick(mainCategoryBid);
                        }
                    } else {
                        onTenderItemClick(mainCategoryBid);
                    }
                } else {
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                }

                // The analytics event is sent on every tap, including taps that only open login.
                MobclickAgent.onEvent(mActivity, "bidlist");
            }
        });
        if (tenderState == 1) {
            holder.progressView.setClickable(true);
            holder.progressView.setRingColor(mResources.getColor(R.color.second_orange));
            holder.progressView.setImageDrawable(mResources.getDrawable(R.drawable.snatch_button_selector));
            holder.progressTextView.setTextColor(mResources.getColor(R.color.second_orange));
            // The bid's percent is turned by tenThousandth2Degree into the ring's sweep. Non-open
            // bids instead get the grey style with progress forced to 0.
            holder.progressView.setProgress(BusinessHelper.tenThousandth2Degree(mainCategoryBid.getPercent()));
        } else {
            holder.progressView.setClickable(false);
            int tenderProgressFinishTextColor = mResources.getColor(R.color.tender_progress_finish_text);
            holder.progressView.setRingColor(mResources.getColor(R.color.tender_circle_progress_finish));
            holder.progressView.setImageDrawable(mResources.getDrawable(R.drawable.snatch_button_default));
            holder.progressView.setProgress(0.0F);
            holder.progressTextView.setTextColor(tenderProgressFinishTextColor);
        }

        resetTagLayout(holder.tagLayout, mainCategoryBid);

        return convertView;
    }

    /**
     * Rebuilds the tag chips on every bind. Removing the old children first stops recycled rows
     * from piling up tags, and an empty icon list leaves the layout empty.
     */
    private void resetTagLayout(LinearLayout layout, MainCategoryBid bid) {
        final int size;
        layout.removeAllViews();
        List<MainCategoryBid.IconStyle> list = bid.getIconStyles();

        size = list.size();
        for (int i = 0; i < size; i ++) {
            MainCategoryBid.IconStyle iconStyle = list.get(i);
            TextView tagView = (TextView) mInflater.inflate(R.layout.template_bid_tag, layout, false);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tagView.getLayoutParams();
            // The first chip sits flush left, and each later chip is offset by mTagLeftMargin;
            // with three tags the margins are 0, mTagLeftMargin and mTagLeftMargin.
            if (i == 0) {
                lp.leftMargin = 0;
            } else {
                lp.leftMargin = mTagLeftMargin;
            }
            tagView.setText(iconStyle.getName());
            // Style 1 gives a blue chip with white text; any other style value gives a white chip
            // with blue text.
            if (iconStyle.getStyle() == 1) {
                tagView.setBackgroundResource(R.drawable.flag_blue_round);
                tagView.setTextColor(mResources.getColor(android.R.color.white));
            } else {
                tagView.setBackgroundResource(R.drawable.flag_white_round);
                tagView.setTextColor(mResources.getColor(R.color.main_blue));
            }
            int vPadding = mResources.getDimensionPixelOffset(R.dimen.dimen_2_dip);
            int hPadding = mResources.getDimensionPixelOffset(R.dimen.dimen_4_dip);
            tagView.setPadding(hPadding, vPadding, hPadding, vPadding);
            layout.addView(tagView, lp);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skip when clicking header view.
        if (position == 0) {
            // Position 0 is treated as the header and ignored.
            return;
        }
        // Subtracts the header count to get the data index; with one header, position 3 maps to
        // mMainList index 2. Positions past the data, such as footers, fall through and do
        // nothing.
        if (position - mListView.getHeaderViewsCount() < mMainList.size()) {
            MainCategoryBid item = mMainList.get(position - mListView.getHeaderViewsCount());
            onTenderItemClick(item);
        }
    }

    /**
     * jump to detail page when user click on the tender item
     */
    private void onTenderItemClick(MainCategoryBid bid) {
        // Opens the bid's detail URL in WebViewActivity under its detail title, with
        // need_to_refresh always set to true.
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("need_to_refresh", true);
        intent.putExtra("title", bid.getDetailTitle());
        intent.putExtra("url", bid.getDetailUrl());
        mActivity.startActivity(intent);
    }

    private void snatch(MainCategoryBid bid) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mActivity, SnatchActivity.class);
        intent.putExtra("bid", bid.getId());
        intent.putExtra("bidType", bid.getProductType());
        intent.putExtra("accountType", bid.getAccountType());
        intent.putExtra("isTransfer", bid.getIsTransfer());
        // isDeposit is 1 only when the product type is exactly "dqb", and 0 otherwise, including
        // when it is null.
        intent.putExtra("isDeposit", "dqb".equals(bid.getProductType())?1:0);

        intent.setComponent(componentName);
        mActivity.startActivity(intent);
        // Replaces the default transition so the snatch screen slides in from the bottom.
        mActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);
    }

    void clearData() {
        // Does not call notifyDataSetChanged. Callers must follow with addBids, which notifies, or
        // notify the list themselves so it does not keep a stale count.
        mMainList.clear();
    }

    void addBids(List<MainCategoryBid> bidList) {
        // Appends rather than replaces, so a full reload needs clearData first.
        mMainList.addAll(bidList);
        notifyDataSetChanged();
    }

    private static class BidViewHolder {
        private LinearLayout tagLayout;
        private TextView titleView;
        private ImageView featureView;
        private TextView aprTitleView;
        private TextView aprView;
        private TextView raiseInterestRateView;
        private TextView transferView;
        private TextView periodsView;
        private TextView repayModeView;
        private TextView progressTextView;
        private SectorRing progressView;
        private View divider;

        /**
         * Looks up each child view once per inflated row, so getView can rebind recycled rows
         * without repeating findViewById.
         */
        BidViewHolder(View view) {
            tagLayout = (LinearLayout) view.findViewById(R.id.tag_layout);
            titleView = (TextView) view.findViewById(R.id.title);
            featureView = (ImageView) view.findViewById(R.id.feature_icon);
            aprTitleView = (TextView) view.findViewById(R.id.apr_title);
            aprView = (TextView) view.findViewById(R.id.apr);
            raiseInterestRateView = (TextView) view.findViewById(R.id.raise_interest_rate);
            transferView = (TextView) view.findViewById(R.id.transfer);
            periodsView = (TextView) view.findViewById(R.id.periods);
            repayModeView = (TextView) view.findViewById(R.id.repayment_mode);
            progressTextView = (TextView) view.findViewById(R.id.progress_text);
            progressView = (SectorRing) view.findViewById(R.id.progress);
            divider = view.findViewById(R.id.divider);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }
}
