/*
 * Shows a list of tenders as rows and turns taps into navigation. getView reuses a row's
 * ViewHolder and calls setTenderState, which fills the texts, loads the optional icons through
 * showIcon and sets up the progress ring by the tender's status. A tap on the ring opens login,
 * the snatch screen or the detail page. A tap on the row goes through onItemClick to
 * onTenderItemClick, which opens the detail page in WebViewActivity. The list is owned here but
 * filled by the caller through getTenderList.
 */
package com.ralriren.investment.android.ui.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.Tender;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.ui.invest.SnatchActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.widget.SectorRing;
import com.ralriren.investment.android.widget.SimpleTarget;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TenderInSetAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Never replaced, so the reference returned by getTenderList stays valid. Whoever changes its
     * contents must call notifyDataSetChanged afterwards.
     */
    private List<Tender> mTenderList = new ArrayList<Tender>();
    private LayoutInflater mInflater;
    private ListView mListView;
    private Activity mActivity;

    private final Resources mResources;

    public TenderInSetAdapter(Activity activity, ListView listView) {
        mActivity = activity;
        mListView = listView;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = mActivity.getResources();
    }

    /**
     * Returns the live list, not a copy, so edits by the caller change what the adapter shows.
     */
    public List<Tender> getTenderList() {
        return mTenderList;
    }

    @Override
    public int getCount() {
        return mTenderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTenderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index into mTenderList. onItemClick relies on this to find the tender
        // without counting the ListView's header rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder = null;
        // A recycled row keeps its ViewHolder in its tag, so the child views are looked up only
        // once, when the row is first inflated.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_tender, mListView, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        Tender tender = mTenderList.get(position);
        // Every field is rebound here because a recycled row still shows the previous tender's
        // texts, colours and click listener.
        setTenderState(holder, tender, position);
        return view;
    }

    /**
     * An empty or null url hides the view at once. Otherwise the view becomes visible only after
     * the bitmap arrives, and until then it keeps whatever visibility the recycled row had.
     */
    private void showIcon(String url, final ImageView view) {
        if (!TextUtils.isEmpty(url)) {
            BitmapUtil.into(url, view, new SimpleTarget() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();

                    int finalHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip);
                    // Keeps the aspect ratio at the fixed height, computed in double to avoid
                    // integer division. For example, a 40×20 bitmap with a 24 px height gives a
                    // width of 24 / 20 × 40 = 48.
                    int finalWidth = (int) ((double) finalHeight / height * width);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(finalWidth, finalHeight);
                    lp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip);
                    view.setLayoutParams(lp);

                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one tender to a row. The click listener captures this call's tender and position, so
     * it has to be set again on every bind.
     */
    private void setTenderState(ViewHolder holder, final Tender t, final int position) {
        ImageView specialBidView = holder.specialBidView;
        ImageView mortgageIconView = holder.mortgageIconView;
        TextView aprTextView = holder.aprTextView;
        TextView limitTextView = holder.limitTextView;
        TextView loanAmountsTextView = holder.loanAmountsTextView;
        TextView purposeTextView = holder.purposeTextView;
        TextView guaranteeCompanyTextView = holder.guaranteeCompanyTextView;
        TextView repaymentModeTextView = holder.repaymentModeTextView;
        TextView interestRateTextView = holder.interestRateTextView;

        aprTextView.setText(t.getInterestRate());
        limitTextView.setText(t.getPeriods());
        purposeTextView.setText(t.getTitle());
        String repayModeText = t.getRepayMode();
        repaymentModeTextView.setText(repayModeText);
        // The size is set in pixels from a dimension resource, so the text is sized in dip
        // regardless of what the layout declares.
        repaymentModeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mResources.getDimensionPixelSize(R.dimen.dimen_10_dip));
        guaranteeCompanyTextView.setText(t.getGuaranteeText());

        loanAmountsTextView.setText(t.getAmount());
        int status = t.getStatus();

        showIcon(t.getFeature(), specialBidView);
        showIcon(t.getMortgageFeature(), mortgageIconView);

        // 投资进度
        SectorRing progressSectorRing = holder.progressSectorRing;
        TextView progressTextView = holder.progressTextView;
        // Only acts while the ring is clickable, which the status check below allows only for
        // status 1.
        progressSectorRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (User.isLogin()) {
                    int accountType = t.getAccountType();
                    // For account type 1, the snatch screen opens only when the risk status is 1
                    // and the product type isn't "xmj". Every other case falls back to the detail
                    // page.
                    if (accountType == 1) {
                        String bidType = t.getProductType();
                        if (SpHelper.getRiskStatus() != 1
                                || TextUtils.equals("xmj", bidType)) {
                            onTenderItemClick(position);
                        } else {
                            snatch(t);
                        }
                    } else {
                        onTenderItemClick(position);
                    }
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }
                // Logged on every tap, whether or not the user is logged in.
                MobclickAgent.onEvent(mActivity, "bidlist");
            }
        });

        // Hidden when the value is empty, so a recycled row doesn't show the previous tender's
        // extra rate.
        if (TextUtils.isEmpty(t.getRaiseInterestRate())) {
            interestRateTextView.setVisibility(View.GONE);
        } else {
            interestRateTextView.setVisibility(View.VISIBLE);
            interestRateTextView.setText(t.getRaiseInterestRate());
        }

        if (status == 1) {
            progressSectorRing.setClickable(true);
            progressSectorRing.setRingColor(mResources.getColor(R.color.second_orange));
            int idBackground = R.drawable.snatch_button_selector;
            progressSectorRing.setImageDrawable(mResources.getDrawable(idBackground));
            progressTextView.setTextColor(mResources.getColor(R.color.second_orange));
            // Scaled by 3.6, so a value of 50 becomes 180 and 100 becomes 360, a full ring.
            progressSectorRing.setProgress(t.getPercent() * 3.6f);
        } else {
            progressSectorRing.setClickable(false);
            int colorFont = mResources.getColor(R.color.tender_progress_finish_text);
            progressSectorRing.setRingColor(mResources.getColor(R.color.tender_circle_progress_finish));
            progressSectorRing.setImageDrawable(mResources.getDrawable(R.drawable.snatch_button_default));
            progressTextView.setTextColor(colorFont);
            // Any status other than 1 shows an empty ring in the finished colours.
            progressSectorRing.setProgress(0.0f);
        }

        String statusText = t.getStatusText();
        progressTextView.setText(statusText);
        // A one-character status text is drawn at 20 dip and anything longer at 14 dip, so the
        // longer text still fits inside the ring.
        if (statusText.length() == 1) {
            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mResources.getDimensionPixelSize(R.dimen.dimen_20_dip));
        } else {
            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mResources.getDimensionPixelSize(R.dimen.dimen_14_dip));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Uses id rather than position, because position counts the header rows that the ListView
        // adds in front of this adapter's items.
        onTenderItemClick(id);
    }

    /**
     * Opens SnatchActivity with the tender id and product type. Type 1 adds "isTransfer" and type
     * 2 adds "isDeposit", while any other type adds neither flag.
     */
    private void snatch(Tender t) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mActivity, SnatchActivity.class);
        intent.putExtra("bid", t.getId());
        intent.putExtra("bidType", t.getProductType());
        int type = t.getType();
        if (type == 1) {
            intent.putExtra("isTransfer", 1);
        } else if (type == 2) {
            intent.putExtra("isDeposit", 1);
        }
        intent.setComponent(componentName);
        mActivity.startActivity(intent);
        // Called right after startActivity so the new screen slides in from the bottom instead of
        // using the default transition.
        mActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);
    }

    private void onTenderItemClick(long positionInListView) {
        // Ids outside the list, such as a header row's id, are ignored, so no screen opens for
        // them.
        if (positionInListView >= 0 && positionInListView < mTenderList.size()) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            Tender t = mTenderList.get((int) positionInListView);
            intent.putExtra("need_to_refresh", true);
            intent.putExtra("title", t.getDetailTitle());
            intent.putExtra("url", t.getDetailUrl());
            mActivity.startActivity(intent);
        }
    }

    /**
     * Caches the row's child views so a recycled row needs no new findViewById calls.
     */
    private static class ViewHolder {
        ImageView specialBidView;
        ImageView mortgageIconView;
        TextView aprTextView;
        TextView limitTextView;
        TextView loanAmountsTextView;
        TextView purposeTextView;
        SectorRing progressSectorRing;
        TextView progressTextView;
        TextView guaranteeCompanyTextView;
        TextView repaymentModeTextView;
        TextView interestRateTextView;

        private ViewHolder(View root) {
            specialBidView = (ImageView) root.findViewById(R.id.speical_bid_icon);
            mortgageIconView = (ImageView) root.findViewById(R.id.mortgage_icon);
            aprTextView = (TextView) root.findViewById(R.id.apr);
            limitTextView = (TextView) root.findViewById(R.id.limit);
            loanAmountsTextView = (TextView) root.findViewById(R.id.loan_amounts);
            purposeTextView = (TextView) root.findViewById(R.id.purpose);
            progressSectorRing = (SectorRing) root.findViewById(R.id.progress);
            progressTextView = (TextView) root.findViewById(R.id.progress_text);
            guaranteeCompanyTextView = (TextView) root.findViewById(R.id.guarantee_company);
            repaymentModeTextView = (TextView) root.findViewById(R.id.repayment_mode);
            interestRateTextView = (TextView) root.findViewById(R.id.interest_rate);
        }
    }

}
