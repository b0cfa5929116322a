/*
 * Shows the outcome screen for a card-binding or recharge attempt, driven by an integer result
 * type plus an optional amount and hint. onCreate reads these from restored state or the launching
 * Intent, then findView wires the views and initView picks the icon, title, button labels and help
 * line for the type. Success recharge types also load an ad banner. onPostCreate chooses the
 * header title from the numeric range of the type. The major button starts one of two recharge
 * flows or finishes, depending on the type, and both flows close this screen from their callbacks.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.pay.api.RechargeApi;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.MenuHelper;

public class BindAndRechargeResultActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Extra keys for the launching Intent, also reused as Bundle keys in onSaveInstanceState so
     * restore reads the same names.
     */
    public static final String INTENT_AMOUNT = "amount";
    public static final String INTENT_HINT = "hint";
    public static final String INTENT_TYPE = "ts";

    /**
     * Recharge result codes sit above 100000 and at or below 200000, which onPostCreate relies on
     * to show the recharge title; the TL and LL prefixes decide which recharge flow the major
     * button starts in onClick.
     */
    public static final int TL_RECHARGE_LOADING = 100001;
    public static final int TL_RECHARGE_SUCCESS = 100002;
    public static final int TL_RECHARGE_FAIL = 100003;
    public static final int LL_RECHARGE_SUCCESS = 100012;
    public static final int LL_RECHARGE_FAIL = 100013;

    /**
     * Binding result codes sit above 200000, which onPostCreate uses to show the binding title
     * instead of the recharge one.
     */
    public static final int BIND_CARD_LOADING = 200001; // 绑卡处理中
    public static final int BIND_CARD_SUCCESS = 200002;
    public static final int BIND_CARD_FAIL = 200003;

    private ImageView mBannerView;
    private ImageView mImageView;
    private TextView mTitleTextView;
    private TextView mHintTextView;
    private Button mMinorButton;
    private Button mMajorButton;
    private TextView mHelpTextView;

    /**
     * Result data for the current screen; mAmount is only used in the success title and mHint only
     * fills the hint line.
     */
    private String mAmount;
    private int mType;
    private String mHint;

    private static final String TAG = BindAndRechargeResultActivity.class.getSimpleName();

    /**
     * References Hack.class only when PatchVerifier.PREVENT_VERIFY is set; any Throwable from that
     * is swallowed so construction continues.
     */
    public BindAndRechargeResultActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_and_recharge_result);

        // Saved state wins over the Intent so the same result is shown after recreation; a missing
        // type extra in the Intent falls back to TL_RECHARGE_LOADING.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt(INTENT_TYPE);
            mAmount = savedInstanceState.getString(INTENT_AMOUNT);
            mHint = savedInstanceState.getString(INTENT_HINT);
        } else {
            Intent intent = getIntent();
            mType = intent.getIntExtra(INTENT_TYPE, TL_RECHARGE_LOADING);
            mAmount = intent.getStringExtra(INTENT_AMOUNT);
            mHint = intent.getStringExtra(INTENT_HINT);
        }

        // findView must run first because initView and isRechargeSuccessful both use the view
        // fields it assigns.
        findView();
        initView();
        isRechargeSuccessful();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INTENT_TYPE, mType);
        outState.putString(INTENT_AMOUNT, mAmount);
        outState.putString(INTENT_HINT, mHint);
    }

    /**
     * Returns nothing despite its name; it requests the banner only for the two recharge success
     * codes, so a binding success shows no banner.
     */
    private void isRechargeSuccessful() {
        if (mType == LL_RECHARGE_SUCCESS || mType == TL_RECHARGE_SUCCESS) {
            BusinessHelper.getAdBanner(this, mBannerView, "rechargeResult");
        }
    }

    private void initView() {

        // Each of the eight result codes has a case; any other value keeps the layout's default
        // image, title and button text, while the hint and help handling below still run.
        switch (mType) {
            case TL_RECHARGE_LOADING:
                mImageView.setImageResource(R.drawable.recharge_loading);
                mTitleTextView.setText(getString(R.string.recharge_load_title));
                mMajorButton.setText("继续充值");
                break;
            case TL_RECHARGE_SUCCESS:
            case LL_RECHARGE_SUCCESS:
                mImageView.setImageResource(R.drawable.recharge_success);
                // The amount is substituted into the success string resource and the result is
                // parsed as HTML before display.
                mTitleTextView.setText(AppHtmlParser.fromHtml(String.format(getString(R.string.recharge_success_title), mAmount)));

                mMajorButton.setText("继续充值");
                break;
            case TL_RECHARGE_FAIL:
            case LL_RECHARGE_FAIL:
                mImageView.setImageResource(R.drawable.recharge_fail);
                mTitleTextView.setText(getString(R.string.recharge_fail_title));
                mMajorButton.setText("重新充值");
                break;
            // Only the binding loading and binding success states hide the minor button; in every
            // other state it stays visible and simply finishes the screen.
            case BIND_CARD_LOADING:
                mImageView.setImageResource(R.drawable.bind_card_loading);
                mTitleTextView.setText(getString(R.string.bind_card_load_title));
                mMinorButton.setVisibility(View.GONE);
                mMajorButton.setText("返回");
                break;
            case BIND_CARD_SUCCESS:
                mImageView.setImageResource(R.drawable.bind_card_success);
                mTitleTextView.setText(getString(R.string.bind_card_success_title));
                mMinorButton.setVisibility(View.GONE);
                mMajorButton.setText("去充值");

                break;
            case BIND_CARD_FAIL:
                mImageView.setImageResource(R.drawable.bind_card_fail);
                mTitleTextView.setText(getString(R.string.bind_card_fail_title));
                mMajorButton.setText("重新绑卡");
                break;
        }

        // A null or empty hint hides the hint line instead of showing blank text.
        if (TextUtils.isEmpty(mHint)) {
            mHintTextView.setVisibility(View.GONE);
        } else {
            mHintTextView.setText(mHint);
        }

        // Loading and failure types show the customer-service help line with the phone number; the
        // three success types hide it.
        if (mType != BIND_CARD_SUCCESS && mType != TL_RECHARGE_SUCCESS && mType != LL_RECHARGE_SUCCESS) {
            mHelpTextView.setText(String.format(getString(R.string.help_hint_call_customer_service), getString(R.string.syd_phone)));
        } else {
            mHelpTextView.setVisibility(View.GONE);
        }
    }

    private void findView() {
        mImageView = (ImageView) findViewById(R.id.result_image);
        mTitleTextView = (TextView) findViewById(R.id.result_title);
        mHintTextView = (TextView) findViewById(R.id.result_hint);
        mMinorButton = (Button) findViewById(R.id.result_minor);
        mMajorButton = (Button) findViewById(R.id.result_major);
        mHelpTextView = (TextView) findViewById(R.id.help_hint);
        mBannerView = (ImageView) findViewById(R.id.banner);

        // Close and minor buttons both just finish; the major button's action depends on mType in
        // onClick.
        findViewById(R.id.close).setOnClickListener(this);
        mMajorButton.setOnClickListener(this);
        mMinorButton.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // For example, BIND_CARD_FAIL (200003) gets the binding title and TL_RECHARGE_FAIL
        // (100003) the recharge title; a type of 100000 or less leaves the title unchanged.
        if (mType > 200000) {
            setTitle(getString(R.string.bind_card_result));
        } else if (mType > 100000) {
            setTitle(getString(R.string.recharge_result));
        }
    }

    /**
     * Writes into the layout's own title TextView rather than the window title.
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
    public void prepareOptionsMenu(Menu menu) {
        super.prepareOptionsMenu(menu);
        // Hides every menu item after the base class has prepared the menu.
        MenuHelper.hideAllMenus(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
            case R.id.result_minor:
                finish();
                break;
            case R.id.result_major:
                // The three checks cover disjoint sets of codes, so at most one action runs: LL
                // codes go to gotoLLRecharge, BIND_CARD_LOADING finishes, and the other five codes
                // go to gotoTLRecharge; an unknown type does nothing.
                if (mType == LL_RECHARGE_FAIL || mType == LL_RECHARGE_SUCCESS) {
                    gotoLLRecharge();
                }
                if (mType == BIND_CARD_LOADING) {
                    finish();
                }
                if (mType == TL_RECHARGE_SUCCESS || mType == TL_RECHARGE_FAIL || mType == BIND_CARD_SUCCESS
                        || mType == TL_RECHARGE_LOADING || mType == BIND_CARD_FAIL) {
                    gotoTLRecharge();
                }
                break;
        }
    }

    /**
     * Starts the recharge through RechargeApi; this screen finishes only when the API calls
     * onFinishActivity, and onFinish does nothing.
     */
    private void gotoLLRecharge() {
        RechargeApi rechargeApi = new RechargeApi(this);
        rechargeApi.executeRecharge(new RechargeApi.RechargeCallBack() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onFinishActivity() {
                finish();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void gotoTLRecharge() {
        // The boolean argument is false only for BIND_CARD_FAIL and true for every other type that
        // reaches here; the callback finishes this screen whatever result value it gets.
        RechargeFinancingApi.recharge(this, mType != BIND_CARD_FAIL, new RechargeFinancingApi.RechargeInvestApiResultCallback() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResult(int result) {
                finish();
            }
        });
    }
}
