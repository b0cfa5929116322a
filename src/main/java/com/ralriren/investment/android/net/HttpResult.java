package com.ralriren.investment.android.net;

/**
 * The server's reply envelope: {errorCode, errorMessage, data}. A reply without errorCode reads as
 * 0, i.e. success.
 */
public class HttpResult<T> {

    private int errorCode;

    private String errorMessage;

    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
