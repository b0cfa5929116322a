/*
 * Lists the branches of one bank in one province and city for the user to search, and returns a
 * branch name to the caller. The three codes come from the launching intent or, after recreation,
 * from the saved bundle. requestData loads the branches from the server, hands them to the
 * SearchActivity base and re-applies the current query. The confirm button returns whatever text
 * is in the search box as a new BranchBank.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.BranchBank;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.SearchActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchBranchBankActivity extends SearchActivity<BranchBank> implements View.OnClickListener {

    private static final String TAG = SearchBranchBankActivity.class.getSimpleName();

    private String mProvinceCode;
    private String mCityCode;
    private String mBankCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent extras are read only on a fresh start; after that the saved copies are used, so
        // the codes survive recreation.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mProvinceCode = intent.getStringExtra("province_code");
            mCityCode = intent.getStringExtra("city_code");
            mBankCode = intent.getStringExtra("bank_code");
        } else {
            mProvinceCode = savedInstanceState.getString("province_code");
            mCityCode = savedInstanceState.getString("city_code");
            mBankCode = savedInstanceState.getString("bank_code");
        }

        // Confirm is made visible here and handled by onClick below.
        mConfirmView.setVisibility(View.VISIBLE);
        mConfirmView.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("province_code", mProvinceCode);
        outState.putString("city_code", mCityCode);
        outState.putString("bank_code", mBankCode);
    }

    @Override
    protected void requestData() {
        Map<String, String> param = new HashMap<>();
        // The keys sent to the server differ from the intent keys: province_code becomes pCode,
        // city_code becomes cCode and bank_code becomes bCode.
        param.put("pCode", mProvinceCode);
        param.put("cCode", mCityCode);
        param.put("bCode", mBankCode);
        RequestHelper.getRequest("https://app.lender.example/app/bank/branch", new TypeReference<HttpResult<List<BranchBank>>>(){},
                new SimpleCallback<HttpResult<List<BranchBank>>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<List<BranchBank>> response) {

                        if (response.getErrorCode() == 0) {
                            final List<BranchBank> banks = response.getData();
                            setData(banks);
                            // Re-filtering with the current query keeps the new list matched to
                            // what the user has already typed, including text entered before the
                            // response arrived.
                            filter(mSearchView.getQuery().toString());
                        } else {
                            toastErrorMessage();
                        }
                        // The refresh indicator stops on success, on an error code and on a server
                        // error alike.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                })
                .addParameters(param).enqueue();
    }

    @Override
    protected String getItemIcon(BranchBank data) {
        // Branches carry no icon, so null is returned for every item.
        return null;
    }

    @Override
    protected String getItemTitle(BranchBank data) {
        // Each row is labeled with the branch name.
        return data.getBranchName();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                Intent intent = new Intent();
                BranchBank bank = new BranchBank();
                // The result is built from the trimmed search text, not from a selected list item,
                // and only branchName is set on the returned BranchBank.
                bank.setBranchName(mSearchView.getQuery().toString().trim());
                intent.putExtra("data", bank);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
