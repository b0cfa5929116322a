/*
 * Runs a two-step card payment for one activity. getIdentifyCode posts the amount and card details
 * to the verify-pay endpoint so that an SMS verification code is sent. doRecharge posts the same
 * details plus that code to the confirm-pay endpoint to complete the charge. Each call shows a
 * blocking progress dialog, enqueues one FastJsonRequest, and dismisses the dialog in both its
 * success and error listeners before reporting the outcome. The two calls share only the activity
 * reference, and nothing here enforces calling them in order.
 */
package com.ralriren.investment.android.api;

import android.app.Activity;
import android.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.JDRechargeResultActivity;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

public class JDRechargeApi {

    /**
     * Used as the dialog host, the string source and the toast or navigation context, and read
     * later from the asynchronous listeners.
     */
    private Activity mContext;

    public JDRechargeApi(Activity act) { mContext = act;}

    /**
     * The amount is sent as its decimal string, so 100 goes out as "100". The three strings go
     * into the request parameters unchanged.
     */
    public void getIdentifyCode(final long amount,
                               final String cardBindMobile,
                               final String bankId,
                               final String bankCarNo) {
        // Each call needs a fresh transaction because show() commits it. The dialog stays up until
        // one of the listeners dismisses it.
        FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment simpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        simpleBlockedDialogFragment.updateMessage(mContext.getString(R.string.sms_code_getting));
        simpleBlockedDialogFragment.show(fragmentTransaction, "get_identify_code");

        String url = SydApp.sHost + "pay/jd_verify_pay";
        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
                url,
                new TypeReference<JSONObject>(){},
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        // State loss is allowed because the reply can arrive after the activity
                        // has saved its state, where a plain dismiss would throw.
                        simpleBlockedDialogFragment.dismissAllowingStateLoss();
                        // Code 0 ends with only the dialog gone. Code 2 also shows a tip that
                        // embeds the server's errorMessage. Any other code, for example 1, shows
                        // errorMessage as a toast.
                        if (errorCode == 0
                            || errorCode == 2) {
                            if (errorCode == 2) {
                                UiHelper.showTip(mContext,
                                        "抱歉，系统繁忙。第三方支付返回错误代码"
                                        + response.getString("errorMessage")
                                        + "。如需帮助，请致电示例平台客服400-000-0000（服务时间：周一至周日9:00—18:00）\n");
                            }
                        } else {
                            new ToastBuilder(mContext, response.getString("errorMessage")).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // 处理错误
                        simpleBlockedDialogFragment.dismissAllowingStateLoss();
                        // Failures reported through Volley's error listener get a generic
                        // load-error toast, never a server message.
                        new ToastBuilder(mContext, mContext.getString(R.string.load_error)).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Starts from the base class's parameters and adds this call's fields on top, so a
                // key the base already set would be replaced.
                Map<String, String> params = super.getParams();
                params.put("amount", String.valueOf(amount));
                params.put("cardBindMobile", cardBindMobile);
                params.put("bankId", bankId);
                params.put("bankCarNo", bankCarNo);
                return params;
            }
        };
        request.enqueue();
    }


    public void doRecharge(final long amount,
                                final String cardBindMobile,
                                final String validCode,
                                final String bankId,
                                final String bankCarNo) {

        FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment fetchPayDialogFragment = SimpleBlockedDialogFragment.newInstance();
        // Uses a different waiting message from the code request, since this step is the actual
        // charge.
        fetchPayDialogFragment.updateMessage(mContext.getString(R.string.progress_bar_checking_please_wait));
        fetchPayDialogFragment.show(fragmentTransaction, "doRecharge");

        String jsonDataUrl = SydApp.sHost + "pay/jd_confirm_pay";
        FastJsonRequest<JSONObject> fastJsonRequest = new FastJsonRequest<JSONObject>(
                jsonDataUrl,
                new TypeReference<JSONObject>(){},
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        fetchPayDialogFragment.dismissAllowingStateLoss();
                        // Only code 0 opens the success result page, and it passes the amount the
                        // caller supplied, not a value from the response. Every other code opens
                        // the failure page.
                        if (errorCode == 0) {
                            JDRechargeResultActivity.gotoSuccessResult(mContext, amount);
                        } else {
                            // The failure page receives errorMessage only for code 2. For any
                            // other code it receives null and the message is toasted instead, so
                            // code 1 toasts the text and opens the page with null.
                            String errorMessage = null;
                            if (errorCode == 2) {
                                errorMessage = response.getString("errorMessage");
                            } else {
                                new ToastBuilder(mContext, response.getString("errorMessage")).show();
                            }
                            JDRechargeResultActivity.gotoFailResult(mContext, errorMessage);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // 处理错误
                        fetchPayDialogFragment.dismissAllowingStateLoss();
                        new ToastBuilder(mContext, mContext.getString(R.string.load_error)).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Same fields as the code request plus validCode, the SMS code the user entered.
                Map<String, String> params = super.getParams();
                params.put("amount", String.valueOf(amount));
                params.put("cardBindMobile", cardBindMobile);
                params.put("validCode", validCode);
                params.put("bankId", bankId);
                params.put("bankCarNo", bankCarNo);
                return params;
            }
        };
        fastJsonRequest.enqueue();
    }





}
