/*
 * Lists the cities of one province in the shared list screen. The province code comes from the
 * "code" intent extra on first launch and from saved state after recreation, and it is sent as the
 * pCode query parameter when data is requested. A response with error code 0 fills the list, and
 * any other code shows the error toast. That path and a server error both stop the refresh
 * indicator.
 */
package com.ralriren.investment.android.ui.common;

import android.os.Bundle;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.entity.Area;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.AbsListActivity;

import java.util.List;

public class SelectCityActivity extends AbsListActivity<Area> {

    private String mProvinceCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSaveInstanceState writes the same "code" key, so recreation keeps the province without
        // needing the intent.
        if (savedInstanceState == null) {
            mProvinceCode = getIntent().getStringExtra("code");
        } else {
            mProvinceCode = savedInstanceState.getString("code");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("code", mProvinceCode);
    }

    @Override
    protected void requestData() {
        fetchBankList();
    }

    @Override
    protected String getItemIcon(Area data) {
        // No icon is supplied for any area, so each row shows only the name.
        return null;
    }

    @Override
    protected String getItemTitle(Area data) {
        return data.getName();
    }

    @Override
    public String getInitTitle() {
        return "选择市";
    }

    private void fetchBankList() {
        String url = "https://app.company.example/app/citys";
        RequestHelper.getRequest(url,
                new TypeReference<HttpResult<List<Area>>>() {
                },
                new SimpleCallback<HttpResult<List<Area>>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<List<Area>> response) {
                        if (response.getErrorCode() == 0) {
                            List<Area> cities = response.getData();
                            setData(cities);
                        } else {
                            toastErrorMessage();
                        }
                        // Runs after both the success and the error-code branch, so the
                        // pull-to-refresh spinner never stays on after a response.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).addParameter("pCode", mProvinceCode).enqueue();
    }
}
