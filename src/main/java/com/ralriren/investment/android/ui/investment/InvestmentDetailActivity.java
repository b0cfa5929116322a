/*
 * Shows the detail page for one investment: it loads a bid detail from the server and builds the
 * title, key/value rows, extra notes, a transfer button and the repayment-period list from the
 * result. The bid id and type are read in onCreate, and onPostCreate posts a first refresh. A
 * refresh runs refresh(); its success callback stores the response in mMyBidDetail and then
 * rebuilds each section in a fixed order. The click handler reads that same stored detail, so the
 * buttons that depend on it stay disabled until a load succeeds. A successful transfer screen only
 * changes the button locally and does not reload.
 */
package com.ralriren.investment.android.ui.investment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.DetailContentItem;
import com.ralriren.investment.android.entity.ExtraContentItem;
import com.ralriren.investment.android.entity.MyBidDetail;
import com.ralriren.investment.android.entity.RepaymentList;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.common.PhotoViewActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.List;

/**
 * 投资-投资详情
 */
public class InvestmentDetailActivity extends CommonBaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for TransferActivity; onActivityResult matches on it to learn that a transfer
     * was submitted.
     */
    private static final int ACTION_TRANSFER = 1;

    private static final String TAG = InvestmentDetailActivity.class.getSimpleName();

    /**
     * Identifies the bid; it is sent as the "bidId" request parameter, passed to the transfer and
     * repayment screens, and saved across recreation.
     */
    private long mBid;
    private String mBidType;

    private Resources mResources;
    private LayoutInflater mInflater;

    private TextView mTitleTextView;
    private View mZhuanIconView;
    private LinearLayout mDetailContentLayout;
    private LinearLayout mExtraContentLayout;
    private View mPart2Layout;
    private LinearLayout mCurrentLastContainer;
    private TextView mProtocolTextView;
    private TextView mInsurancePolicyView;

    private Button mTransferButton;

    private View mOriginalTenderView;
    private View mFullRepayDetailsView;

    /**
     * Starts as an empty object rather than null, so code that reads it before the first load gets
     * empty fields and does not throw a NullPointerException. It is replaced on each successful
     * load.
     */
    private MyBidDetail mMyBidDetail = new MyBidDetail();

    /**
     * When PatchVerifier.PREVENT_VERIFY is set, prints a reference to the Hack class and ignores
     * any Throwable. The same block appears in each anonymous class below.
     */
    public InvestmentDetailActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_detail);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();

        // Both helpers get the saved state and the URL parameter map, so the id and type can come
        // from a restored instance as well as from the launch.
        mBid = getBidIdFromParams(this, savedInstanceState, mUrlParamMap);
        mBidType = getBidTypeFromParams(this, savedInstanceState, mUrlParamMap);

        mFullRepayDetailsView = findViewById(R.id.full_repay_details);
        mFullRepayDetailsView.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mOriginalTenderView = findViewById(R.id.original_tender);
        mOriginalTenderView.setOnClickListener(this);
        mProtocolTextView = (TextView) findViewById(R.id.protocol);
        mProtocolTextView.setOnClickListener(this);
        mInsurancePolicyView = (TextView) findViewById(R.id.insurance_policy);
        mInsurancePolicyView.setOnClickListener(this);
        mZhuanIconView = findViewById(R.id.zhuan_icon);
        mDetailContentLayout = (LinearLayout) findViewById(R.id.detail_content_layout);

        mPart2Layout = findViewById(R.id.part2);
        mTransferButton = (Button) findViewById(R.id.transfer);
        mTransferButton.setOnClickListener(this);
        mCurrentLastContainer = (LinearLayout) findViewById(R.id.current_last_container);

        // Keeps the contract, repayment-details and original-bid views disabled until a successful
        // load, because their clicks read fields of mMyBidDetail.
        makeViewEnable(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitle(R.string.title_details);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first refresh until the refresh layout has been attached and laid
        // out, so the spinner can show while the first request runs.
        mSwipeRefreshLayout.post(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys this class uses for intent extras, "bid" and "bidType".
        outState.putLong("bid", mBid);
        outState.putString("bidType", mBidType);
    }

    /**
     * 刷新详情
     *
     * @param direction TOP
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // A pull in any direction triggers the same full reload; the direction is ignored.
        refresh();
    }

    /**
     * Each branch either starts a screen with data from the last loaded detail or shows a tip. Ids
     * with no matching case do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.tips:
            case R.id.transfer_interest_settlement_title:
                UiHelper.showTransferInterestSettlementTips(this);
                break;
            case R.id.transfer:
                // 转让
                intent = new Intent(this, TransferActivity.class);
                intent.putExtra("bidType", mBidType);
                intent.putExtra("bid", mBid);
                // Passes the title currently shown, which is the title from the last successful
                // load and may be empty before one.
                intent.putExtra("title", mTitleTextView.getText().toString());
                startActivityForResult(intent, ACTION_TRANSFER);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);
                break;
            case R.id.insurance_policy:
                // 保单
                intent = new Intent(this, PhotoViewActivity.class);
                // Policy URL and label come from the detail; the policy view is only visible when
                // both are non-empty.
                intent.putExtra("url", mMyBidDetail.getPolicyUrl());
                intent.putExtra("title", mMyBidDetail.getPolicyStr());
                startActivity(intent);
                break;
            case R.id.protocol:
                // 查看电子合同
                AppHelper.startWebView(this, mMyBidDetail.getAgreement(), mMyBidDetail.getUrl());
                break;
            case R.id.full_repay_details:
                // 查看回款明细
                intent = new Intent(this, RepayDetailsActivity.class);
                intent.putExtra("bid", mBid);
                intent.putExtra("bidType", mBidType);
                startActivity(intent);
                break;
            case R.id.original_tender:
                // 查看原标
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", mMyBidDetail.getTitleCopy());
                intent.putExtra("url", mMyBidDetail.getDetailUrl());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Results are handled only when the result code is RESULT_OK. A cancelled transfer screen
     * leaves the button as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For ACTION_TRANSFER this sets the same state as transferStatus 2 in refresh(), so the
        // button cannot be pressed again before the next reload confirms the transfer.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_TRANSFER:
                    mTransferButton.setText(R.string.transferring);
                    mTransferButton.setEnabled(false);
                    break;
            }
        }
    }

    /**
     * Sends a GET with the bid id and type and parses the reply into HttpResult<MyBidDetail>. Both
     * callbacks stop the refresh spinner, so a failed request does not leave it spinning.
     */
    public void refresh() {
        RequestHelper.getRequest(
                "https://app.investment.example/app/myaccount/invest/detail",
                new TypeReference<HttpResult<MyBidDetail>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<MyBidDetail>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<MyBidDetail> response) {
                        // Error code 0 means success. Any other code shows a toast and leaves
                        // every view as it was.
                        if (response.getErrorCode() == 0) {
                            // 加载页面成功
                            if (response.getData() != null) {
                                // With error code 0 but null data, nothing is updated and the
                                // views disabled in onCreate stay disabled.
                                mMyBidDetail = response.getData();

                                // ----- 转让
                                int transferStatus = mMyBidDetail.getTransferStatus();
                                // transferStatus maps to the button: 2 shows "transferring" and is
                                // disabled, 1 shows "transfer" and is enabled, and any other value
                                // (for example 0) shows "transfer" but is disabled.
                                if (transferStatus == 2) {
                                    // 转让进行中
                                    mTransferButton.setText(R.string.transferring);
                                    mTransferButton.setEnabled(false);
                                } else if (transferStatus == 1) {
                                    // 可转让
                                    mTransferButton.setText(R.string.transfer);
                                    mTransferButton.setEnabled(true);
                                } else {
                                    // 不可转让
                                    mTransferButton.setText(R.string.transfer);
                                    mTransferButton.setEnabled(false);
                                }

                                mTitleTextView.setText(mMyBidDetail.getTitleCopy());

                                // Order matters. makeDetailContent clears mDetailContentLayout,
                                // and makeExtraContent then appends its divider and block to that
                                // same layout. In the reverse order, the extra block would be
                                // wiped.
                                makeDetailContent();
                                makeExtraContent();

                                // The transfer icon is shown for any isTransfer value other than
                                // 0.
                                if (mMyBidDetail.getIsTransfer() == 0) {
                                    // 非转让标
                                    mZhuanIconView.setVisibility(View.GONE);
                                } else {
                                    // 转让标
                                    mZhuanIconView.setVisibility(View.VISIBLE);
                                }

                                mProtocolTextView.setText(mMyBidDetail.getAgreement());

                                // The policy link needs both a label and a URL; if either is
                                // empty, the whole view is hidden.
                                if (!TextUtils.isEmpty(mMyBidDetail.getPolicyStr())
                                        && !TextUtils.isEmpty(mMyBidDetail.getPolicyUrl())) {
                                    // 有保单
                                    mInsurancePolicyView.setVisibility(View.VISIBLE);
                                    mInsurancePolicyView.setText(mMyBidDetail.getPolicyStr());
                                } else {
                                    // 无保单
                                    mInsurancePolicyView.setVisibility(View.GONE);
                                }

                                makeCurrentContent();
                                // Enabling comes last, so the views only become clickable once
                                // mMyBidDetail holds a loaded detail.
                                makeViewEnable(true);
                            }
                        } else {
                            toastErrorMessage();
                        }

                        // Reached for both the success and error-code branches.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        ).addParameter("bidId", String.valueOf(mBid))
         .addParameter("requestType", mBidType)
         .enqueue();
    }

    /**
     * 加载回款信息
     */
    private void makeCurrentContent() {
        // A non-null list, even an empty one, shows the section and rebuilds it. A null list
        // either hides part 2 entirely or shows an empty container.
        if (mMyBidDetail.getCurrentRepayItem() != null) {
            // 有回款信息
            mPart2Layout.setVisibility(View.VISIBLE);
            mCurrentLastContainer.setVisibility(View.VISIBLE);
            // Clears rows from a previous load so that repeated refreshes do not stack duplicate
            // periods.
            mCurrentLastContainer.removeAllViews();

            List<RepaymentList> list = mMyBidDetail.getCurrentRepayItem();

            // Dividers are 1 pixel tall, full width and inset on the left by 12dip.
            LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            dividerLp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip);

            for (int i = 0; i < list.size(); i++) {
                RepaymentList item = list.get(i);

                ViewGroup viewGroup = (ViewGroup) mInflater
                        .inflate(R.layout.investment_detail_item, mCurrentLastContainer, false);

                TextView thePeriod = (TextView) viewGroup.findViewById(R.id.the_period);
                TextView thePeriodDate = (TextView) viewGroup.findViewById(R.id.the_period_date);
                TextView thePeriodStatus = (TextView) viewGroup.findViewById(R.id.the_period_status);
                View currentFlag = viewGroup.findViewById(R.id.current);

                thePeriod.setText(item.getName());
                thePeriodDate.setText(item.getTime());

                thePeriodStatus.setText(item.getStatusDesc());
                // The status color must be exactly six characters and gets a "#" prefix, so
                // "FF8800" becomes "#FF8800". Any other length keeps the layout's default color.
                if (!TextUtils.isEmpty(item.getStatusColor())
                        && item.getStatusColor().length() == 6) {
                    thePeriodStatus.setTextColor(Color.parseColor("#" + item.getStatusColor()));
                }

                // Only a period whose currentPeriod equals 1 shows the current marker.
                currentFlag.setVisibility(
                        item.getCurrentPeriod() == 1 ? View.VISIBLE : View.GONE
                );

                ViewGroup itemContainer = (ViewGroup) viewGroup.findViewById(R.id.item_container);
                itemContainer.removeAllViews();

                // Each body entry becomes one name/value row inside the period's item container,
                // in list order.
                for (RepaymentList.Item bodyItem : item.getBodyList()) {
                    View sub = mInflater.inflate(R.layout.investment_deatil_item_item, viewGroup, false);
                    TextView name = (TextView) sub.findViewById(R.id.name);
                    TextView value = (TextView) sub.findViewById(R.id.value);
                    name.setText(bodyItem.getName());
                    value.setText(bodyItem.getVal());

                    itemContainer.addView(sub);
                }

                mCurrentLastContainer.addView(viewGroup);

                // Dividers go only between periods. With 3 periods the container holds row,
                // divider, row, divider, row: 5 children.
                if (i != list.size() - 1) {
                    // 不是最后一个
                    mCurrentLastContainer.addView(makeDivider(), dividerLp);
                }
            }

            findViewById(R.id.full_repay_details_divider).setVisibility(View.VISIBLE);
        } else {
            // 没有回款信息
            findViewById(R.id.full_repay_details_divider).setVisibility(View.GONE);

            // With no period list, part 2 is hidden only when receiptStatus is 0 and isFixedRepay
            // is 1. Otherwise it stays visible with an emptied container.
            if (mMyBidDetail.getReceiptStatus() == 0
                    && mMyBidDetail.getIsFixedRepay() == 1) {
                // 定期
                mCurrentLastContainer.setVisibility(View.GONE);
                mPart2Layout.setVisibility(View.GONE);
            } else {
                mPart2Layout.setVisibility(View.VISIBLE);
                mCurrentLastContainer.setVisibility(View.VISIBLE);
                mCurrentLastContainer.removeAllViews();
            }

        }
    }

    /**
     * A plain view whose only content is its background color. The caller's layout params set its
     * 1-pixel height and left inset.
     */
    private View makeDivider() {
        View divider = new View(this);
        divider.setPadding(mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip), 0, 0, 0);
        divider.setBackgroundColor(mResources.getColor(R.color.divider_special));
        return divider;
    }

    /**
     * Covers only these three views. The transfer button and policy view get their state from
     * refresh() instead.
     */
    private void makeViewEnable(boolean enable) {
        mOriginalTenderView.setEnabled(enable);
        mFullRepayDetailsView.setEnabled(enable);
        mProtocolTextView.setEnabled(enable);
    }

    /**
     * 初始化详情
     */
    private void makeDetailContent() {
        // Clearing also removes the divider and extra-content block that makeExtraContent added on
        // the previous load.
        mDetailContentLayout.removeAllViews();

        List<DetailContentItem> detailContentList = mMyBidDetail.getDetail();
        int size = detailContentList.size();
        for (int i = 0; i < size; i++) {
            DetailContentItem item = detailContentList.get(i);
            makeDetailContentLine(item, i, size);
        }
    }

    /**
     * 初始化详情一行
     *
     * @param item  item
     * @param index index
     * @param total total
     */
    private void makeDetailContentLine(
            final DetailContentItem item,
            int index,
            int total) {

        // Inflated without a parent, so the margins come only from the layout params built below
        // and passed to addView.
        View itemView = mInflater.inflate(
                R.layout.template_investment_detail_content_item, null);

        LinearLayout valueLayout = (LinearLayout) itemView.findViewById(R.id.value_layout);

        View keyLayout = itemView.findViewById(R.id.key_layout);
        TextView keyView = (TextView) itemView.findViewById(R.id.key);
        keyView.setText(item.getKey());
        ImageView tipView = (ImageView) itemView.findViewById(R.id.tip);

        TextView valueView = (TextView) itemView.findViewById(R.id.value);
        valueView.setText(item.getValue());
        // Any non-null value color gets a "#" prefix. Unlike the period status color, its length
        // is not checked.
        if (item.getValueColor() != null) {
            valueView.setTextColor(Color.parseColor("#" + item.getValueColor()));
        }

        // Only items of type "hasTip" make the key area clickable. A click opens a dialog with the
        // item's key tip, and the tip icon is shown only for those items.
        if ("hasTip".equals(item.getType())) {
            // 点击弹出提示框
            keyLayout.setOnClickListener(new View.OnClickListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onClick(View v) {
                    autoDialog(item.getKeyTip(), R.string.known);
                }
            });
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        // 初始化值的图标
        List<String> valueIconList = item.getValueIconsA();
        // Each icon URL adds one image after the value text in valueLayout, in list order.
        for (String iconUrl : valueIconList) {
            ImageView iconView = new ImageView(this);

            LinearLayout.LayoutParams llp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            // Every icon is an 11dip square with a 3dip gap on its left.
            int size = mResources.getDimensionPixelOffset(R.dimen.dimen_11_dip);
            llp.height = size;
            llp.width = size;
            llp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip);
            valueLayout.addView(iconView, llp);

            BitmapUtil.into(iconUrl, iconView);
        }

        LinearLayout.LayoutParams lineLp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        // Spacing rules: the first row gets an 18dip top margin, the other rows 9dip, and only the
        // last row gets an 18dip bottom margin. A single row gets both 18dip margins.
        if (index == 0) {
            lineLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_18_dip);
        } else {
            lineLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip);
        }

        if (index == total - 1) {
            lineLp.bottomMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_18_dip);
        }

        mDetailContentLayout.addView(itemView, lineLp);
    }

    /**
     * 初始化额外信息
     */
    private void makeExtraContent() {
        // With an empty list, nothing is added: no divider and no block. mExtraContentLayout then
        // keeps any value from an earlier load.
        List<ExtraContentItem> extraContentList = mMyBidDetail.getExtraContent();
        if (!extraContentList.isEmpty()) {

            LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // The divider separates the key/value rows above from the extra notes below, inside
            // the same parent.
            mDetailContentLayout.addView(makeDivider(), dividerLp);

            // 扩展的信息Layout
            mExtraContentLayout = new LinearLayout(this);
            mExtraContentLayout.setOrientation(LinearLayout.VERTICAL);
            mExtraContentLayout.setId(1000);

            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            mExtraContentLayout.setLayoutParams(lp);
            // A new container is created on each call. The old one was already removed by
            // makeDetailContent's removeAllViews.
            mDetailContentLayout.addView(mExtraContentLayout);

            int size = extraContentList.size();
            // Rows are added to the new mExtraContentLayout, which makeExtraContentLine reads, so
            // it must be assigned before this loop.
            for (int i = 0; i < size; i++) {
                ExtraContentItem item = extraContentList.get(i);
                makeExtraContentLine(item, i, size);
            }
        }
    }

    /**
     * Sets only the content text. Spacing mirrors makeDetailContentLine on a smaller scale: 12dip
     * top margin for the first row, 6dip for the others, and 12dip bottom margin for the last row.
     */
    private void makeExtraContentLine(ExtraContentItem item, int index, int total) {
        View itemView = mInflater.inflate(
                R.layout.template_extra_content_item, mExtraContentLayout, false);

        TextView valueView = (TextView) itemView.findViewById(R.id.value);
        valueView.setText(item.getContent());

        LinearLayout.LayoutParams lineLp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        // For two lines, the first gets a 12dip top margin, and the second gets a 6dip top margin
        // plus a 12dip bottom margin.
        if (index == 0) {
            lineLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip);
        } else {
            lineLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip);
        }

        if (index == total - 1) {
            lineLp.bottomMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip);
        }

        mExtraContentLayout.addView(itemView, lineLp);
    }

    /**
     * The positive button has a null listener, so pressing it only dismisses the dialog.
     */
    private void autoDialog(String message, int positive) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positive, null)
                .show();
    }

    /**
     * Returns the simple class name held in TAG.
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
