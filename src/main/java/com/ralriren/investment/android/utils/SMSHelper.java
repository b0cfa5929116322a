/*
 * Requests a security SMS or voice code for a mobile number and hands the outcome to a listener as
 * a VoiceSmsResult. requestSMS builds a request through RequestHelper, attaches the mobile, method
 * and forvoice parameters, and enqueues it. It then returns at once, and the result arrives later
 * through the callback.
 */
package com.ralriren.investment.android.utils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;

public final class SMSHelper {

    /**
     * Result codes kept beside the request. requestSMS copies the server's errorCode into the
     * result as it is and does not map it to these values.
     */
    public static final int SMS_RESULT_SUCCESSFUL = 0;
    public static final int SMS_RESULT_FAIL = 1;
    public static final int SMS_RESULT_INVALIDATE = 2;
    public static final int SMS_RESULT_BLACK_LIST = 3;//进入黑名单
    public static final int SMS_RESULT_VOICE_CODE = 101;
    public static final int SMS_RESULT_CALL_CUSTOMER_SUPPORT = 102;

    public static final String TAG = SMSHelper.class.getSimpleName();

    private SMSHelper() {
    }

    public interface OnSMSListener {

        void onReceivedVoiceSms(VoiceSmsResult result);
    }

    public static void requestSMS(String mCellNumber, String method, String forvoice, final OnSMSListener mOnSMSListener) {
        RequestHelper.getRequest("https://app.investment.example/app/account/securitysms", new TypeReference<JSONObject>() {

        }, new SimpleCallback<JSONObject>() {
            @Override
            public void onResponseSuccessful(JSONObject response) {
                // fastjson's getIntValue yields 0 for a missing key, so a response without
                // errorCode takes the success branch and reads "message".
                int errorCode = response.getIntValue("errorCode");
                VoiceSmsResult sendResult = new VoiceSmsResult();
                sendResult.setCode(errorCode);
                if (errorCode == 0) {
                    sendResult.setMessage(response.getString("message"));
                } else {
                    sendResult.setMessage(response.getString("errorMessage"));
                }
                // needWaitTime is copied on both branches and reads as 0 when the response lacks
                // it.
                sendResult.setNeedWaitTime(response.getIntValue("needWaitTime"));
                if (mOnSMSListener != null) {
                    mOnSMSListener.onReceivedVoiceSms(sendResult);
                }
            }

            @Override
            public void onServerError() {
                if (mOnSMSListener != null) {
                    mOnSMSListener.onReceivedVoiceSms(null);
                }
            }
        }).addParameter("mobile", mCellNumber).addParameter("method", method).addParameter("forvoice", forvoice).enqueue();
    }
}
