/*
 * Bridge for the recharge and withdrawal pages. It adds one call, which closes the current page
 * and opens the money detail screen with tabId 0.
 */
package com.ralriren.investment.android.entity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ralriren.investment.android.ui.BaseAppCompatActivity;
import com.ralriren.investment.android.ui.money.MoneyDetailActivity;

public class JsRechargeAndWithdrawal extends JsCommunication {
    public JsRechargeAndWithdrawal(BaseAppCompatActivity activity) {
        super(activity);
    }

    @JavascriptInterface
    public void gotoMyMoney() {
        mActivity.finish();
        Intent intent = new Intent(mActivity, MoneyDetailActivity.class);
        intent.putExtra("tabId", 0);
        mActivity.startActivity(intent);
    }
}
