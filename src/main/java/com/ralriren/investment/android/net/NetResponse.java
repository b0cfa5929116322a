package com.ralriren.investment.android.net;

/**
 * One answer of a NetRequest: the HTTP status and the body parsed into the request's type (null
 * when the server answered with an error status).
 */
public class NetResponse<T> {

    private final int mCode;

    private final T mBody;

    public NetResponse(int code, T body) {
        mCode = code;
        mBody = body;
    }

    public int getCode() {
        return mCode;
    }

    public T getBody() {
        return mBody;
    }
}
