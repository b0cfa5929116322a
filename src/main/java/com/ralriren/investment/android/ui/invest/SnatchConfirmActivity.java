/*
 * Shows a confirmation panel for placing an investment, anchored to the bottom of the screen, and
 * submits the bid. Bid details, coupon lists and opening time come from the launching intent on a
 * fresh start, or from the saved state after recreation. A countdown hides the confirm button
 * until the opening time has passed. The content container slides sideways to a second panel for
 * picking a red envelope or an interest ticket, and picking one slides back and refreshes the
 * summary through setData. Confirm converts cents to yuan and sends either a bid-set request or a
 * regular or HQB bid request. Each coupon list holds a "do not use" placeholder with id -1 at
 * index 0, and mLeftTime is kept current by the timer so it can be saved as a deadline.
 */
package com.ralriren.investment.android.ui.invest;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.DoBidResult;
import com.ralriren.investment.android.entity.InterestTicket;
import com.ralriren.investment.android.entity.RedEnvelope;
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
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks for the close and confirm buttons and the two coupon rows wired in initConfirm,
 * and handles the back id as well; onClick dispatches them by view id.
 */
public class SnatchConfirmActivity extends CommonBaseActivity implements View.OnClickListener{

    private static final String TAG = SnatchConfirmActivity.class.getSimpleName();

    /**
     * Request code for FillUserDataActivity, started from gotoRecharge; onActivityResult resumes
     * recharging only when this code returns RESULT_OK.
     */
    private static final int REQUEST_COMPLETE_PROFILE = 1;

    private View mContainer;

    private ObjectAnimator mTranslationAnimator;

    private TextView mAmountView;

    private TextView mRedEnvelopeView;

    private TextView mInterestTicketView;

    private TextView mTotalView;

    private View mCountDownLayout;

    private TextView mSecondValueTextView;

    private TextView mMinuteValueTextView;

    private TextView mHourValueTextView;

    private CountDownTimer mCountDownTimer;

    private ListView mRedEnvelopeListView;

    private ListView mInterestTicketListView;

    private View mMinuteLayout;

    private View mHourLayout;

    private Button mDoBidButton;

    /**
     * Amount in cents: confirm divides it by 100 and setData formats it with the cent-to-yuan
     * helper. initConfirm replaces it with mCanChangeAmount when is_change_amount is "1".
     */
    private long mInvestAmount;

    private long mBid;

    private long mDeltaTime;

    private long mOPenTime;

    private Resources mResources;

    private View mRedEnvelopeFragment;

    private View mInterestTicketsFragment;

    /**
     * Preselected envelope id. Until the user picks a row by hand, RedEnvelopeAdapter.getView
     * checks the list row whose id matches this value.
     */
    private long mRedEnvelopeSelectedId = -1L;

    /**
     * Used as the "nothing preselected" id; since it is not -1, it never matches the placeholder
     * row in RedEnvelopeAdapter.getView.
     */
    private static final int INVALIDATE_RED_ENVELOPE_ID = -10;

    private boolean mCanUseInterestTicket;

    private boolean mCanUseRedEnvelope;

    private RedEnvelope mRedEnvelopeSelected;

    private InterestTicket mInterestTicketSelected;

    private long mCanChangeAmount;

    /**
     * A value above 0 means a ticket value is already fixed. setData then shows it as a
     * percentage, and initConfirm disables the ticket row.
     */
    private int mInterestTicketSelectedValue;

    /**
     * After initRedEnvelopeAndInterestTickets runs, index 0 is the id -1 placeholder, so setData
     * treats a size above 1 as "at least one real envelope".
     */
    private ArrayList<RedEnvelope> mRedEnvelopeList = new ArrayList<RedEnvelope>();

    /**
     * Same layout as the envelope list: after setup, index 0 holds the id -1 "do not use"
     * placeholder.
     */
    private ArrayList<InterestTicket> mInterestTicketList = new ArrayList<InterestTicket>();

    private String mBidType;

    private String mChangeAmount;

    private String mIschangeAmount;

    private RedEnvelopeAdapter mRedEnvelopeAdapter;

    private InterestTicketAdapter mInterestTicketAdapter;

    private int mPlatform;

    /**
     * Milliseconds until opening; onTick refreshes it every second so onSaveInstanceState can
     * store an up-to-date deadline.
     */
    private long mLeftTime;

    /**
     * Set once the user taps an envelope row; after that the adapter stops forcing the preselected
     * row checked and leaves the ListView's own choice in place.
     */
    private boolean mManuSelectRedEnvelope;

