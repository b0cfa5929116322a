/*
 * Decides where a recharge or bind-card entry point should send the user. Without a login it opens
 * LoginActivity. Otherwise it shows a blocking dialog, fetches bank info for account type "2", and
 * parseBankInfo routes on the result. A bound card opens RechargeFinancingAccountActivity, but
 * only when isRecharge is true; an unbound card either prompts for real-name verification or opens
 * BindFinancingCardActivity. The optional callback is told which screen was opened.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.MyBankInfoEntity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

public class RechargeFinancingApi {
    //回调结果: 去绑卡->node=1, 去充值->node=2
    public static final int TO_BIND_BANK = 1;
    /**
     * TO_BIND_BANK and REQUEST_COMPLETE_PROFILE_FOR_RECHARGE share the value 1 but serve different
     * channels: the first is a callback node and the second is an activity request code.
     */
    public static final int TO_RECHARGE = 2;
    public static final int REQUEST_COMPLETE_PROFILE_FOR_RECHARGE = 1;

    public static void recharge(final FragmentActivity context, final boolean isRecharge) {
        // Convenience overload with no result callback.
        recharge(context, isRecharge, null);
    }

    public static void recharge(final FragmentActivity context, final boolean isRecharge,
                                final RechargeInvestApiResultCallback callback) {
        if (!User.isLogin()) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
            final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
            mBlockedDialogFragment.updateMessage(context.getString(R.string.progress_bar_committing_please_wait));
            mBlockedDialogFragment.show(ft, "block_dialog");

            // 请求银行卡信息
            RequestHelper.getRequest("https://app.lender.example/app/pay/bankinfo",
                    new TypeReference<HttpResult<MyBankInfoEntity>>() {
                    },
                    new SimpleCallback<HttpResult<MyBankInfoEntity>>() {
                        @Override
                        public void onResponseSuccessful(HttpResult<MyBankInfoEntity> response) {
                            // Only error code 0 reaches the routing; other codes show a toast and
                            // leave the user on the current screen. The dialog is dismissed in
                            // every branch, including a server error.
                            if (response.getErrorCode() == 0) {
                                parseBankInfo(response.getData(), context, isRecharge, callback);
                            } else {
                                toastErrorMessage();
                            }
                            mBlockedDialogFragment.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onServerError() {
                            mBlockedDialogFragment.dismissAllowingStateLoss();
                        }
                    }
            ).addParameter("accountType", "2").enqueue();
        }
    }

    private static void parseBankInfo(MyBankInfoEntity data, FragmentActivity context,
                                      boolean isRecharge, RechargeInvestApiResultCallback callback) {
        if (data != null) {
            // For bind type "2" with isRecharge false, this branch does nothing and the callback
            // is not called.
            if ("2".equals(data.getBindType())) {
                if (isRecharge) {
                    //已绑定, 跳转充值界面
                    Intent intent = new Intent(context, RechargeFinancingAccountActivity.class);
                    intent.putExtra("bank_info", data);
                    context.startActivity(intent);
                    if (callback != null) {
                        callback.onResult(TO_RECHARGE);
                    }
                }
            } else {
                // For any other bind type, only id5status "0" and "3" lead anywhere; any other
                // status, like null data, ends with no screen and no callback.
                if ("0".equals(data.getId5status())) {
                    //未实名认证, 提示进行实名认证
                    showId5NotVerifyDialog(context);
                } else if ("3".equals(data.getId5status())) {
                    //认证通过, 绑卡
                    Intent intent = new Intent(context, BindFinancingCardActivity.class);
                    // Passed here as an int, while the bank-info request sends accountType as the
                    // string "2".
                    intent.putExtra("accountType", 2);
                    context.startActivity(intent);
                    // The callback fires right after startActivity, not when the launched screen
                    // finishes.
                    if (callback != null) {
                        callback.onResult(TO_BIND_BANK);
                    }
                }
            }
        }
    }

    private static void showId5NotVerifyDialog(final FragmentActivity context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.no_real_name_auth_hint)
                .setPositiveButton(R.string.real_name_auth, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent fillUserDataIntent = new Intent(context, FillUserDataActivity.class);
                        //跳转基本信息页面
                        fillUserDataIntent.putExtra("just_finish", true);
                        // The result comes back to the passed-in activity's onActivityResult under
                        // REQUEST_COMPLETE_PROFILE_FOR_RECHARGE, and handling it is left to that
                        // activity.
                        context.startActivityForResult(fillUserDataIntent, REQUEST_COMPLETE_PROFILE_FOR_RECHARGE);
                    }
                })
                .setNegativeButton(R.string.talk_to_me_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static interface RechargeInvestApiResultCallback {
        /**
         * recharge passes only TO_BIND_BANK or TO_RECHARGE as node.
         */
        public void onResult(int node);
    }
}
