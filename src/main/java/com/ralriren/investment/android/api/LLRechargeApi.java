/*
 * Runs a recharge through an on-device secure payment component. doRecharge asks the server at
 * pay/do_recharge for request data and hands req_data to MobileSecurePayer together with this
 * object's handler. The payer's result string later arrives at that handler as message 1. The
 * handler parses the result, checks its signature with ResultChecker, reports success or failure
 * to the server through finishRecharge, and shows a toast or dialog. The card number given at
 * construction is shared state: it is sent to do_recharge only when non-empty, and it is sent with
 * both finishRecharge reports.
 */
package com.ralriren.investment.android.api;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.MyMoneyActivity;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.secure.zenbevio.pay.utils.BaseHelper;
import com.ralriren.investment.android.secure.zenbevio.pay.utils.MobileSecurePayer;
import com.ralriren.investment.android.secure.zenbevio.pay.utils.ResultChecker;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

public class LLRechargeApi {

    /**
     * Empty when built with the one-argument constructor. In that case doRecharge omits cardNo,
     * but finishRecharge still sends the empty string.
     */
    private String mCardNum;

    private Activity mContext;

    /**
     * Built by the field initializer before either constructor body runs, so it binds to the
     * Looper of the thread creating this object. It reads mContext only when a message is handled,
     * by which time the constructor has set it.
     */
    private Handler mHandler = createHandler();

    public LLRechargeApi(Activity act) {
        this.mContext = act;
        mCardNum = "";
    }

    public LLRechargeApi(Activity act, String cardNum) {
        mCardNum = cardNum;
        mContext = act;
    }


    /**
     * The amount is sent as its decimal string, so 5000 becomes "5000".
     */
    public void doRecharge(final long amount) {
        FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(mContext.getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(fragmentTransaction, "doRecharge");


        String jsonDataUrl = SydApp.sHost + "pay/do_recharge";
        FastJsonRequest<JSONObject> fastJsonRequest = new FastJsonRequest<JSONObject>(
                jsonDataUrl,
                new TypeReference<JSONObject>(){},
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        if (errorCode == 0) {
                            // With code 0 the reply's data object is expected to hold req_data,
                            // which is the only value passed on to the payer.
                            JSONObject obj = (JSONObject) response.get("data");
                            String post_url = obj.getString("post_url");
                            String req_data = obj.getString("req_data");

                            final MobileSecurePayer msp = new MobileSecurePayer();
                            // The 1 here must match case 1 in the handler. Any other what value
                            // falls to the default branch and the payment result would be ignored.
                            msp.pay(req_data, mHandler, 1, mContext, false);
                        } else {
                            Toast.makeText(mContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        }
                        // Runs on both branches, after the payer has been started or the toast
                        // shown.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(mContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("amount", String.valueOf(amount));
                // TextUtils.isEmpty treats both null and "" as empty, so neither sends a cardNo.
                if (!TextUtils.isEmpty(mCardNum)) {
                    params.put("cardNo", mCardNum);
                }
                return params;
            }
        };
        fastJsonRequest.enqueue();
    }



    /**
     *
     * @param cardNo 充值卡卡号
     * @param orderNo 商户订单号
     * @param result 0失败 1成功
     */
    private void finishRecharge(final String cardNo, final String orderNo,final int result) {
        // Works as a fire-and-forget report: successful replies are ignored, and only a Volley
        // error surfaces, as a toast. The result is sent as status, so 1 becomes "1".
        String jsonDataUrl = SydApp.sHost + "pay/finish_recharge";
        FastJsonRequest<JSONObject> fastJsonRequest = new FastJsonRequest<JSONObject>(
                jsonDataUrl,
                new TypeReference<JSONObject>(){},
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(mContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("cardNo", cardNo);
                params.put("orderNo", orderNo);
                params.put("status", String.valueOf(result));
                return params;
            }
        };
        fastJsonRequest.enqueue();
    }


    /**
     * 处理连连支付的回调返回结果
     */
    private Handler createHandler() {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // The message object is taken as the payer's raw result string. It is parsed to
                // JSON here and also handed unchanged to ResultChecker.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {

                        org.json.JSONObject objContent = BaseHelper.string2JSON(strRet);
                        // optString returns "" for a missing key, so a result without ret_code
                        // falls through to the final else branch.
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");

                        // 成功
                        if ("0000".equals(retCode)) {

                            // 验签处理
                            ResultChecker resultChecker = new ResultChecker(strRet);
                            int ret = resultChecker.checkSign();

								/* 验签失败 */
                            if (ret != 2) {
                                BaseHelper.showDialog(mContext,
                                        "提示",
                                        "您的订单信息已被非法篡改。", android.R.drawable.ic_dialog_alert);
								/* 验签成功 */
                            } else {
                                String resulPay = objContent.optString("result_pay");
                                // The comparison ignores case, so "success" also counts as a paid
                                // result.
                                if ("SUCCESS".equalsIgnoreCase(resulPay)) {

                                    // The server is told the outcome, with no_order from the
                                    // result as the order number, before the toast and dialog
                                    // appear.
                                    finishRecharge(mCardNum,objContent.optString("no_order"),1);
                                    Toast.makeText(mContext, "充值成功！", Toast.LENGTH_LONG).show();

                                    // The raw money_order string is placed into the dialog text,
                                    // so "100.00" yields "您已成功充值100.00元".
                                    String money = objContent.optString("money_order");
                                    showRechargeSuccessfulDialog(money);

                                } else {
                                    // A verified result whose result_pay is anything other than
                                    // SUCCESS is reported with status 0 and shown with ret_msg and
                                    // the code.
                                    finishRecharge(mCardNum,objContent.optString("no_order"),0);
                                    BaseHelper.showDialog(mContext,
                                            "提示", retMsg + "，交易状态码:" + retCode,
                                            android.R.drawable.ic_dialog_alert);
                                }
                            }
                        }

                        else if ("2008".equals(retCode)) {

                            String resulPay = objContent.optString("result_pay");
                            // Under this code only a PROCESSING result_pay shows a dialog. Any
                            // other value is dropped without a message or a report.
                            if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                                BaseHelper.showDialog(mContext,
                                        "提示",
                                        objContent.optString("ret_msg")
                                                + "交易状态码："
                                                + retCode, android.R.drawable.ic_dialog_alert);
                            }

                        } else {
                            // Any other code, including an empty one, shows ret_msg with the code
                            // and sends no finishRecharge report.
                            BaseHelper.showDialog(mContext,
                                    "提示", retMsg + "，交易状态码:" + retCode,
                                    android.R.drawable.ic_dialog_alert);
                        }

                    }
                    break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }


    /**
     * The money argument is the raw money_order string. The only listener supplied opens
     * MyMoneyActivity with tabId 1 and then finishes the current activity, so Back doesn't return
     * to it.
     */
    private void showRechargeSuccessfulDialog(String money){
        UiHelper.showAlertDialog(mContext,
                "您已成功充值"+money+"元",
                R.string.confirm,
                R.string.check_details,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext,
                                MyMoneyActivity.class);
                        intent.putExtra(
                                "tabId",
                                1);
                        mContext.startActivity(intent);
                        mContext.finish();
                    }
                });
    }
}
