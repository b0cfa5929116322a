/*
 * Runs one payment attempt. It shows a blocking progress dialog and sends the amount, plus the
 * card number when one is set, to the do_recharge endpoint. The returned req_data goes to
 * MobileSecurePayer.payAuth, which reports back through this object's Handler with message code 1.
 * The Handler parses the result, checks the return code and the signature, and reports the outcome
 * to finish_recharge. It then opens BindAndRechargeResultActivity and finishes the current
 * activity. The Handler is built in the constructor with no Looper argument, so it binds to the
 * Looper of the thread that creates this object.
 */
package com.ralriren.investment.android.ui.pay.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.pay.BindAndRechargeResultActivity;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.zenbevio.pay.utils.BaseHelper;
import com.zenbevio.pay.utils.MobileSecurePayer;
import com.zenbevio.pay.utils.ResultChecker;

import java.util.HashMap;
import java.util.Map;

public class LLRechargeApi {
	
    private FragmentActivity mContext;
    private Handler mHandler;
    /**
     * Empty when the one-argument constructor is used; finishRecharge still sends it as cardNo
     * whatever its value.
     */
    private String mCardNum;
	
	public LLRechargeApi (FragmentActivity context) {
		mHandler = createHandler();
		mContext = context;
		mCardNum = "";
	}
	
	public LLRechargeApi (FragmentActivity context, String cardNum) {
		mHandler = createHandler();
		mCardNum = cardNum;
		mContext = context;
	}
	
    /**
     * The amount is sent as the decimal string of the long, for example 5000 becomes "5000"; the
     * dialog is dismissed on success, on business error and on server error.
     */
    public void doRecharge(long amount) {
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment dialogFragment = SimpleBlockedDialogFragment.newInstance();
        dialogFragment.updateMessage(mContext.getString(R.string.progress_bar_checking_please_wait));
        dialogFragment.show(ft, "doRecharge");
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("amount", String.valueOf(amount));
    	// A null or empty card number leaves cardNo out of the request entirely.
    	if(TextUtils.isEmpty(mCardNum) == false) {
    		params.put("cardNo", mCardNum);
    	}
        RequestHelper.getRequest("https://app.lender.example/app/pay/do_recharge", new TypeReference<JSONObject>(){}, new SimpleCallback<JSONObject>() {
			@Override
			public void onResponseSuccessful(JSONObject response) {
				int errorCode = response.getIntValue("errorCode");
				if (errorCode == 0) {
					JSONObject data = (JSONObject)response.get("data");
					data.getString("post_url");
					String reqData = data.getString("req_data");
					MobileSecurePayer msp = new MobileSecurePayer();
					// The 1 here must match case 1 in the Handler's switch, or the payer's result
					// would reach only super.handleMessage.
					msp.payAuth(reqData, mHandler, 1, mContext, false);
				} else {
					// A non-zero errorCode shows the server's message and never starts the payer,
					// so no result screen follows.
					Toast.makeText(mContext, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
				}
                dialogFragment.dismissAllowingStateLoss();
			}
			
			@Override
			public void onServerError() {
                dialogFragment.dismissAllowingStateLoss();
			}
		}).addParameters(params).enqueue();
    }
	
	/**
	 * The status is 1 for a verified SUCCESS and 0 for any other verified result; the callback
	 * overrides nothing, so the server's reply is ignored.
	 */
	private void finishRecharge (String cardNo, String orderNo, int status) {
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("cardNo", cardNo);
    	params.put("orderNo", orderNo);
    	params.put("status", String.valueOf(status));
        RequestHelper.getRequest("https://app.lender.example/app/pay/finish_recharge", new TypeReference<JSONObject>(){}, new SimpleCallback<JSONObject>() {
			
		}).addParameters(params).enqueue();
	}

	private Handler createHandler() {
		return new Handler ()	{
			
			@Override
			public void handleMessage(Message msg) {
				String strRet = (String)msg.obj;
				switch (msg.what) {
					// Only code 1 is handled; any other code falls through to super.handleMessage.
					case 1: {
						org.json.JSONObject objContent = BaseHelper.string2JSON(strRet);
						String retCode = objContent.optString("ret_code");
						String retMsg = objContent.optString("ret_msg");

						// 成功
						if ("0000".equals(retCode)) {
							// 交易状态
							String resulPay = objContent.optString("result_pay");

							ResultChecker resultChecker = new ResultChecker(strRet);
							// 2 表示签名校验通过
							if (resultChecker.checkSign() == 2) {
								// Example: ret_code "0000", checkSign() 2 and result_pay "success"
								// (case-insensitive) give status 1, a toast and the success screen
								// showing money_order.
								if ("SUCCESS".equalsIgnoreCase(resulPay)) {
									finishRecharge(mCardNum, objContent.optString("no_order"), 1);
									Toast.makeText(mContext, "充值成功！", Toast.LENGTH_LONG).show();
									String money = objContent.optString("money_order");
									showRechargeSuccess(money);
								} else {
									finishRecharge(mCardNum, objContent.optString("no_order"), 0);
									showRechargeError(retMsg + "，交易状态码:" + retCode);
								}
							} else {
								// A failed signature check reports nothing to finish_recharge and
								// only shows the error screen.
								showRechargeError("您的订单信息已被非法篡改。");
							}
						}
						else if ("2008".equals(retCode)) {
							String resulPay = objContent.optString("result_pay");

							if ("PROCESSING".equalsIgnoreCase(resulPay)) {
								showRechargeError(objContent.optString("ret_msg") + "交易状态码：" + retCode);
							}
						} else {
							showRechargeError(retMsg + "，交易状态码:" + retCode);
						}
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * The ts extra tells the result activity which outcome it shows: 100012 here, 100013 in
	 * showRechargeError; both methods finish the calling activity once the result screen starts.
	 */
	private void showRechargeSuccess (String amount) {
		Intent intent = new Intent(mContext, BindAndRechargeResultActivity.class);
		intent.putExtra("ts",	100012);
		intent.putExtra("amount", amount);
		mContext.startActivity(intent);
		mContext.finish();
	}
	
	private void showRechargeError (String hint) {
		Intent intent = new Intent(mContext, BindAndRechargeResultActivity.class);
		intent.putExtra("ts",	100013);
		intent.putExtra("hint", hint);
		mContext.startActivity(intent);
		mContext.finish();
	}
}
