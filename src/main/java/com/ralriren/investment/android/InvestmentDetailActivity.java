/*
 * Shows the details of one of the user's investments, identified by a bid id taken from the
 * launching intent or from a URL parameter. After creation the swipe-refresh spinner starts a
 * load; refresh() fetches a MyBidDetail, and its success callback stores it in mMyBidDetail and
 * rebuilds the whole screen from it: title, status color, transfer button state, agreement page,
 * key/value detail rows, paired extra items and the per-period repayment list. Click handlers read
 * mMyBidDetail, mBid and mProtocolUrl to open web pages, the repayment detail screen or the
 * transfer screen. A successful transfer result disables the transfer button locally until the
 * next load.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.DetailContentItem;
import com.ralriren.investment.android.entity.ExtraContentItem;
import com.ralriren.investment.android.entity.MyBidDetail;
import com.ralriren.investment.android.entity.RepaymentList;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.List;
import java.util.Map;

public class InvestmentDetailActivity extends CommonBaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = InvestmentDetailActivity.class.getSimpleName();
    /**
     * Request code for the transfer screen; onActivityResult matches on it to know the result came
     * from TransferActivity.
     */
    private static final int ACTION_TRANSFER = 1;

    private TextView mTitleTextView;
    private View mFullRepayDetailsView;
    private TextView mRepaymentStatusTextView;
    private Button mTransferButton;
    private TextView mProtocolTextView;
    private View mZhuanIconView;
    /**
     * Cached in onCreate and used to inflate every detail, extra and repayment row.
     */
    private LayoutInflater mInflater;
    private Resources mResources;
    /**
     * Holds one inflated row per repayment period; each successful load clears it before adding
     * rows again.
     */
    private LinearLayout mCurrentLastContainer;
    /**
     * Stays null until the first successful load picks an agreement page.
     */
    private String mProtocolUrl;
    /**
     * The bid id sent with each request and passed to the repayment and transfer screens; 0 when
     * neither the intent nor the URL parameters supply one.
     */
    private long mBid;
    /**
     * Starts as an empty object so the original-tender click can read it before any load finishes;
     * each successful response replaces it.
     */
    private MyBidDetail mMyBidDetail = new MyBidDetail();
    private LinearLayout mDetailContentLayout;
    private View mPart2Layout;
    /**
     * Created anew by makeExtraContent on each load and nested inside mDetailContentLayout.
     */
    private LinearLayout mExtraContentLayout;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_detail);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.my_investment_details);
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
        // The URL parameter, when present, takes priority over the intent extra; a bid arriving
        // only as bidId=42 gives mBid 42 even if the extra is missing.
        mBid = getIntent().getLongExtra("bid", 0);
        if (mUrlParamMap != null && mUrlParamMap.get("bidId") != null) {
            mBid = Long.parseLong(mUrlParamMap.get("bidId"));
        }
        mFullRepayDetailsView = findViewById(R.id.full_repay_details);
        mFullRepayDetailsView.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mRepaymentStatusTextView = (TextView) findViewById(R.id.repayment_status);
        findViewById(R.id.original_tender_layout).setOnClickListener(this);
        mProtocolTextView = (TextView) findViewById(R.id.protocol);
        mProtocolTextView.setOnClickListener(this);
        mZhuanIconView = findViewById(R.id.zhuan_icon);
        mDetailContentLayout = (LinearLayout) findViewById(R.id.detail_content_layout);
        mPart2Layout = findViewById(R.id.part2);
        mTransferButton = (Button) findViewById(R.id.transfer);
        mTransferButton.setOnClickListener(this);
        mCurrentLastContainer = (LinearLayout) findViewById(R.id.current_last_container);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner is shown and the first load starts only after the view has been
        // attached, rather than during creation.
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
        // The pull direction is ignored; both directions reload the same single detail.
        refresh();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.protocol:
                startActivity(makeIntent(mProtocolUrl, mResources.getString(R.string.protocol)));
                break;
            case R.id.original_tender_layout:
                intent = new Intent(this, WebViewActivity.class);
                // Before the first load finishes this reads the empty initial MyBidDetail.
                intent.putExtra("title", mMyBidDetail.getTitleCopy());
                intent.putExtra("url",
                        "https://m.lender.example/1.1/bid/detail/" + mMyBidDetail
                                .getBidId());
                startActivity(intent);
                break;
            case R.id.tips:
            // Both ids open the same interest settlement tip.
            case R.id.transfer_interest_settlement_title:
                UiHelper.showTransferInterestSettlementTips(this);
                break;
            case R.id.transfer:
                intent = new Intent(this, TransferActivity.class);
                intent.putExtra("bid", mBid);
                intent.putExtra("title", mTitleTextView.getText().toString());
                // Started for a result so a completed transfer can switch the button to its
                // transferring state without a reload.
                startActivityForResult(intent, ACTION_TRANSFER);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);
                break;
            case R.id.full_repay_details:
                intent = new Intent(this, RepayDetailsActivity.class);
                intent.putExtra("bid", mBid);
                startActivity(intent);
                break;
            // Retrying from the error screen starts a new load and hides the error layout at once;
            // a failing load shows it again.
            case R.id.load_error_layout:
                refresh();
                UiHelper.showLoadErrorLayout(this, false, this);
                break;
        }
    }

    /**
     * Only an OK result from the transfer request changes the UI; it matches what transferStatus 2
     * shows after a reload.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_TRANSFER:
                    mTransferButton.setText(R.string.transferring);
                    mTransferButton.setEnabled(false);
                    break;
            }
        }
    }

    private Intent makeIntent(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public void refresh() {
        // Read once per refresh; its id and encoded token go into the agreement address for
        // settled bids.
        final User user = User.getInstance(this);
        String jsonDataUrl = SydApp.sHost + "myaccount/invest/detail";
        new FastJsonRequest<HttpResult<MyBidDetail>>(
                jsonDataUrl,
                new TypeReference<HttpResult<MyBidDetail>>() {
                },
                new SydResponseListener<HttpResult<MyBidDetail>>() {
                    @Override
                    public void onSuccessfulResponse(final HttpResult<MyBidDetail> response,
                                                     int errorCode) {
                        // Error code 0 with null data leaves the screen unchanged and only stops
                        // the spinner at the end of this callback.
                        if (errorCode == 0) {
                            if (response.getData() != null) {
                                mMyBidDetail = response.getData();
                                String loanTypeName = mMyBidDetail.getLoanTypeStr();
                                String title = mMyBidDetail.getBidTitle();
                                // Four agreement pages are chosen here: receiptStatus 0 uses a
                                // sample page, by bid id unless it is a transfer, where a shared
                                // sample transfer page is used; any other receiptStatus uses the
                                // real page for the bid, the transfer one when isTransfer is 1,
                                // and adds the user id and encoded token as query parameters.
                                if (mMyBidDetail.getReceiptStatus() == 0) {
                                    if (mMyBidDetail.getIsTransfer() == 0) {
                                        mProtocolUrl = "https://www.lender.example/agreement/sample/"
                                                + mMyBidDetail.getBidId();
                                    } else {
                                        mProtocolUrl = "https://www.lender.example/agreement/sample/transfer";
                                    }
                                } else {
                                    if (mMyBidDetail.getIsTransfer() == 1) {
                                        mProtocolUrl = "https://www.lender.example/agreement/transfer/"
                                                + mMyBidDetail.getBidId()
                                                + "?uid=" + user.getId()
                                                + "&sydaccesstoken="
                                                + user.getEncodedToken();
                                    } else {
                                        mProtocolUrl = "https://www.lender.example/agreement/"
                                                + mMyBidDetail.getBidId()
                                                + "?uid=" + user.getId()
                                                + "&sydaccesstoken="
                                                + user.getEncodedToken();
                                    }
                                }
                                int transferStatus = mMyBidDetail.getTransferStatus();
                                // Status 2 shows "transferring" disabled, 1 shows "transfer"
                                // enabled, and any other value shows "transfer" disabled; every
                                // case resets the text and enabled state, so an earlier
                                // onActivityResult change is overwritten by each load.
                                if (transferStatus == 2) {
                                    mTransferButton.setText(R.string.transferring);
                                    mTransferButton.setEnabled(false);
                                } else if (transferStatus == 1) {
                                    mTransferButton.setText(R.string.transfer);
                                    mTransferButton.setEnabled(true);
                                } else {
                                    mTransferButton.setText(R.string.transfer);
                                    mTransferButton.setEnabled(false);
                                }
                                // The two strings are joined with no separator; this text is also
                                // what the transfer screen receives as its title.
                                mTitleTextView.setText(loanTypeName + title);
                                String statusName = mMyBidDetail.getStatusStr();
                                mRepaymentStatusTextView.setText(statusName);
                                // Status 2 greys the label and 0 or 1 use the normal flow color;
                                // any other value keeps whatever color the label already had.
                                if (mMyBidDetail.getReceiptStatus() == 2) {
                                    mRepaymentStatusTextView.setTextColor(
                                            mResources.getColor(R.color.disable_text));
                                } else if (mMyBidDetail.getReceiptStatus() == 0
                                        || mMyBidDetail.getReceiptStatus() == 1) {
                                    mRepaymentStatusTextView.setTextColor(
                                            mResources.getColor(R.color.normal_flow));
                                }
                                // Order matters: makeDetailContent clears mDetailContentLayout,
                                // and makeExtraContent then appends its block inside that same
                                // layout, so swapping them would remove the extra block right
                                // after building it.
                                makeDetailContent();
                                makeExtraContent();
                                if (mMyBidDetail.getIsTransfer() == 0) {
                                    mZhuanIconView.setVisibility(View.GONE);
                                } else {
                                    mZhuanIconView.setVisibility(View.VISIBLE);
                                }
                                mProtocolTextView.setText(R.string.protocol);
                                // A non-null period list rebuilds the rows; an empty list shows
                                // the section with no rows. Without a list, receiptStatus 0 with
                                // fixed repayment hides the whole section. Every other case shows
                                // the container cleared, so no earlier rows stay.
                                if (mMyBidDetail.getCurrentRepayItem() != null) {
                                    mPart2Layout.setVisibility(View.VISIBLE);
                                    mCurrentLastContainer.setVisibility(View.VISIBLE);
                                    // Cleared before adding so a pull-to-refresh does not
                                    // duplicate period rows.
                                    mCurrentLastContainer.removeAllViews();
                                    for (RepaymentList item : mMyBidDetail.getCurrentRepayItem()) {
                                        View v = mInflater.inflate(R.layout.investment_deatil_item,
                                                null, false);
                                        TextView thePeriod = (TextView) v.findViewById(R.id
                                                .the_period);
                                        TextView thePeriodDate = (TextView) v.findViewById(R.id
                                                .the_period_date);
                                        TextView thePeriodStatus = (TextView) v.findViewById(R.id
                                                .the_period_status);
                                        View icon = v.findViewById(R.id.current_icon);
                                        thePeriod.setText(item.getName());
                                        thePeriodDate.setText(item.getTime());
                                        thePeriodStatus.setText(item.getStatusDesc());
                                        // status color comes as a six-digit hex string without '#'
                                        if (!TextUtils.isEmpty(item.getStatusColor())
                                                && item.getStatusColor().length() == 6) {
                                            // For example "FF8800" becomes "#FF8800"; values of
                                            // any other length keep the layout's default color.
                                            thePeriodStatus.setTextColor(
                                                    Color.parseColor("#" + item.getStatusColor()));
                                        }
                                        // Only periods flagged 1 show the current-period icon;
                                        // each row sets the icon state explicitly.
                                        if (item.getCurrentPeriod() == 1) {
                                            icon.setVisibility(View.VISIBLE);
                                        } else {
                                            icon.setVisibility(View.GONE);
                                        }
                                        ViewGroup itemContainer = (ViewGroup) v.findViewById(R.id
                                                .item_container);
                                        // Any children the inflated layout already has are removed
                                        // so only the body entries below appear.
                                        itemContainer.removeAllViews();
                                        // Each body entry becomes one name/value line inside this
                                        // period's row.
                                        for (RepaymentList.Item item1 : item.getBodyList()) {
                                            View sub = mInflater.inflate(
                                                    R.layout.investment_deatil_item_item, null,
                                                    false);
                                            TextView name = (TextView) sub.findViewById(R.id.name);
                                            TextView value = (TextView) sub.findViewById(R.id
                                                    .value);
                                            name.setText(item1.getName());
                                            value.setText(item1.getVal());
                                            itemContainer.addView(sub);
                                        }
                                        mCurrentLastContainer.addView(v);
                                    }
                                } else if (mMyBidDetail.getReceiptStatus() == 0
                                        && mMyBidDetail.getIsFixedRepay() == 1) {
                                    mCurrentLastContainer.setVisibility(View.GONE);
                                    mPart2Layout.setVisibility(View.GONE);
                                } else {
                                    mPart2Layout.setVisibility(View.VISIBLE);
                                    mCurrentLastContainer.setVisibility(View.VISIBLE);
                                    mCurrentLastContainer.removeAllViews();
                                }
                            }
                        } else {
                            UiHelper.showLoadErrorLayout(InvestmentDetailActivity.this, true,
                                    InvestmentDetailActivity.this);
                        }
                        // Runs for both the success and the error-code paths so the spinner stops
                        // in either case.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or parse failures stop the spinner and show the retry layout, whose
                // click calls refresh again.
                mSwipeRefreshLayout.setRefreshing(false);
                UiHelper.showLoadErrorLayout(InvestmentDetailActivity.this, true,
                        InvestmentDetailActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds bidId to the base request's parameters, so the request uses the mBid value
                // at the moment parameters are built.
                Map<String, String> params = super.getParams();
                params.put("bidId", mBid + "");
                return params;
            }
        }.enqueue();
    }

    private void makeDetailContent() {
        // Clearing first also removes the extra-content block added by the previous load.
        mDetailContentLayout.removeAllViews();
        List<DetailContentItem> detailContentList = mMyBidDetail.getDetail();
        int size = detailContentList.size();
        for (int i = 0; i < size; i++) {
            makeDetailContentLine(detailContentList.get(i), i);
        }
    }

    private void makeDetailContentLine(final DetailContentItem item, int index) {
        View itemView = mInflater.inflate(R.layout.template_investment_detail_content_item, null);
        LinearLayout valueLayout = (LinearLayout) itemView.findViewById(R.id.value_layout);
        TextView keyView = (TextView) itemView.findViewById(R.id.key);
        keyView.setText(item.getKey());
        ImageView tipView = (ImageView) itemView.findViewById(R.id.tip);
        TextView valueView = (TextView) itemView.findViewById(R.id.value);
        valueView.setText(item.getValue());
        if (item.getValueColor() != null) {
            // The color arrives as hex digits without '#' and is split into channels by hand; for
            // "FF8800", 0xFF8800 / 0x10000 = 255 red, 0xFF8800 % 0x10000 / 0x100 = 0x88 = 136
            // green, 0xFF8800 % 0x100 = 0 blue.
            int color = Integer.parseInt(item.getValueColor(), 16);
            valueView.setTextColor(Color.rgb(color / 0x10000, color % 0x10000 / 0x100,
                    color % 0x100));
        }
        // Only items typed "hasTip" get the tip icon; both the key text and the icon open the same
        // dialog with the item's tip text.
        if ("hasTip".equals(item.getType())) {
            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoDialog(item.getKeyTip(), R.string.known);
                }
            });
            tipView.setVisibility(View.VISIBLE);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoDialog(item.getKeyTip(), R.string.known);
                }
            });
        } else {
            tipView.setVisibility(View.GONE);
        }
        List<String> valueIconList = item.getValueIconsA();
        // Each icon URL gets an 11dip square view with a 3dip left margin, added right away in
        // list order so icons keep their order whatever order the images load in.
        for (String iconUrl : valueIconList) {
            final ImageView iconView = new ImageView(this);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int size = mResources.getDimensionPixelOffset(R.dimen.dimen_11_dip);
            llp.height = size;
            llp.width = size;
            llp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip);
            valueLayout.addView(iconView, llp);

            imageLoader.loadImage(iconUrl, SydApp.sDisplayImageOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // The bitmap is set when loading completes; until then the view holds
                            // its space empty.
                            iconView.setImageBitmap(loadedImage);
                        }
                    });
        }
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows after the first are spaced 11dip apart; the first sits flush with the top.
        if (index != 0) {
            lineLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_11_dip);
        }
        mDetailContentLayout.addView(itemView, lineLp);
    }

    private void makeExtraContent() {
        List<ExtraContentItem> extraContentList = mMyBidDetail.getExtraContent();
        // With no extra items no container is created, so the screen shows only the detail rows.
        if (extraContentList.size() == 0)
            return;
        mExtraContentLayout = new LinearLayout(this);
        mExtraContentLayout.setOrientation(LinearLayout.VERTICAL);
        mExtraContentLayout.setId(1000);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 14dip top margin separates the extra block from the detail rows added just before
        // it.
        lp.topMargin = mResources.getDimensionPixelSize(R.dimen.dimen_14_dip);
        mExtraContentLayout.setLayoutParams(lp);
        mDetailContentLayout.addView(mExtraContentLayout);
        int size = extraContentList.size();
        // pad to an even count so items can be laid out in pairs
        if (size % 2 == 1) {
            extraContentList.add(null);
            size++;
        }
        // Steps by two over indexes 0..size-2, so with size 4 it runs for i = 0 and i = 2; the
        // index passed on is that of the pair's first item.
        for (int i = 0; i <= size - 2; i += 2) {
            makeExtraContentLine(extraContentList.get(i), extraContentList.get(i + 1), i);
        }
    }

    private void makeExtraContentLine(ExtraContentItem first, ExtraContentItem second, int index) {
        View itemView = mInflater.inflate(R.layout.template_extra_content_item, null);
        LinearLayout firstLayout = (LinearLayout) itemView.findViewById(R.id.first_layout);
        makeExtraItem(firstLayout, first);
        // A null second item, which only padding produces, leaves the row's right slot empty.
        if (second != null) {
            LinearLayout secondLayout = (LinearLayout) itemView.findViewById(R.id.second_layout);
            makeExtraItem(secondLayout, second);
        }
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pairs after the first are spaced 6dip apart; index is 0 only for the first pair.
        if (index != 0) {
            lineLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip);
        }
        mExtraContentLayout.addView(itemView, lineLp);
    }

    private void makeExtraItem(LinearLayout layout, ExtraContentItem item) {
        // The icon is optional; without it the slot holds only the text.
        if (item.getIconA() != null) {
            final ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The view is 15dip wide but has 3dip right padding, so the image is drawn 12dip
            // square with a 3dip gap before the text, and FIT_XY stretches the bitmap to fill that
            // area.
            imageLp.width = mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip) + mResources
                    .getDimensionPixelOffset(R.dimen.dimen_3_dip);
            imageLp.height = mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip);
            imageView.setPadding(0, 0, mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip), 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.addView(imageView, imageLp);

            imageLoader.loadImage(item.getIconA(), SydApp.sDisplayImageOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            imageView.setImageBitmap(loadedImage);
                        }
                    });
        }

        // Added after the optional icon, so the text always follows it in the horizontal slot.
        TextView tv = new TextView(this);
        tv.setText(item.getContent());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(mResources.getColor(R.color.normal_text));
        // Font padding is off so the text height lines up with the 12dip icon beside it.
        tv.setIncludeFontPadding(false);
        layout.addView(tv);
    }

    private void autoDialog(String message, int positive) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positive, null)
                .show();
    }
}
