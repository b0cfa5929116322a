/*
 * Shows the transfer terms for one bid and lets the user pick a price adjustment percentage before
 * submitting the transfer. refresh loads the bid details and the allowed percentage range, and
 * refreshView writes them into the labels. Each change to the percentage, whether typed or made
 * with the plus and minus buttons, calls computeDiscount, which asks the same endpoint to
 * recompute the figures. The agree button checks the value and recomputes with showDialog set. The
 * confirm dialog then calls transfer, which submits the percentage as the discount parameter. All
 * results are shared through mTransferInfo, mBidDetail and the range fields mLower and mUpper.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.TransferInfo;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.OnFocusChangeReplaceEditorBgListener;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.SimpleTextWatcher;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public class TransferActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = TransferActivity.class.getSimpleName();

    /**
     * Sent as requestType with every request and saved in onSaveInstanceState, together with mBid.
     */
    private String mBidType;

    private long mBid;
    private String mTitle;
    private TextView mTransferPrincipal;
    private TextView mPriceAdjustment;
    private TextView mAlieneeRatio;
    private TextView mTransferInterestSettlement;
    private TextView mTransferAmount;
    private TextView mTransferServiceCharge;
    private TextView mExpectedPayment;
    private Button mAgreeButton;
    private TextView mProtocol;
    /**
     * Replaced by every successful load or recompute; refreshView and confirmDialog read the
     * displayed figures from its detail.
     */
    private TransferInfo mTransferInfo = new TransferInfo();

    private ImageButton mMinusButton;
    private EditText mPercentEditText;
    private ImageButton mPlusButton;
    private View mPercentLayout;
    /**
     * Default range, used until refresh replaces both bounds with the server's limits.
     */
    private float mUpper = 100.5f;
    private float mLower = 97f;

    /**
     * Set only by refresh, so the agreement name and link keep their first-load values while
     * computeDiscount replaces mTransferInfo.
     */
    private TransferInfo.BidDetail mBidDetail;

    private String mTransferSpec;
    /**
     * True when the loaded bid has asset mode 5; the percentage controls are then hidden and
     * out-of-range values skip the warning toast.
     */
    private boolean mIsJjs;
    private String mDiscountRateSpec;
    private String mTransferFeeSpec;
    /**
     * find() matches input ending in a lone dot ("100.") or with two or more characters after a
     * dot ("100.55"), so the watcher only recomputes for whole numbers or one decimal place, such
     * as "100" or "100.5".
     */
    private Pattern mPercentPattern = Pattern.compile("(?:\\.|\\..{2,})$");

    public TransferActivity() {
        // References Hack.class only when PatchVerifier.PREVENT_VERIFY is set and swallows any
        // Throwable; the same block recurs in each anonymous class below.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_info);

        // On first launch the title comes from the intent extra; after recreation it comes from
        // the key written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mTitle = getIntent().getStringExtra("title");
        } else {
            mTitle = savedInstanceState.getString("title");
        }
        mBid = getBidIdFromParams(this, savedInstanceState, mUrlParamMap);
        mBidType = getBidTypeFromParams(this, savedInstanceState, mUrlParamMap);

        ((TextView) findViewById(R.id.title)).setText(mTitle);

        mTransferPrincipal = (TextView) findViewById(R.id.transfer_principal);
        mPercentLayout = findViewById(R.id.percent_layout);
        mPercentEditText = (EditText) findViewById(R.id.percent);
        mPercentEditText.setOnFocusChangeListener(new OnFocusChangeReplaceEditorBgListener(mPercentLayout));
        mPercentEditText.setLongClickable(false);
        findViewById(R.id.unit).setOnClickListener(this);
        mPriceAdjustment = (TextView) findViewById(R.id.price_adjustment);
        mAlieneeRatio = (TextView) findViewById(R.id.alienee_ratio);
        mTransferInterestSettlement = (TextView) findViewById(R.id.transfer_interest_settlement);
        mTransferAmount = (TextView) findViewById(R.id.transfer_amount);
        mTransferServiceCharge = (TextView) findViewById(R.id.transfer_service_charge);
        mExpectedPayment = (TextView) findViewById(R.id.expected_payment);
        mAgreeButton = (Button) findViewById(R.id.agree_protocol_and_transfer_tender);
        mAgreeButton.setOnClickListener(this);
        findViewById(R.id.spec_layout).setOnClickListener(this);

        findViewById(R.id.transfer_service_charge_title).setOnClickListener(this);
        findViewById(R.id.transfer_service_charge_tips).setOnClickListener(this);

        findViewById(R.id.price_adjustment_ratio).setOnClickListener(this);
        findViewById(R.id.price_adjustment_ratio_tips).setOnClickListener(this);
        mProtocol = (TextView) findViewById(R.id.protocol);
        mProtocol.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        mPlusButton = (ImageButton) findViewById(R.id.plus);
        mPlusButton.setOnClickListener(this);
        mMinusButton = (ImageButton) findViewById(R.id.minus);
        mMinusButton.setOnClickListener(this);

        mPercentEditText.addTextChangedListener(new SimpleTextWatcher() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String input = s.toString();
                    // An empty string passes this check, and parseFloat then throws; the exception
                    // is only logged.
                    if (!mPercentPattern.matcher(input).find()) {
                        float percent = Float.parseFloat(input);
                        // Values outside [mLower, mUpper] are ignored while typing; range errors
                        // are reported only through the buttons.
                        if (!(percent < mLower || percent > mUpper)) {
                            computeDiscount(BusinessHelper.formatPercentWithoutPercent(BusinessHelper.formatDecimal_1(percent)), false);
                        }
                    }
                } catch (NumberFormatException e) {
                    Log.w(TAG, "percent: " + s, e);
                }
            }
        });
        refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("bid", mBid);
        outState.putString("bidType", mBidType);
        outState.putString("title", mTitle);
    }

    private void refresh() {
        // The loading layout is hidden again in both the success and the server-error callbacks.
        UiHelper.showLoadingLayout(this, true);
        RequestHelper.getRequest("https://app.lender.example/app/myaccount/invest/transfer/info", new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(JSONObject response) {
                int errorCode = response.getIntValue("errorCode");
                if (errorCode == 0) {
                    if (response.getString("data") != null) {
                        String data = response.getString("data");
                        mTransferInfo = JSON.parseObject(data,TransferInfo.class);
                        mBidDetail = mTransferInfo.getDetail();
                        mTransferSpec = mBidDetail.getTransferDesc();
                        mIsJjs = mBidDetail.getAssetMode() == 5;
                        mDiscountRateSpec = mBidDetail.getDiscountRateDesc();
                        mTransferFeeSpec = mBidDetail.getTransferFeeDesc();
                        // The bounds arrive scaled by 100 and are rounded to one decimal place,
                        // for example a maxRate of 10050 gives 100.5 and a minRate of 9700 gives
                        // 97.0.
                        mUpper = BigDecimal.valueOf(mBidDetail.getMaxRate()).divide(BigDecimal.valueOf(100),1, RoundingMode.HALF_UP).floatValue();
                        mLower =BigDecimal.valueOf(mBidDetail.getMinRate()).divide(BigDecimal.valueOf(100),1, RoundingMode.HALF_UP).floatValue();
                        refreshView();
                    }
                } else {
                    UiHelper.showLoadErrorLayout(TransferActivity.this, true, TransferActivity.this);
                }
                UiHelper.showLoadingLayout(TransferActivity.this, false);
            }

            @Override
            public void onServerError() {
                UiHelper.showLoadingLayout(TransferActivity.this, false);
                UiHelper.showLoadErrorLayout(TransferActivity.this, true, TransferActivity.this);
            }
        }).addParameter("bidId", String.valueOf(mBid))
                .addParameter("requestType", mBidType)
                .enqueue();
    }

    /**
     * Shows a blocking dialog with no message and re-requests the transfer info with the chosen
     * discount. On success it replaces mTransferInfo, redraws the view and, if showDialog is set,
     * opens the confirmation dialog. The blocking dialog is dismissed on every outcome.
     */
    private synchronized void computeDiscount(String discount, final boolean showDialog) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        blockedDialogFragment.updateMessage("");
        blockedDialogFragment.show(ft, "block_dialog");

        RequestHelper.getRequest("https://app.lender.example/app/myaccount/invest/transfer/info", new TypeReference<HttpResult<TransferInfo>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<HttpResult<TransferInfo>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(HttpResult<TransferInfo> response) {
                if (response.getErrorCode() == 0) {
                    if (response.getData() != null) {
                        mTransferInfo = response.getData();
                        refreshView();
                        if (showDialog) {
                            confirmDialog();
                        }
                    }
                } else {
                    // Only the error path shows a toast; a server error just dismisses the
                    // blocking dialog.
                    toastErrorMessage();
                }
                blockedDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onServerError() {
                blockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameter("bidId", String.valueOf(mBid))
                .addParameter("requestType", mBidType)
                .addParameter("discount", String.valueOf(discount))
                .enqueue();

    }



    /**
     * Must run after refresh has set mBidDetail, which supplies the agreement name for the button
     * and protocol text.
     */
    private void refreshView() {
        if (mIsJjs) {
            findViewById(R.id.price_adjustment_ratio_layout).setVisibility(View.GONE);
            mPercentLayout.setVisibility(View.GONE);
            findViewById(R.id.price_adjustment_layout).setVisibility(View.GONE);
            mProtocol.setText(mBidDetail.getAgreement());
        }
        mAgreeButton.setText("同意" + mBidDetail.getAgreement() + "并转让");
        TransferInfo.BidDetail detail = mTransferInfo.getDetail();
        mTransferPrincipal.setText(detail.getPrincipal());
        mPriceAdjustment.setText(detail.getReadjustPrices());
        mAlieneeRatio.setText(detail.getActualYearRate());
        mTransferInterestSettlement.setText(detail.getInterest());
        mTransferAmount.setText(detail.getActualPrincipal());
        mTransferServiceCharge.setText(detail.getTransferFee());
        mExpectedPayment.setText(detail.getExpectedReturn());

    }

    /**
     * Builds the confirmation view from the latest mTransferInfo and calls transfer only when the
     * positive button is pressed; cancel only closes the dialog.
     */
    private void confirmDialog() {
        TransferInfo.BidDetail detail = mTransferInfo.getDetail();
        View v = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_transfer_confirm, null);
        TextView transferPrincipalTextView = (TextView) v.findViewById(R.id.transfer_principal);
        TextView priceAdjustmentTextView = (TextView) v.findViewById(R.id.price_adjustment);
        TextView transferInterest_settlementTextView = (TextView) v.findViewById(R.id.transfer_interest_settlement);
        TextView transferAmountTextView = (TextView) v.findViewById(R.id.transfer_amount);

        // For asset mode 5 the content section of the confirmation dialog is hidden.
        if (mIsJjs) {
            v.findViewById(R.id.snatch_confirm_dialog_content_layout).setVisibility(View.GONE);
        }

        transferPrincipalTextView.setText(detail.getPrincipal());
        priceAdjustmentTextView.setText(detail.getReadjustPrices());
        transferInterest_settlementTextView.setText(detail.getInterest());
        transferAmountTextView.setText(detail.getActualPrincipal());
        new AlertDialog
                .Builder(this)
                .setView(v)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        transfer();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
                break;
            case R.id.protocol:
                AppHelper.startWebView(this, mBidDetail.getAgreement(), mBidDetail.getUrl());
                break;
            case R.id.agree_protocol_and_transfer_tender:
                // Clamps the entered value to the range and writes it back into the field. For
                // example, with mUpper at 100.5, an input of 101 becomes 100.5 and counts as
                // invalid. An invalid value gets a warning toast unless mIsJjs is set; otherwise
                // the view is recomputed and then the confirmation dialog opens.
                String text = mPercentEditText.getText().toString();
                // Empty input, or a lone decimal point, counts as 100.0 percent.
                if(text.isEmpty() || ".".equals(text)){
                    text="100.0";
                }
                float percent = Float.parseFloat(text);
                boolean valid = true;
                if (percent > mUpper) {
                    percent = mUpper;
                    valid = false;
                } else if (percent < mLower) {
                    percent = mLower;
                    valid = false;
                }
                // The buttons are re-enabled according to the clamped value, so at either bound
                // the matching button is disabled.
                mPlusButton.setEnabled(percent<mUpper);
                mMinusButton.setEnabled(percent>mLower);
                mPercentEditText.setText(String.valueOf(percent));
                if (valid || mIsJjs) {
                    computeDiscount(BusinessHelper.formatPercentWithoutPercent(BusinessHelper.formatDecimal_1(percent)),true);
                } else {
                    Toast toast = Toast.makeText(this, "调价比例在" + mLower + "%至" + mUpper + "%范围内，数值精确到小数点后一位", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.spec_layout:
                IntroduceTipHelper.showInfo(this, ((TextView) findViewById(R.id.transfer_spec)).getText().toString(), mTransferSpec);
                break;
            case R.id.price_adjustment_ratio:
            case R.id.price_adjustment_ratio_tips:
                IntroduceTipHelper.showInfo(this, ((TextView) findViewById(R.id.price_adjustment_ratio)).getText().toString(), mDiscountRateSpec);
                break;
            case R.id.minus:{
                // Empty or dot-only input is treated as 100.0, as in the agree case.
                String minusText = mPercentEditText.getText().toString();
                if(minusText.isEmpty() || ".".equals(minusText)){
                    minusText="100.0";
                }
                BigDecimal minusPercent = new BigDecimal(minusText);
                // A value above mUpper drops to mUpper rather than below it. A value at or below
                // mLower is left as it is, so 97.0 with a lower bound of 97 stays 97.0.
                if (minusPercent.floatValue() > mUpper) {
                    minusPercent = BigDecimal.valueOf(mUpper);
                }else if(minusPercent.floatValue()>mLower){
                    minusPercent=minusPercent.subtract(BigDecimal.valueOf(0.1));
                }
                // BigDecimal keeps the one-decimal steps exact, for example 97.3 minus 0.1 gives
                // 97.2.
                minusPercent = minusPercent.setScale(1, RoundingMode.HALF_UP);
                mPercentEditText.setText(BusinessHelper.formatDecimal_1(minusPercent));
                enableButtons(minusPercent.floatValue());
                computeDiscount(BusinessHelper.formatPercentWithoutPercent(BusinessHelper.formatDecimal_1(minusPercent)),false);
                break;
            }
            case R.id.unit:{
                mPercentEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mPercentEditText, InputMethodManager.SHOW_IMPLICIT);

                mPercentEditText.setSelection(mPercentEditText.getText().length());
                break;
            }
            case R.id.plus:{
                String plusText = mPercentEditText.getText().toString();
                if(plusText.isEmpty() || ".".equals(plusText)){
                    plusText="100.0";
                }
                // Mirrors the minus case: a value below mLower jumps to mLower, a value below
                // mUpper is increased by 0.1, and a value at or above mUpper is unchanged.
                BigDecimal plusPercent = new BigDecimal(plusText);
                if (plusPercent.floatValue() < mLower) {
                    plusPercent = BigDecimal.valueOf(mLower);
                }else if(plusPercent.floatValue()<mUpper){
                    plusPercent=plusPercent.add(BigDecimal.valueOf(0.1));
                }
                plusPercent = plusPercent.setScale(1, RoundingMode.HALF_UP);
                mPercentEditText.setText(BusinessHelper.formatDecimal_1(plusPercent));
                enableButtons(plusPercent.floatValue());
                computeDiscount(BusinessHelper.formatPercentWithoutPercent(BusinessHelper.formatDecimal_1(plusPercent)),false);
                break;
            }
            case R.id.transfer_service_charge_title:
            case R.id.transfer_service_charge_tips:
                IntroduceTipHelper.showInfo(this, ((TextView) findViewById(R.id.transfer_service_charge_title)).getText().toString(), mTransferFeeSpec);
                break;
            // Reached by tapping the error layout that refresh shows on failure; the data is
            // reloaded and the error layout is hidden.
            case R.id.load_error_layout:
                refresh();
                UiHelper.showLoadErrorLayout(this, false, this);
                break;
            default:
                break;
        }
    }

    /**
     * Outside asset mode 5, warns once the value reaches or passes either bound (<= and >=), so
     * stepping onto a bound also shows the toast. Each button is enabled only while the value is
     * strictly inside the range on its side.
     */
    private void enableButtons(float percent){
        if(!mIsJjs) {
            if (percent <= mLower || percent >= mUpper) {
                Toast toast = Toast.makeText(this, "调价比例在" + mLower + "%至" + mUpper + "%范围内，数值精确到小数点后一位", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        mMinusButton.setEnabled(percent > mLower);
        mPlusButton.setEnabled(percent < mUpper);
    }

    /**
     * Submits whatever is currently in the percentage field, formatted to one decimal, as the
     * discount. This is the value last recomputed by the agree button before the dialog opened.
     */
    private void transfer() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        blockedDialogFragment.updateMessage(getText(R.string.progress_bar_committing_please_wait));
        blockedDialogFragment.show(ft, "block_dialog");
        String percentText=mPercentEditText.getText().toString();

        String percent = BusinessHelper.formatDecimal_1(percentText);
        RequestHelper.getRequest("https://app.lender.example/app/myaccount/invest/transfer", new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(JSONObject response) {
                int errorCode = response.getIntValue("errorCode");
                if (errorCode == 0) {
                    if (response.getString("data") != null) {
                        // Success requires data.result to equal 1. The activity then returns
                        // RESULT_OK, runs BusinessHelper.triggerAfterTransfer and finishes. Any
                        // other result keeps the screen open with a failure toast.
                        Integer result = ((JSONObject) response.get("data")).getInteger("result");
                        if (result != null && result == 1) {
                            TransferActivity.this.setResult(RESULT_OK);
                            BusinessHelper.triggerAfterTransfer();
                            TransferActivity.this.finish();
                            Toast.makeText(TransferActivity.this, R.string.toast_transfer_successfully, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(TransferActivity.this, R.string.toast_transfer_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A nonzero errorCode shows the server's errorMessage text.
                    Toast.makeText(TransferActivity.this, response.getString("errorMessage"), Toast.LENGTH_LONG).show();
                }
                blockedDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onServerError() {
                blockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameter("bidId", String.valueOf(mBid))
                .addParameter("requestType", mBidType)
                .addParameter("discount", BusinessHelper.formatPercentWithoutPercent(percent))
                .enqueue();

    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clears the menu so this screen shows no options items.
        menu.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out-to-bottom exit animation as the close button.
        overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
    }

    @Override
    protected String getTag() {
        return TAG;
    }


}
