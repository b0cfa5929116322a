/*
 * Confirmation screen for quitting a deposit holding. It shows the interest, principal, fee and
 * note strings handed over by DepositMoneyDetailActivity, and on the quit button it posts the bid
 * id and the typed trade password to the cancel-confirm endpoint. A successful reply sets
 * RESULT_OK and finishes, which the detail screen uses to disable its own quit button. Server
 * errors and network failures keep this screen open with a toast. The five values survive
 * recreation through the saved instance state.
 */
package com.ralriren.investment.android;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

public class DepositMoneyQuitActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = DepositMoneyQuitActivity.class.getSimpleName();
    private ClearableEditText mTradePasswordEditText;
    private TextView mInterestTextView;
    private TextView mNoteTextView;
    /**
     * Bid id sent with the confirm request; it is 0 when the launching intent has no "bid" extra.
     */
    private long mBid;
    private String mInterestText;
    private String mPrincipalText;
    private String mFeeText;
    private String mDqbQuitText;
    private TextView mPrincipalTextView;
    private TextView mFeeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_money_quit);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.quit_confirm);
        mInterestTextView = (TextView) findViewById(R.id.interest_amount);
        mPrincipalTextView = (TextView) findViewById(R.id.principal_amount);
        mFeeTextView = (TextView) findViewById(R.id.fee_amount);
        mNoteTextView = (TextView) findViewById(R.id.note);
        mTradePasswordEditText = (ClearableEditText) findViewById(R.id.trade_password);

        // A fresh start reads the extras, while recreation reads the copies stored by
        // onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mInterestText = intent.getStringExtra("interest");
            mFeeText = intent.getStringExtra("fee");
            mPrincipalText = intent.getStringExtra("principal");
            mDqbQuitText = intent.getStringExtra("dqbQuitText");
            mBid = intent.getLongExtra("bid", 0);
        } else {
            mInterestText = savedInstanceState.getString("interest");
            mFeeText = savedInstanceState.getString("fee");
            mPrincipalText = savedInstanceState.getString("principal");
            mDqbQuitText = savedInstanceState.getString("dqbQuitText");
            mBid = savedInstanceState.getLong("bid");
        }

        mInterestTextView.setText(mInterestText);
        mPrincipalTextView.setText(mPrincipalText);
        mFeeTextView.setText(mFeeText);
        mNoteTextView.setText(mDqbQuitText);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    /**
     * These keys must match the ones read back in onCreate, or the values are lost when the screen
     * is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("interest", mInterestText);
        outState.putString("fee", mFeeText);
        outState.putString("principal", mPrincipalText);
        outState.putString("dqbQuitText", mDqbQuitText);
        outState.putLong("bid", mBid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quit:
                quit();
                break;
            default:
                break;
        }
    }

    /**
     * Each tap creates and shows a new blocking dialog, which covers the screen until the request
     * answers.
     */
    private void quit() {
        final SimpleBlockedDialogFragment dialogFragment =
                SimpleBlockedDialogFragment.newInstance();
        String requestUrl = SydApp.sHost + "myaccount/finance/makeSureCancel";
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        dialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        dialogFragment.show(ft, "block_dialog");
        new FastJsonRequest<JSONObject>(requestUrl,
                new TypeReference<JSONObject>(){},
                new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                // Only errorCode 0 counts as success; the caller then sees RESULT_OK and disables
                // its quit button.
                if (errorCode == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The server's errorMessage is shown, and the screen stays open so the
                    // password can be retyped.
                    Toast.makeText(DepositMoneyQuitActivity.this,
                            response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
                // dismissAllowingStateLoss because the activity may already be finishing or have
                // saved its state when the reply arrives.
                dialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(DepositMoneyQuitActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                dialogFragment.dismissAllowingStateLoss();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("bidId", String.valueOf(mBid));
                // The password is read from the field when the parameters are built, so the
                // request carries the text present at that moment.
                params.put("trade_password", mTradePasswordEditText.getText().toString());
                return params;
            }
        }.enqueue();
    }


    @Override
    protected String getTag() {
        return TAG;
    }
}
