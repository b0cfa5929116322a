/*
 * Counterpart of SydJsonResponseListener for typed HttpResult responses. getErrorCode drives the
 * same 302 login and 699 broadcasts, and the response is then always handed to
 * onSuccessfulResponse with its code.
 */
package com.ralriren.investment.android.net;

import android.content.Intent;

import com.android.volley.Response;
import com.ralriren.investment.android.utils.GeneralInfoHelper;

public abstract class SydResponseListener<T extends HttpResult> implements Response.Listener<T> {

    public abstract void onSuccessfulResponse(T response, int errorCode);
    @Override
    public void onResponse(T response) {
        // A body that FastJsonRequest could not parse arrives here as an HttpResult with errorCode
        // -10009, which matches neither broadcast.
        int errorCode = response.getErrorCode();
        if (errorCode == 302) {
            GeneralInfoHelper.getContext().sendBroadcast(new Intent("APP_NEED_LOGIN"));
        }else if(errorCode == 699){
            GeneralInfoHelper.getContext().sendBroadcast(new Intent("APP_SYS_DIE"));
        }
        onSuccessfulResponse(response, errorCode);
    }

}
