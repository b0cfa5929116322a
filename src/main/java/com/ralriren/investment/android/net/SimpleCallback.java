package com.ralriren.investment.android.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.ui.common.DowntimeActivity;
import com.ralriren.investment.android.utils.ToastBuilder;

import java.io.IOException;

/**
 * Callback for RequestHelper requests. Every parsed reply goes to onResponseSuccessful, whatever
 * its errorCode (read from an HttpResult or JSONObject body; other bodies count as 0). A non-zero
 * code first runs processErrorCode. A failed exchange goes to onServerError.
 */
public class SimpleCallback<T> implements Callback<T> {

    private static final int ERROR_CODE_NEED_LOGIN = 302;
    private static final int ERROR_CODE_DOWNTIME = 699;

    private int mErrorCode;

    private String mErrorMessage;

    @Override
    public void onResponse(NetResponse<T> response) {
        T body = response.getBody();
        mErrorCode = 0;
        mErrorMessage = null;
        if (body instanceof HttpResult) {
            mErrorCode = ((HttpResult) body).getErrorCode();
            mErrorMessage = ((HttpResult) body).getErrorMessage();
        } else if (body instanceof JSONObject) {
            mErrorCode = ((JSONObject) body).getIntValue("errorCode");
            mErrorMessage = ((JSONObject) body).getString("errorMessage");
        }
        if (mErrorCode != 0) {
            processErrorCode();
        }
        onResponseSuccessful(body);
    }

    @Override
    public void onFailure(IOException e) {
        onServerError();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(NetResponse<T> response) {
        onServerError();
    }

    public void onResponseSuccessful(T response) {
    }

    /**
     * No reply could be read: network failure, HTTP error status or an unparsable body.
     */
    public void onServerError() {
        new ToastBuilder(R.string.loading_error).show();
    }

    /**
     * App-wide codes: 302 (login expired) broadcasts APP_NEED_LOGIN, 699 (downtime) opens the
     * maintenance notice with the server's message. Overriders silence both.
     */
    protected void processErrorCode() {
        Context context = SydApp.getContext();
        if (mErrorCode == ERROR_CODE_NEED_LOGIN) {
            context.sendBroadcast(new Intent("APP_NEED_LOGIN"));
        } else if (isDowntime()) {
            context.startActivity(new Intent(context, DowntimeActivity.class)
                    .putExtra("message", mErrorMessage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void toastErrorMessage() {
        if (!TextUtils.isEmpty(mErrorMessage)) {
            new ToastBuilder(mErrorMessage).show();
        }
    }

    public void toastErrorMessage(int gravity) {
        if (!TextUtils.isEmpty(mErrorMessage)) {
            new ToastBuilder(mErrorMessage).setGravity(gravity).show();
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isDowntime() {
        return mErrorCode == ERROR_CODE_DOWNTIME;
    }
}
