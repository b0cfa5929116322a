/*
 * Shows the screen where a user enters an amount for one bid, sees its funding progress and an
 * opening countdown, and submits the bid. The bid id, product type and account type come from the
 * launching intent or from saved state. After layout, refreshBid loads the bid's progress data
 * into mSnatchData, which every later step reads and which onClick requires before acting on any
 * view except close. The submit button checks the typed amount and calls refresh, whose confirm
 * data either opens SnatchConfirmActivity for a normal bid or, for a transfer, shows the prebuilt
 * dialog whose button calls doBid. Successful bids, whether direct or returned through
 * onActivityResult, end in doBidSuccessfully, which finishes this screen and opens
 * SnatchResultActivity; a Handler drives the countdown from a client–server clock offset.
 */
package com.ralriren.investment.android.ui.invest;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.BidStatus;
import com.ralriren.investment.android.common.SimpleAnimatorListener;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.ConfirmData;
import com.ralriren.investment.android.entity.DoBidResult;
import com.ralriren.investment.android.entity.SnatchData;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.pay.RechargeFinancingApi;
import com.ralriren.investment.android.ui.pay.api.RechargeApi;
import com.ralriren.investment.android.ui.pay.api.RechargeManager;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.utils.Logger;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.DashBoard;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.SimpleTarget;
import com.ralriren.investment.android.widget.SimpleTextWatcher;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as click listener for its own views and as refresh listener for the swipe layout. Server
 * amounts are handled in hundredths of the unit the user types, so typed values are multiplied by
 * 100 before they are compared with them.
 */
