/*
 * Sends a request for a security code to a mobile number and reports the outcome through an
 * optional callback. requestSMS posts the number plus the caller's "method" and "forvoice" values.
 * When a response is parsed, the callback receives a VoiceSmsResult whose code is the errno. The
 * message comes from "message" on success or "errorMessage" otherwise, together with needWaitTime.
 * A transport error delivers null instead, so callers can tell a server rejection from a failed
 * request.
 */
package com.ralriren.investment.android;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.VoiceSmsResult;

import java.util.Map;

/**
 * SMS Sending Helper Class
 */
public class SMSHelper {
    public final static String TAG = SMSHelper.class.getSimpleName();

    public static final int SMS_RESULT_SUCCESSFUL = 0;
    public static final int SMS_RESULT_FAIL = 1;
    public static final int SMS_RESULT_INVALIDATE = 2;
    /**
     * 黑名单
     */
    public static final int SMS_RESULT_BLACK_LIST = 3;
    public static final int SMS_RESULT_VOICE_CODE = 101;
    /**
     * 联系客服
     */
    public static final int SMS_RESULT_CALL_CUSTOMER_SUPPORT = 102;

    /**
     * @param mCellNumber    the mobile phone request voice sms code.
     * @param method         sent as the "method" parameter.
     * @param forvoice       sent as the "forvoice" parameter.
     * @param mOnSMSListener Callback interface for sms request if needed.
     */
    public static void requestSMS(final Context context, final String mCellNumber, final String method, final String forvoice, final OnSMSListener mOnSMSListener) {
        String jsonDataUrl = SydApp.sHost + "account/securitysms";
        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
                jsonDataUrl,
                new TypeReference<JSONObject>() {
                },
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errno) {
                        VoiceSmsResult sendResult = new VoiceSmsResult();
                        // The raw errno is stored as the result code, so a rejection arrives with
                        // its non-zero server code rather than being mapped.
                        sendResult.setCode(errno);
                        if (errno == 0) {
                            sendResult.setMessage(response.getString("message"));
                        } else {
                            sendResult.setMessage(response.getString("errorMessage"));
                        }
                        // Read in both branches; fastjson's getIntValue yields 0 when the key is
                        // absent.
                        sendResult.setNeedWaitTime(response.getIntValue("needWaitTime"));
                        // The callback is optional; with a null listener the response is simply
                        // dropped.
                        if (mOnSMSListener != null) {
                            mOnSMSListener.onReceivedVoiceSms(sendResult);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mOnSMSListener != null) {
                    // null, not an empty result, marks a transport failure, as the listener's
                    // contract states.
                    mOnSMSListener.onReceivedVoiceSms(null);
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The phone number and both flags are added to the base request's parameters.
                Map<String, String> params = super.getParams();
                params.put("mobile", mCellNumber);
                params.put("method", method);
                params.put("forvoice", forvoice);
                return params;
            }
        };
        request.enqueue();
    }

    public interface OnSMSListener {
        /**
         * if the {@code sendResult} is null, the request failed.
         *
         * @param sendResult the sendResult data.
         */
        public void onReceivedVoiceSms(final VoiceSmsResult sendResult);
    }
}
