/*
 * Stand-in for the LianLian pay SDK's ResultChecker: checks the signature of a pay result.
 * The stand-in holds no payment key, so a signed result never passes: 0 = no signature,
 * 1 = signature not verified, 2 (verified) is never answered.
 */
package com.zenbevio.pay.utils;

public class ResultChecker {

    private final String mContent;

    public ResultChecker(String content) {
        mContent = content;
    }

    public int checkSign() {
        String sign = BaseHelper.string2JSON(mContent).optString("sign");
        return sign.isEmpty() ? 0 : 1;
    }
}
