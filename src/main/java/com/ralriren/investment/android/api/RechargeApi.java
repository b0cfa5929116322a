/*
 * Routes a user into the right recharge flow. executeRecharge records the calling activity class
 * and the referer in RechargeManager's static state. fetchDealType then asks account/deal_type for
 * the user's DealType behind a blocking dialog. On each reply or network error the dialog is
 * dismissed and the callback's onFinish runs. A successful reply with data makes processDealType
 * open RechargeActivity or BindCardActivity with the DealType attached, and then flags the account
 * and money pages for refresh.
 */
package com.ralriren.investment.android.api;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.BindCardActivity;
import com.ralriren.investment.android.MyAccountActivity;
import com.ralriren.investment.android.MyMoneyActivity;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.RechargeActivity;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.DealType;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.utils.Logger;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

/**
 * 检查用户交易状态，跳转到相应的页面；
 */
public class RechargeApi {

    /**
     * The extra key under which the DealType is put for both target activities, so any reader must
     * use this same key.
     */
    public static final String PARAM_DEAL_TYPE = "PARAM_DEAL_TYPE";

    private Activity mContext;

    /**
     * Replaced on every executeRecharge call. It may be null, which both listeners check.
     */
    private RechargeCallBack mCallback;

    public RechargeApi(Activity context) {
        mContext = context;
        // Every construction overwrites the shared start class, so the most recently created
        // RechargeApi wins.
        RechargeManager.setStartClass(context.getClass());
    }

    public void executeRecharge(RechargeCallBack callback) {
        // Falls back to the NORMAL referer.
        executeRecharge(callback, RechargeManager.REFERER.NORMAL);
    }

    public void executeRecharge(RechargeCallBack listener,
                                RechargeManager.REFERER mReferer) {
        mCallback = listener;

        // The referer is stored globally before the request is sent, so other screens can read it
        // through RechargeManager while the flow runs.
        RechargeManager.setReferer(mReferer);

        fetchDealType();
    }

    /**
     * 检查用户交易状态
     */
    private void fetchDealType(){

        final SimpleBlockedDialogFragment simpleBlockedDialogFragment = showChargeDialog(mContext);

        String jsonDataUrl = SydApp.sHost + "account/deal_type";
        FastJsonRequest<HttpResult<DealType>> request = new FastJsonRequest<>(
                jsonDataUrl,
                new TypeReference<HttpResult<DealType>>(){},
                new SydResponseListener<HttpResult<DealType>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<DealType> response, int errorCode) {

                        cancelChargeDialog(simpleBlockedDialogFragment);

                        // Called on both the reply and the error path, before the errorCode is
                        // examined.
                        if (mCallback != null) {
                            mCallback.onFinish();
                        }

                        if (errorCode == 0) {
                            DealType dealType = response.getData();
                            // With code 0 but null data, nothing further happens beyond onFinish:
                            // no navigation and no refresh flags.
                            if (dealType != null) {
                                processDealType(dealType);

                                // The refresh flags are set only after navigation has been started
                                // for a valid DealType.
                                PageReferenceManager.setRefreshByClassName(MyAccountActivity.class.getSimpleName(),
                                        PageInfo.StateRefresh.NEED_TO_REFRESH);
                                PageReferenceManager.setRefreshByClassName(MyMoneyActivity.class.getSimpleName(),
                                        PageInfo.StateRefresh.NEED_TO_REFRESH);
                            }
                        } else {

                            Toast.makeText(mContext, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        cancelChargeDialog(simpleBlockedDialogFragment);

                        if (mCallback != null) {
                            mCallback.onFinish();
                        }
                        Toast.makeText(mContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    }
                });
        request.enqueue();
    }


    private void processDealType(DealType dealType) {

        // User types 2 through 5 share one branch, so type 3 opens RechargeActivity. Type 1 opens
        // BindCardActivity. Any other value, such as 0, is only logged.
        switch (dealType.getUserType()) {
            case 5:
            case 4:
            case 3:
            case 2:
                Intent intent = new Intent(mContext, RechargeActivity.class);
                intent.putExtra(PARAM_DEAL_TYPE, dealType);
                // CLEAR_TOP removes activities above an existing instance of the target in the
                // task instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                break;
            case 1:
                Intent intent1 = new Intent(mContext, BindCardActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra(PARAM_DEAL_TYPE, dealType);
                mContext.startActivity(intent1);
                break;
            default:
                Logger.e("wtf!" + " wrong deal type " + dealType);
                break;

        }
    }


    /**
     * Public so that callers can show the same blocking "checking" dialog. The caller keeps the
     * returned fragment to dismiss it later.
     */
    public SimpleBlockedDialogFragment showChargeDialog(Activity act) {

        SimpleBlockedDialogFragment simpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction fragmentTransaction = act.getFragmentManager().beginTransaction();
        simpleBlockedDialogFragment.updateMessage(act.getString(R.string.checking));
        simpleBlockedDialogFragment.show(fragmentTransaction, "showChargeDialog");
        return simpleBlockedDialogFragment;
    }

    /**
     * Accepts null, so a dialog that was never shown can be passed without checks.
     */
    public void cancelChargeDialog(SimpleBlockedDialogFragment baseAsyncTask) {
        if (baseAsyncTask != null) {
            baseAsyncTask.dismissAllowingStateLoss();
        }
    }

    /**
     * Lets the caller react when the deal-type request ends, whether it succeeded or failed.
     */
    public interface RechargeCallBack {

        void onFinish();

    }


}
