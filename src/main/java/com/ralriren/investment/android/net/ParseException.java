/*
 * Unchecked exception that carries only a message.
 */
package com.ralriren.investment.android.net;

/**
 * 解析异常
 *
 */
class ParseException extends RuntimeException {

    private static final long serialVersionUID = 5168748559364103L;

    ParseException(String message) {
        super(message);
    }
}
