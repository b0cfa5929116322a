/*
 * Turns Volley's JSONArray callback into a two-argument one, with errorCode 0 for a non-null array
 * and 1 for null.
 */
package com.ralriren.investment.android.net;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;

public abstract class SydJsonArrayResponseListener implements Response.Listener<JSONArray> {

    public abstract void onSuccessfulResponse(JSONArray response, int errorCode);

    @Override
    public void onResponse(JSONArray response) {
        onSuccessfulResponse(response, response != null ? 0 : 1);
    }

}
