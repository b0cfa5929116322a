/*
 * Lists banks for the user to pick from, on top of AbsListActivity, which supplies the list, the
 * refresh layout and setData. This class supplies the title, each row's icon and bank name, and
 * the data request. The mType extra is kept across recreation and picks the endpoint:
 * "cashWithdrawal" loads the withdrawal bank list, and any other value, including none, loads the
 * default list.
 */
package com.ralriren.investment.android.ui.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.InvestBankEntity;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.AbsListActivity;

import java.util.List;

public class FinancingSelectBankActivity extends AbsListActivity<InvestBankEntity> {
    /**
     * Selects the endpoint in fetchBankList; comes from the type extra on a fresh start and from
     * the saved state after recreation.
     */
    private String mType;

    public FinancingSelectBankActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mType = getIntent().getStringExtra("type");
        } else {
            mType = savedInstanceState.getString("type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", mType);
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
    protected String getItemIcon(InvestBankEntity data) {
        return data.getIcon();
    }

    @Override
    protected String getItemTitle(InvestBankEntity data) {
        return data.getBankName();
    }

    private void fetchBankList() {
        String jsonDataUrl = "https://app.invest.example/app/pay/tlbanklist";
        // TextUtils.equals treats a null mType as not equal, so a missing extra keeps the default
        // URL.
        if (TextUtils.equals("cashWithdrawal", mType)) {
            jsonDataUrl = "https://app.invest.example/app/withdraw/bankList";
        }

        RequestHelper.getRequest(jsonDataUrl,
                new TypeReference<HttpResult<List<InvestBankEntity>>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<List<InvestBankEntity>>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<List<InvestBankEntity>> response) {
                        // errorCode 0 passes the list to setData; any other code shows the server
                        // message and keeps the current rows. The spinner is stopped on every
                        // outcome, including onServerError.
                        if (response.getErrorCode() == 0) {
                            List<InvestBankEntity> banks = response.getData();
                            setData(banks);
                        } else {
                            toastErrorMessage();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                }).enqueue();
    }

}
