/*
 * Loads the bank list from the server's pay/card_list endpoint and returns the tapped bank to the
 * caller. onCreate starts the fetch, which shows a blocking progress dialog and parses the reply
 * with fastjson into HttpResult<List<BankEntity>>. On error code 0 the list is filled through
 * setData. Tapping a row returns that BankEntity under "data" with RESULT_OK and finishes, which
 * is what BindCardActivity checks in onActivityResult.
 */
package com.ralriren.investment.android;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.BankEntity;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.List;

public class BindCardSelectBankActivity extends AbsListActivity<BankEntity>  {

    private static final String TAG = SelectBankActivity.class.getSimpleName();
    private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBar(R.string.select_bank);
        fetchBankList();
    }

    @Override
    protected void bindView(final ViewHolder holder, int position, final BankEntity data) {
        holder.bankTextTextView.setText(data.getBankName());
        // The icon is loaded asynchronously into the row's image view using the shared display
        // options.
        imageLoader.displayImage(data.getIcon(), holder.bankIconImageView, mDisplayImageOptions);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The caller applies the result only when both this key and RESULT_OK are present.
                intent.putExtra("data", data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void fetchBankList() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A dialog left under the same tag by an earlier instance, such as after recreation, is
        // removed in the same transaction that shows the new one, so two dialogs never stack.
        Fragment restoredDialog = getFragmentManager().findFragmentByTag("fetchBankList");
        if (restoredDialog != null) {
            ft.remove(restoredDialog);
        }
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "fetchBankList");

        String jsonDataUrl = SydApp.sHost + "pay/card_list";
        FastJsonRequest<HttpResult<List<BankEntity>>> fastJsonRequest = new FastJsonRequest<>(
                jsonDataUrl,
                new TypeReference<HttpResult<List<BankEntity>>>() {},
                new SydResponseListener<HttpResult<List<BankEntity>>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<List<BankEntity>> response, int errorCode) {
                        // A non-zero error code shows the server's message and leaves the list
                        // unchanged; the dialog is dismissed in either case.
                        if (errorCode == 0) {
                            List<BankEntity> banks = response.getData();
                            setData(banks);
                        } else {
                            Toast.makeText(BindCardSelectBankActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // dismissAllowingStateLoss avoids an exception if the response arrives
                        // after the activity has saved its state.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures and parse failures both end here, with a generic
                        // loading error.
                        Toast.makeText(BindCardSelectBankActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }
        );
        fastJsonRequest.enqueue();
    }
}
