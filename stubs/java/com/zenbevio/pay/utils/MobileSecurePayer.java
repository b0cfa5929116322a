/*
 * Stand-in for the LianLian pay SDK's MobileSecurePayer. There is no payment service here: every
 * payment answers unpaid. The result string, a "1006" code that the caller reads as a failed
 * recharge, reaches the handler as message `what` on the handler's thread.
 */
package com.zenbevio.pay.utils;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

    public void payAuth(String reqData, Handler handler, int what, Activity activity,
            boolean isTestMode) {
        JSONObject result = new JSONObject();
        try {
            result.put("ret_code", "1006");
            result.put("ret_msg", "未支付");
            result.put("no_order", BaseHelper.string2JSON(reqData).optString("no_order"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.obtainMessage(what, result.toString()).sendToTarget();
    }
}
