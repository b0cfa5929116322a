/*
 * Handles JSONObject responses. It reads errorCode, broadcasts APP_NEED_LOGIN for 302 or
 * APP_SYS_DIE for 699 through the application context, and then passes every response, whatever
 * its code, to onSuccessfulResponse.
 */
package com.ralriren.investment.android.net;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.ralriren.investment.android.utils.GeneralInfoHelper;

public abstract class SydJsonResponseListener implements Response.Listener<JSONObject> {

    public abstract void onSuccessfulResponse(JSONObject response, int errorCode);

    @Override
    public void onResponse(JSONObject response) {
        // fastjson's getIntValue gives 0 when the key is absent, so a body without errorCode
        // arrives with code 0.
        int errorCode = response.getIntValue("errorCode");
        if (errorCode == 302) {
            GeneralInfoHelper.getContext().sendBroadcast(new Intent("APP_NEED_LOGIN"));
        }else if(errorCode == 699){
            GeneralInfoHelper.getContext().sendBroadcast(new Intent("APP_SYS_DIE"));
        }
        onSuccessfulResponse(response, errorCode);
    }
}