public class SnatchActivity extends CommonBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = SnatchActivity.class.getSimpleName();

    /**
     * Message codes for countdownHandler. MSG_COUNT_DOWN ticks the clock about once per second,
     * and MSG_START_ANIM is queued alongside it while more than a minute remains.
     */
    private static final int MSG_START_ANIM = 1;
    private static final int MSG_COUNT_DOWN = 2;

    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult.
     */
    private static final int REQUEST_COMPLETE_PROFILE = 1;
    private static final int REQUEST_RECHARGE = 2;
    private static final int REQUEST_INVEST = 3;
    private static final int REQUEST_TENDER_SET_DOING_BID = 4;

    private String mTitle;

    private TextView mProtocolLinkView;
    private EditText mAmountEditText;
    private Button mAgreeProtocolAndSubmitTenderButton;
    /**
     * Upper bound, in hundredths, that the text watcher checks typed amounts against. It is the
     * per-user maximum for normal bids and the transfer principal for transfers.
     */
    private long mMax;
    /**
     * Bid id sent as bidId in every request and passed on to the confirm and result screens.
     */
    private long mBid;
    /**
     * Product type; it decides the wording, which fields are locked and which confirm endpoint
     * refresh calls.
     */
    private String mBidType;
    private ImageView mIconImageView;

    private DashBoard mDashBoard;
    private TextView mAvailableTenderTextView;
    private TextView mAvailableTenderAmountTextView;
    private TextView mRestAvailableTextView;
    private ImageView mRestAvailableTipView;
    private TextView mRestAvailableTitleView;

    private View mYouAlreadySubmittedLayout;
    private TextView mYouAlreadySubmittedTextView;

    /**
     * Layout params of the floating percent label. updatePercentDashboard rewrites their margins
     * to move the label along the dashboard arc.
     */
    private RelativeLayout.LayoutParams mPercentLp;

    /**
     * Pixel geometry read once in makePercentTextView: the dashboard top offset, the dashboard
     * radius, the distance from arc centre to label centre, and half the label's side.
     */
    private int mDashBoardY;
    private int mDashBoardR;
    private int mCenterDistance;
    private int mRSmall;

    private TextView mPercentTextView;
    /**
     * Client clock minus server clock, set in refreshBid. The handler subtracts it from the
     * current time to get server time without another request.
     */
    private long mDeltaTime;

    private View mTipsView;

    private View mTransferInfoLayout;

    /**
     * 1 when the loaded bid is a transfer, 0 otherwise; most layout and validation branches switch
     * on it.
     */
    private int mIsTransfer;

    private TextView mPriceAdjustmentTextView;
    private TextView mTransferInterestSettlementTextView;
    private TextView mEstimatedTextView;

    private TextView mAllTextView;

    /**
     * Null until the first successful load; while it is null, onClick shows a toast and returns.
     */
    private SnatchData mSnatchData;
    /**
     * Defaults to 2 when the intent carries no value. 2 selects the financing-balance label, and
     * the value is forwarded to recharge dialogs and the confirm screen.
     */
    private int mAccountType;

    private View mCountDownLayout;
    /**
     * Opening time on the server clock, taken from the bid data on each load.
     */
    private long mOPenTime;

    private View mHourLayout;
    private View mMinuteLayout;
    private View mSecondLayout;
    private TextView mHourValueTextView;
    private TextView mMinuteValueTextView;
    private TextView mSecondValueTextView;

    private TextView mSnatchTenderHintTextView;

    private TextView mConfirm;
    /**
     * Built once in initLayout and reused for every transfer confirmation; refresh replaces its
     * confirm listener each time it shows the dialog.
     */
    private AlertDialog mDialog;
    private TextView mAmountTitleTextView;

    private TextView mConfirmTitle;
    private TextView mAgreementDesc;

    private TextView mDialogAmountTextView;
    private TextView mDialogPriceAdjustmentTextView;
    private TextView mDialogTransferInterestSettlementTextView;
    private TextView mDialogTransferPrincipalTextView;
    private Resources mResources;
    /**
     * True when the data's ischange flag is "1"; in that case the amount is fixed to the required
     * amount and locked.
     */
    private boolean mIsChange;
    /**
     * Milliseconds left before opening. The handler updates it on each message,
     * displayTransferLayout uses it to decide whether to show the countdown, and refresh forwards
     * it to the confirm screen.
     */
    private long mLeftTime;

    /**
     * Copied from the bid on each load; mIsDeposit helps choose the confirm endpoint in refresh.
     */
    private int mIsDeposit;
    private int mIsForFresh;

    /**
     * Reads the bid identity and builds the views that need no server data. Loading starts later,
     * in onPostCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickly_snatch_normal);
        mResources = getResources();
        // Saved state is preferred, so a recreated activity keeps the same bid. The keys match
        // those written in onSaveInstanceState.
        if(savedInstanceState != null) {
            mBid = savedInstanceState.getLong("bid");
            mBidType = savedInstanceState.getString("bidType");
            mAccountType = savedInstanceState.getInt("accountType");
        } else {
            Intent intent = getIntent();
            mBid = intent.getLongExtra("bid", 0L);
            mBidType = intent.getStringExtra("bidType");
            mAccountType = intent.getIntExtra("accountType", 2);
        }

        // initTitle must run first because initLayout copies mTitle into the title view.
        initTitle();
        initLayout();
    }

    /**
     * For transfers, shows the transfer panel and hides the countdown and agreement text.
     * Otherwise, hides the transfer panel and shows the countdown only while time remains, leaving
     * its visibility unchanged when none does.
     */
    private void displayTransferLayout(boolean display) {
        if(display) {
            mTransferInfoLayout.setVisibility(View.VISIBLE);
            mCountDownLayout.setVisibility(View.GONE);
            mAgreementDesc.setVisibility(View.GONE);
        } else {
            mTransferInfoLayout.setVisibility(View.GONE);
            if (mLeftTime > 0) {
                mCountDownLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Besides disabling the field, greys its text so the user can see the amount is fixed. A plain
     * setEnabled(false) elsewhere keeps the current colour.
     */
    private void disableAmountEditText() {
        mAmountEditText.setEnabled(false);
        mAmountEditText.setTextColor(mResources.getColor(R.color.disable_text));
    }

    /**
     * Posting defers the first load until the swipe layout is attached, so the spinner can be
     * shown. Without this, mSnatchData stays null until the user pulls to refresh.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    /**
     * Both pull directions reload the same data.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        refreshBid();
    }

    /**
     * Only the three identity values are saved; everything else is rebuilt by the refresh that
     * onPostCreate starts.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("bid", mBid);
        outState.putString("bidType", mBidType);
        outState.putInt("accountType", mAccountType);
    }

    /**
     * Either of the two types gets the subscription wording; every other type gets the tender
     * wording.
     */
    private void initTitle() {
        if(BusinessHelper.isJjs(mBidType) || BusinessHelper.isJjsZrb(mBidType)) {
            mTitle = "认购";
        } else {
            mTitle = "投标";
        }
    }

    /**
     * Binds views and listeners that do not depend on server data. It also builds the percent
     * label and the transfer confirm dialog, once each.
     */
    private void initLayout() {
        findViewById(R.id.close).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(mTitle);
        mSnatchTenderHintTextView = (TextView)findViewById(R.id.snatch_tender_hint);
        mAmountEditText = (EditText) findViewById(R.id.amount);
        mAmountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time the field gains focus it is cleared and set to whole-number input, so
                // a prefilled amount must be typed again.
                if(hasFocus) {
                    mAmountEditText.setText("");
                    mAmountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });
        mAgreeProtocolAndSubmitTenderButton = (Button) findViewById(R.id.agree_protocol_and_submit_tender);
        mAgreeProtocolAndSubmitTenderButton.setOnClickListener(this);
        mDashBoard = (DashBoard) findViewById(R.id.progress);

        mTipsView = findViewById(R.id.tips);
        mTipsView.setOnClickListener(this);
        mAvailableTenderTextView = (TextView) findViewById(R.id.available_tender);
        mAvailableTenderTextView.setOnClickListener(this);
        mIconImageView = (ImageView) findViewById(R.id.icon);
        mAvailableTenderAmountTextView = (TextView)findViewById(R.id.available_tender_amount);

        mRestAvailableTitleView = (TextView)findViewById(R.id.rest_available);
        mRestAvailableTipView = (ImageView)findViewById(R.id.rest_available_tip);
        findViewById(R.id.rest_available_layout).setOnClickListener(this);

        // Account type 2 gets the financing-balance label; any other value gets the plain balance
        // label.
        if(mAccountType == 2) {
            mRestAvailableTitleView.setText("理财可用余额：");
        } else {
            mRestAvailableTitleView.setText("可用余额：");
        }

        mRestAvailableTextView = (TextView)findViewById(R.id.rest_available_amount);

        mYouAlreadySubmittedLayout = findViewById(R.id.you_already_submitted_layout);
        mYouAlreadySubmittedTextView = (TextView)findViewById(R.id.you_already_submitted);

        mProtocolLinkView = (TextView) findViewById(R.id.link);
        mProtocolLinkView.setOnClickListener(this);

        mAmountTitleTextView = (TextView)findViewById(R.id.amount_title);

        mAllTextView = (TextView)findViewById(R.id.all);
        mAllTextView.setOnClickListener(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makePercentTextView();

        mAgreementDesc = (TextView)findViewById(R.id.agreement_desc);

        // The dialog view is inflated once and its text views are kept in fields, so refresh can
        // fill them before each show.
        View v = inflater.inflate(R.layout.dialog_snatch, null);
        mConfirm = (TextView) v.findViewById(R.id.confirm);
        mDialogAmountTextView = (TextView)v.findViewById(R.id.amount);
        mDialogTransferPrincipalTextView = (TextView)v.findViewById(R.id.transfer_principal);
        mDialogPriceAdjustmentTextView = (TextView) v.findViewById(R.id.price_adjustment);
        mDialogTransferInterestSettlementTextView = (TextView)v.findViewById(R.id.transfer_interest_settlement);
        mConfirmTitle = (TextView) v.findViewById(R.id.confirm_title);

        v.findViewById(R.id.give_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Created without buttons; the inflated view's own give-up and confirm views close or act
        // on it.
        mDialog = new AlertDialog.Builder(this).setView(v).create();

        mTransferInfoLayout = findViewById(R.id.transfer_info);
        mCountDownLayout = findViewById(R.id.countdown);
    }

    /**
     * The label is a square with side 2 × mRSmall, pinned to the top-left of the dashboard layout
     * so that its margins place it absolutely. It stays hidden until data loads.
     */
    private void makePercentTextView() {
        mRSmall = mResources.getDimensionPixelOffset(R.dimen.dimen_20_dip);
        mCenterDistance = mResources.getDimensionPixelOffset(R.dimen.dimen_109_dip);
        mDashBoardY = mResources.getDimensionPixelOffset(R.dimen.dimen_26_dip);
        mDashBoardR = mResources.getDimensionPixelOffset(R.dimen.dimen_95_dip);
        mPercentTextView = new TextView(this);
        mPercentTextView.setTextColor(mResources.getColor(R.color.first_yellow));
        mPercentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimensionPixelSize(R.dimen.dimen_14_dip));
        mPercentTextView.setIncludeFontPadding(false);
        mPercentTextView.setGravity(Gravity.CENTER);
        mPercentTextView.setVisibility(View.GONE);
        mPercentLp = new RelativeLayout.LayoutParams(mRSmall * 2, mRSmall * 2);
        mPercentLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mPercentLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout dashBoardLayout = (RelativeLayout) findViewById(R.id.dash_board_layout);
        dashBoardLayout.addView(mPercentTextView, mPercentLp);
    }

    /**
     * Passing true disables the agreement link, the fill-all button and the submit button
     * together. Callers handle the amount field separately.
     */
    private void disableUserInteractiveViews(boolean disable) {
        mProtocolLinkView.setEnabled(!disable);
        mAllTextView.setEnabled(!disable);
        mAgreeProtocolAndSubmitTenderButton.setEnabled(!disable);
    }

    /**
     * Locks input while the progress request is in flight. A successful response with data
     * rebuilds the whole form from it. A nonzero error code only shows a toast, and a server error
     * stops the spinner and re-enables the buttons.
     */
    private void refreshBid() {
        disableUserInteractiveViews(true);
        mAmountEditText.setEnabled(false);
        RequestHelper.getRequest("https://app.lending.example/app/bid/progress", new TypeReference<HttpResult<SnatchData>>() {
        }, new SimpleCallback<HttpResult<SnatchData>>() {
            @Override
            public void onResponseSuccessful(HttpResult<SnatchData> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                mAmountEditText.setEnabled(true);
                if(response.getErrorCode() == 0 && response.getData() != null) {
                    mSnatchData = response.getData();
                    SnatchData.Bid bid = mSnatchData.getBidVo();

                    // Kept in fields because the text watcher, onClick, refresh and
                    // doBidSuccessfully read them later.
                    mIsTransfer = bid.getIsTransfer();
                    mIsDeposit = bid.getIsDeposit();
                    mIsForFresh = bid.getIsForFresh();

                    // Only one set of views is looked up: the transfer fields for transfers, the
                    // countdown fields otherwise. Later code touches each set only under the same
                    // mIsTransfer value.
                    if(mIsTransfer == 1) {
                        mPriceAdjustmentTextView = (TextView)mTransferInfoLayout.findViewById(R.id.price_adjustment);
                        mTransferInterestSettlementTextView = (TextView)mTransferInfoLayout.findViewById(R.id.transfer_interest_settlement);
                        mEstimatedTextView = (TextView)mTransferInfoLayout.findViewById(R.id.estimated);
                    } else {
                        mHourLayout = mCountDownLayout.findViewById(R.id.hour_layout);
                        mMinuteLayout = mCountDownLayout.findViewById(R.id.minute_layout);
                        mSecondLayout = mCountDownLayout.findViewById(R.id.second_layout);
                        mHourValueTextView = (TextView) mCountDownLayout.findViewById(R.id.hour_value);
                        mMinuteValueTextView = (TextView) mCountDownLayout.findViewById(R.id.minute_value);
                        mSecondValueTextView = (TextView) mCountDownLayout.findViewById(R.id.second_value);
                    }

                    mProtocolLinkView.setText(mSnatchData.getAgreementName());
                    mAgreementDesc.setText(mSnatchData.getAgreementDesc());
                    mAgreementDesc.setVisibility(TextUtils.isEmpty(mSnatchData.getAgreementDesc()) ? View.GONE : View.VISIBLE);
                    // The two subscription types use subscribe wording and Xmj uses
                    // tender-on-project-set wording. Other types use tender wording on platform 1
                    // and invest wording on any other platform.
                    if (!(BusinessHelper.isJjs(mBidType) || BusinessHelper.isJjsZrb(mBidType))) {
                        if (BusinessHelper.isXmj(mBidType)) {
                            mAgreeProtocolAndSubmitTenderButton.setText("同意一键投标服务协议并投标项目集");

                            ((TextView)findViewById(R.id.you_already_submitted_title)).setText("我已投标：");
                        } else {
                            if(mSnatchData.getPlatform() == 1) {
                                mAgreeProtocolAndSubmitTenderButton.setText("同意" + mSnatchData.getAgreementName() + "并投标");
                                ((TextView)findViewById(R.id.you_already_submitted_title)).setText("我已投标：");
                            } else {
                                mAgreeProtocolAndSubmitTenderButton.setText("同意" + mSnatchData.getAgreementName() + "并投资");
                                ((TextView)findViewById(R.id.you_already_submitted_title)).setText("我已投资：");
                            }
                        }
                    } else {

                        mAgreeProtocolAndSubmitTenderButton.setText("同意" + mSnatchData.getAgreementName() + "并认购");
                        ((TextView)findViewById(R.id.you_already_submitted_title)).setText("我已认购：");

                        // Rounds the required amount down to a multiple of 100 and locks the
                        // field. For example, 12345 divided by 100 with FLOOR is 123, which is
                        // shown as "12300".
                        mIsChange = TextUtils.equals(mSnatchData.getIschange(), "1");
                        if(mIsChange) {
                            long finalResult = new BigDecimal(mSnatchData.getMustAmount()).divide(new BigDecimal(100), RoundingMode.FLOOR).longValue();
                            mAmountEditText.setText(String.valueOf(finalResult * 100));
                            disableAmountEditText();
                        }
                    }
                    //转让债权
                    if(mIsTransfer == 0) {
                        mMax = mSnatchData.getMaxAmountPerUser();
                    } else {
                        // Transfers accept decimals, and their upper bound is the whole transfer
                        // principal instead of the per-user maximum.
                        mAmountEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                        mMax = mSnatchData.getTransferPrincipal();
                    }
                    mOPenTime = bid.getOpenTime();

                    // Only open or pre-open bids fill the form; any other status closes the screen
                    // with a toast.
                    if(bid.getStatus() == BidStatus.BID_OPEN.getValue()
                            || bid.getStatus() == BidStatus.BID_PRE_OPEN.getValue()) {
                        if(mSnatchData.getAIcon() != null) {
                            // Scales the icon to the 14dip height while keeping its aspect ratio.
                            // A 40×20 bitmap with a 28px target height gets width 28 / 20 × 40 =
                            // 56.
                            BitmapUtil.into(mSnatchData.getAIcon(), mIconImageView,
                                    new SimpleTarget() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            int height = bitmap.getHeight();
                                            int width = bitmap.getWidth();

                                            int finalHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_14_dip);
                                            int finalWidth = (int) ((double)finalHeight/height*width);

                                            ViewGroup.LayoutParams lp = mIconImageView.getLayoutParams();
                                            lp.width = finalWidth;
                                            lp.height = finalHeight;
                                            mIconImageView.setLayoutParams(lp);
                                            mIconImageView.setImageBitmap(bitmap);
                                        }
                                    });
                        }

                        if(TextUtils.isEmpty(mSnatchData.getAmountTip2())) {
                            mSnatchTenderHintTextView.setVisibility(View.GONE);
                        } else {
                            mSnatchTenderHintTextView.setVisibility(View.VISIBLE);
                            mSnatchTenderHintTextView.setText(mSnatchData.getAmountTip2());
                        }

                        // When the available amount is at or below the minimum, or the type is
                        // JjsZrb, the field is prefilled with the whole available amount and
                        // locked, so the user can only take all of it.
                        if(mSnatchData.getAmountBidAval() <= mSnatchData.getBiddingLimitMin() || BusinessHelper.isJjsZrb(mBidType)) {
                            if(mIsTransfer == 1) {
                                mAmountEditText.setText(BusinessHelper.formatAmountCent2Yuan(mSnatchData.getAmountBidAval()));
                                mAmountEditText.setEnabled(false);
                                if(BusinessHelper.isJjsZrb(mBidType)) {
                                    mAllTextView.setVisibility(View.GONE);
                                    mPriceAdjustmentTextView.setVisibility(View.GONE);
                                    mDialogPriceAdjustmentTextView.setVisibility(View.GONE);
                                    findViewById(R.id.price_adjustment_title).setVisibility(View.GONE);
                                    ((TextView)findViewById(R.id.estimated_title)).setText("预计认购金额：");

                                    mConfirmTitle.setText("确认认购");
                                }
                                ((TextView)findViewById(R.id.transfer_agreement_desc)).setText(mSnatchData.getAgreementDesc());
                                findViewById(R.id.transfer_agreement_desc).setVisibility(
                                        TextUtils.isEmpty(mSnatchData.getAgreementDesc())
                                                ? View.GONE : View.VISIBLE);
                            } else {
                                // The server amount is shown in typed units: 5000 becomes "50" and
                                // 5050 becomes "50.5".
                                mAmountEditText.setText(new BigDecimal(mSnatchData.getAmountBidAval()).movePointLeft(2).stripTrailingZeros().toPlainString());
                                mAmountEditText.setEnabled(false);
                            }
                        }
                        // Recolours the amount as it is typed. For transfers it also recomputes
                        // the price adjustment, interest settlement and estimated total, pro rata
                        // to the transfer principal.
                        mAmountEditText.addTextChangedListener(new SimpleTextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                // Ten or more characters are flagged whatever the value; onClick
                                // refuses to submit at the same length.
                                if(s.toString().length() >= 10) {
                                    mAmountEditText.setTextColor(mResources.getColor(R.color.warning));
                                } else {
                                    mAmountEditText.setTextColor(mResources.getColor(R.color.main_blue));

                                    String input = s.toString();
                                    try {
                                        double value = Double.parseDouble(input);
                                        long min = mSnatchData.getBiddingLimitMin();
                                        // Transfers use a fixed minimum of 10000 hundredths
                                        // instead of the bid's limit. The typed value is
                                        // multiplied by 100 before comparison, so a typed 50
                                        // becomes 5000.
                                        if (mIsTransfer == 1) min = 10000;
                                        if (100 * value > mMax || 100 * value < min) {
                                            mAmountEditText.setTextColor(mResources.getColor(R.color.warning));
                                        } else {
                                            mAmountEditText.setTextColor(mResources.getColor(R.color.main_blue));
                                        }

                                        double inputAmount = Double.parseDouble(input.isEmpty() ? "0" : s.toString());

                                        //计算调价
                                        if(mIsTransfer == 1) {
                                            long principal = mSnatchData.getTransferPrincipal();
                                            // The principal's whole discount and interest are
                                            // scaled by the share of principal typed. With
                                            // principal 200000, discount -1000, interest 500 and a
                                            // typed 1000, the share is 100000 / 200000 = 0.5,
                                            // giving -500 and 250.
                                            double adjustPrice = 100 * inputAmount / principal * mSnatchData.getTransferPrincipalDiscount();
                                            double interest = 100 * inputAmount / principal * mSnatchData.getTransferInterest();

                                            mPriceAdjustmentTextView.setText(BusinessHelper.formatAmountCent2Yuan(
                                                    new BigDecimal(adjustPrice).setScale(0, BigDecimal.ROUND_FLOOR).longValue()) + "元");

                                            mTransferInterestSettlementTextView.setText(BusinessHelper.formatAmountCent2Yuan(
                                                    new BigDecimal(interest).setScale(0, BigDecimal.ROUND_FLOOR).longValue()) + "元");


                                            // Green for positive, grey for zero, orange for
                                            // negative; the same rule colours the interest below.
                                            if(adjustPrice > 0) {
                                                mPriceAdjustmentTextView.setTextColor(mResources.getColor(R.color.first_green));
                                            } else if(adjustPrice == 0) {
                                                mPriceAdjustmentTextView.setTextColor(mResources.getColor(R.color.third_text));
                                            } else {
                                                mPriceAdjustmentTextView.setTextColor(mResources.getColor(R.color.second_orange));
                                            }

                                            if(interest > 0) {
                                                mTransferInterestSettlementTextView.setTextColor(mResources.getColor(R.color.first_green));
                                            } else if(interest == 0) {
                                                mTransferInterestSettlementTextView.setTextColor(mResources.getColor(R.color.third_text));
                                            } else {
                                                mTransferInterestSettlementTextView.setTextColor(mResources.getColor(R.color.second_orange));
                                            }

                                            // Continuing the example, -500 + 250 + 100000 = 99750
                                            // hundredths, which is floored before formatting.
                                            double result = adjustPrice + interest + 100 * inputAmount;

                                            mEstimatedTextView.setText(BusinessHelper.formatAmountCent2Yuan(
                                                    new BigDecimal(result).setScale(0, BigDecimal.ROUND_FLOOR).longValue()) + "元");
                                        }
                                    } catch (NumberFormatException e) {
                                        mAmountEditText.setTextColor(mResources.getColor(R.color.main_blue));
                                        if (mIsTransfer == 1) {
                                            mPriceAdjustmentTextView.setText("0.00元");
                                            mTransferInterestSettlementTextView.setText("0.00元");
                                            mEstimatedTextView.setText("0.00元");
                                            mPriceAdjustmentTextView.setTextColor(mResources.getColor(R.color.third_text));
                                            mTransferInterestSettlementTextView.setTextColor(mResources.getColor(R.color.third_text));
                                        }
                                    }
                                }
                            }
                        });
                        // Maps the bidding percent onto the 240-degree arc, so that 10000 fills
                        // the whole arc; 5000 × 2.4 / 100 gives 120 degrees.
                        long biddingPercent = bid.getBiddingPercent();
                        mPercentTextView.setVisibility(View.VISIBLE);
                        float percent = new BigDecimal(biddingPercent).multiply(BigDecimal.valueOf(2.4))
                                .divide(new BigDecimal(100), 4).floatValue();
                        startProcessAnimation(percent);

                        // The tip icon shows only when the data carries balance tip text; tapping
                        // the row then opens it.
                        mRestAvailableTipView.setVisibility(TextUtils.isEmpty(mSnatchData.getCurrentBalanceTip()) ? View.GONE : View.VISIBLE);
                        mRestAvailableTextView.setText(mSnatchData.getCurrentBalanceText());

                        //转让债权
                        if(mIsTransfer == 1) {
                            if(mSnatchData.getTransferPrincipal() > 100000) {
                                if (!BusinessHelper.isJjsZrb(mBidType))
                                    mAllTextView.setVisibility(View.VISIBLE);
                            } else {
                                mAllTextView.setVisibility(View.GONE);
                            }
                            mAvailableTenderAmountTextView.setText(mSnatchData.getTransferPrincipalText());
                            mAvailableTenderTextView.setText("可投转让本金（元）");
                            mAmountTitleTextView.setText("转让本金（元）");
                            mTipsView.setVisibility(View.GONE);
                            mAvailableTenderTextView.setOnClickListener(null);
                            if(mSnatchData.getTransferPrincipal() <= 100000) {
                                mAmountEditText.setEnabled(false);
                            }
                        } else {
                            mAllTextView.setVisibility(View.GONE);
                            mAvailableTenderAmountTextView.setText(mSnatchData.getMaxAmountPerUserText());
                            if(TextUtils.isEmpty(mSnatchData.getAmountTip1())) {
                                mTipsView.setVisibility(View.GONE);
                            } else {
                                mTipsView.setVisibility(View.VISIBLE);
                            }

                            mAvailableTenderTextView.setOnClickListener(SnatchActivity.this);
                            if(BusinessHelper.isJjs(mBidType)) {
                                mAmountTitleTextView.setText("认购金额（元）");
                                mAvailableTenderTextView.setText("最大认购金额（元）");
                            } else {
                                if(mSnatchData.getPlatform() == 1) {
                                    mAmountTitleTextView.setText("投标金额（元）");
                                    mAvailableTenderTextView.setText("可投金额（元）");
                                } else {
                                    mAmountTitleTextView.setText("投资金额（元）");
                                    mAvailableTenderTextView.setText("可投金额（元）");
                                }
                            }
                        }

                        // Without a server placeholder, a hint matching the wording is used, and
                        // transfers are prefilled with the principal.
                        if(TextUtils.isEmpty(mSnatchData.getPlaceholder())) {
                            if(BusinessHelper.isJjs(mBidType)) {
                                mAmountEditText.setHint("请输入认购金额");
                            } else {
                                if(mSnatchData.getPlatform() == 1) {
                                    mAmountEditText.setHint("请输入投标金额");
                                } else {
                                    mAmountEditText.setHint("请输入投资金额");
                                }
                            }

                            if(mIsTransfer != 0) { //是否是转让
                                // Divides the principal by 100 and rounds it to two places. The
                                // regex drops a trailing ".0", so 150000 shows "1500", while
                                // 150050 keeps "1500.5".
                                mAmountEditText.setText(String.valueOf(new BigDecimal(
                                        (double) mSnatchData.getTransferPrincipal() / 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()
                                ).replaceAll("(\\.[^0]*0+)$", ""));

                                if(mSnatchData.getTransferPrincipal() <= 100000) { //当转让本金小于最小投标金额
                                    disableAmountEditText();
                                }
                            }
                        } else {
                            mAmountEditText.setHint(mSnatchData.getPlaceholder());
                        }

                        // The already-submitted line appears only for open bids in which this user
                        // has a positive amount.
                        if (bid.getStatus() == BidStatus.BID_OPEN.getValue()) {
                            if(bid.getCurUserBiddingAmount() > 0) {
                                mYouAlreadySubmittedLayout.setVisibility(View.VISIBLE);
                                mYouAlreadySubmittedTextView.setText(bid.getCurUserBiddingAmountText() + "元");
                            } else {
                                mYouAlreadySubmittedLayout.setVisibility(View.GONE);
                            }
                        } else if(bid.getStatus() == BidStatus.BID_PRE_OPEN.getValue()) {
                            mYouAlreadySubmittedLayout.setVisibility(View.GONE);
                        }

                        displayTransferLayout(mIsTransfer == 1);

                        // The countdown runs only for normal bids. Server time is the opening time
                        // minus the time left: with open 1,000,000, left 65,500 and client time
                        // 940,000, server time is 934,500 and mDeltaTime is 5,500.
                        if(mIsTransfer == 0) {
                            long clientTime = System.currentTimeMillis();

                            long leftTimeBeforeOpen = mSnatchData.getLeftTimeBeforeOpen();
                            mLeftTime = leftTimeBeforeOpen;
                            // The sub-second remainder delays the first tick so that later
                            // one-second ticks fall on whole seconds. With 65,500 left, the first
                            // tick comes after 500 ms.
                            long delta = leftTimeBeforeOpen % 1000;

                            long serverTime = mOPenTime - leftTimeBeforeOpen;
                            mDeltaTime = clientTime - serverTime;

                            int[] timeArray = AppHelper.getTimeArray(leftTimeBeforeOpen);

                            // Under a minute, both hours and minutes are hidden; under an hour,
                            // only hours are hidden.
                            if(leftTimeBeforeOpen < 60 * 1000) {
                                mHourLayout.setVisibility(View.GONE);
                                mMinuteLayout.setVisibility(View.GONE);
                            } else if(leftTimeBeforeOpen < 60 * 60 * 1000) {
                                mHourLayout.setVisibility(View.GONE);
                            }

                            mHourValueTextView.setText(String.format("%02d", timeArray[0]));
                            mMinuteValueTextView.setText(String.format("%02d", timeArray[1]));
                            mSecondValueTextView.setText(String.format("%02d", timeArray[2]));

                            // The start message goes out at once and the first count-down tick
                            // waits for the remainder computed above.
                            countdownHandler.sendEmptyMessage(MSG_START_ANIM);
                            countdownHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, delta);

                        } else if (BusinessHelper.isJjsZrb(mBidType)) {
                            disableAmountEditText();
                        }
                        disableUserInteractiveViews(false);
                    }  else {
                        finish();
                        Toast.makeText(SnatchActivity.this, "项目状态发生变化，请刷新", Toast.LENGTH_LONG).show();
                    }

                } else {
                    toastErrorMessage();
                }
            }

            @Override
            public void onServerError() {
                mSwipeRefreshLayout.setRefreshing(false);
                disableUserInteractiveViews(false);
            }
        }).addParameter("bidId", String.valueOf(mBid)).addParameter("productType", mBidType).enqueue();
    }

    /**
     * Shows a blocking dialog for the length of the request and dismisses it on every outcome. The
     * amount is sent as String.valueOf of a double, so 1000 becomes "1000.0".
     */
    private void doBid(final double amount, boolean isFullAmountBuy) {
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        blockedDialogFragment.show(ft, "block_dialog");

        Map<String, String> params = new HashMap<>();
        params.put("serverVersion", "1.1");
        params.put("bidId", String.valueOf(mBid));
        params.put("bidAmount", String.valueOf(amount));
        params.put("isFullAmountBuy", String.valueOf(isFullAmountBuy));
        params.put("productType", mBidType);

        RequestHelper.getRequest("https://app.lending.example/app/bid/dobid", new TypeReference<HttpResult<DoBidResult>>() {
        }, new SimpleCallback<HttpResult<DoBidResult>>() {
            @Override
            public void onResponseSuccessful(HttpResult<DoBidResult> response) {
                blockedDialogFragment.dismissAllowingStateLoss();
                if(response.getErrorCode() == 0) {
                    DoBidResult doBidResult = response.getData();
                    int retCode = doBidResult.getRetCode();

                    // A retCode of zero is success. Any other code shows the server message and
                    // closes the screen, unless the code is -1 to -4, 32 or 15, which keep the
                    // user on the form.
                    if(retCode == 0) {
                        doBidSuccessfully(doBidResult.getResult());
                    } else {
                        Toast.makeText(SnatchActivity.this, String.valueOf(doBidResult.getRetMessage()), Toast.LENGTH_LONG).show();
                        if (retCode != -1
                                && retCode != -2
                                && retCode != -3
                                && retCode != -4
                                && retCode != 32
                                && retCode != 15) {
                            finish();
                        }
                    }
                } else if (response.getErrorCode() == 2) {
                    BusinessHelper.rechargeDialog(SnatchActivity.this, mAccountType, mRechargeDialogListener);
                } else {
                    toastErrorMessage();
                }
            }

            @Override
            public void onServerError() {
                blockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameters(params).enqueue();
    }

    /**
     * Finishes this screen before opening the result screen with the bid identity, process items
     * and tip. The platform extra is added only when data was loaded.
     */
    private void doBidSuccessfully(DoBidResult.Result result) {
        finish();
        BusinessHelper.triggerAfterBid();
        Intent intent = new Intent(SnatchActivity.this, SnatchResultActivity.class);
        intent.putExtra("bid_type", mBidType);
        intent.putExtra("bid", mBid);
        intent.putExtra("is_transfer", mIsTransfer);
        intent.putExtra("list", result.getProcessItem());
        intent.putExtra("result_tip", result.getResultTip());
        if(mSnatchData != null) {
            intent.putExtra("platform", mSnatchData.getPlatform());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);
        MobclickAgent.onEvent(this, "bid3");
    }

    /**
     * Asks the server for confirmation data for the typed amount before bidding. Normal bids that
     * are neither deposit nor Xmj use the second endpoint. Normal bids then go to
     * SnatchConfirmActivity for a REQUEST_INVEST result, and transfers get the in-page dialog.
     */
    private void refresh(final double amount) {
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        blockedDialogFragment.show(ft, "block_dialog");

        String jsonDataUrl = "https://app.lending.example/app/bid/invest/money";
        if (mIsTransfer == 0 && mIsDeposit == 0 && !BusinessHelper.isXmj(mBidType)) {
            jsonDataUrl = "https://app.lending.example/app/bid/invest/new/money";
        }

        Map<String, String> params = new HashMap<>();
        params.put("productType", mBidType);
        params.put("bidId", String.valueOf(mBid));
        params.put("inputAmount", String.valueOf(amount));
        params.put("type", "2");

        RequestHelper.getRequest(jsonDataUrl, new TypeReference<HttpResult<ConfirmData>>() {
        }, new SimpleCallback<HttpResult<ConfirmData>>() {
            @Override
            public void onResponseSuccessful(HttpResult<ConfirmData> response) {
                blockedDialogFragment.dismissAllowingStateLoss();
                if(response.getErrorCode() == 0) {
                    ConfirmData confirmData = response.getData();

                    if(mIsTransfer == 0) {
                        Intent intent = new Intent(SnatchActivity.this, SnatchConfirmActivity.class);
                        intent.putParcelableArrayListExtra("red_envelope_list", confirmData.getCouponList());
                        intent.putExtra("is_change_amount", confirmData.getIschangeAmount());
                        intent.putExtra("bid_type", mBidType);
                        intent.putExtra("accountType", mAccountType);
                        intent.putExtra("amount_tip3", confirmData.getAmountTip3());
                        intent.putExtra("can_change_amount", confirmData.getCanChangeAmount());
                        intent.putExtra("change_amount", confirmData.getChangeAmount());
                        intent.putExtra("red_envelope_selected", confirmData.getCouponUserId());
                        intent.putExtra("can_use_red_envelope", confirmData.getIsCanUseCoupon() == 1 ? true : false);
                        intent.putParcelableArrayListExtra("interest_ticket_list", confirmData.getRaiseInterestCouponList());
                        intent.putExtra("interest_ticket_selected_value", confirmData.getInterestTicketValue());
                        intent.putExtra("can_use_interest_ticket", confirmData.getIsCanUseInterestTicket() == 1 ? true : false);
                        intent.putExtra("now", System.currentTimeMillis());
                        intent.putExtra("open_time", mOPenTime);
                        intent.putExtra("left_open_time", mLeftTime);
                        // Sends the field's own amount in hundredths, next to the amount the
                        // server returned.
                        intent.putExtra("invest_amount", getInputCent());
                        intent.putExtra("amount", confirmData.getAmount());
                        intent.putExtra("bid", mBid);
                        intent.putExtra("platform", mSnatchData.getPlatform());
                        startActivityForResult(intent, REQUEST_INVEST);
                        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                    } else {
                        mDialogTransferPrincipalTextView.setText("转让本金：" + confirmData.getPrincipalAmountText() + "元");
                        mDialogPriceAdjustmentTextView.setText("调价：" + confirmData.getDiscountAmountText() + "元");
                        mDialogTransferInterestSettlementTextView.setText("转让结息：" + confirmData.getInterestAmountText() + "元");
                        if(BusinessHelper.isJjsZrb(mBidType)) {
                            mDialogPriceAdjustmentTextView.setVisibility(View.GONE);
                            mDialogAmountTextView.setText(
                                    getString(R.string.subscribe_amount, confirmData.getInvestAmountText() + "元"));
                        } else {
                            mDialogPriceAdjustmentTextView.setVisibility(View.VISIBLE);
                            mDialogAmountTextView.setText(
                                    getString(R.string.investment_amount, confirmData.getInvestAmountText() + "元"));
                        }

                        // Replaced on each show, so the button bids with this call's amount as a
                        // full-amount buy.
                        mConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doBid(amount, true);
                                MobclickAgent.onEvent(SnatchActivity.this, "bid2");
                                mDialog.dismiss();
                            }
                        });

                        mDialog.show();
                    }
                } else if (response.getErrorCode() == 2) {
                    BusinessHelper.rechargeDialog(SnatchActivity.this, mAccountType, mRechargeDialogListener);
                } else {
                    toastErrorMessage();
                }
            }

            @Override
            public void onServerError() {
                blockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameters(params).enqueue();
    }

    /**
     * Multiplies the typed text by 100 with BigDecimal and truncates, so "12.345" gives 1234.
     * Empty text gives 0, and text that BigDecimal cannot parse throws NumberFormatException.
     */
    private long getInputCent() {
        String input = mAmountEditText.getText().toString();
        return TextUtils.isEmpty(input) ? 0 : new BigDecimal(input).multiply(BigDecimal.valueOf(100)).longValue();
    }

    /**
     * ObjectAnimator sets the "process" property through setProcess. Each update then redraws the
     * label and dashboard with that value.
     */
    private class ProcessAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        private float process;

        public void setProcess(float process) {
            this.process = process;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updatePercentDashboard(process);
        }
    }

    /**
     * The label moves on a circle centred horizontally on the screen. Its angle is 210 − process
     * degrees, so 0 puts it at 210° and 240 at −30°. Subtracting mRSmall turns the centre point
     * into top-left margins.
     */
    private void updatePercentDashboard(float process) {
        int x = (int) (Math.cos((210.0f - process) / 180.0f * Math.PI) * mCenterDistance
                - mRSmall
                + GeneralInfoHelper.getScreenWidth() / 2);

        int y = (int) (mDashBoardY + mDashBoardR
                - Math.sin((210.0f - process) / 180.0f * Math.PI) * mCenterDistance
                - mRSmall);

        mPercentLp.topMargin = y;
        mPercentLp.leftMargin = x;

        mPercentTextView.setLayoutParams(mPercentLp);

        // p is the percentage in hundredths: a process of 120 gives 120 × 10000 / 240 = 5000.
        float p = new BigDecimal(process).multiply(new BigDecimal(100)).multiply(new BigDecimal(100))
                .divide(new BigDecimal(240), 4)
                .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

        // Values just under 100 percent show 99, and values just above 0 show 1. Other fractions
        // round up: 3456 gives (3456 + 100) / 100 = 35.56, truncated to 35. Whole values such as
        // 5000 show 50.
        int percent;
        if(p > 9900 && p < 10000) {
            percent = 99;
        } else if(p < 100 && p > 0) {
            percent = 1;
        } else if(p % 100 != 0) {
            percent = (int) ((p + 100)/ 100);
        } else {
            percent = (int) (p / 100);
        }
        mPercentTextView.setText(percent + "%");
        mDashBoard.setProgress(process);
        mDashBoard.invalidate();
    }

    /**
     * Animates from 0 to the target over two seconds. The end listener draws the exact target once
     * more, so the last frame matches it.
     */
    public void startProcessAnimation(final float process) {
        Log.d(TAG, "240 process: " + process);
        ProcessAnimatorListener listener = new ProcessAnimatorListener();
        ObjectAnimator animator = ObjectAnimator.ofFloat(listener, "process", 0.0f, process);
        animator.setDuration(2000);
        animator.addUpdateListener(listener);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                updatePercentDashboard(process);
            }
        });
        animator.start();
        animator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Shared by the recharge dialogs opened from doBid, refresh and the fill-all button.
     */
    private DialogInterface.OnClickListener mRechargeDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            gotoRecharge();
        }
    };

    /**
     * Built with the no-argument constructor during activity construction, so it runs on the main
     * thread and may touch views. Each message recomputes the time left from mDeltaTime, so a late
     * delivery does not add drift.
     */
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long clientTime = System.currentTimeMillis();
            long serverTime = clientTime - mDeltaTime;
            long leftTime = mOPenTime - serverTime;
            mLeftTime = leftTime;

            Logger.d(TAG, "leftTime: " + leftTime);
            switch (msg.what) {
                // A start message only clears its own queue once the last minute begins; it does
                // not change any view.
                case MSG_START_ANIM:
                    if(leftTime <= 60 * 1000 && leftTime > 0) {
                        removeMessages(MSG_START_ANIM);
                    }
                    break;
                case MSG_COUNT_DOWN:
                    // At zero the countdown hides, the agreement text returns, and no further tick
                    // is queued.
                    if (leftTime <= 0) {
                        mCountDownLayout.setVisibility(View.GONE);
                        mAgreementDesc.setVisibility(TextUtils.isEmpty(mSnatchData.getAgreementDesc()) ?
                                View.GONE : View.VISIBLE);
                    } else {
                        // Under one second, the next tick is scheduled exactly at zero; for
                        // example, 400 ms left gives a tick after 400 ms. Otherwise the next tick
                        // comes one second later, with a start message too while more than a
                        // minute remains.
                        if(leftTime > 0 && leftTime < 1000) {
                            sendEmptyMessageDelayed(MSG_COUNT_DOWN, leftTime);
                        } else {
                            if (leftTime > 60 * 1000) {
                                sendEmptyMessageDelayed(MSG_START_ANIM, 1000);
                            }
                            sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                        }
                        setCountDownValue(leftTime);
                    }
                    break;
            }
        }
    };

    /**
     * Entries 0, 1 and 2 fill the hour, minute and second fields. Hour and minute blocks are
     * hidden once they reach zero, and nothing here shows them again.
     */
    private void setCountDownValue(long leftTime) {
        int[] timeArray = AppHelper.getTimeArray(leftTime);
        if (timeArray[0] == 0) {
            mHourLayout.setVisibility(View.GONE);
        } else {
            mHourValueTextView.setText(String.format("%02d", timeArray[0]));
        }

        if (timeArray[0] == 0 && timeArray[1] == 0) {
            mMinuteLayout.setVisibility(View.GONE);
        } else {
            mMinuteValueTextView.setText(String.format("%02d", timeArray[1]));
        }

        mSecondValueTextView.setText(String.format("%02d", timeArray[2]));
    }

    /**
     * Shows the amount explanation only when the data has one, titled for subscription or for
     * tender.
     */
    private void specialBidAmountSpecDialog() {
        if(!TextUtils.isEmpty(mSnatchData.getAmountTip1())) {
            if (BusinessHelper.isJjs(mBidType) || BusinessHelper.isJjsZrb(mBidType)) {
                IntroduceTipHelper.showInfo(this, "最大认购金额", mSnatchData.getAmountTip1());
            } else {
                IntroduceTipHelper.showInfo(this, R.string.available_tender_amount,
                        mSnatchData.getAmountTip1());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A completed profile retries the recharge. A return from recharge reloads the data
        // whatever its result code.
        if(requestCode == REQUEST_COMPLETE_PROFILE) {
            if(resultCode == RESULT_OK) {
                gotoRecharge();
            }
        } else if(requestCode == REQUEST_RECHARGE) {
            refreshBid();
        } else if(requestCode == REQUEST_INVEST) {
            // On a successful confirmation, Xmj bids go through DoingBidActivity with the ids and
            // expected amount that were returned; other bids go straight to the result screen.
            if(resultCode == RESULT_OK) {
                if(BusinessHelper.isXmj(mBidType)) {
                    Intent intent = new Intent(this, DoingBidActivity.class);
                    intent.putExtra("bid", data.getLongExtra("bid", 0L));
                    intent.putExtra("bidType", data.getStringExtra("bidType"));
                    intent.putExtra("subId", data.getLongExtra("subId", 0L));
                    intent.putExtra("expectedBidAmount", data.getDoubleExtra("expectedBidAmount", 0D));
                    startActivityForResult(intent, REQUEST_TENDER_SET_DOING_BID);
                } else {
                    makeDataAndGotoResultActivity(data);
                }
            }
        } else if(requestCode == REQUEST_TENDER_SET_DOING_BID) {
            if(resultCode == RESULT_OK) {
                makeDataAndGotoResultActivity(data);
            } else if(resultCode != RESULT_CANCELED) {
                String errorMessage = data.getStringExtra("errorMessage");
                int errorCode = data.getIntExtra("errorCode", 0);
                String retMessage = data.getStringExtra("retMessage");
                int retCode = data.getIntExtra("retCode", 0);

                if(errorCode == 0) {
                    Toast.makeText(SnatchActivity.this, retMessage, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SnatchActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reads the "result" extra that gotoResultActivity stores.
     */
    private void makeDataAndGotoResultActivity(Intent data) {
        DoBidResult.Result result = data.getParcelableExtra("result");
        doBidSuccessfully(result);
    }

    /**
     * Lets a screen started from here hand back a successful bid. It puts the result and real
     * amount, sets RESULT_OK and finishes that screen, which brings control back to
     * onActivityResult.
     */
    public static void gotoResultActivity(Activity activity, DoBidResult doBidResult) {
        Intent intent = new Intent();
        intent.putExtra("result", doBidResult.getResult());
        intent.putExtra("real_amount", doBidResult.getRealAmount());
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    /**
     * A recharge needs a login and real-name authentication. Without authentication, a dialog can
     * open the profile screen, whose RESULT_OK calls this method again. Platforms 1 and 2 use
     * different recharge flows; other platforms or missing data do nothing.
     */
    private void gotoRecharge() {
        if(User.isLogin()) {
            if (!SpHelper.isRealNameAuthenticated()) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.no_real_name_auth_hint)
                        .setPositiveButton(R.string.real_name_auth, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SnatchActivity.this, FillUserDataActivity.class);
                                intent.putExtra("just_finish", true);
                                startActivityForResult(intent, REQUEST_COMPLETE_PROFILE);
                            }
                        })
                        .setNegativeButton(R.string.recharge_not_now, null)
                        .show();
            } else {
                if (mSnatchData != null) {
                    if (mSnatchData.getPlatform() == 1) {
                        RechargeApi rechargeApi = new RechargeApi(this);
                        rechargeApi.executeRecharge(null, RechargeManager.REFERER.BID);
                    } else if (mSnatchData.getPlatform() == 2) {
                        RechargeFinancingApi.recharge(this, true);
                    }
                }
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // Every view except close needs loaded data.
        if(v.getId() != R.id.close && mSnatchData == null) {
            new ToastBuilder("请先下拉刷新数据").show();
            return;
        }

        switch (v.getId()) {
            case R.id.close:
                AppHelper.hideSoftInputFromWindow(SnatchActivity.this.getWindow());
                finish();
                overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
                break;
            case R.id.link:
                Intent intent = new Intent(SnatchActivity.this, WebViewActivity.class);
                intent.putExtra("url", mSnatchData.getAgreementUrl());
                intent.putExtra("title", mSnatchData.getAgreementName());
                startActivity(intent);
                break;
            case R.id.agree_protocol_and_submit_tender:
                MobclickAgent.onEvent(SnatchActivity.this, "bid1");
                if(mAmountEditText.getText().toString().length() >= 10) {
                    Toast.makeText(SnatchActivity.this, R.string.amount_overflow_hint, Toast.LENGTH_LONG).show();
                    return;
                }

                // For normal bids, an amount below the minimum is rejected unless it equals the
                // whole available amount. With minimum 10000 and available 5000, typing 50 gives
                // 5000, which passes.
                long min = mSnatchData.getBiddingLimitMin();
                if(mIsTransfer == 1) min = 10000;
                String input2 = mAmountEditText.getText().toString();
                if (input2.isEmpty()) input2 = "0";
                double value;
                // Unparseable text counts as 0, which then fails the minimum check.
                try {
                    value = Double.parseDouble(input2);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                if(mIsTransfer == 0) {
                    if ((100 * value < min) &&
                            (Math.round(100 * value) != mSnatchData.getAmountBidAval())) {
                        if (BusinessHelper.isJjs(mBidType)) {
                            UiHelper.showConfirm(SnatchActivity.this,
                                    mResources.getString(R.string.min_subscribe_hint, mSnatchData.getBiddingLimitMinText()));
                        } else if (mSnatchData.getPlatform() == 1) {
                            UiHelper.showConfirm(SnatchActivity.this,
                                    mResources.getString(R.string.min_p2p_amount_hint, mSnatchData.getBiddingLimitMinText()));
                        } else {
                            UiHelper.showConfirm(SnatchActivity.this,
                                    mResources.getString(R.string.min_investment_hint, mSnatchData.getBiddingLimitMinText()));
                        }
                    } else {
                        refresh(value);
                    }
                } else {
                    //当用户剩余可购余额或者转让本金小于最小投标金额时,需要校验按钮是否启用，否则不需要校验
                    if (100 * value >= min || !mAmountEditText.isEnabled()) {
                        refresh(value);
                    } else {
                        Toast.makeText(SnatchActivity.this, "请输入大于或等于100的整数", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.available_tender:
            case R.id.tips:
                specialBidAmountSpecDialog();
                break;
            // Fills in the largest principal share the balance can pay, with total = principal +
            // interest + adjustment. When the balance is enough, the long arithmetic total ×
            // principal / total gives the principal, shown divided by 100 at two places.
            case R.id.all:
                if(mIsTransfer == 1) {
                    long principal = mSnatchData.getTransferPrincipal();
                    long interest = mSnatchData.getTransferInterest();
                    long priceAdjustment = mSnatchData.getTransferPrincipalDiscount();
                    long currentBalance = mSnatchData.getCurrentBalance();
                    if(currentBalance > principal + interest + priceAdjustment) {
                        double result = (principal + interest + priceAdjustment)
                                * principal/(principal + interest + priceAdjustment);
                        double finalResult = new BigDecimal(result/100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        mAmountEditText.setText(String.valueOf(finalResult));
                    } else {
                        // Otherwise the share is the balance scaled by principal / total in
                        // integer arithmetic. With balance 50000, principal 200000, interest 1000
                        // and adjustment -1000, the total is 200000 and the share 50000.
                        // Adjustment is -250 and interest 250, so 50000 + 250 − 250 ≥ 10000, and
                        // 500 is entered, floored from 50000 / 100.
                        double amount2 = (currentBalance) * principal /(principal + interest + priceAdjustment);
                        double adjustPrice = amount2 / principal * mSnatchData.getTransferPrincipalDiscount();
                        double interest2 = amount2 / principal * mSnatchData.getTransferInterest();

                        // A remainder under 10000 opens the recharge dialog instead of filling the
                        // field.
                        if((currentBalance - adjustPrice - interest2) < 10000) {
                            BusinessHelper.rechargeDialog(this, mAccountType, mRechargeDialogListener);
                        } else {
                            long finalResult = new BigDecimal(amount2).divide(new BigDecimal(100), RoundingMode.FLOOR).longValue();
                            mAmountEditText.setText(String.valueOf(finalResult));
                        }
                    }
                }
                break;
            case R.id.rest_available_layout:
                if(!TextUtils.isEmpty(mSnatchData.getCurrentBalanceTip())) {
                    IntroduceTipHelper.showInfo(this, "理财可用余额", mSnatchData.getCurrentBalanceTip());
                }
                break;
        }
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownHandler.removeMessages(MSG_COUNT_DOWN);
        countdownHandler.removeMessages(MSG_START_ANIM);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
