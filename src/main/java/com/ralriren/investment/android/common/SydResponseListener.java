/*
 * Typed counterpart of the JSON listener for HttpResult responses: it reads getErrorCode and sends
 * APP_NEED_LOGIN on 302 or APP_SYS_DIE on 699 through the application context. It then passes
 * every response, with its code, to onSuccessfulResponse.
 */
package com.ralriren.investment.android.common;

import android.content.Intent;

import com.android.volley.Response;
import com.ralriren.investment.android.SydApp;

public abstract class SydResponseListener<T extends HttpResult> implements Response.Listener<T> {

    @Override
    public void onResponse(T t) {
        int errorCode = t.getErrorCode();

        if (errorCode == 302) {
            SydApp.getContext().sendBroadcast(new Intent(String.valueOf("APP_NEED_LOGIN")));
        } else if (errorCode == 699) {
            SydApp.getContext().sendBroadcast(new Intent(String.valueOf("APP_SYS_DIE")));
        }

        onSuccessfulResponse(t, errorCode);
    }

    public abstract void onSuccessfulResponse(T t, int errorCode);
}
