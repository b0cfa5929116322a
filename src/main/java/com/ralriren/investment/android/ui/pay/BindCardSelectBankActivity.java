/*
 * Lists the banks available for card binding on top of AbsListActivity. When the base class asks
 * for data through requestData, the list is fetched from the server and each BankEntity is shown
 * with its icon and bank name. A reply with error code 0 fills the list, and any other code shows
 * the error toast. The refresh indicator is stopped after every reply, including a server error.
 */
package com.ralriren.investment.android.ui.pay;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.BankEntity;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.AbsListActivity;

import java.util.List;

/**
 * 绑卡支付: 选择银行
 *
 */
public class BindCardSelectBankActivity extends AbsListActivity<BankEntity> {

    public BindCardSelectBankActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void requestData() {
        fetchBankList();
    }

    @Override
    public String getInitTitle() {
        return getString(R.string.select_bank);
    }

    @Override
    protected String getItemIcon(BankEntity data) {
        // The icon string is handed to the base class, which handles displaying it.
        return data.getIcon();
    }

    @Override
    protected String getItemTitle(BankEntity data) {
        return data.getBankName();
    }

    private void fetchBankList() {
        RequestHelper.getRequest("https://app.lender.example/app/pay/card_list", new TypeReference<HttpResult<List<BankEntity>>>() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }
            },
            new SimpleCallback<HttpResult<List<BankEntity>>>() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onResponseSuccessful(HttpResult<List<BankEntity>> response) {
                    // Error code 0 means success; the data list goes to setData as received, and
                    // any other code shows the base class's error toast.
                    if (response.getErrorCode() == 0) {
                        List<BankEntity> banks = response.getData();
                        setData(banks);
                    } else {
                        toastErrorMessage();
                    }
                    // Stopping the refresh in both branches and in onServerError keeps the spinner
                    // from running forever after a reply.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onServerError() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }).enqueue();
    }
}
