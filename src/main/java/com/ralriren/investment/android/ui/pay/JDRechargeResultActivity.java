/*
 * Shows the result of a recharge, success or failure, from extras put by gotoSuccessResult or
 * gotoFailResult. onCreate picks the image, texts and button labels from the success flag, the
 * referer held by RechargeManager and any error code. The flag, amount, code and RechargeManager's
 * start class go into the saved state and are read back on recreation. The buttons and back
 * navigation return to MainActivity or to the start class, or retry through RechargeApi.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.pay.api.RechargeApi;
import com.ralriren.investment.android.ui.pay.api.RechargeManager;
import com.ralriren.investment.android.widget.CloseableTitleBar;

public class JDRechargeResultActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Keys shared by the intent extras and the saved instance state.
     */
    public static final String PARAM_SUCCESS = "PARAM_SUCCESS";
    public static final String PARAM_AMOUNT = "PARAM_AMOUNT";
    public static final String RECHARGE_ERROR_CODE = "RECHARGE_ERROR_CODE";
    private CloseableTitleBar mTitleBar;
    private TextView mTip1TextView;
    private TextView mTip2TextView;
    private TextView mTip3TextView;
    private ImageView mResultImage;
    private Button mBackButton;
    private Button mGoOnButton;

    private boolean success;
    private long mAmount;
    private String mRechargeErrorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_recharge_result);
        mTitleBar = (CloseableTitleBar) findViewById(R.id.title_bar);
        mTip1TextView = (TextView) findViewById(R.id.tip1);
        mTip2TextView = (TextView) findViewById(R.id.tip2);
        mTip3TextView = (TextView) findViewById(R.id.tip3);
        mResultImage = (ImageView) findViewById(R.id.result_image);
        mBackButton = (Button) findViewById(R.id.back);
        mGoOnButton = (Button) findViewById(R.id.go_on);

        mBackButton.setOnClickListener(this);
        mGoOnButton.setOnClickListener(this);
        mTitleBar.setTitle("充值结果");
        mTitleBar.setCloseListener(new CloseableTitleBar.OnCloseListener() {
            @Override
            public void onClose() {
                backToStartPage();
            }
        });
        // A fresh launch reads the intent; a recreated one reads the bundle from
        // onSaveInstanceState and puts the start class back into RechargeManager, where
        // backToStartPage and the retry read it.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            success = intent.getBooleanExtra(PARAM_SUCCESS, false);
            // Defaults to 0 when absent, as on the failure path, which sends no amount.
            mAmount = intent.getLongExtra(PARAM_AMOUNT,0);
            mRechargeErrorCode = intent.getStringExtra(RECHARGE_ERROR_CODE);
        } else {
            success = savedInstanceState.getBoolean(PARAM_SUCCESS);
            mAmount = savedInstanceState.getLong(PARAM_AMOUNT);
            mRechargeErrorCode = savedInstanceState.getString(RECHARGE_ERROR_CODE);
            RechargeManager.setStartClass((Class) savedInstanceState.getSerializable("start_class"));
        }

        // On success the amount is shown and the back button's label depends on whether the
        // referer is BID.
        if(success) {
            mGoOnButton.setText("继续充值");
            mResultImage.setImageResource(R.drawable.jd_recharge_success);
            mTip1TextView.setText("已成功充值" + mAmount + "元");
            mTip3TextView.setVisibility(View.GONE);
            if(RechargeManager.getReferer() == RechargeManager.REFERER.BID){
                mBackButton.setText("继续投资");
            }else{
                mBackButton.setText("返回首页");
            }
        } else {
            // The error code line appears only for a non-empty code.
            if(!TextUtils.isEmpty(mRechargeErrorCode)){
                mTip2TextView.setVisibility(View.VISIBLE);
                mTip2TextView.setText("第三方支付返回错误代码" + mRechargeErrorCode);
            }else{
                mTip2TextView.setVisibility(View.GONE);
            }
            if(RechargeManager.getReferer() == RechargeManager.REFERER.BID){
                mBackButton.setText("返回");
            }else{
                mBackButton.setText("返回首页");
            }
            mGoOnButton.setText("重新充值");
            mResultImage.setImageResource(R.drawable.jd_recharge_fail);
            mTip1TextView.setText("抱歉, 本次充值未成功");
            mTip3TextView.setText("如需帮助,请致电客服 400-000-0000");
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and delivers the
     * intent to that instance instead of creating a new one.
     */
    private void backToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Same flags, aimed at the class stored in RechargeManager.
     */
    private void backToStartPage() {
        Intent startIntent = new Intent(this, RechargeManager.getStartClass());
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(startIntent);
        finish();
    }

    /**
     * Back goes to the start page instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        backToStartPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(PARAM_SUCCESS, success);
        outState.putLong(PARAM_AMOUNT, mAmount);
        outState.putString(RECHARGE_ERROR_CODE, mRechargeErrorCode);
        outState.putSerializable("start_class", RechargeManager.getStartClass());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTag() {
        return null;
    }

    /**
     * Returns true with nothing inflated, so the menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back:
                // The target follows the label onCreate set: the label used for the non-BID case
                // goes to MainActivity, any other label to the start page.
                if("返回首页".equals(mBackButton.getText())){
                    backToMain();
                }else{
                    backToStartPage();
                }
                break;
            case R.id.go_on:
                // The start class is read before RechargeApi is built and written back afterwards,
                // so the retry keeps it whatever the constructor does; the retry passes null and
                // the same referer.
                Class startClass = RechargeManager.getStartClass();
                RechargeApi api = new RechargeApi(this);
                RechargeManager.setStartClass(startClass);
                api.executeRecharge(null, RechargeManager.getReferer());
                break;
        }
    }

    /**
     * Launches the success result with the amount shown as given.
     */
    public static void gotoSuccessResult(Context context, long amount){
        Intent intent = new Intent(context,JDRechargeResultActivity.class);
        intent.putExtra(PARAM_SUCCESS, true);
        intent.putExtra(PARAM_AMOUNT, amount);
        context.startActivity(intent);
    }

    /**
     * Launches the failure result; a null or empty code hides the error line.
     */
    public static void gotoFailResult(Context context, String rechargeErrorCode){
        Intent intent = new Intent(context,JDRechargeResultActivity.class);
        intent.putExtra(RECHARGE_ERROR_CODE, rechargeErrorCode);
        intent.putExtra(PARAM_SUCCESS, false);
        context.startActivity(intent);
    }
}
