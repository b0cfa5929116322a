/*
 * Drives a three-step withdrawal flow for the 活期宝 balance. Each step is a POST to SydApp.sHost
 * carrying the user's uid and sydaccesstoken. On creation the screen loads the current total and
 * the input hints. The redeem button converts the typed amount and asks the server for a preview,
 * which appears in a non-cancelable dialog with the redeem, profit and total amounts. Confirming
 * that dialog sends the final request, and the screen closes when it succeeds. One blocking dialog
 * fragment is shown at the start of each request and dismissed in both its success and failure
 * callbacks. A reply counts as successful only when errorCode is present and equals 0; otherwise
 * its errorMessage is toasted.
 */
package com.ralriren.investment.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydVolleyResponseErrorListener;
import com.ralriren.investment.android.common.SydVolleyResponseListener;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 活期宝退出
 */
public class RedeemActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = RedeemActivity.class.getSimpleName();
    /**
     * Cached in onCreate so the response callbacks can append the yuan unit string to each amount
     * they display.
     */
    private Resources mResources;
    private TextView mMoneyTextView;
    private TextView mRedeemTextView;
    private Button mRedeemButton;
    private ClearableEditText mInputEditText;

    /**
     * A single instance created with the activity and reused by all three requests under the tag
     * "block_dialog", so at most one progress overlay belongs to this screen.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment
            .newInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

	mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
	setSupportActionBar(mToolbar);
	setupTitleBar(R.string.quit_hqb);
        mResources = this.getResources();

        mMoneyTextView = (TextView) findViewById(R.id.money);
        mRedeemButton = (Button) findViewById(R.id.redeem_button);
        mRedeemTextView = (TextView) findViewById(R.id.redeem_info);

        mInputEditText = (ClearableEditText) findViewById(R.id.amount_input);

        mRedeemButton.setOnClickListener(this);
        // The views are looked up before this call because the response callback writes into them.
        fetchRedeemInfo();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// The refresh action repeats the initial load. Every item, handled here or not, still falls
	// through to the base class.
	switch (item.getItemId()) {
	    case R.id.action_refresh:
		fetchRedeemInfo();
		break;
	    default:
		break;
	}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redeem_button:
                // 重要：隐藏小键盘
                InputMethodManager imm = (InputMethodManager) RedeemActivity.this.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the window token of the currently focused view
                // before the preview request starts.
                imm.hideSoftInputFromWindow(RedeemActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                confirmRedeem();
                break;
        }
    }

    /**
     * Loads the balance and hints from 1.1/hqb/redeem. On errorCode 0, totalAmount is shown with
     * the yuan unit, inputHint becomes the amount field's hint, and redeemHint fills the info
     * text.
     */
    private void fetchRedeemInfo() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.checking));
        mSimpleBlockedDialogFragment.show(transaction, "block_dialog");
        final User user = User.getInstance(this);
        String url = SydApp.sHost + "1.1/hqb/redeem";
        final FastJsonRequest rq = new FastJsonRequest(Request.Method.POST, url, null,
                new SydVolleyResponseListener(this) {
                    @Override
                    public void onSuccessfulResponse(JSONObject response) {
                        Integer errorCode = response.getInteger("errorCode");
                        if (errorCode != null && errorCode == 0) {
                            JSONObject data = response.getJSONObject("data");
                            mMoneyTextView.setText(data.getString("totalAmount"));
                            mMoneyTextView.append(mResources.getString(R.string.unit_yuan));
                            mInputEditText.setTextHint(data.getString("inputHint"));
                            mRedeemTextView.setText(data.getString("redeemHint"));
                        } else {
                            Toast.makeText(RedeemActivity.this, response.getString("errorMessage"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The overlay is dismissed on both branches. dismissAllowingStateLoss lets
                        // this run even if the activity has already saved its state by the time
                        // the reply arrives.
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }, new SydVolleyResponseErrorListener(this, TAG, url) {
                    @Override
                    public void onResponseFail(VolleyError volleyError) {
                        Toast.makeText(RedeemActivity.this, R.string.loading_error,
                                Toast.LENGTH_SHORT).show();
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }) {
            // Volley calls this when building the POST body. The user is captured once, when the
            // request is created.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("uid", String.valueOf(user.getId()));
                params.put("sydaccesstoken", user.getToken());

                return params;
            }
        };

        SydApp.sRequestQueue.add(rq);
    }

    /**
     * Does nothing when the field is empty. Otherwise it asks the server to preview the converted
     * amount before anything is withdrawn.
     */
    private void confirmRedeem() {
        String amount = mInputEditText.getText().toString();
        if (!TextUtils.isEmpty(amount)) {
            // 用户输入的是元
            final int value;
            try {
                // The conversion to hundredths must be exact. "12.34" becomes 1234 and "5" becomes
                // 500. "12.345" (1234.5) or anything above Integer.MAX_VALUE throws
                // ArithmeticException, and non-numeric text throws NumberFormatException; either
                // way the method returns with no request and no message.
                value = new BigDecimal(amount).movePointRight(2).intValueExact();
            } catch (NumberFormatException e) {
                return;
            } catch (ArithmeticException e) {
                return;
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
            mSimpleBlockedDialogFragment.show(transaction, "block_dialog");
            final User user = User.getInstance(this);
            String url = SydApp.sHost + "1.1/hqb/confirmRedeem";
            final FastJsonRequest rq = new FastJsonRequest(Request.Method.POST, url, null,
                    new SydVolleyResponseListener(this) {
                        @Override
                        public void onSuccessfulResponse(JSONObject response) {
                            Integer errorCode = response.getInteger("errorCode");
                            if (errorCode != null && errorCode == 0) {
                                JSONObject data = response.getJSONObject("data");
                                // The preview dialog is built only on errorCode 0. Because value
                                // is captured as a final local, the confirm button sends exactly
                                // the previewed amount, not whatever the field holds later.
                                View dialogView = View.inflate(RedeemActivity.this,
                                        R.layout.dialog_redeem, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(RedeemActivity.this,
                                        AlertDialog.THEME_HOLO_LIGHT);
                                builder.setView(dialogView);
                                // Back and outside taps cannot close the preview, so the user must
                                // choose confirm or give up.
                                builder.setCancelable(false);
                                builder.setTitle(R.string.confirm_redeem_value);

                                TextView redeemAmountText = (TextView) dialogView.findViewById(
                                        R.id.redeemAmount);
                                TextView profitAmountText = (TextView) dialogView.findViewById(
                                        R.id.profitAmount);
                                TextView totalAmountText = (TextView) dialogView.findViewById(
                                        R.id.totalAmount);
                                redeemAmountText.setText(data.getString("redeemAmount"));
                                redeemAmountText.append(mResources.getString(R.string.unit_yuan));
                                profitAmountText.setText(data.getString("profitAmount"));
                                profitAmountText.append(mResources.getString(R.string.unit_yuan));
                                totalAmountText.setText(data.getString("totalAmount"));
                                totalAmountText.append(mResources.getString(R.string.unit_yuan));

                                builder.setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The preview is dismissed first, and doRedeem then
                                                // shows the blocking overlay again for the final
                                                // request.
                                                doRedeem(value);
                                            }
                                        });
                                builder.setNegativeButton("放弃",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                            } else {
                                Toast.makeText(RedeemActivity.this,
                                        response.getString("errorMessage"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            // Runs after builder.show(), so the overlay disappears with the
                            // preview dialog already on screen.
                            mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                        }
                    }, new SydVolleyResponseErrorListener(this, TAG, url) {
                @Override
                public void onResponseFail(VolleyError volleyError) {
                    Toast.makeText(RedeemActivity.this, R.string.loading_error,
                            Toast.LENGTH_SHORT).show();
                    mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("uid", String.valueOf(user.getId()));
                    params.put("sydaccesstoken", user.getToken());
                    // The amount is sent in hundredths as a decimal string, for example "1234" for
                    // 12.34 yuan.
                    params.put("amount", String.valueOf(value));
                    return params;
                }
            };

            SydApp.sRequestQueue.add(rq);
        }
    }

    /**
     * Final step. On errorCode 0 it toasts the server's data string and finishes the activity. On
     * any other reply or on a network failure the screen stays open, so the user can try again.
     */
    private void doRedeem(final int amount) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(transaction, "block_dialog");
        final User user = User.getInstance(this);
        String url = SydApp.sHost + "1.1/hqb/doRedeem";
        final FastJsonRequest rq = new FastJsonRequest(Request.Method.POST, url, null,
                new SydVolleyResponseListener(this) {
                    @Override
                    public void onSuccessfulResponse(JSONObject response) {
                        Integer errorCode = response.getInteger("errorCode");
                        if (errorCode != null && errorCode == 0) {
                            Toast.makeText(RedeemActivity.this, response.getString("data"),
                                    Toast.LENGTH_SHORT).show();
                            // Closes the screen only after a confirmed successful withdrawal.
                            finish();
                        } else {
                            Toast.makeText(RedeemActivity.this, response.getString("errorMessage"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }, new SydVolleyResponseErrorListener(this, TAG, url) {
            @Override
            public void onResponseFail(VolleyError volleyError) {
                Toast.makeText(RedeemActivity.this, R.string.loading_error,
                        Toast.LENGTH_SHORT).show();
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("uid", String.valueOf(user.getId()));
                params.put("sydaccesstoken", user.getToken());
                params.put("amount", String.valueOf(amount));
                return params;
            }
        };

        SydApp.sRequestQueue.add(rq);
    }
}
