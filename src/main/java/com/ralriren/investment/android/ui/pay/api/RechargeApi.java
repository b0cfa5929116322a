/*
 * Chooses the first screen of the recharge flow. It queries the deal_type endpoint behind a
 * blocking dialog, then opens BindCardActivity for user type 1 or RechargeActivity for types 2 to
 * 5, passing the DealType as an extra. The constructor stores the calling activity's class in
 * RechargeManager, and executeRecharge stores the referer there. Once the request returns, the
 * caller's onFinish runs on success or on server error; onFinishActivity runs after a screen has
 * been started.
 */
package com.ralriren.investment.android.ui.pay.api;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.DealType;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.pay.BindCardActivity;
import com.ralriren.investment.android.ui.pay.RechargeActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.Logger;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

public class RechargeApi {
    /**
     * Extra key under which the DealType goes to both target activities.
     */
    public static final String PARAM_DEAL_TYPE = "PARAM_DEAL_TYPE";

    public RechargeApi (FragmentActivity context) {
        mContext = context;
        // This is shared static state, so the most recently constructed RechargeApi sets the start
        // class.
        RechargeManager.setStartClass(context.getClass());
    }

    /**
     * Only onFinish is required; onFinishActivity is a no-op unless overridden.
     */
    public abstract static class RechargeCallBack {
        public abstract void onFinish ();
        public void onFinishActivity () {}
    }

    public void executeRecharge (RechargeCallBack callback) {
        executeRecharge(callback, RechargeManager.REFERER.NORMAL);
    }

    public void executeRecharge (RechargeCallBack callback, RechargeManager.REFERER referer) {
        // The callback lives in a field, so a second call made before the first reply arrives
        // replaces the callback for both replies.
        mCallback = callback;
        RechargeManager.setReferer(referer);
        fetchDealType();
    }

    private void fetchDealType() {
        final SimpleBlockedDialogFragment dialogFragment = showChargeDialog(mContext);
        RequestHelper.getRequest("https://app.lender.example/app/account/deal_type", new TypeReference<HttpResult<DealType>>(){}, new SimpleCallback<HttpResult<DealType>>(){
            @Override
            public void onResponseSuccessful(HttpResult<DealType> response) {
                cancelChargeDialog(dialogFragment);
                if (mCallback != null) {
                    // This runs before the error code is checked, so it fires for error responses
                    // too.
                    mCallback.onFinish();
                }
                if (response.getErrorCode() == 0) {
                    DealType dealType = response.getData();
                    // A success code with no data routes nowhere and shows no message.
                    if (dealType != null) {
                        processDealType(dealType);
                        BusinessHelper.triggerAfterMoneyChanged();
                    }

                } else {
                    toastErrorMessage();
                }
            }

            @Override
            public void onServerError() {
                cancelChargeDialog(dialogFragment);
                if (mCallback != null) {
                    mCallback.onFinish();
                }
            }
        }).enqueue();
    }

    private void processDealType(DealType dealType) {
		switch (dealType.getUserType()) {
		case 1:		// 尚未绑卡，先去绑卡
			Intent intent = new Intent(mContext, BindCardActivity.class);
			// CLEAR_TOP removes any activities above an existing instance of the target in the
			// task instead of stacking a new copy on them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(PARAM_DEAL_TYPE, dealType);
			mContext.startActivity(intent);
			if (mCallback != null) {
			    mCallback.onFinishActivity();
            }
			break;
		// 其余用户类型进入充值页
		case 2:
		case 3:
		case 4:
		case 5:	{
			Intent intentOut = new Intent(mContext, RechargeActivity.class);
			intentOut.putExtra(PARAM_DEAL_TYPE, dealType);
			intentOut.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intentOut);
            if (mCallback != null) {
                mCallback.onFinishActivity();
            }
			break;
		}
		// An unknown user type is only logged; no screen opens and onFinishActivity is not called.
		default:
			Logger.e("wtf! wrong deal type " + dealType);
			break;
		}
    }

    /**
     * The shown dialog is returned so the caller can later pass it to cancelChargeDialog.
     */
    public SimpleBlockedDialogFragment showChargeDialog(FragmentActivity activity) {
        SimpleBlockedDialogFragment simpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        simpleBlockedDialogFragment.updateMessage(activity.getString(R.string.checking));
        simpleBlockedDialogFragment.show(ft, "showChargeDialog");

        return simpleBlockedDialogFragment;
    }

    /**
     * A null dialog is ignored; dismissAllowingStateLoss avoids an exception when the activity has
     * already saved its state.
     */
    public void cancelChargeDialog(SimpleBlockedDialogFragment simpleBlockedDialogFragment) {
        if (simpleBlockedDialogFragment != null) {
            simpleBlockedDialogFragment.dismissAllowingStateLoss();
        }
    }

    private FragmentActivity mContext;
    private RechargeCallBack mCallback;
}
