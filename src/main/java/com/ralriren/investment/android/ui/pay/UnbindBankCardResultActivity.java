/*
 * Shows the outcome of an unbind attempt from the "type", "result" and "hint" extras, which are
 * also saved and restored across recreation. A success shows a rebind button that starts the
 * recharge flow matching the type. An error shows a retry button and a customer-service help line.
 * Close, back and a finished recharge flow all set RESULT_OK, which also closes the unbind form. A
 * retry finishes without a result, so that form stays open.
 */
package com.ralriren.investment.android.ui.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.pay.api.RechargeApi;

/**
 * 解绑银行卡结果页
 */
public class UnbindBankCardResultActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * These values travel in the "result" extra; UNBIND_CARD_ERROR is the default when the extra
     * is missing.
     */
    public static final int UNBIND_CARD_ERROR = 200001;
    public static final int UNBIND_CARD_SUCCESS = 200002;

    private static final String TAG = UnbindBankCardResultActivity.class.getSimpleName();
    private int mType;
    private int mResult;
    private String mHint;

    private TextView mTitleTextView;
    private TextView mHintTextView;
    private TextView mHelpTextView;
    private ImageView mImageView;
    private Button mMajorButton;

    public UnbindBankCardResultActivity() {
        // References Hack only when PatchVerifier.PREVENT_VERIFY is set, and ignores any Throwable
        // it raises.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_bank_card_result);
        // Restored values default to 0 or null rather than to the intent defaults;
        // onSaveInstanceState always writes all three keys.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("type");
            mResult = savedInstanceState.getInt("result");
            mHint = savedInstanceState.getString("hint");
        } else {
            mType = getIntent().getIntExtra("type", 1);
            mResult = getIntent().getIntExtra("result", UNBIND_CARD_ERROR);
            mHint = getIntent().getStringExtra("hint");
        }
        findView();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", mType);
        outState.putInt("result", mResult);
        outState.putString("hint", mHint);
    }

    private void findView() {
        mImageView = (ImageView) findViewById(R.id.result_image);
        mTitleTextView = (TextView) findViewById(R.id.result_title);
        mHintTextView = (TextView) findViewById(R.id.result_hint);

        mHelpTextView = (TextView) findViewById(R.id.help_hint);
        findViewById(R.id.close).setOnClickListener(this);
        mMajorButton = (Button) findViewById(R.id.major);

        mHelpTextView = (TextView) findViewById(R.id.help_hint);

        mMajorButton.setOnClickListener(this);

    }

    private void initView() {
        // A result that matches neither constant leaves the image, title and button text at their
        // layout values. A success whose type is neither 1 nor 2 also keeps the button's layout
        // text.
        switch (mResult) {
            case UNBIND_CARD_ERROR:
                mImageView.setImageResource(R.drawable.unbind_bank_error);
                mTitleTextView.setText("抱歉，本次解绑卡未成功");
                mMajorButton.setText("重新解绑");
                break;
            case UNBIND_CARD_SUCCESS:
                mImageView.setImageResource(R.drawable.unbind_bank_success);
                mTitleTextView.setText("解绑成功");
                if (mType == 2) {
                    mMajorButton.setText("去绑卡");
                } else if (mType == 1) {
                    mMajorButton.setText("充值并绑卡");
                }
                break;
        }
        //若有提示，则展示提示
        if (TextUtils.isEmpty(mHint)) {
            // The hint view is hidden when mHint is null or empty, for example after a success
            // with an unknown type.
            mHintTextView.setVisibility(View.GONE);
        } else {
            mHintTextView.setText(mHint);
        }

        //只有解绑未成功才展示客服帮助
        if (mResult != UNBIND_CARD_SUCCESS) {
            // Fills the customer-service format string with the phone number resource.
            mHelpTextView.setText(String.format(getString(R.string.help_hint_call_customer_service),
                    getString(R.string.syd_phone)));
        } else {
            mHelpTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("解绑卡结果");
    }

    /**
     * Writes the title into the layout's own title view.
     */
    @Override
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.major:
                // Finishing without setResult returns RESULT_CANCELED, so the unbind form remains
                // open for another try.
                if (mResult == UNBIND_CARD_ERROR) {
                    //重新解绑
                    finish();
                } else if (mResult == UNBIND_CARD_SUCCESS) {
                    gotoBindBank();
                }
                break;
            case R.id.close:
                //返回 RESULT_OK，解绑页随之关闭
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void gotoBindBank() {
        //充值绑卡
        if (mType == 2) {
            RechargeFinancingApi.recharge(this, false, new RechargeFinancingApi.RechargeInvestApiResultCallback() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {
                        }
                    }
                }

                @Override
                public void onResult(int state) {
                    //返回 RESULT_OK，解绑页随之关闭
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else if (mType == 1) {
            // Type 1 uses RechargeApi. Its onFinish does nothing; only onFinishActivity returns
            // RESULT_OK and closes both screens.
            RechargeApi rechargeApi = new RechargeApi(this);
            rechargeApi.executeRecharge(new RechargeApi.RechargeCallBack() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {
                        }
                    }
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFinishActivity() {
                    //返回 RESULT_OK，解绑页随之关闭
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        //返回 RESULT_OK，解绑页随之关闭
        setResult(RESULT_OK);
        // Back behaves like close: the RESULT_OK set above makes the unbind form finish as well.
        finish();
    }
}
