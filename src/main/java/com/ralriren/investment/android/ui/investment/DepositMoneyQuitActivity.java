/*
 * Shows the confirmation screen for a lender leaving an investment early. On a fresh launch the
 * interest, fee, principal and note strings and the bid id come from Intent extras; after
 * recreation they come from the bundle that onSaveInstanceState fills under the same keys. The
 * trade password field is tied to a KeyboardUtil on-screen keyboard, which the back key and every
 * click routed through onClick try to hide first. Tapping quit shows a blocking progress dialog
 * and sends the bid id and typed password in one request, and the callback decides whether the
 * activity finishes with RESULT_OK.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.huli.keyboard.KeyboardUtil;
import com.huli.keyboard.OnKeyboardFocusChangeListener;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SecureFlagHelper;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

/**
 * 出借人提前退出
 */
public class DepositMoneyQuitActivity extends CommonBaseActivity implements
        View.OnClickListener {

    private KeyboardUtil mKeyboardUtil;//安全键盘
    private String mInterestText;//利息
    private String mFeeText;//手续费
    private String mPrincipalText;//本金
    private String mDqbQuitText;//提示说明
    private ClearableEditText mTradePasswordEditText;//交易密码
    /**
     * Stays 0 when the launching Intent carries no "bid" extra, and that 0 is then sent as bidId
     * "0".
     */
    private long mBid;//投资标id

    public DepositMoneyQuitActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private static final String TAG = DepositMoneyQuitActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_money_quit);
        SecureFlagHelper.addSecureFlag(this);
        final TextView interest = (TextView) findViewById(R.id.interest_amount);
        final TextView principal = (TextView) findViewById(R.id.principal_amount);
        final TextView fee = (TextView) findViewById(R.id.fee_amount);
        final TextView note = (TextView) findViewById(R.id.note);
        mTradePasswordEditText = (ClearableEditText) findViewById(R.id.trade_password);
        // A null bundle means a fresh launch, so the Intent is read. Otherwise the values saved in
        // onSaveInstanceState are used, so the keys read here must match the keys written there
        // exactly.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mInterestText = intent.getStringExtra("interest");
            mFeeText = intent.getStringExtra("fee");
            mPrincipalText = intent.getStringExtra("principal");
            mDqbQuitText = intent.getStringExtra("dqbQuitText");
            mBid = intent.getLongExtra("bid",0);//投资标id
        } else {
            mInterestText = savedInstanceState.getString("interest");
            mFeeText = savedInstanceState.getString("fee");
            mPrincipalText = savedInstanceState.getString("principal");
            mDqbQuitText = savedInstanceState.getString("dqbQuitText");
            mBid = savedInstanceState.getLong("bid");
        }
        interest.setText(mInterestText);
        principal.setText(mPrincipalText);
        fee.setText(mFeeText);
        note.setText(mDqbQuitText);

        findViewById(R.id.forget_trade_password).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        // This call must follow the assignment of mTradePasswordEditText above, since initKeyboard
        // attaches its focus listener to that field. onKeyDown and onClick also use mKeyboardUtil
        // without a null check.
        initKeyboard();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.quit_confirm);
    }

    private void initKeyboard() {
        mKeyboardUtil = new KeyboardUtil(this, getWindow(), 32);
        mTradePasswordEditText.setEditTextOnFocusChangeListener(
        OnKeyboardFocusChangeListener.getSpecialListener(
                mKeyboardUtil, mTradePasswordEditText.getInputEditText(), 1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // hideKeyboard returning true makes this method return true, so the event is consumed.
        // With the keyboard open, the first back press only closes it and a second press reaches
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键先收起安全键盘
            if (mKeyboardUtil.hideKeyboard()) {
                return true; // 将键盘事件消费掉
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("interest", mInterestText);
        outState.putString("fee", mFeeText);
        outState.putString("principal", mPrincipalText);
        outState.putString("dqbQuitText", mDqbQuitText);
        outState.putLong("bid",mBid);
    }

    @Override
    public void onClick(View v) {
        // Each click hides the keyboard before the switch. The keyboard is then down before the
        // progress dialog or the password-setting screen appears.
        mKeyboardUtil.hideKeyboard();
        switch (v.getId()) {
            case R.id.quit: {
                quit();
                break;
            }

            case R.id.forget_trade_password: {
                BusinessHelper.gotoSetTradePasswordActivity(this);
                break;
            }

            default:
                break;
        }
    }
    /**
     * Shows the blocking dialog, then sends the bid id and the current password text. The
     * parameter chain runs before enqueue, so the password is read at the moment quit is called,
     * not when the response arrives.
     */
    private void quit() {
        final SimpleBlockedDialogFragment dialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        dialogFragment.show(ft, "block_dialog");//加载框
        RequestHelper.getRequest("https://app.lender.example/app/myaccount/finance/makeSureCancel", new TypeReference<JSONObject>() {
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
                    public void onResponseSuccessful(JSONObject result) {
                        // fastjson's getIntValue yields 0 for a missing or null key. A response
                        // without errorCode is therefore treated as success, sets RESULT_OK and
                        // finishes.
                        if(result.getIntValue("errorCode")==0){
                            setResult(RESULT_OK);
                            finish();
                        }else{
                           // Any nonzero errorCode leaves the user on this screen and shows the
                           // server's errorMessage as a short toast.
                           Toast.makeText(DepositMoneyQuitActivity.this,result.getString("errorMessage"),Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is dismissed in both branches. dismissAllowingStateLoss
                        // avoids an exception when the activity is finishing or its state has
                        // already been saved.
                        dialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        // On a server error the dialog closes without any message, and the screen
                        // stays open for another attempt.
                        dialogFragment.dismissAllowingStateLoss();
                    }
                }).addParameter("bidId", String.valueOf(mBid))
                .addParameter("trade_password",mTradePasswordEditText.getText().toString()).enqueue();
    }
}
