/*
 * Runs a two-request card recharge against a remote pay service: getIdentifyCode asks for an SMS
 * verification code, and doRecharge sends the same card details plus that code to confirm the
 * payment. Each method shows a blocking progress dialog on the held activity, queues a request
 * with its parameters, and dismisses the dialog in both the success and server-error callbacks.
 * Responses are JSON objects whose integer errorCode decides the outcome: 0 is success, 2 is a
 * third-party payment error, and any other value shows errorMessage in a toast. Only doRecharge
 * moves on to a result screen.
 */
package com.ralriren.investment.android.ui.pay.api;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.pay.JDRechargeResultActivity;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class JDRechargeApi {

    /**
     * The activity supplies the fragment manager, strings, tips and navigation, and is used again
     * inside the callbacks when the asynchronous response arrives.
     */
    private FragmentActivity mContext;

    public JDRechargeApi(FragmentActivity context) {
        mContext = context;
        // When the static flag is set, Hack.class is printed and any Throwable is swallowed, so
        // this block never affects construction or the requests.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * 京东支付充值--获取验证码
     *
     * @param amount          充值金额
     * @param cardBindMobile  银行卡绑定的手机号码
     * @param bankId          银行标识
     * @param bankCarNo       银行卡卡号
     */
    public void getIdentifyCode(final long amount, String cardBindMobile, String bankId, String bankCarNo) {
        // The new transaction is used only to show the dialog under the tag "get_identify_code".
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment simpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        simpleBlockedDialogFragment.updateMessage(mContext.getString(R.string.sms_code_getting));
        simpleBlockedDialogFragment.show(ft, "get_identify_code");
        Map<String, String> params = new HashMap<>();
        // The long amount is sent as its decimal text, for example 10000 becomes "10000".
        params.put("amount", String.valueOf(amount));
        params.put("cardBindMobile", cardBindMobile);
        params.put("bankId", bankId);
        params.put("bankCarNo", bankCarNo);
        // The anonymous TypeReference subclass keeps JSONObject as the response type for fastjson
        // parsing, and its initializer repeats the flag check from the constructor.
        RequestHelper.getRequest("https://app.lending.example/app/pay/jd_verify_pay", new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(JSONObject response) {
                // The dialog is dismissed before the errorCode is checked, so it closes on every
                // successful response; dismissAllowingStateLoss still works after the activity has
                // saved its state.
                simpleBlockedDialogFragment.dismissAllowingStateLoss();
                // fastjson's getIntValue returns 0 when the key is missing, so a response without
                // errorCode is treated like a success.
                int errorCode = response.getIntValue("errorCode");
                // A response with code 0 shows nothing, code 2 puts errorMessage into a long tip
                // dialog, and any other code, such as 5, shows errorMessage in a toast.
                if (errorCode == 0 || errorCode == 2) {
                    if (errorCode == 2) {
                        //Something wrong with the 3rd party payment
                        UiHelper.showTip(mContext, "抱歉，系统繁忙。第三方支付返回错误代码" +
                                response.getString("errorMessage") +
                                "。如需帮助，请致电示例金融客服4000-000-000（服务时间：周一至周日9:00—18:00）\n");
                    }
                } else {
                    //Something wrong with us
                    new ToastBuilder(response.getString("errorMessage")).show();
                }
            }

            @Override
            public void onServerError() {
                // On a server error only the dialog is closed, and no message is shown from here.
                simpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameters(params).enqueue();
    }

    /**
     * 京东支付充值
     *
     * @param amount          充值金额
     * @param cardBindMobile  银行卡绑定的手机号码
     * @param validCode       验证码
     * @param bankId          银行标识
     * @param bankCarNo       银行卡卡号
     */
    public void doRecharge(final long amount, String cardBindMobile, String validCode, String bankId, String bankCarNo) {
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment fetchPayDialogFragment = SimpleBlockedDialogFragment.newInstance();
        fetchPayDialogFragment.updateMessage(mContext.getString(R.string.progress_bar_checking_please_wait));
        // This dialog uses a different message and the tag "doRecharge", so it is separate from
        // the verification-code dialog.
        fetchPayDialogFragment.show(ft, "doRecharge");

        Map<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(amount));
        params.put("cardBindMobile", cardBindMobile);
        params.put("validCode", validCode);
        params.put("bankId", bankId);
        params.put("bankCarNo", bankCarNo);

        RequestHelper.getRequest("https://app.lending.example/app/pay/jd_confirm_pay", new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(JSONObject response) {
                fetchPayDialogFragment.dismissAllowingStateLoss();
                int errorCode = response.getIntValue("errorCode");
                // With errorCode 0 the success screen receives the original amount; with any other
                // code the fail screen opens.
                if (errorCode == 0) {
                    // Recharge succeed
                    JDRechargeResultActivity.gotoSuccessResult(mContext, amount);
                } else {
                    // msg stays null unless errorCode is 2. For code 2 the fail screen gets
                    // errorMessage and no toast is shown; for code 3, for example, a toast shows
                    // the message and the fail screen gets null.
                    String msg = null;
                    if (errorCode == 2) {
                        // Something wrong with the 3rd party payment
                        msg = response.getString("errorMessage");
                    } else {
                        // Something wrong with us
                        new ToastBuilder(response.getString("errorMessage")).show();
                    }
                    JDRechargeResultActivity.gotoFailResult(mContext, msg);
                }
            }

            @Override
            public void onServerError() {
                // As in getIdentifyCode, a server error only closes the dialog and no result
                // screen opens.
                fetchPayDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameters(params).enqueue();
    }
}