    /**
     * Counterpart of mManuSelectRedEnvelope for interest tickets, read by
     * InterestTicketAdapter.getView.
     */
    private boolean mManuSelectInterestTicket;

    private String mAmountTip3;

    private int mAccountType;

    private String mProductType;  // 普通标还是海钱宝

    private String mSubIndex;  // 海钱宝期数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snatch_confirm);

        mResources = getResources();
        mInterestTicketsFragment = findViewById(R.id.interest_tickets_fragment);
        mRedEnvelopeFragment = findViewById(R.id.red_envelope_fragment);
        mContainer = findViewById(R.id.container);
        // Pins the window to the bottom at full width, which matches the slide_out_to_bottom exit
        // animation used when closing.
        WindowManager.LayoutParams ly = getWindow().getAttributes();
        ly.gravity = Gravity.BOTTOM;
        ly.width =  WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(ly);
        // A fresh launch reads everything from the intent; a recreation restores the fields
        // written by onSaveInstanceState.
        if(savedInstanceState == null){

            Intent intent = getIntent();
            // Both coupon kinds default to usable when the extra is absent.
            mCanUseRedEnvelope = intent.getBooleanExtra("can_use_red_envelope", true);

            mCanUseInterestTicket = intent.getBooleanExtra("can_use_interest_ticket", true);

            mRedEnvelopeList = intent.getParcelableArrayListExtra("red_envelope_list");

            mInterestTicketList = intent.getParcelableArrayListExtra("interest_ticket_list");

            // A missing extra gives INVALIDATE_RED_ENVELOPE_ID, which getItemById treats as "no
            // preselection" because it is not positive.
            mRedEnvelopeSelectedId = intent.getLongExtra("red_envelope_selected", INVALIDATE_RED_ENVELOPE_ID);

            mCanChangeAmount = intent.getLongExtra("can_change_amount",0L);

            mInvestAmount = intent.getLongExtra("invest_amount", 0L);

            mBid = intent.getLongExtra("bid", 0L);

            mRedEnvelopeSelected = getItemById(mRedEnvelopeList, mRedEnvelopeSelectedId);

            // -1 when absent, meaning no fixed ticket value, so the ticket row can be enabled.
            mInterestTicketSelectedValue = intent.getIntExtra("interest_ticket_selected_value", -1);

            mChangeAmount = intent.getStringExtra("change_amount");

            mBidType = intent.getStringExtra("bid_type");

            mIschangeAmount = intent.getStringExtra("is_change_amount");

            mAmountTip3 = intent.getStringExtra("amount_tip3");

            // Device time elapsed since the "now" extra; subtracting it keeps the countdown honest
            // about launch delay. For example, left_open_time 60000 and 2000 ms elapsed gives
            // mLeftTime 58000.
            long now4serverTime = System.currentTimeMillis() - intent.getLongExtra("now", 0L);

            long openTime = intent.getLongExtra("open_time", 0L);

            mLeftTime = intent.getLongExtra("left_open_time", 0L) - now4serverTime;
            long millisRemainder = mLeftTime % 1000L;

            long elapseTime = openTime - mLeftTime;
            long appTime4serverTime = System.currentTimeMillis() - elapseTime;
            mPlatform = intent.getIntExtra("platform", -1);

            // Defaults to 2 when absent; it is passed to the recharge dialog shown on errorCode 2.
            mAccountType = intent.getIntExtra("accountType", 2);
            mProductType = intent.getStringExtra("productType");
            mSubIndex = intent.getStringExtra("subIndex");

        }else{
            // mLeftTime is rebuilt from the saved deadline, so the countdown resumes with the time
            // still left.
            mLeftTime = savedInstanceState.getLong("left_open_deadline", 0L) - System.currentTimeMillis();
            mCanUseRedEnvelope = savedInstanceState.getBoolean("can_use_red_envelope");
            mCanUseInterestTicket = savedInstanceState.getBoolean("can_use_interest_ticket");
            mRedEnvelopeSelected = savedInstanceState.getParcelable("red_envelope_selected");
            mInterestTicketSelected = savedInstanceState.getParcelable("interest_ticket_selected");
            mInterestTicketSelectedValue = savedInstanceState.getInt("interest_ticket_selected_value");
            mBidType = savedInstanceState.getString("bid_type");
            mRedEnvelopeList = savedInstanceState.getParcelableArrayList("red_envelope_list");
            mInterestTicketList = savedInstanceState.getParcelableArrayList("interest_ticket_list");
            // Saved lists still carry the placeholder because it is inserted before saving;
            // removing it here stops initRedEnvelopeAndInterestTickets from adding a second one.
            if (mRedEnvelopeList != null && !mRedEnvelopeList.isEmpty() && mRedEnvelopeList.get(0).getId() == -1L) {
                mRedEnvelopeList.remove(0);
            }
            // Same placeholder removal for the interest ticket list.
            if (mInterestTicketList != null && !mInterestTicketList.isEmpty() && mInterestTicketList.get(0).getId() == -1L) {
                mInterestTicketList.remove(0);
            }
            // Rebuilds the preselected id from the restored choice so the adapter re-checks it. If
            // the placeholder was chosen, the id is -1, which checks the "do not use" row.
            mRedEnvelopeSelectedId = mRedEnvelopeSelected != null ? mRedEnvelopeSelected.getId() : INVALIDATE_RED_ENVELOPE_ID;
            mInvestAmount = savedInstanceState.getLong("invest_amount", 0L);
            mCanChangeAmount = savedInstanceState.getLong("can_change_amount", 0L);
            mBid = savedInstanceState.getLong("bid", 0L);
            mIschangeAmount = savedInstanceState.getString("is_change_amount");
            mChangeAmount = savedInstanceState.getString("change_amount");
            mAmountTip3 = savedInstanceState.getString("amount_tip3");
            mPlatform = savedInstanceState.getInt("platform", -1);
            mAccountType = savedInstanceState.getInt("accountType");
            mProductType = savedInstanceState.getString("productType");
            mSubIndex = savedInstanceState.getString("subIndex");

        }

