/*
 * Lists all provinces in the shared list screen and fetches them with no query parameters when
 * data is requested. A response with error code 0 fills the list with the returned areas, and any
 * other code shows the error toast. A server error only stops the refresh indicator and leaves the
 * list as it was.
 */
package com.ralriren.investment.android.ui.common;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.entity.Area;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.AbsListActivity;

import java.util.List;

public class SelectProvinceActivity extends AbsListActivity<Area> {

    @Override
    protected void requestData() {
        fetchBankList();
    }

    @Override
    protected String getItemIcon(Area data) {
        // No icon is supplied for any area, so each row shows only the area name.
        return null;
    }

    @Override
    protected String getItemTitle(Area data) {
        return data.getName();
    }

    @Override
    public String getInitTitle() {
        return "选择省";
    }

    private void fetchBankList() {
        String url = "https://app.company.example/app/provinces";
        RequestHelper.getRequest(url,
                new TypeReference<HttpResult<List<Area>>>() {
                },
                new SimpleCallback<HttpResult<List<Area>>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<List<Area>> response) {
                        if (response.getErrorCode() == 0) {
                            List<Area> provinces = response.getData();
                            setData(provinces);
                        } else {
                            toastErrorMessage();
                        }
                        // Stopped in both branches, so the spinner ends whether the data was set
                        // or the error toast was shown.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).enqueue();
    }
}
