/*
 * Binds MainCurrentEntity items to rows of item_main_current, each showing a feature icon, the
 * rate with an optional added rate, dates, amount tips, a credit notice and a buy button. Rows are
 * recycled through a BidViewHolder kept in the row's tag, so getView sets every field and listener
 * on each call. Data arrives through swapData, which notifies the list; clearData only empties it.
 */
package com.ralriren.investment.android.ui.main.financing;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.MainCurrentEntity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class CurrentAdapter extends BaseAdapter {

    /**
     * swapData copies the given entries into this list instead of keeping the caller's list.
     */
    private List<MainCurrentEntity> mMainList = new ArrayList<>();

    private final ListView mListView;
    private final FragmentActivity mActivity;
    private final Resources mResources;
    private final LayoutInflater mInflater;
    /**
     * Fixed pixel height that every feature icon is scaled to.
     */
    private final int mFeatureIconHeight;

    CurrentAdapter(ListView listView) {
        mListView = listView;
        // The list's context is cast to FragmentActivity, so this adapter only works in a list
        // hosted by one.
        mActivity = (FragmentActivity) listView.getContext();
        mResources = mActivity.getResources();
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mFeatureIconHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_22_dip);
    }

    @Override public int getCount() {
        return mMainList.size();
    }

    @Override public Object getItem(int position) {
        return mMainList.get(position);
    }

    /**
     * Row ids are positions, so an id refers to a different entry after the data changes.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        final MainCurrentEntity entity = mMainList.get(position);
        BidViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the cached holder
        // is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_main_current, mListView, false);
            holder = new BidViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BidViewHolder) convertView.getTag();
        }

        // Picasso scales the icon to the fixed height, and the width of 0 keeps its aspect ratio.
        Picasso.with(GeneralInfoHelper.getContext())
                .load(entity.getFeatureIcon())
                .resize(0, mFeatureIconHeight).into(holder.featureView);

        // A positive added rate shrinks the base rate text to make room for the plus sign and the
        // added percentage; otherwise both are hidden and the larger size is used. Both branches
        // set size and visibility because a recycled row keeps the previous row's state.
        if (entity.getRaiseInterestRate() > 0) {
            holder.aprView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mResources.getDimensionPixelSize(R.dimen.dimen_32_dip));

            holder.aprView.setText(entity.getProfileRate());
            holder.plusSignView.setVisibility(View.VISIBLE);
            holder.raiseInterestRateView.setVisibility(View.VISIBLE);
            holder.raiseInterestRateView.setText(BusinessHelper.formatPercent(
                    entity.getRaiseInterestRate()) + "%");
        } else {
            holder.aprView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mResources.getDimensionPixelSize(R.dimen.dimen_39_dip));

            holder.aprView.setText(entity.getProfileRate());
            holder.plusSignView.setVisibility(View.GONE);
            holder.raiseInterestRateView.setVisibility(View.GONE);
        }

        holder.confirmDateView.setText(entity.getConfirmTime());
        holder.investAmountView.setText(entity.getInvestAmountTip());
        holder.firstInvestAmountHintView.setText(entity.getFirstInvestAmountTip());
        holder.toolTipsView.setText(entity.getToolTips());
        // INVISIBLE rather than GONE keeps the notice's space, so rows without a credit tip keep
        // the same layout.
        holder.noticeLayout.setVisibility(TextUtils.isEmpty(entity.getCreditTip())
                ? View.INVISIBLE : View.VISIBLE);
        holder.noticeView.setText(entity.getCreditTip());
        // Listeners are replaced on each bind so a click uses this row's entity rather than one
        // the view showed before. The tip dialog's title means "expected annualized return rate".
        holder.aprTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntroduceTipHelper.showInfo(mActivity, "预期年化收益率",
                        entity.getAnnualInterestRateTip());
            }
        });

        // Buying is enabled only when getReachCredit() returns 0. The click opens the web detail
        // page with a fixed title and URL and asks it to refresh.
        holder.buyView.setEnabled(entity.getReachCredit() == 0);
        holder.buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title", "小金罐");
                intent.putExtra("url", "https://m.lender.example/hqb/1.6/detail/XJG");
                intent.putExtra("need_to_refresh", true);
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Empties the rows without notifying the list, so the visible rows change only after a later
     * notify.
     */
    void clearData() {
        mMainList.clear();
    }

    /**
     * A null list is treated as empty, and the list is notified in both cases.
     */
    void swapData(@Nullable List<MainCurrentEntity> list) {
        mMainList.clear();
        if (list != null) {
            mMainList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    private static class BidViewHolder {

        private TextView confirmDateView;
        private ImageView featureView;
        private TextView aprView;
        private View plusSignView;
        private TextView raiseInterestRateView;
        private TextView investAmountView;
        private TextView firstInvestAmountHintView;
        private TextView toolTipsView;
        private TextView buyView;

        private View aprTitleLayout;
        private View noticeLayout;
        private TextView noticeView;

        BidViewHolder(View view) {
            confirmDateView = (TextView) view.findViewById(R.id.confirm_date);
            featureView = (ImageView) view.findViewById(R.id.feature_icon);
            aprView = (TextView) view.findViewById(R.id.apr);
            plusSignView = view.findViewById(R.id.plus_sign);
            raiseInterestRateView = (TextView) view.findViewById(R.id.raise_interest_rate);
            investAmountView = (TextView) view.findViewById(R.id.invest_amount);
            firstInvestAmountHintView = (TextView) view.findViewById(R.id.first_invest_amount_hint);
            toolTipsView = (TextView) view.findViewById(R.id.tool_tips);
            buyView = (TextView) view.findViewById(R.id.buy);

            aprTitleLayout = view.findViewById(R.id.apr_title_layout);
            noticeLayout = view.findViewById(R.id.notice_layout);
            noticeView = (TextView) view.findViewById(R.id.notice);
        }
    }
}
