package com.ralriren.investment.android.common;

/**
 * The old code's name for the reply envelope; the same class as net.HttpResult.
 */
public class HttpResult<T> extends com.ralriren.investment.android.net.HttpResult<T> {
}
