/*
 * Fetches a hint text for a key and passes it to a caller-supplied listener when the request
 * completes. The constants are the values callers pass as that key.
 */
package com.ralriren.investment.android.utils;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;

public class HintRequestUtil {
	public static final String HINT_KEY_CARD_M_LLPAY = "card_m_llpay";
	public static final String HINT_KEY_CARD_M_P2P = "card_m_p2p";
	public static final String HINT_KEY_CARD_M_LICAI = "card_m_licai";
	public static final String HINT_KEY_CARD_M_TLPAY = "card_m_tlpay";
	public static final String HINT_KEY_CARD_WITHDRAW_HINT = "card_withdraw_hint";

	public static void requestHint(String key, final HintResponse listener){
		RequestHelper.getRequest("https://app.lending.example/app/hint",
				new TypeReference<HttpResult<String>>(){},
				new SimpleCallback<HttpResult<String>>(){
					@Override
					public void onResponseSuccessful(HttpResult<String> httpResult) {
						// On error code 0 the listener gets the data, skipped when the listener is
						// null. Any other code goes to SimpleCallback's toastErrorMessage instead,
						// and the listener is not called.
						if(httpResult.getErrorCode() == 0){
							if(listener != null){
								listener.onResult(httpResult.getData());
							}
						}else {
							toastErrorMessage();
						}
					}
				})
				.addParameter("key", key)
				.enqueue();
	}

	public interface HintResponse{
		void onResult(String hint);
	}
}
