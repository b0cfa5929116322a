/*
 * Runs the screen for buying into a product chosen by the productType and subIndex intent extras.
 * onPostCreate starts refreshBid, whose prepareBuy response fills mCurrentEntity and the rate,
 * balance, already-bought and hint views, and unlocks the inputs. Each edit of the amount is
 * checked by getInputHint against the limits in mCurrentEntity. Submitting a valid amount calls
 * goConfirm, which sends a couponAllowed request and opens SnatchConfirmActivity; an OK result
 * from it leads to SnatchResultActivity. A low-balance reply leads into gotoRecharge, whose
 * outcomes return through onActivityResult.
 */
package com.ralriren.investment.android.ui.invest;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.ConfirmData;
import com.ralriren.investment.android.entity.CurrentEntity;
import com.ralriren.investment.android.entity.DoBidResult;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.pay.RechargeFinancingApi;
import com.ralriren.investment.android.ui.pay.api.RechargeApi;
import com.ralriren.investment.android.ui.pay.api.RechargeManager;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.InputPopupWindow;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.SimpleTextWatcher;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

/**
 * Also listens to its own swipe refresh, so a pull-to-refresh reloads the product data through
 * refreshBid.
 */
public class SnatchCurrentActivity extends CommonBaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = SnatchCurrentActivity.class.getSimpleName();

    /**
     * Request code for FillUserDataActivity; an OK result goes back into gotoRecharge so the
     * real-name check runs again before recharging.
     */
    private static final int REQUEST_COMPLETE_PROFILE = 1;

    /**
     * Request code reserved for recharge results; onActivityResult refreshes the product data for
     * any result code with this value.
     */
    private static final int REQUEST_RECHARGE = 2;

    /**
     * Request code for SnatchConfirmActivity; only an OK result, carrying a "result" parcelable,
     * moves on to the result screen.
     */
    private static final int REQUEST_INVEST = 3;

    private Resources mResources;

    private String mTitle;
    private String mProductType;
    private String mSubIndex;

    /**
     * Starts as an empty entity so the click handlers and getInputHint can read it before the
     * first prepareBuy response replaces it.
     */
    private CurrentEntity mCurrentEntity = new CurrentEntity();

    private View mAvailableLayout;

    private TextView mProtocolLinkView;

    private Button mAgreeProtocolAndSubmitTenderButton;

    private EditText mAmountView;

    private TextView mAvailableView;

    private TextView mTipView;

    private TextView mAprView;

    private View mPlusSignView;

    private TextView mRaiseInterestRateView;

    private View mAlreadyBuyLayout;

    private TextView mAlreadyBuyView;

    private InputPopupWindow mInputPopupWindow;

    private View mBottomLayout;

    /**
     * Gap in pixels between the top of the bottom layout and the bottom of the available-balance
     * row. It is set after each refresh response and is 0 before the first one.
     */
    private int mSpaceHeight;

    private View mSpaceView;

    /**
     * Positive-button handler for the low-balance dialog that goConfirm shows on error code 3.
     */
    private DialogInterface.OnClickListener mRechargeDialogListener = new DialogInterface.OnClickListener() {
        {
            // Each anonymous class here, and the constructor, carries this guard. It touches
            // Hack.class only when PatchVerifier.PREVENT_VERIFY is set and swallows any Throwable,
            // so creating the object never fails because of it.
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            gotoRecharge();
        }
    };

    public SnatchCurrentActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_snatch);
        mResources = getResources();

        // A fresh launch reads the keys from the intent. A recreated activity reads the same keys
        // that onSaveInstanceState writes, plus the last loaded entity, so no reload is needed to
        // show data.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mTitle = intent.getStringExtra("title");
            mProductType = intent.getStringExtra("productType");
            mSubIndex = intent.getStringExtra("subIndex");
        } else {
            mTitle = savedInstanceState.getString("title");
            mProductType = savedInstanceState.getString("productType");
            mSubIndex = savedInstanceState.getString("subIndex");
            mCurrentEntity = savedInstanceState.getParcelable("current");
        }

        mInputPopupWindow = new InputPopupWindow(this);

        findViewById(R.id.close).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(mTitle);
        findViewById(R.id.link).setOnClickListener(this);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d(TAG, "top: " + top + " oldTop: " + oldTop);
                Log.d(TAG, "bottom: " + bottom + " oldBottom: " + oldBottom);

                // Acts only when the scroll view gets shorter. The spacer is then resized so the
                // amount field can be scrolled up under the toolbar.
                if (oldBottom > bottom) {
                    int height = mSpaceHeight;

                    // Caps the spacer at the amount field's distance below the toolbar. With
                    // mSpaceHeight 400, an amount top of 500 and a toolbar of 168, the height
                    // becomes 332.
                    if (mAmountView.getTop() -
                            UiHelper.getToolBarHeight(SnatchCurrentActivity.this) < mSpaceHeight) {
                        height = mAmountView.getTop() -
                            UiHelper.getToolBarHeight(SnatchCurrentActivity.this);
                    }

                    ViewGroup.LayoutParams lp = mSpaceView.getLayoutParams();
                    lp.height = height;
                    mSpaceView.setLayoutParams(lp);

                    // Posted so the scroll runs after the next layout pass has applied the
                    // spacer's new height; otherwise getBottom would still report the old
                    // position.
                    scrollView.post(new Runnable() {
                        {
                            if (PatchVerifier.PREVENT_VERIFY) {
                                try {
                                    System.out.println(Hack.class);
                                } catch (Throwable e) {}
                            }
                        }

                        @Override
                        public void run() {
                            // 最终 Scrollview 底部到 mSpaceView 底部的距离
                            int dy = mSpaceView.getBottom() - (bottom - top);

                            Log.d(TAG, "dy: " + dy);

                            scrollView.smoothScrollBy(0, dy);
                        }
                    });
                }
            }
        });

        findViewById(R.id.agree_protocol_and_submit_tender).setOnClickListener(this);

        mBottomLayout = findViewById(R.id.bottom_layout);
        mAvailableLayout = findViewById(R.id.available_layout);
        mAvailableLayout.setOnClickListener(this);

        mSpaceView = findViewById(R.id.space);

        mProtocolLinkView = (TextView) findViewById(R.id.link);
        mAprView = (TextView) findViewById(R.id.apr);
        mPlusSignView = findViewById(R.id.plus_sign);
        mRaiseInterestRateView = (TextView) findViewById(R.id.raise_interest_rate);
        mTipView = (TextView) findViewById(R.id.tip);
        mAlreadyBuyLayout = findViewById(R.id.already_buy_layout);
        mAlreadyBuyView = (TextView) findViewById(R.id.already_buy);
        mAmountView = (EditText) findViewById(R.id.amount);
        mAmountView.addTextChangedListener(new SimpleTextWatcher() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s.length() - count + after is the new length, so the large size is chosen
                // whenever the text will be non-empty. Deleting the only digit of "5" gives length
                // 1, count 1, after 0, so the small hint size is used.
                if (after > 0 || s.length() - count > 0) {
                    mAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.
                            getDimensionPixelSize(R.dimen.dimen_23_dip));
                } else {
                    mAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.
                            getDimensionPixelSize(R.dimen.dimen_12_dip));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The amount turns the warning color and a popup shows the hint text as soon as a
                // limit is broken. The popup is dismissed once getInputHint returns empty again.
                String hint = getInputHint();
                if (TextUtils.isEmpty(hint)) {
                    mAmountView.setTextColor(mResources.getColor(R.color.main_blue));
                    if (mInputPopupWindow.isShowing()) {
                        mInputPopupWindow.dismiss();
                    }
                } else {
                    mAmountView.setTextColor(mResources.getColor(R.color.warning));
                    mInputPopupWindow.showPopupWindow(mAmountView,
                            - mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip),
                            hint);
                }
            }
        });
        mAvailableView = (TextView) findViewById(R.id.available);

        mAgreeProtocolAndSubmitTenderButton =
                (Button) findViewById(R.id.agree_protocol_and_submit_tender);
        mAgreeProtocolAndSubmitTenderButton.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mSwipeRefreshLayout is inherited; it is used only after setContentView in onCreate has
        // run.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner is shown after the layout exists; onRefresh is called directly
        // because setRefreshing alone does not trigger the listener.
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
        // These keys must match the ones onCreate reads back from savedInstanceState.
        outState.putString("title", mTitle);
        outState.putString("productType", mProductType);
        outState.putString("subIndex", mSubIndex);
        outState.putParcelable("current", mCurrentEntity);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        refreshBid();
    }

    /**
     * Covers the contract link, the submit button and the amount field, so no order can be placed
     * while product data is loading.
     */
    private void disableUserInteractiveViews(boolean disabled) {
        mProtocolLinkView.setEnabled(!disabled);
        mAgreeProtocolAndSubmitTenderButton.setEnabled(!disabled);
        mAmountView.setEnabled(!disabled);
    }

    private void refreshBid() {
        // Inputs stay locked until a reply arrives. A reply with a nonzero error code only shows a
        // toast and leaves them locked until a later refresh succeeds.
        disableUserInteractiveViews(true);
        RequestHelper.getRequest("https://app.invest.example/app/hqb/1.6/prepareBuy",
                new TypeReference<HttpResult<CurrentEntity>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<CurrentEntity>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<CurrentEntity> response) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (response.getErrorCode() == 0) {
                            mCurrentEntity = response.getData();

                            // With a raise rate, the base rate uses a smaller font to leave room
                            // for the plus sign and the extra rate. Otherwise both extra views are
                            // hidden and the base rate uses the larger font.
                            if (mCurrentEntity.getRaiseInterestRate() > 0) {
                                mAprView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        mResources.getDimensionPixelSize(R.dimen.dimen_32_dip));
                                mAprView.setText(BusinessHelper.formatPercent(mCurrentEntity.
                                        getProfitRate()) + "%");
                                mPlusSignView.setVisibility(View.VISIBLE);
                                mRaiseInterestRateView.setVisibility(View.VISIBLE);
                                mRaiseInterestRateView.setText(BusinessHelper.formatPercent(
                                        mCurrentEntity.getRaiseInterestRate()) + "%");
                            } else {
                                mAprView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        mResources.getDimensionPixelSize(R.dimen.dimen_39_dip));
                                mAprView.setText(BusinessHelper.formatPercent(mCurrentEntity.
                                        getProfitRate()) + "%");
                                mPlusSignView.setVisibility(View.GONE);
                                mRaiseInterestRateView.setVisibility(View.GONE);
                            }

                            mTipView.setText(mCurrentEntity.getExpectedTime());

                            if (mCurrentEntity.getXjgTotalAmount() == 0) {
                                mAlreadyBuyLayout.setVisibility(View.GONE);
                            } else {
                                mAlreadyBuyLayout.setVisibility(View.VISIBLE);
                                mAlreadyBuyView.setText("我已转入" + BusinessHelper.
                                        formatAmountCent2Yuan(mCurrentEntity.getXjgTotalAmount()) +
                                        "元");
                            }

                            mAmountView.setHint(mCurrentEntity.getPlaceHolderTip());

                            mAvailableView.setText(
                                    BusinessHelper.formatAmountCent2Yuan(
                                            mCurrentEntity.getCurrentBalance()));

                            disableUserInteractiveViews(false);

                            // Measured here because the content has just been filled. The
                            // layout-change listener later uses this gap as the spacer height.
                            mSpaceHeight = mBottomLayout.getTop() - mAvailableLayout.getBottom();

                            Log.d(TAG, "mBottomLayout.getTop: " + mBottomLayout.getTop());
                            Log.d(TAG, "mAvailableLayout.getBottom: " + mAvailableLayout
                                    .getBottom());
                        } else {
                            toastErrorMessage();
                        }
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Recomputed on server error as well, so the spacer logic still has a
                        // value even without product data.
                        mSpaceHeight = mBottomLayout.getTop() - mAvailableLayout.getBottom();

                        disableUserInteractiveViews(false);
                    }
                }
        ).addParameter("productType", mProductType).addParameter("subIndex", mSubIndex).enqueue();
    }

    private void goConfirm(final double amount) {
        // Blocks the screen until the couponAllowed reply or a server error dismisses it.
        // dismissAllowingStateLoss lets the dismissal run even if the activity state has already
        // been saved.
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.
                newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        blockedDialogFragment.show(ft, "block_dialog");

        RequestHelper.getRequest("https://app.invest.example/app/hqb/1.6/couponAllowed",
                new TypeReference<HttpResult<ConfirmData>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<ConfirmData>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<ConfirmData> response) {
                        blockedDialogFragment.dismissAllowingStateLoss();

                        if (response.getErrorCode() == 0) {
                            ConfirmData confirmData = response.getData();

                            Intent intent = new Intent(SnatchCurrentActivity.this,
                                    SnatchConfirmActivity.class);
                            // Passes the coupon and interest-ticket choices from the reply. It
                            // also passes two amounts: the typed input in cents from getInputCent,
                            // and the server's amount.
                            intent.putParcelableArrayListExtra("red_envelope_list", confirmData.
                                    getCouponList());
                            // Product type and sub-index come from the loaded entity, while the
                            // request itself used the intent values held in mProductType and
                            // mSubIndex.
                            intent.putExtra("productType", mCurrentEntity.getProductType());
                            intent.putExtra("subIndex", mCurrentEntity.getSubIndex());
                            intent.putExtra("can_change_amount", confirmData.getCanChangeAmount());
                            intent.putExtra("change_amount", confirmData.getChangeAmount());
                            intent.putExtra("red_envelope_selected", confirmData.getCouponUserId());
                            intent.putExtra("can_use_red_envelope",
                                    confirmData.getIsCanUseCoupon() == 1);
                            intent.putParcelableArrayListExtra("interest_ticket_list",
                                    confirmData.getRaiseInterestCouponList());
                            intent.putExtra("interest_ticket_selected_value",
                                    confirmData.getInterestTicketValue());
                            intent.putExtra("can_use_interest_ticket",
                                    confirmData.getIsCanUseInterestTicket() == 1);

                            intent.putExtra("now", System.currentTimeMillis());
                            intent.putExtra("invest_amount", getInputCent());
                            intent.putExtra("amount", confirmData.getAmount());

                            startActivityForResult(intent, REQUEST_INVEST);
                            overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                        } else if (response.getErrorCode() == 3) {
                            // 余额不足，提示充值
                            BusinessHelper.rechargeDialog(SnatchCurrentActivity.this,
                                    2, mRechargeDialogListener);
                        } else {
                            // Any other nonzero error code only shows a toast, and the user stays
                            // on this screen.
                            toastErrorMessage();
                        }
                    }

                    @Override
                    public void onServerError() {
                        blockedDialogFragment.dismissAllowingStateLoss();
                    }
                }
        ).addParameter("productType", mProductType).addParameter("subIndex", mSubIndex).
                addParameter("applyAmount", String.valueOf(amount)).enqueue();
    }

    /**
     * Converts through BigDecimal so decimal input maps exactly to cents: "12.34" gives 1234.
     * Digits beyond two decimals are truncated, so "12.345" also gives 1234. Empty text gives 0;
     * text BigDecimal cannot parse, such as a lone decimal point, also gives 0.
     */
    private long getInputCent() {
        String str = mAmountView.getText().toString();
        try {
            return TextUtils.isEmpty(str) ? 0 : new BigDecimal(str).multiply(BigDecimal.valueOf(100)).
                    longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code has its own rule: profile completion retries the recharge only on OK,
        // recharge always reloads the balance, and the confirm screen continues only on OK.
        if (requestCode == REQUEST_COMPLETE_PROFILE) {
            if (resultCode == RESULT_OK) {
                gotoRecharge();
            }
        } else if (requestCode == REQUEST_RECHARGE) {
            refreshBid();
        } else if (requestCode == REQUEST_INVEST) {
            if (resultCode == RESULT_OK) {
                makeDataAndGotoResultActivity(data);
            }
        }
    }

    /**
     * 充值
     */
    private void gotoRecharge() {
        // Checks run in order: login, then real-name authentication, then the product's platform.
        // A missing login opens LoginActivity without a request code, so nothing here resumes
        // after it.
        if (User.isLogin()) {
            if (!SpHelper.isRealNameAuthenticated()) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.no_real_name_auth_hint)
                        .setPositiveButton(R.string.real_name_auth, new DialogInterface.OnClickListener() {
                            {
                                if (PatchVerifier.PREVENT_VERIFY) {
                                    try {
                                        System.out.println(Hack.class);
                                    } catch (Throwable e) {}
                                }
                            }

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SnatchCurrentActivity.this, FillUserDataActivity.class);
                                intent.putExtra("just_finish", true);
                                startActivityForResult(intent, REQUEST_COMPLETE_PROFILE);
                            }
                        })
                        .setNegativeButton(R.string.recharge_not_now, null)
                        .show();
            } else {
                if (mCurrentEntity != null) {
                    // Platform 1 uses RechargeApi, and platform 2 uses RechargeFinancingApi. Any
                    // other platform value does nothing.
                    if(mCurrentEntity.getPlatform() == 1){
                        RechargeApi rechargeApi = new RechargeApi(this);
                        rechargeApi.executeRecharge(null, RechargeManager.REFERER.BID);
                    }else if(mCurrentEntity.getPlatform() == 2){
                        RechargeFinancingApi.recharge(this,true);
                    }
                }
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void makeDataAndGotoResultActivity(Intent data) {
        DoBidResult.Result result = data.getParcelableExtra("result");
        doBidSuccessfully(result);
    }

    private void doBidSuccessfully(DoBidResult.Result result) {
        // This screen finishes before the result screen starts, so going back from the result does
        // not return here.
        finish();

        BusinessHelper.triggerAfterBid();

        Intent intent = new Intent(this, SnatchResultActivity.class);
        intent.putExtra("snatchTitle", mTitle);
        intent.putExtra("productType", mProductType);
        intent.putExtra("subIndex", mSubIndex);
        intent.putExtra("platform", mCurrentEntity.getPlatform());
        // The process items and the result tip are read from the confirm screen's result; the
        // titles and keys come from this activity's own fields.
        intent.putExtra("list", result.getProcessItem());
        intent.putExtra("result_tip", result.getResultTip());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);

        MobclickAgent.onEvent(this, "bid3");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                AppHelper.hideSoftInputFromWindow(getWindow());
                finish();
                overridePendingTransition(R.anim.noaction,
                        R.anim.slide_out_to_bottom);
                break;
            case R.id.link:
                // An empty contract URL means product data has not loaded, so the user is asked to
                // refresh instead of opening an empty web view.
                if (TextUtils.isEmpty(mCurrentEntity.getContractUrl())) {
                    new ToastBuilder("URL获取错误，请刷新页面").show();
                } else {
                    AppHelper.startWebView(this, getString(R.string.product_contract),
                            mCurrentEntity.getContractUrl());
                }
                break;
            case R.id.agree_protocol_and_submit_tender:
                String amountStr = mAmountView.getText().toString();
                // Validation has three stages: empty text, then text Double cannot parse, then the
                // limit hint from getInputHint. Only input that passes all three reaches
                // goConfirm; a broken limit shows the hint in a confirm dialog instead.
                if (TextUtils.isEmpty(amountStr)) {
                    new ToastBuilder("请输入金额").setGravity(Gravity.CENTER).show();
                    return;
                }

                double amount;

                try {
                    amount = Double.parseDouble(amountStr);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "金额格式错误", e);
                    new ToastBuilder("金额格式错误").setGravity(Gravity.CENTER).show();
                    return;
                }

                String title = getInputHint();
                if (TextUtils.isEmpty(title)) {
                    goConfirm(amount);
                } else {
                    UiHelper.showConfirm(this, title);
                }
                break;
            case R.id.available_layout:
                // The explanation dialog opens only when the server sent a balance tip.
                if (!TextUtils.isEmpty(mCurrentEntity.getCurrentBalanceTip())) {
                    IntroduceTipHelper.showInfo(this, "理财可用余额", mCurrentEntity.getCurrentBalanceTip());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first broken rule, or empty text when none is broken. The upper limit counts
     * what has already been bought: with max 100000, 100000 already bought and an input of 5000,
     * the total of 105000 exceeds the limit and getLimitTips is returned. Otherwise the minimum
     * depends on getIsFirst: the value 1 checks getFirstMin, and any other value checks getMin.
     * All values are in cents.
     */
    private String getInputHint() {
        long inputCent = getInputCent();
        long xjgTotalAmount = mCurrentEntity.getXjgTotalAmount();
        if (inputCent + xjgTotalAmount > mCurrentEntity.getMax()) {
            return mCurrentEntity.getLimitTips();
        } else {
            if (mCurrentEntity.getIsFirst() == 1) {
                if (inputCent < mCurrentEntity.getFirstMin()) {
                    return mCurrentEntity.getFirstMinTip();
                }
            } else {
                if (inputCent < mCurrentEntity.getMin()) {
                    return mCurrentEntity.getMinTip();
                }
            }
        }
        return "";
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