        // Must run first: it binds mCountDownLayout, mDoBidButton and the summary views used
        // below, and may replace mInvestAmount before setData reads it.
        initConfirm();

        // A zero or negative remaining time skips the timer and shows the confirm button at once.
        if(mLeftTime > 0){
            startCountDown(mLeftTime);
        }else{
            mCountDownLayout.setVisibility(View.GONE);
            mDoBidButton.setVisibility(View.VISIBLE);
        }

        // Runs before setData because setData's "size > 1" tests assume the placeholder is already
        // at index 0. initConfirm ran before the insert, so its isEmpty checks saw only real
        // items.
        initRedEnvelopeAndInterestTickets();

        setData();
    }

    /**
     * Blocks the UI with a dialog, then builds the request. An HQB product posts only product,
     * sub-index and amount to applyBuy. Other products post bid, amount, ticket and coupon fields
     * to the dobid endpoint chosen by bid type. The response leads to the result screen, a toast,
     * a recharge prompt or a generic error.
     */
    private void doBid(double bidAmount, boolean isFullAmountBuy) {
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        blockedDialogFragment.show(ft, "block_dialog");
        String url;
        // The HQB check comes first, so it wins over any bid type.
        if (TextUtils.equals(mProductType, "HQB")) {
            url = "https://app.investment.example/app/hqb/1.6/applyBuy";
        } else {
            if (BusinessHelper.isDqb(mBidType)) {
                url = "https://app.investment.example/app/bid/dobid";
            } else {
                url = "https://app.investment.example/app/bid/new/dobid";
            }
        }
            Map<String, String> map = new HashMap<>();
        if (TextUtils.equals(mProductType, "HQB")) {
            map.put("productType", mProductType);
            map.put("subIndex", mSubIndex);
            map.put("applyAmount", String.valueOf(bidAmount));
        } else {
            map.put("serverVersion", "1.1");
            map.put("bidId", String.valueOf(mBid));
            map.put("bidAmount", String.valueOf(bidAmount));
            map.put("isFullAmountBuy", (String.valueOf(isFullAmountBuy)));
            map.put("productType", mBidType);
            // With no ticket chosen, the id sent is 0.
            if (mInterestTicketSelected != null) {
                map.put("interestTicketId", String.valueOf(mInterestTicketSelected.getId()));
            } else {
                map.put("interestTicketId", String.valueOf(0));
            }

            // True only for a real envelope with a positive id, so null or the -1 placeholder
            // sends false.
            map.put("isUseCoupon", String.valueOf(mRedEnvelopeSelected != null && mRedEnvelopeSelected.getId() > 0));
            if (mRedEnvelopeSelected != null) {
                map.put("couponsId", String.valueOf(mRedEnvelopeSelected.getId()));
            }
        }

        RequestHelper.getRequest(url, new TypeReference<HttpResult<DoBidResult>>(){}, new SimpleCallback<HttpResult<DoBidResult>>(){

            @Override
            public void onResponseSuccessful(HttpResult<DoBidResult> response) {

                blockedDialogFragment.dismissAllowingStateLoss();

                // errorCode 0 wraps a business result: retCode 0 opens the result screen. Any
                // other retCode shows the message, and codes -1 to -4, 32 and 15 keep this screen
                // open, while every other code closes it with the slide-out animation.
                if(response.getErrorCode() == 0) {
                    final DoBidResult doBidResult = response.getData();
                    int retCode = doBidResult.getRetCode();
                    if(retCode == 0){
                        SnatchActivity.gotoResultActivity(SnatchConfirmActivity.this, doBidResult);
                    } else {
                        Toast.makeText(SnatchConfirmActivity.this, String.valueOf(doBidResult.getRetMessage()), Toast.LENGTH_LONG).show();
                        if(retCode != -1 && retCode != -2 && retCode != -3 && retCode != -4 && retCode != 32 && retCode != 15){
                            finish();
                            overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
                        }
                    }
                }else if(response.getErrorCode() == 2){
                    BusinessHelper.rechargeDialog(SnatchConfirmActivity.this, mAccountType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoRecharge();
                        }
                    });
                } else {
                    toastErrorMessage();
                }

            }

            @Override
            public void onServerError() {
                blockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameters(map).enqueue();
    }

    /**
     * Bid-set flow: reads the raw JSON response. On retCode 0 it returns the bid id, bid type, the
     * server's subId and the expected amount to the caller with RESULT_OK and closes. Failures
     * only toast and leave the screen open.
     */
    private void doBidSet(double bidAmount) {
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        blockedDialogFragment.show(ft, "block_dialog");
        RequestHelper.getRequest("https://app.investment.example/app/bidSet/dobid", new TypeReference<JSONObject>(){}, new SimpleCallback<JSONObject>(){

            @Override
            public void onResponseSuccessful(final JSONObject response) {

                blockedDialogFragment.dismissAllowingStateLoss();

                final int errorCode = response.getIntValue("errorCode");
                if(errorCode == 0) {
                    final JSONObject data = response.getJSONObject("data");
                    final String retMessage = data.getString("retMessage");
                    final int retCode = data.getIntValue("retCode");
                    if(retCode == 0){
                        Intent intent = new Intent();
                        intent.putExtra("bid", mBid);
                        intent.putExtra("bidType", mBidType);
                        intent.putExtra("subId", data.getLongValue("subId"));
                        intent.putExtra("expectedBidAmount", bidAmount);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(SnatchConfirmActivity.this, retMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SnatchConfirmActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onServerError() {
                blockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameter("bidId", String.valueOf(mBid)).addParameter("bidAmount", String.valueOf((long) (bidAmount))).enqueue();
    }

    /**
     * Three ways through: a logged-out user goes to login. A logged-in user without real-name
     * authentication is offered FillUserDataActivity for a result. An authenticated user recharges
     * by platform: 1 uses RechargeApi behind a blocking dialog, 2 uses RechargeFinancingApi, and
     * any other value does nothing.
     */
    private void gotoRecharge() {
        if(User.isLogin()) {
            if(!SpHelper.isRealNameAuthenticated()){ // 未认证
                new AlertDialog.Builder(this).setMessage(R.string.no_real_name_auth_hint).setPositiveButton(R.string.real_name_auth, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SnatchConfirmActivity.this, FillUserDataActivity.class);
                        intent.putExtra("just_finish", true);
                        startActivityForResult(intent, REQUEST_COMPLETE_PROFILE);
                    }
                }).setNegativeButton(R.string.recharge_not_now, null).show();
            }else{ // 已认证
                if(mPlatform == 1) {
                    final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
                    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    blockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
                    // The dialog is dismissed only from RechargeCallBack.onFinish.
                    blockedDialogFragment.show(ft, "block_dialog");
                    RechargeApi rechargeApi = new RechargeApi(this);
                    rechargeApi.executeRecharge(new RechargeApi.RechargeCallBack() {
                        @Override
                        public void onFinish() {
                            blockedDialogFragment.dismissAllowingStateLoss();
                        }
                    }, RechargeManager.REFERER.BID);
                }else if(mPlatform == 2){
                    RechargeFinancingApi.recharge(this, true);
                }
            }
        }else{
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_COMPLETE_PROFILE && resultCode == RESULT_OK){ //完善信息完成后直接进入充值
            gotoRecharge();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("red_envelope_selected", mRedEnvelopeSelected);
        outState.putParcelable("interest_ticket_selected", mInterestTicketSelected);
        // The lists are saved with their placeholder at index 0, which onCreate strips on restore.
        outState.putParcelableArrayList("red_envelope_list", mRedEnvelopeList);
        outState.putParcelableArrayList("interest_ticket_list", mInterestTicketList);
        outState.putLong("invest_amount", mInvestAmount);
        outState.putLong("bid", mBid);
        outState.putLong("can_change_amount", mCanChangeAmount);
        outState.putInt("interest_ticket_selected_value", mInterestTicketSelectedValue);
        outState.putBoolean("can_use_red_envelope", mCanUseRedEnvelope);
        outState.putBoolean("can_use_interest_ticket", mCanUseInterestTicket);
        outState.putString("bid_type", mBidType);
        outState.putString("is_change_amount", mIschangeAmount);
        outState.putString("change_amount", mChangeAmount);
        outState.putString("amount_tip3", mAmountTip3);
        outState.putInt("platform", mPlatform);
        outState.putInt("accountType", mAccountType);
        outState.putString("productType", mProductType);
        outState.putString("subIndex", mSubIndex);
        outState.putLong("left_open_deadline", System.currentTimeMillis() + mLeftTime);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                finish();
                overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
                break;
            case R.id.back:
                gotoFirstStep();
                break;
            case R.id.confirm:
                // mInvestAmount is in cents, so 123456 cents gives 1234.56.
                BigDecimal amount = new BigDecimal(mInvestAmount);
                // Scale 2 with rounding mode 4 (ROUND_HALF_UP); whole cents divided by 100 are
                // exact, so no rounding actually happens.
                double bidAmount = amount.divide(new BigDecimal(100), 2, 4).doubleValue();
                // The Xmj bid type uses the bid-set flow, which hands its result back to the
                // caller; all other types call doBid with isFullAmountBuy true.
                if(BusinessHelper.isXmj(mBidType)) {
                    doBidSet(bidAmount);
                } else {
                    doBid(bidAmount, true);
                }
                break;
            case R.id.red_envelope_layout:
                // Both panels share the sliding area, so only the one for the tapped row is made
                // visible. INVISIBLE rather than GONE keeps the panel measured, so gotoSecondStep
                // can read its width.
                mInterestTicketsFragment.setVisibility(View.INVISIBLE);
                mRedEnvelopeFragment.setVisibility(View.VISIBLE);
                gotoSecondStep();
                break;
            case R.id.interest_ticket_layout:
                mRedEnvelopeFragment.setVisibility(View.INVISIBLE);
                mInterestTicketsFragment.setVisibility(View.VISIBLE);
                gotoSecondStep();
                break;
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // A non-zero translation means the coupon panel is showing, so back slides to the summary
        // instead of closing the screen.
        if(mContainer.getTranslationX() != 0){
            gotoFirstStep();
        }else {
            super.onBackPressed();
            overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick updates views after the activity is gone.
        stopCountDown();
    }

    private void stopCountDown() {
        if (mCountDownTimer != null) { // 取消上次倒计时
            mCountDownTimer.cancel();
        }
    }

    /**
     * Replaces any running timer with one that ticks every second. Each tick copies the remaining
     * time into mLeftTime and keeps the countdown shown with confirm hidden; onFinish zeroes
     * mLeftTime and swaps the two.
     */
    public void startCountDown(long countdown) {
        if (mCountDownTimer != null) { // 取消上次倒计时
            mCountDownTimer.cancel();
        }

        mCountDownTimer = new CountDownTimer(countdown, 1000L){

            @Override
            public void onTick(long millisUntilFinished) {
                setCountDownValue(millisUntilFinished);
                mLeftTime = millisUntilFinished;
                mCountDownLayout.setVisibility(View.VISIBLE);
                mDoBidButton.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                setCountDownValue(0);
                mLeftTime = 0;
                mCountDownLayout.setVisibility(View.GONE);
                mDoBidButton.setVisibility(View.VISIBLE);
            }
        };

        mCountDownTimer.start();
    }

    private void setCountDownValue(long millisRemainder) {
        // Indexes 0, 1 and 2 of the array fill the hour, minute and second fields respectively.
        int[] countDownValues = AppHelper.getTimeArray(millisRemainder);
        // The hour block hides when hours are 0, and the minute block only when hours and minutes
        // are both 0. Neither is made visible again here.
        if(countDownValues[0] == 0){
            mHourLayout.setVisibility(View.GONE);
        }else {
            mHourValueTextView.setText(String.format("%02d", countDownValues[0]));
        }

        if(countDownValues[0] == 0 && countDownValues[1] == 0){
            mMinuteLayout.setVisibility(View.GONE);
        }else {
            mMinuteValueTextView.setText(String.format("%02d", countDownValues[1]));
        }
        mSecondValueTextView.setText(String.format("%02d", countDownValues[2]));
    }

    /**
     * Refreshes the summary from the current selections, then reverses the slide. The animator is
     * null only if the second step was never opened.
     */
    private void gotoFirstStep(){
        setData();
        if(mTranslationAnimator != null){
            mTranslationAnimator.reverse();

        }
    }

    /**
     * The animator is built lazily because the panel width is only known after layout. It is then
     * reused, sliding the container left by one panel width over 300 ms.
     */
    private void gotoSecondStep(){
        if(mTranslationAnimator==null){
            mTranslationAnimator = ObjectAnimator.ofFloat(mContainer,"TranslationX",0,-mInterestTicketsFragment.getMeasuredWidth());
            mTranslationAnimator.setDuration(300);
        }
        mTranslationAnimator.start();
    }

    /**
     * Sets the labels with precedence jjs, then HQB, then platform 1, then default. It may
     * override the amount for system-adjusted bids, binds the click handlers and summary views,
     * and enables each coupon row only when that kind is allowed and has items.
     */
    private void initConfirm() {

        if("jjs".equalsIgnoreCase(mBidType)) {
            ((TextView)findViewById(R.id.black_part)).setText("认购倒计时");
            ((TextView)findViewById(R.id.title)).setText("确认认购");
            ((TextView)findViewById(R.id.total_amount)).setText("认购总额");
        } else if (TextUtils.equals(mProductType, "HQB")) {
            ((TextView)findViewById(R.id.title)).setText("确认转入");
            ((TextView)findViewById(R.id.total_amount)).setText("转入总额");
        } else if (mPlatform == 1) {
            ((TextView)findViewById(R.id.black_part)).setText("投标倒计时");
            ((TextView)findViewById(R.id.title)).setText("确认投标");
            ((TextView)findViewById(R.id.total_amount)).setText("投标总额");
        } else {
            ((TextView)findViewById(R.id.black_part)).setText("投资倒计时");
            ((TextView)findViewById(R.id.title)).setText("确认投资");
            ((TextView)findViewById(R.id.total_amount)).setText("投资总额");
        }

        // "1" means the amount was adjusted: mCanChangeAmount replaces the intent amount, and the
        // info row shows mChangeAmount with mAmountTip3 as its tap explanation.
        if(TextUtils.equals(mIschangeAmount, "1"))  {
            mInvestAmount = mCanChangeAmount;
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            final View info_layout = findViewById(R.id.jjs_info_layout);
            info_layout.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.jjs_info)).setText(mChangeAmount);
            info_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IntroduceTipHelper.showInfo(SnatchConfirmActivity.this, "系统调额说明", mAmountTip3);
                }
            });
        }

        final View closeButton = findViewById(R.id.close);
        final View redEnvelopeLayout = findViewById(R.id.red_envelope_layout);
        final View interestTicketLayout = findViewById(R.id.interest_ticket_layout);


        closeButton.setOnClickListener(this);
        redEnvelopeLayout.setOnClickListener(this);
        interestTicketLayout.setOnClickListener(this);

        mAmountView = (TextView) findViewById(R.id.amount);
        mRedEnvelopeView = (TextView) findViewById(R.id.red_envelope);
        mInterestTicketView = (TextView) findViewById(R.id.interest_ticket);
        mTotalView = (TextView) findViewById(R.id.total);

        mCountDownLayout = findViewById(R.id.countdown_layout);

        mHourLayout = findViewById(R.id.hour_layout);
        mMinuteLayout = findViewById(R.id.minute_layout);
        mHourValueTextView = (TextView) findViewById(R.id.hour_value);
        mMinuteValueTextView = (TextView) findViewById(R.id.minute_value);
        mSecondValueTextView = (TextView) findViewById(R.id.second_value);

        redEnvelopeLayout.setEnabled(mCanUseRedEnvelope && !mRedEnvelopeList.isEmpty());
        // The ticket row is also disabled when a fixed ticket value above 0 was passed in.
        interestTicketLayout.setEnabled(mCanUseInterestTicket && mInterestTicketSelectedValue <= 0 && !mInterestTicketList.isEmpty());

        mDoBidButton = (Button) findViewById(R.id.confirm);
        mDoBidButton.setOnClickListener(this);
    }

    /**
     * Each non-null list gets the id -1 "do not use" item at index 0 and a single-choice ListView.
     * Tapping a row stores that item as the selection, marks it as a manual choice and slides back
     * to the summary.
     */
    private void initRedEnvelopeAndInterestTickets(){
        if (mRedEnvelopeList != null) {
            RedEnvelope noUseRedEnvelope = new RedEnvelope();
            noUseRedEnvelope.setId(-1L);
            mRedEnvelopeList.add(0,noUseRedEnvelope);
            mRedEnvelopeListView = (ListView) findViewById(R.id.red_envelope_listview);
            mRedEnvelopeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mRedEnvelopeListView.setHeaderDividersEnabled(true);
            mRedEnvelopeAdapter = new RedEnvelopeAdapter(this, R.layout.item_red_envelope, mRedEnvelopeList);
            mRedEnvelopeListView.setAdapter(mRedEnvelopeAdapter);
            mRedEnvelopeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mRedEnvelopeSelected = mRedEnvelopeAdapter.getItem(position);
                    mManuSelectRedEnvelope = true;
                    gotoFirstStep();
                }
            });
            View footView = new View(this);
            footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mResources.getDimensionPixelSize(R.dimen.dimen_42_dip)));
            // The footer is a blank, non-selectable view of fixed height that adds empty space
            // below the last row.
            mRedEnvelopeListView.addFooterView(footView, null, false);
        }
        if (mInterestTicketList != null) {
            final InterestTicket noUseInterestTicket = new InterestTicket();
            noUseInterestTicket.setId(-1L);
            mInterestTicketList.add(0, noUseInterestTicket);
            mInterestTicketListView = (ListView) findViewById(R.id.interest_listview);
            mInterestTicketListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mInterestTicketAdapter = new InterestTicketAdapter(this, R.layout.item_interesttickets, mInterestTicketList);
            mInterestTicketListView.setAdapter(mInterestTicketAdapter);
            mInterestTicketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mInterestTicketSelected = mInterestTicketAdapter.getItem(position);
                    mManuSelectInterestTicket = true;
                    gotoFirstStep();
                }
            });
            View footView = new View(this);
            footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mResources.getDimensionPixelSize(R.dimen.dimen_42_dip)));
            mInterestTicketListView.addFooterView(footView, null, false);
        }
    }

    /**
     * The amount line shows the investment minus the chosen envelope's amount in cents, for
     * example 100000 - 5000 = 95000 passed to the formatter, while the total line always shows the
     * full mInvestAmount.
     */
    private void setData() {
        BigDecimal amount = new BigDecimal(mInvestAmount);
        if(mRedEnvelopeSelected != null) {
            BigDecimal ticket = new BigDecimal(mRedEnvelopeSelected.getAmount());
            final long finalAmount = amount.subtract(ticket).longValue();
            mAmountView.setText(BusinessHelper.formatAmountCent2Yuan(finalAmount) + "元");
            if(mRedEnvelopeSelected.getId() == -1L) {
                mRedEnvelopeView.setText("不使用红包");
            }else{
                mRedEnvelopeView.setText(BusinessHelper.formatAmountCent2Yuan(mRedEnvelopeSelected.getAmount()) + "元");
            }
        }else {
            mAmountView.setText(BusinessHelper.formatAmountCent2Yuan(mInvestAmount) + "元");
            if(mCanUseRedEnvelope) {
                mRedEnvelopeView.setText(mRedEnvelopeList.size() > 1 ? "未选择" : "暂无可用红包");
            }else {
                mRedEnvelopeView.setText("本项目不支持使用");
            }
        }
        if(mCanUseInterestTicket) {
            // A fixed ticket value takes priority over any list selection; the placeholder shows
            // "do not use", and with no selection the text depends on whether a real ticket
            // exists.
            if(mInterestTicketSelectedValue > 0) {
                mInterestTicketView.setText(BusinessHelper.formatAmountCent2Yuan(mInterestTicketSelectedValue) + "%");
            }else {
                if(mInterestTicketSelected != null) {
                    if(mInterestTicketSelected.getId() == -1L) {
                        mInterestTicketView.setText("不使用加息券");
                    }else {
                        // The raise rate must parse as a number; otherwise Double.parseDouble
                        // throws NumberFormatException.
                        mInterestTicketView.setText(BusinessHelper.formatAmountDecimal_2(Double.parseDouble(mInterestTicketSelected.getRaiseInterestRate())) + "%");
                    }
                }else {
                    mInterestTicketView.setText(mInterestTicketList.size() > 1 ? "未选择" : "暂无可用加息券");
                }
            }

        }else {
            mInterestTicketView.setText("本项目不支持使用");
        }
        mTotalView.setText(BusinessHelper.formatAmountCent2Yuan(mInvestAmount));
    }

    /**
     * Uses two row types so recycled views keep the right layout: position 0 is the placeholder on
     * item_not_use, and every other row is an envelope on item_red_envelope with a ViewHolder tag.
     */
    class RedEnvelopeAdapter extends ArrayAdapter<RedEnvelope> {

        protected static final int VIEW_TYPE_NONE = 0; // 不使用红包
        protected static final int VIEW_TYPE_RED_ENVELOPE = 1; // 红包


        public RedEnvelopeAdapter(Context context, int resource, List<RedEnvelope> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_NONE : VIEW_TYPE_RED_ENVELOPE;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if(getItemViewType(position) == VIEW_TYPE_RED_ENVELOPE){
                if(convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.item_red_envelope, parent, false);
                    convertView.setTag(new ViewHolder(convertView));
                }
                initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            } else if(getItemViewType(position) == VIEW_TYPE_NONE){
                if(convertView == null){
                    // The placeholder text is set only when inflating, because a recycled view of
                    // this type already carries it.
                    convertView = getLayoutInflater().inflate(R.layout.item_not_use, parent, false);
                    ((TextView)convertView.findViewById(R.id.text)).setText("不使用红包");
                }
            }
            // Re-checks the preselected row on each bind until the user picks manually, so the
            // initial choice is visible once that row appears.
            if (mRedEnvelopeSelectedId == getItem(position).getId() && !mManuSelectRedEnvelope) {
                mRedEnvelopeListView.setItemChecked(position, true);
            }

            return convertView;
        }

        private void initializeViews(RedEnvelope object, ViewHolder holder) {

            // Integer division shows whole yuan only: 5050 cents shows "50".
            holder.value.setText(String.valueOf(object.getAmount()/100));
            holder.useCondition.setText(object.getUsage());
            holder.dateExpired.setText("有效期至"+object.getExpiredTimeText());

        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        protected class ViewHolder {
            private TextView value;
            private TextView useCondition;
            private TextView dateExpired;

            public ViewHolder(View view) {
                value = (TextView) view.findViewById(R.id.value);
                useCondition = (TextView) view.findViewById(R.id.use_condition);
                dateExpired = (TextView) view.findViewById(R.id.date_expired);
            }
        }
    }

    /**
     * Mirrors RedEnvelopeAdapter for tickets, with the placeholder at position 0 on item_not_use.
     */
    class InterestTicketAdapter extends ArrayAdapter<InterestTicket> {

        protected static final int VIEW_TYPE_NONE = 0; // 不使用加息券
        protected static final int VIEW_TYPE_RED_ENVELOPE = 1; // 加息券


        public InterestTicketAdapter(Context context, int resource, List<InterestTicket> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_NONE : VIEW_TYPE_RED_ENVELOPE;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            if(getItemViewType(position) == VIEW_TYPE_RED_ENVELOPE){
                if(convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.item_interesttickets, parent, false);
                    convertView.setTag(new ViewHolder(convertView));
                }
                initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            } else if(getItemViewType(position) == VIEW_TYPE_NONE){
                if(convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.item_not_use, parent, false);
                    ((TextView)convertView.findViewById(R.id.text)).setText("不使用加息券");
                }
            }

            // Only a non-null selection is matched; ids are compared until the user picks a row by
            // hand.
            if (mInterestTicketSelected != null) {
                if(getItem(position).getId() == mInterestTicketSelected.getId() && !mManuSelectInterestTicket) {
                    mInterestTicketListView.setItemChecked(position, true);
                }
            }

            return convertView;
        }

        private void initializeViews(InterestTicket object, ViewHolder holder) {

            holder.value.setText(object.getRaiseInterestRate());
            holder.dateExpired.setText(object.getValidityPeriod());

        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        protected class ViewHolder {
            private TextView value;
            private TextView dateExpired;

            public ViewHolder(View view) {
                value = (TextView) view.findViewById(R.id.value);
                dateExpired = (TextView) view.findViewById(R.id.date_expired);
            }
        }
    }

    /**
     * Searches only when envelopes are allowed and the id is positive, so -10 or 0 returns null
     * quietly. A positive id missing from the list reports an error to analytics, shows a toast
     * and also returns null.
     */
    private RedEnvelope getItemById(List<RedEnvelope> itemList, long id) {
        if(mCanUseRedEnvelope && id > 0) { // 能使用红包且id有效时才查找
            for(RedEnvelope redEnvelope : itemList) {
                if(redEnvelope.getId() == id) {
                    return redEnvelope;
                }
            }
            MobclickAgent.reportError(this, new NullPointerException("wrong id or wrong list! "
                    + "id = " + id + " \tlist = " + itemList
                    + "\nmCanUseRedEnvelope: " + mCanUseRedEnvelope
                    + "\nuser: " + User.getInstance()));
            new ToastBuilder("数据错误!").setDuration(Toast.LENGTH_LONG).show();
        }
        return null;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clears every item so this screen shows no options menu.
        menu.clear();
    }

}
