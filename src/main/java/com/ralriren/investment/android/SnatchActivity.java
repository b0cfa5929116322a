/*
 * Runs the investment screen for one bid: the user enters an amount, previews what it costs, and
 * submits it. The bid id comes from the launching intent. onCreate builds the views, then
 * refreshBid loads the bid and sets up one of two modes: a normal bid with a countdown to opening,
 * or a transfer (mIsTransfer == 1) with a live price-adjustment and interest preview. Pressing
 * submit validates the amount and calls refresh for a confirmation preview, either in the reusable
 * dialog or in SnatchConfirmActivity. Confirming calls doBid, and a successful bid reaches
 * doBidSuccessfully, which marks other pages for refresh and opens the result screen. Amounts from
 * the server are in hundredths of the entered unit, which is why entered values are multiplied by
 * 100 before comparison.
 */
package com.ralriren.investment.android;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralriren.investment.android.api.RechargeApi;
import com.ralriren.investment.android.api.RechargeManager;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.BidStatus;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SimpleTextWatcher;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.ConfirmData;
import com.ralriren.investment.android.entity.DoBidResult;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.SnatchData;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.utils.Logger;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.DashBoard;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class SnatchActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = SnatchActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult uses to tell which started screen has returned.
     */
    private static final int REQUEST_COMPLETE_PROFILE = 1;
    private static final int REQUEST_RECHARGE = 2;
    private static final int REQUEST_INVEST = 3;

    /**
     * The countdown views below are set only when refreshBid inflates the countdown stub for
     * non-transfer bids, and they stay null for transfers. Only handler ticks, which are queued
     * just for non-transfer bids, touch them.
     */
    private View mHourLayout;
    private View mMinuteLayout;
    private View mSecondLayout;
    private View mCountDownLayout;
    private TextView mHourValueTextView;
    private TextView mMinuteValueTextView;
    private TextView mSecondValueTextView;
    private DashBoard mDashBoard;
    /**
     * Geometry for moving the percent label along the dashboard arc, read from dimensions in
     * makePercentTextView: mRSmall is half the label's side, mCenterDistance is the radius of the
     * arc its center follows, and mDashBoardY plus mDashBoardR give the arc center's vertical
     * position.
     */
    private int mRSmall;
    private int mCenterDistance;
    private int mDashBoardY;
    private int mDashBoardR;
    private RelativeLayout.LayoutParams mPercentLp;
    private TextView mPercentTextView;
    private Button mAgreeProtocolAndSubmitTenderButton;
    private EditText mAmountEditText;
    private View mTipsView;
    private TextView mAvailableTenderTextView;
    private TextView mRestAvailableTextView;
    private ImageView mIconImageView;
    private TextView mYouAlreadySubmittedTextView;
    private View mYouAlreadySubmittedLayout;
    private TextView mAvailableTenderAmountTextView;
    private TextView mAmountTitleTextView;

    private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    /**
     * Defaults to 0 when the intent has no "bid" extra; it is sent as bidId in every request.
     */
    private long mBid;
    /**
     * Sent to the server under both the interestTicketId and couponsId keys in doBid.
     */
    private long interestTicketId;
    /**
     * Flags copied from the loaded bid, where 1 means set; mIsTransfer chooses the layout,
     * validation and preview, and mIsDeposit chooses the confirm flow in refresh.
     */
    private int mIsTransfer;
    private int mIsDeposit;
    private int mIsForFresh;
    private TextView mAllTextView;
    private AlertDialog mDialog;
    private TextView mEstimatedTextView;
    private LayoutInflater mInflater;
    private TextView mTransferInterestSettlementTextView;
    private TextView mConfirm;
    private TextView mDialogAmountTextView;
    private TextView mDialogPriceAdjustmentTextView;
    private TextView mDialogRedEnvelopeTextView;
    private TextView mDialogRestTextView;
    private TextView mDialogTransferInterestSettlementTextView;
    private TextView mDialogTransferPrincipalTextView;
    private TextView mPriceAdjustmentTextView;
    private TextView mSnatchTenderHintTextView;

    /**
     * Latest bid data; it stays null until the first successful refreshBid, so click handlers that
     * read it depend on that load.
     */
    private SnatchData mSnatchData;
    /**
     * Bid opening time on the server clock, in milliseconds.
     */
    private long mOPenTime;
    /**
     * Device clock minus server clock, so currentTimeMillis() - mDeltaTime estimates the server
     * time.
     */
    private long mDeltaTime;
    /**
     * Remaining time from the latest countdown tick; it stays 0 if no tick has run, for example
     * for transfers.
     */
    private long mLeftTime;
    private SharedPreferences mSP;
    private Resources mResources;

    private static final int MSG_START_ANIM = 1;
    private static final int MSG_COUNT_DOWN = 2;

    /**
     * Upper amount limit in hundredths: the per-user maximum for normal bids, or the transfer
     * principal for transfers. It is compared against 100 times the entered value.
     */
    private long mMax;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickly_snatch_normal);

        mResources = getResources();
        mSP = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing; refreshBid then sends that id as is.
        mBid = intent.getLongExtra("bid", 0);
        interestTicketId = intent.getLongExtra("interestTicketId", 0);
        // initLayout must run first because the refreshBid response handler uses the views it
        // creates, such as mPercentTextView, mAmountEditText and mDialog.
        initLayout();
        refreshBid();
    }

    /**
     * Serves as both the ObjectAnimator target for the "process" property, in degrees from 0 to
     * 240, and its update listener. Each frame it moves the percent label along the arc and
     * redraws the dashboard.
     */
    private class ProcessAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        private float process;

        /**
         * The animator finds this setter by the property name "process", so renaming it breaks the
         * animation.
         */
        public void setProcess(float process) {
            this.process = process;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The angle is (210 - process) degrees, so process 0 sits at 210 degrees on the lower
            // left and 240 sits at -30 degrees on the lower right. Cosine gives the horizontal
            // offset from the screen center, and subtracting mRSmall turns the label's center into
            // its left margin. For process 120 the angle is 90 degrees, cos is 0, and x =
            // screenWidth/2 - mRSmall, which centers the label.
            int x = (int) (mCenterDistance * Math.cos(((210 - process) / 180) * Math.PI) - mRSmall + SydApp.sScreenWidth / 2);
            // Sine is subtracted because screen y grows downward; at process 120, sin is 1 and y =
            // mDashBoardY + mDashBoardR - mCenterDistance - mRSmall, the top of the arc.
            int y = (int) (mDashBoardY + mDashBoardR - mCenterDistance * Math.sin(((210 - process) / 180) * Math.PI) - mRSmall);
            mPercentLp.topMargin = y;
            mPercentLp.leftMargin = x;
            mPercentTextView.setLayoutParams(mPercentLp);
            // Maps the 240-degree sweep to 0..10000, that is percent times 100; process 120 gives
            // p = 5000.
            float p = process * 100 * 100 / 240;
            int percent;
            // Above 99% the label shows 99, any positive value under 1% shows 1, fractions round
            // up, and exact values stay. So p = 4550 shows 46, p = 4500 shows 45, p = 0 shows 0
            // and p = 10000 shows 99.
            if (p > 9900f) {
                percent = 99;
            } else if (p < 100f && p > 0) {
                percent = 1;
            } else if (p % 100 != 0) {
                percent = (int) ((p + 100) / 100);
            } else {
                percent = (int) (p / 100);
            }
            mPercentTextView.setText(percent + "%");
            mDashBoard.setProgress(process);
            mDashBoard.invalidate();
        }

    }

    /**
     * Created on the thread that builds the activity, so messages are handled there and can touch
     * views. Each message recomputes the remaining time from the adjusted clock instead of
     * subtracting one second, so delayed ticks do not add up into drift.
     */
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For example, if the device runs 5000 ms ahead of the server, mDeltaTime is 5000 and
            // this subtracts it back out.
            long serverTime = System.currentTimeMillis() - mDeltaTime;
            long leftTime = mOPenTime - serverTime;
            mLeftTime = leftTime;
            Logger.d(TAG, "leftTime: " + leftTime);
            switch (msg.what) {
                case MSG_COUNT_DOWN:
                    // Once opening time is reached the countdown is hidden and no further tick is
                    // queued, which ends the loop.
                    if (leftTime <= 0) {
                        mCountDownLayout.setVisibility(View.GONE);
                    } else {
                        // With under a second left, the next tick is queued exactly at opening
                        // time, so that tick hides the countdown.
                        if (leftTime > 0 && leftTime < 1000) {
                            sendEmptyMessageDelayed(MSG_COUNT_DOWN, leftTime);
                        } else {
                            // While more than a minute remains, each tick also queues
                            // MSG_START_ANIM; that case only clears queued MSG_START_ANIM messages
                            // once inside the last minute.
                            if (leftTime > 60 * 1000) {
                                sendEmptyMessageDelayed(MSG_START_ANIM, 1000);
                            }
                            sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                        }
                        // Runs after the next tick is queued, so the screen keeps updating on the
                        // same one-second cadence.
                        setCountDownValue(leftTime);
                    }
                    break;
                case MSG_START_ANIM:
                    if (leftTime <= 60 * 1000 && leftTime > 0) {
                        removeMessages(MSG_START_ANIM);
                    }
                    break;
            }
        }
    };

    /**
     * Finds the views, routes their clicks to onClick, and builds the confirmation dialog once.
     * refresh later fills its texts and replaces the mConfirm listener on each preview.
     */
    private void initLayout() {
        findViewById(R.id.close).setOnClickListener(this);
        mSnatchTenderHintTextView = (TextView) findViewById(R.id.snatch_tender_hint);
        mAmountEditText = (EditText) findViewById(R.id.amount);
        // Gaining focus clears any prefilled amount, such as one set by refreshBid or the "all"
        // button, and sets input type 2, the plain number class.
        mAmountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAmountEditText.setText("");
                    mAmountEditText.setInputType(2);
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
        mAvailableTenderAmountTextView = (TextView) findViewById(R.id.available_tender_amount);
        mRestAvailableTextView = (TextView) findViewById(R.id.rest_available_amount);

        mYouAlreadySubmittedLayout = findViewById(R.id.you_already_submitted_layout);
        mYouAlreadySubmittedTextView = (TextView) findViewById(R.id.you_already_submitted);
        findViewById(R.id.link).setOnClickListener(this);

        mAmountTitleTextView = (TextView) findViewById(R.id.amount_title);
        mAllTextView = (TextView)findViewById(R.id.all);

        mAllTextView.setOnClickListener(this);

        mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        makePercentTextView();
        // The dialog's views are looked up on its own inflated root, so its R.id.amount lookup
        // does not clash with the activity's amount field of the same id.
        View v = mInflater.inflate(R.layout.dialog_snatch, null);
        mConfirm = (TextView) v.findViewById(R.id.confirm);
        mDialogAmountTextView = (TextView) v.findViewById(R.id.amount);
        mDialogTransferPrincipalTextView = (TextView) v.findViewById(R.id.transfer_principal);
        mDialogPriceAdjustmentTextView = (TextView) v.findViewById(R.id.price_adjustment);
        mDialogTransferInterestSettlementTextView = (TextView) v.findViewById(R.id.transfer_interest_settlement);
        mDialogRestTextView = (TextView) v.findViewById(R.id.rest);
        mDialogRedEnvelopeTextView = (TextView) v.findViewById(R.id.red_envelope);

        // Give up only dismisses; the confirm action is bound later in refresh because it needs
        // the previewed amount.
        v.findViewById(R.id.give_up).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog = new AlertDialog.Builder(this).setView(v).create();
    }

    /**
     * Builds the percent label as a square 2 * mRSmall wide, pinned to the top-left of
     * dash_board_layout so its margins act as coordinates inside that layout. It stays hidden
     * until refreshBid gets bid data.
     */
    private void makePercentTextView() {
        mRSmall = mResources.getDimensionPixelOffset(R.dimen.dimen_20_dip);
        mCenterDistance = mResources.getDimensionPixelOffset(R.dimen.dimen_109_dip);

        // The dashboard top is estimated as action bar height plus 1 plus a 26dip offset;
        // onAnimationUpdate puts the arc center at mDashBoardY + mDashBoardR.
        mDashBoardY = UiHelper.getActionBarHeight(this) + 1 + mResources.getDimensionPixelOffset(R.dimen.dimen_26_dip);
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
     * Loads the bid progress for mBid and sets the whole screen up from it: mode, limits, hints,
     * the dashboard animation and, for normal bids, the countdown. On errno other than 0 or a
     * network error it shows the load-error layout, whose click calls this again.
     */
    public void refreshBid() {
        UiHelper.showLoadingLayout(this, true);
        String jsonDataUrl = SydApp.sHost + "bid/progress";
        FastJsonRequest<HttpResult<SnatchData>> loadBidRequest
                = new FastJsonRequest<HttpResult<SnatchData>>(jsonDataUrl, new TypeReference<HttpResult<SnatchData>>() {
        }, new SydResponseListener<HttpResult<SnatchData>>() {
            @Override
            public void onSuccessfulResponse(HttpResult<SnatchData> response, int errno) {
                if (errno == 0) {

                    mSnatchData = response.getData();
                    SnatchData.Bid bid = mSnatchData.getBidVo();

                    mIsTransfer = bid.getIsTransfer();
                    mIsDeposit = bid.getIsDeposit();
                    mIsForFresh = bid.getIsForFresh();

                    // Only one of the two stubs is inflated, so the other mode's views stay null
                    // for this bid.
                    if (mIsTransfer == 1) {
                        ViewStub stub = (ViewStub) findViewById(R.id.transfer_info);
                        stub.inflate();
                        mPriceAdjustmentTextView = (TextView) findViewById(R.id.price_adjustment);
                        mTransferInterestSettlementTextView = (TextView) findViewById(R.id.transfer_interest_settlement);
                        mEstimatedTextView = (TextView) findViewById(R.id.estimated);
                    } else {
                        ViewStub stub = (ViewStub) findViewById(R.id.countdown);
                        stub.inflate();
                        mCountDownLayout = findViewById(R.id.countdown_layout);
                        mHourLayout = findViewById(R.id.hour_layout);
                        mMinuteLayout = findViewById(R.id.minute_layout);
                        mSecondLayout = findViewById(R.id.second_layout);
                        mHourValueTextView = (TextView) findViewById(R.id.hour_value);
                        mMinuteValueTextView = (TextView) findViewById(R.id.minute_value);
                        mSecondValueTextView = (TextView) findViewById(R.id.second_value);
                    }

                    if (mIsTransfer == 0) {
                        mMax = mSnatchData.getMaxAmountPerUser();
                    } else {
                        // 8194 is the number input class with the decimal flag, so transfer
                        // amounts may include cents.
                        mAmountEditText.setInputType(8194);
                        mMax = mSnatchData.getTransferPrincipal();
                    }
                    mOPenTime = bid.getOpenTime();

                    // Only open or pre-open bids can be invested in; in any other status the
                    // screen closes with a toast and stops setting up.
                    if (bid.getStatus() != BidStatus.BID_OPEN.getValue()
                            && bid.getStatus() != BidStatus.BID_PRE_OPEN.getValue()) {
                        SnatchActivity.this.finish();
                        Toast.makeText(SnatchActivity.this, "项目状态发生变化，请刷新", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Scales the icon to a fixed height and keeps its aspect ratio; for example, a
                    // 60x20 bitmap with a 42px target height becomes 126px wide.
                    if (mSnatchData.getAIcon() != null) {
                        imageLoader.loadImage(mSnatchData.getAIcon(), SydApp.sDisplayImageOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                int height = loadedImage.getHeight();
                                int width = loadedImage.getWidth();

                                int finalHeight = (int) mResources.getDimensionPixelOffset(R.dimen.dimen_14_dip);
                                int finalWidth = (int) ((double) finalHeight / height * width);

                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
                                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                lp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_118_dip);
                                mIconImageView.setLayoutParams(lp);
                                mIconImageView.setImageBitmap(loadedImage);
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(mSnatchData.getAmountTip2())) {
                        mSnatchTenderHintTextView.setVisibility(View.VISIBLE);
                        mSnatchTenderHintTextView.setText(mSnatchData.getAmountTip2());
                    } else {
                        mSnatchTenderHintTextView.setVisibility(View.GONE);
                    }
                    // When what is left is no more than the minimum, the user can only take all of
                    // it. The amount is then fixed and the field disabled. For normal bids the
                    // hundredths value is shown in entered units, so 50000 becomes "500".
                    if (mSnatchData.getAmountBidAval() <= mSnatchData.getBiddingLimitMin()) {
                        if (mIsTransfer == 1) {
                            mAmountEditText.setText(AppHelper.formatAmount(mSnatchData.getAmountBidAval()));
                        } else {
                            mAmountEditText.setText(new BigDecimal(mSnatchData.getAmountBidAval()).movePointLeft(2).stripTrailingZeros().toPlainString());
                        }
                        mAmountEditText.setEnabled(false);
                    }
                    // Recolors the field on each edit: warning color for 10 or more characters or
                    // for an amount outside the minimum to mMax range in hundredths. For transfers
                    // it also recomputes the adjustment, interest and estimated total.
                    mAmountEditText.addTextChangedListener(new SimpleTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                            // This 10-character cap matches the check onClick makes before
                            // submitting.
                            if (s.toString().length() >= 10) {
                                mAmountEditText.setTextColor(mResources.getColor(R.color.warning));
                            } else {
                                mAmountEditText.setTextColor(mResources.getColor(R.color.main_blue));

                                String input = s.toString();
                                try {
                                    // Empty or malformed text, such as a lone ".", throws here and
                                    // is handled in the catch below.
                                    double value = Double.parseDouble(input);
                                    long biddingLimitMin = mSnatchData.getBiddingLimitMin();
                                    // transfers use a fixed minimum of 10000
                                    if(mIsTransfer == 1){
                                        biddingLimitMin = 10000;
                                    }
                                    // Example: with mMax 500000, typing 6000 gives 600000 > mMax,
                                    // so the field turns to the warning color; for a transfer,
                                    // typing 50 gives 5000 < 10000 and also warns.
                                    if (100 * value > mMax || 100 * value < biddingLimitMin){
                                        mAmountEditText.setTextColor(mResources.getColor(R.color.warning));
                                    } else {
                                        mAmountEditText.setTextColor(mResources.getColor(R.color.main_blue));
                                    }

                                    double amount = Double.parseDouble(input.equals("") ? "0" : s.toString());

                                    if (mIsTransfer == 1) {

                                        long transferPrincipal = mSnatchData.getTransferPrincipal();
                                        // Both values are prorated by the entered share of the
                                        // principal. With principal 1000000, discount -5000,
                                        // interest 8000 and input 2500, the share is 0.25, so pd =
                                        // -1250 and interest = 2000.
                                        double pd = 100 * amount / transferPrincipal * mSnatchData.getTransferPrincipalDiscount();
                                        double interest = 100 * amount / transferPrincipal * mSnatchData.getTransferInterest();
                                        // Values are floored to whole hundredths before
                                        // formatting.
                                        mPriceAdjustmentTextView.setText(AppHelper.formatAmount(new BigDecimal(pd).setScale(0, BigDecimal.ROUND_FLOOR).longValue()) + "元");
                                        mTransferInterestSettlementTextView.setText(AppHelper.formatAmount(new BigDecimal(interest).setScale(0, BigDecimal.ROUND_FLOOR).longValue()) + "元");
                                        // Positive values are green, zero is neutral and negative
                                        // values are orange; the same rule applies to the interest
                                        // below.
                                        if (pd > 0) {
                                            mPriceAdjustmentTextView.setTextColor(mResources.getColor(R.color.first_green));
                                        } else if (pd == 0) {
                                            mPriceAdjustmentTextView.setTextColor(mResources.getColor(R.color.third_text));
                                        } else {
                                            mPriceAdjustmentTextView.setTextColor(mResources.getColor(R.color.second_orange));
                                        }
                                        if (interest > 0) {
                                            mTransferInterestSettlementTextView.setTextColor(mResources.getColor(R.color.first_green));
                                        } else if (interest == 0) {
                                            mTransferInterestSettlementTextView.setTextColor(mResources.getColor(R.color.third_text));
                                        } else {
                                            mTransferInterestSettlementTextView.setTextColor(mResources.getColor(R.color.second_orange));
                                        }
                                        // Estimated cost in hundredths is the principal plus
                                        // adjustment plus interest; in the example above, 250000 -
                                        // 1250 + 2000 = 250750.
                                        double total = pd + interest + 100 * amount;
                                        mEstimatedTextView.setText(AppHelper.formatAmount(new BigDecimal(total).setScale(0, BigDecimal.ROUND_FLOOR).longValue()) + "元");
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

                    // The long division by 100 drops the remainder before scaling by 2.4 into the
                    // 240-degree arc, so 4567 becomes 45 and then 108 degrees.
                    long biddingPercent = bid.getBiddingPercent();
                    mPercentTextView.setVisibility(View.VISIBLE);
                    startProcessAnimation((float) (((float) (biddingPercent / 100) * 2.4)));

                    mRestAvailableTextView.setText(mSnatchData.getCurrentBalanceText() + "元");

                    // For transfers, the "all" button appears only when the principal exceeds
                    // 100000 hundredths; at or below that, the field is disabled further down so
                    // only the whole principal can be taken.
                    if (mIsTransfer == 1) {

                        if (mSnatchData.getTransferPrincipal() > 100*1000) {
                            mAllTextView.setVisibility(View.VISIBLE);
                        }else {
                            mAllTextView.setVisibility(View.GONE);
                        }

                        mAvailableTenderAmountTextView.setText(mSnatchData.getTransferPrincipalText());
                        mAvailableTenderTextView.setText("可投转让本金（元）");
                        mAmountTitleTextView.setText("转让本金（元）");
                        mTipsView.setVisibility(View.GONE);
                        // Transfers drop the tip click that normal bids use to open the amount
                        // explanation.
                        mAvailableTenderTextView.setOnClickListener(null);

                        if (mSnatchData.getTransferPrincipal() <= 100*1000) {
                            mAmountEditText.setEnabled(false);
                        }
                    } else {
                        mAllTextView.setVisibility(View.GONE);

                        mAvailableTenderAmountTextView.setText(mSnatchData.getMaxAmountPerUserText());
                        mAvailableTenderTextView.setText("可投金额（元）");
                        mAmountTitleTextView.setText("投资金额（元）");
                        mTipsView.setVisibility(View.VISIBLE);
                        mAvailableTenderTextView.setOnClickListener(SnatchActivity.this);
                    }
                    // A server placeholder replaces the default hint; without one, transfers are
                    // prefilled with the principal in entered units.
                    if(!TextUtils.isEmpty(mSnatchData.getPlaceholder())){
                        mAmountEditText.setHint(mSnatchData.getPlaceholder());
                    }else {
                        mAmountEditText.setHint("请输入投资金额");
                        if(mIsTransfer != 0){
                            // The principal is rounded to 2 decimals and a trailing ".0" style
                            // fraction is stripped, so 150000 becomes 1500.0 and then "1500",
                            // while 1234.05 stays as it is.
                            mAmountEditText.setText(String.valueOf((new BigDecimal(mSnatchData.getTransferPrincipal()/100.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())).replaceAll("(\\.[^0]*0+)$", ""));
                            // Gives the prefilled text the disabled color to match the field
                            // disabled above for small principals.
                            if(mIsTransfer == 1 && mSnatchData.getTransferPrincipal() <= 100*1000){
                                mAmountEditText.setTextColor(mResources.getColor(R.color.disable_text));
                            }
                        }
                    }

                    // The already-invested amount shows only for an open bid where the user has a
                    // positive amount.
                    if (bid.getStatus() == BidStatus.BID_OPEN.getValue()) {
                        if (bid.getCurUserBiddingAmount() > 0) {
                            mYouAlreadySubmittedLayout.setVisibility(View.VISIBLE);
                            mYouAlreadySubmittedTextView.setText(bid.getCurUserBiddingAmountText() + "元");
                        } else {
                            mYouAlreadySubmittedLayout.setVisibility(View.GONE);
                        }
                    } else if (bid.getStatus() == BidStatus.BID_PRE_OPEN.getValue()) {
                        mYouAlreadySubmittedLayout.setVisibility(View.GONE);
                    }

                    // Aligns the device clock with the server's: serverTime = openTime -
                    // leftOpenTime. For openTime 1000000, leftOpenTime 65300 and device now
                    // 940000, serverTime is 934700 and mDeltaTime is 5300.
                    if (mIsTransfer == 0) {

                        long now = System.currentTimeMillis();

                        long leftOpenTime = mSnatchData.getLeftTimeBeforeOpen();
                        // The sub-second part, 300 in that example, delays the first tick so later
                        // ticks land on whole remaining seconds.
                        long remainder = leftOpenTime % 1000;
                        long serverTime = mOPenTime - leftOpenTime;
                        mDeltaTime = now - serverTime;
                        if (SydApp.DEBUG) {
                            Log.d(TAG, "now: " + now);
                            Log.d(TAG, "remainder: " + remainder);
                            Log.d(TAG, "leftOpenTime: " + leftOpenTime);
                            Log.d(TAG, "serverTime: " + serverTime);
                            Log.d(TAG, "mOPenTime: " + mOPenTime);
                            Log.d(TAG, "mDeltaTime: " + mDeltaTime);
                            Log.d(TAG, "---------- refresh done ----------");
                        }

                        // Elements 0, 1 and 2 fill the hour, minute and second fields.
                        int[] timeArray = AppHelper.getTimeArray(leftOpenTime);

                        // Hides units that are already zero: under a minute both hour and minute
                        // are hidden, and under an hour only the hour is.
                        if (leftOpenTime < 60 * 1000) {
                            mHourLayout.setVisibility(View.GONE);
                            mMinuteLayout.setVisibility(View.GONE);
                        } else if (leftOpenTime < 60 * 60 * 1000) {
                            mHourLayout.setVisibility(View.GONE);
                        }
                        mHourValueTextView.setText(String.format("%02d", timeArray[0]));
                        mMinuteValueTextView.setText(String.format("%02d", timeArray[1]));
                        mSecondValueTextView.setText(String.format("%02d", timeArray[2]));

                        // Starts the loop even when leftOpenTime is not positive; the first
                        // MSG_COUNT_DOWN tick then just hides the countdown.
                        countdownHandler.sendEmptyMessage(MSG_START_ANIM);
                        countdownHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, remainder);

                    }

                    mAgreeProtocolAndSubmitTenderButton.setText(R.string.agree_protocol_and_submit_tender);

                } else {
                    UiHelper.showLoadErrorLayout(SnatchActivity.this, true, SnatchActivity.this);
                }
                UiHelper.showLoadingLayout(SnatchActivity.this, false);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiHelper.showLoadErrorLayout(SnatchActivity.this, true, SnatchActivity.this);
                UiHelper.showLoadingLayout(SnatchActivity.this, false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Adds bidId to the base parameters from the request class.
                Map<String, String> params = super.getParams();
                params.put("bidId", String.valueOf(mBid));
                return params;
            }

        };
        loadBidRequest.enqueue();
    }

    /**
     * Submits the bid with the amount in entered units, sent as String.valueOf(double), for
     * example "500.0". Both confirm handlers in refresh call it with isFullAmountBuy true.
     */
    private void doBid(final double amount, final boolean isFullAmountBuy) {
        // Each call shows a new blocking dialog, closed in both the success and error paths.
        // dismissAllowingStateLoss lets that work even if the response arrives after the activity
        // saved its state.
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        blockedDialogFragment.show(ft, "block_dialog");
        String jsonDataUrl = SydApp.sHost + "bid/dobid";
        FastJsonRequest<HttpResult<DoBidResult>> doBidRequest
                = new FastJsonRequest<HttpResult<DoBidResult>>(jsonDataUrl,
                new TypeReference<HttpResult<DoBidResult>>() {
                },
                new SydResponseListener<HttpResult<DoBidResult>>() {

                    @Override
                    public void onSuccessfulResponse(HttpResult<DoBidResult> response, int errno) {
                        blockedDialogFragment.dismissAllowingStateLoss();

                        if (errno == 0) {
                            DoBidResult doBidResult = response.getData();
                            int retCode = doBidResult.getRetCode();
                            // retCode 0 means the bid went through; errno 0 only means the request
                            // itself succeeded.
                            if (retCode == 0) {
                                doBidSuccessfully(doBidResult.getResult());
                            } else {
                                Toast.makeText(SnatchActivity.this, String.valueOf(doBidResult.getRetMessage()), Toast.LENGTH_LONG).show();
                                // For these codes the message is shown and the screen stays open
                                // so the user can change the amount; any other nonzero code closes
                                // the screen after the toast.
                                if (!(retCode == -1 || retCode == -2 || retCode == -3 || retCode == -4 ||
                                        retCode == 32 || retCode == 15)) {
                                        finish();
                                }
                            }
                        } else if (errno == 2) {
                            rechargeDialog();
                        } else {
                            Toast.makeText(SnatchActivity.this,
                                    response.getErrorMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        blockedDialogFragment.dismissAllowingStateLoss();

                        Toast.makeText(SnatchActivity.this,
                                R.string.loading_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("serverVersion", "1.1");
                params.put("bidId", String.valueOf(mBid));
                params.put("bidAmount", String.valueOf(amount));
                params.put("isFullAmountBuy", String.valueOf(isFullAmountBuy));
                // The same ticket id is sent under both keys.
                params.put("interestTicketId", String.valueOf(interestTicketId));
                params.put("couponsId", String.valueOf(interestTicketId));
                return params;
            }

        };
        doBidRequest.enqueue();
    }

    /**
     * Marks the home, account, red-envelope, coupon and calendar pages for refresh, opens the
     * result screen with the bid and the server result, then closes this screen. It is also
     * reached from onActivityResult when SnatchConfirmActivity returns OK.
     */
    private void doBidSuccessfully(DoBidResult.Result result) {
        PageReferenceManager.setRefreshByClassName(MainActivity.class.getSimpleName(),
                PageInfo.StateRefresh.NEED_TO_REFRESH);

        PageReferenceManager.setRefreshByClassName(MyAccountActivity.class.getSimpleName(),
                PageInfo.StateRefresh.NEED_TO_REFRESH);

        PageReferenceManager.setRefreshByClassName(MyRedEnvelopeActivity.class.getSimpleName(),
                PageInfo.StateRefresh.NEED_TO_REFRESH);
        PageReferenceManager.setRefreshByClassName(MyInterestRateCouponActivity.class.getSimpleName(),
                PageInfo.StateRefresh.NEED_TO_REFRESH);
        PageReferenceManager.setRefreshByClassName(CalendarActivity.class.getSimpleName(),
                PageInfo.StateRefresh.NEED_TO_REFRESH);

        Intent intent = new Intent(SnatchActivity.this, SnatchResultActivity.class);
        intent.putExtra("bid", mBid);
        intent.putExtra("isTransfer", mIsTransfer);
        intent.putExtra("list", result.getProcessItem());
        intent.putExtra("share", result.getShare());
        intent.putExtra("resultTip", result.getResultTip());

        startActivity(intent);
        finish();

        MobclickAgent.onEvent(SnatchActivity.this, "bid3");
    }

    /**
     * Requests a confirmation preview for the amount rather than reloading the bid. Normal
     * non-deposit bids use the "new" endpoint and open SnatchConfirmActivity; deposit bids and
     * transfers fill the reusable dialog, and its confirm button calls doBid.
     */
    private void refresh(final double amount) {

        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        blockedDialogFragment.show(ft, "block_dialog");
        User.getInstance(this);
        String jsonDataUrl = SydApp.sHost + "bid/invest/money";
        // Only bids that are neither transfers nor deposits use the newer endpoint.
        if (mIsTransfer == 0 && mIsDeposit == 0) {
            jsonDataUrl = SydApp.sHost + "bid/invest/new/money";
        }
        FastJsonRequest<HttpResult<ConfirmData>> refreshRequest
                = new FastJsonRequest<HttpResult<ConfirmData>>(jsonDataUrl,
                new TypeReference<HttpResult<ConfirmData>>() {
                },
                new SydResponseListener<HttpResult<ConfirmData>>() {

                    @Override
                    public void onSuccessfulResponse(HttpResult<ConfirmData> response, int errno) {
                        blockedDialogFragment.dismissAllowingStateLoss();
                        if (errno == 0) {

                            ConfirmData confirmData = response.getData();
                            if (mIsTransfer == 0) {
                                // Deposit bids show the split between remaining balance and red
                                // envelope in the dialog and hide the transfer rows.
                                if (mIsDeposit == 1) {
                                    mDialogAmountTextView.setText(getString(R.string.investment_amount, AppHelper.formatAmount(amount) + "元"));
                                    mDialogRestTextView.setText(getString(R.string.use_rest_amount, AppHelper.formatAmount(amount - confirmData.getAmount()/100) + "元"));
                                    mDialogRedEnvelopeTextView.setText(getString(R.string.use_red_envelope_amount, AppHelper.formatAmount(confirmData.getAmount()) + "元"));

                                    mDialogRestTextView.setVisibility(View.VISIBLE);
                                    mDialogRedEnvelopeTextView.setVisibility(View.VISIBLE);
                                    mDialogTransferPrincipalTextView.setVisibility(View.GONE);
                                    mDialogPriceAdjustmentTextView.setVisibility(View.GONE);
                                    mDialogTransferInterestSettlementTextView.setVisibility(View.GONE);

                                    // The listener is replaced on every preview so it captures the
                                    // latest amount; a listener from an earlier preview would
                                    // submit a stale amount.
                                    mConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doBid(amount, true);

                                            MobclickAgent.onEvent(SnatchActivity.this, "bid2");
                                            mDialog.dismiss();
                                        }
                                    });
                                    mDialog.show();
                                } else {
                                    // Normal non-deposit bids hand coupon and interest-ticket
                                    // choices to SnatchConfirmActivity, whose OK result carries
                                    // the bid result back through REQUEST_INVEST.
                                    Intent intent = new Intent(SnatchActivity.this, SnatchConfirmActivity.class);
                                    intent.putParcelableArrayListExtra("red_envelope_list", confirmData.getCouponList());
                                    intent.putExtra("red_envelope_selected", confirmData.getCouponUserId());
                                    intent.putExtra("can_use_red_envelope", confirmData.getIsCanUseCoupon() == 1);

                                    intent.putParcelableArrayListExtra("interest_ticket_list", confirmData.getRaiseInterestCouponList());
                                    intent.putExtra("interest_ticket_selected_value", confirmData.getInterestTicketValue());
                                    intent.putExtra("can_use_interest_ticket", confirmData.getIsCanUseInterestTicket() == 1);
                                    intent.putExtra("now", System.currentTimeMillis());
                                    intent.putExtra("open_time", mOPenTime);
                                    // mLeftTime is the value from the latest countdown tick and
                                    // stays 0 if no tick has run yet.
                                    intent.putExtra("left_open_time", mLeftTime);
                                    // Converts entered units to hundredths.
                                    intent.putExtra("invest_amount", Math.round(amount * 100));
                                    intent.putExtra("amount", confirmData.getAmount());
                                    intent.putExtra("bid", mBid);

                                    startActivityForResult(intent, REQUEST_INVEST);
                                    overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                                }
                            } else {
                                // Transfers show the server-computed principal, adjustment and
                                // interest, which replace the local estimate from the text
                                // watcher.
                                mDialogAmountTextView.setText(getString(R.string.investment_amount, confirmData.getInvestAmountText() + "元"));
                                mDialogTransferPrincipalTextView.setText("转让本金：" + confirmData.getPrincipalAmountText() + "元");
                                mDialogPriceAdjustmentTextView.setText("调价：" + confirmData.getDiscountAmountText() + "元");
                                mDialogTransferInterestSettlementTextView.setText("转让结息：" + confirmData.getInterestAmountText() + "元");

                                mDialogRestTextView.setVisibility(View.GONE);
                                mDialogRedEnvelopeTextView.setVisibility(View.GONE);
                                mDialogTransferPrincipalTextView.setVisibility(View.VISIBLE);
                                mDialogPriceAdjustmentTextView.setVisibility(View.VISIBLE);
                                mDialogTransferInterestSettlementTextView.setVisibility(View.VISIBLE);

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
                        } else if (errno == 2) {
                            rechargeDialog();
                        } else {
                            Toast.makeText(SnatchActivity.this,
                                    response.getErrorMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        blockedDialogFragment.dismissAllowingStateLoss();

                        Toast.makeText(SnatchActivity.this,
                                R.string.loading_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("bidId", String.valueOf(mBid));
                params.put("inputAmount", String.valueOf(amount));
                return params;
            }

        };
        refreshRequest.enqueue();
    }

    /**
     * Animates the dashboard from 0 to the given degrees over 2000 ms, with the listener acting as
     * both the property target and the per-frame callback.
     */
    public void startProcessAnimation(float process) {
        ValueAnimator animator;
        ProcessAnimatorListener listener = new ProcessAnimatorListener();
        animator = ObjectAnimator.ofFloat(listener, "process", 0, process);
        animator.setDuration(2000);
        animator.addUpdateListener(listener);
        animator.start();
        animator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Confirming goes through gotoRecharge's login and profile checks; the negative button only
     * dismisses.
     */
    private void rechargeDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.money_not_enough_hint)
                .setPositiveButton(R.string.recharge_immediately, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        gotoRecharge();
                    }
                })
                .setNegativeButton(R.string.talk_to_me_later, null)
                .show();
    }

    private void specialBidAmountSpecDialog() {
        // Shows the server's amountTip1 text, which is why this is only reachable after bid data
        // loads.
        IntroduceTipHelper.showInfo(this, R.string.available_tender_amount, mSnatchData.getAmountTip1());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A completed profile continues straight on to recharge.
        if (requestCode == REQUEST_COMPLETE_PROFILE) {
            if (resultCode == RESULT_OK) {
                gotoRecharge();
            }
        } else if (requestCode == REQUEST_RECHARGE) {
            refreshBid();
        } else if (requestCode == REQUEST_INVEST) {
            if (resultCode == RESULT_OK) {
                // A successful confirm screen returns the bid result under "result", which is
                // passed to the same success path as a direct bid.
                DoBidResult.Result result =  data.getParcelableExtra("result");
                doBidSuccessfully(result);
            }
        }
    }

    /**
     * Users with no login way go to LoginActivity. Those whose stored real-name status is anything
     * but 3 are asked to complete their profile, returning through REQUEST_COMPLETE_PROFILE. All
     * others start the recharge flow.
     */
    private void gotoRecharge() {
        User user = User.getInstance(SnatchActivity.this);
        if (user.getWayToLogin() == null) {
            startActivity(new Intent(SnatchActivity.this, LoginActivity.class));
        } else {
            if (mSP.getInt("real_name_authentication_status", 0) != 3) {
                new AlertDialog.Builder(SnatchActivity.this)
                        .setMessage(R.string.no_completed_profile_hint)
                        .setPositiveButton(R.string.fill_user_data_right_now,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = new Intent(SnatchActivity.this, FillUserDataActivity.class);
                                        intent.putExtra("just_finish", true);
                                        startActivityForResult(intent, REQUEST_COMPLETE_PROFILE);
                                    }
                                })
                        .setNegativeButton(R.string.recharge_not_now, null).show();
            } else {
                RechargeApi rechargeApi = new RechargeApi(SnatchActivity.this);
                rechargeApi.executeRecharge(null, RechargeManager.REFERER.BID);
            }
        }
    }

    /**
     * Hides the hour layout once hours reach zero and the minute layout once both hours and
     * minutes do; layouts are never shown again, since time only counts down. For 59 minutes left,
     * only minutes and seconds remain visible.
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

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                SnatchActivity.this.finish();
                overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
                break;
            case R.id.agree_protocol_and_submit_tender:

                MobclickAgent.onEvent(SnatchActivity.this, "bid1");
                // The same 10-character cap the text watcher uses rejects overly long amounts
                // before parsing.
                if (mAmountEditText.getText().toString().length() >= 10) {
                    Toast.makeText(SnatchActivity.this, R.string.amount_overflow_hint, Toast.LENGTH_LONG).show();
                } else {

                    long min = mSnatchData.getBiddingLimitMin();
                    if(mIsTransfer == 1){
                        min = 10000;
                    }
                    // Empty or malformed text is treated as 0, so it falls below any positive
                    // minimum.
                    String amountText = mAmountEditText.getText().toString();
                    if("".equals(amountText)) {
                        amountText = "0";
                    }
                    double amount;
                    try {
                        amount = Double.parseDouble(amountText);
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }

                    if (mIsTransfer == 0){
                        // A normal bid below the minimum is allowed only when its hundredths equal
                        // the whole remaining amount. This is the fixed, disabled case set in
                        // refreshBid: with min 10000 and 5000 left, the field shows "50", and 5000
                        // equals the remainder, so it passes.
                        if(100 * amount < min && Math.round(100 * amount) != mSnatchData.getAmountBidAval()) {
                            String umin = mSnatchData.getBiddingLimitMinText();
                            UiHelper.showConfirm(SnatchActivity.this, mResources.getString(R.string.min_investment_hint,  umin));
                        } else {
                            refresh(amount);
                        }
                    } else {
                        // A transfer passes at 10000 hundredths or more, or whenever the field is
                        // disabled because the whole principal is prefilled.
                        if (100*amount >= min || !mAmountEditText.isEnabled()) {
                            refresh(amount);
                        } else {
                            Toast.makeText(SnatchActivity.this, "请输入大于或等于100的整数", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case R.id.link:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", mSnatchData.getProtocolUrl());
                intent.putExtra("title", getString(R.string.protocol));
                startActivity(intent);
                break;
            case R.id.available_tender:
            case R.id.tips:
                specialBidAmountSpecDialog();
                break;
            case R.id.all:
                // Fills the largest principal the balance can buy, for transfers only.
                if (mIsTransfer == 1) {
                    long transferPrincipal = mSnatchData.getTransferPrincipal();
                    long transferInterest = mSnatchData.getTransferInterest();
                    long transferPrincipalDiscount = mSnatchData.getTransferPrincipalDiscount();
                    long currentBalance = mSnatchData.getCurrentBalance();
                    // When the balance covers the full cost (principal plus interest plus
                    // discount), the formula cancels to the principal itself, so 150000 fills
                    // "1500.0".
                    if(currentBalance > transferPrincipal + transferInterest + transferPrincipalDiscount){
                        double da = (transferPrincipal + transferInterest + transferPrincipalDiscount) * transferPrincipal / (transferPrincipal + transferInterest + transferPrincipalDiscount);
                        String input = String.valueOf((new BigDecimal(da/100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                        mAmountEditText.setText(input);
                    }else {
                        // Otherwise the affordable principal is the balance's share of the total
                        // cost. With principal 1000000, interest 20000, discount -20000 and
                        // balance 400000, da is 400000, pd is -8000 and interest is 8000.
                        long da = (currentBalance * transferPrincipal) / (transferPrincipal + transferInterest + transferPrincipalDiscount);
                        double pd = (double)da / transferPrincipal * mSnatchData.getTransferPrincipalDiscount();
                        double interest = (double)da / transferPrincipal * mSnatchData.getTransferInterest();
                        // If what the balance leaves after adjustment and interest is under 10000
                        // hundredths, the recharge prompt is shown instead and the field is left
                        // unchanged.
                        if((double)currentBalance - pd - interest < 10000){
                            rechargeDialog();
                            return;
                        }
                        // Flooring to whole units drops the cents, so 412345 becomes 4123; in the
                        // example above, 400000 becomes "4000".
                        final long finalResult = new BigDecimal(da).divide(new BigDecimal(100), RoundingMode.FLOOR).longValue();
                        mAmountEditText.setText(String.valueOf(finalResult));
                    }
                }
                break;
            // The load-error layout's click retries the load and hides the error view.
            case R.id.load_error_layout:
                refreshBid();
                UiHelper.showLoadErrorLayout(SnatchActivity.this, false, SnatchActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the menu empty.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out transition as the close button.
        overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears queued ticks so the handler no longer updates this activity's views after it is
        // destroyed.
        countdownHandler.removeMessages(MSG_COUNT_DOWN);
        countdownHandler.removeMessages(MSG_START_ANIM);
    }

}
