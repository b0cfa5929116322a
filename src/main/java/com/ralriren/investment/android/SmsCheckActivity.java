/*
 * Collects an SMS verification code from the user and submits it, together with the name, id and
 * password passed in the launching intent, to the completeProfile endpoint. On first creation it
 * asks SMSHelper to send a code to the phone number kept in default shared preferences, and
 * mSmsListener handles the reply: it dismisses the blocking dialog and, when a wait time comes
 * back, runs a one-second Handler countdown that keeps the fetch view disabled. The confirm view
 * commits only when the code field is not blank. One blocking dialog fragment is shared by the
 * code request and the commit, and each callback dismisses it. The form fields survive recreation
 * through the saved instance state.
 */
package com.ralriren.investment.android;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

public class SmsCheckActivity extends CommonBaseActivity implements
		View.OnClickListener {
	private static final String TAG = SmsCheckActivity.class.getSimpleName();

	private static final int ACTION_COUNT_DOWN = 1;

	private String mName;
	private String mId;
	private String mPassword;
	private String mSmsCode;

	private EditText mSmsCodeTextView;
	private TextView mFetchSmsView;

	private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment
			.newInstance();

	private int mCountDown = 0;

	/**
	 * Each ACTION_COUNT_DOWN message shows the current count, decrements it and schedules the next
	 * message one second later. For example, with mCountDown at 3 the view shows 3, 2 and 1 over
	 * three seconds, then is re-enabled with the fetch-again text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_COUNT_DOWN:
				if (mCountDown > 0) {
					mFetchSmsView.setText(getString(R.string.fetch_again_in_seconds, mCountDown));
					mCountDown--;
					sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
					mFetchSmsView.setEnabled(false);
				} else {
					mFetchSmsView.setText(getResources().getText(
							R.string.fetch_again).toString());
					mFetchSmsView.setEnabled(true);
					mFetchSmsView.setClickable(true);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_check);
		mToolbar = (Toolbar) this.findViewById(R.id.id_toolbar);
		setSupportActionBar(mToolbar);
		setupTitleBar(R.string.sms_check);

		Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		mId = intent.getStringExtra("id");
		mPassword = intent.getStringExtra("password");

		mSmsCodeTextView = (EditText) findViewById(R.id.sms_code);
		mFetchSmsView = (TextView) findViewById(R.id.fetch_code);

		mFetchSmsView.setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);

		// A code is requested only on a fresh start, so recreating the activity does not send
		// another request; the fields then come back through onRestoreInstanceState.
		if(savedInstanceState == null) {
			fetchVoiceSMS(0);
		}
	}

	private boolean checkSmsCode() {
		String code = mSmsCodeTextView.getText().toString();
		if (code.trim().length() <= 0) {
			Toast.makeText(this, R.string.sms_local_check_error,
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void fetchVoiceSMS(int voiceCode) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		mBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
		mBlockedDialogFragment.show(ft, "block_dialog");

		// The number is stored as a long, so a missing preference still produces the string "-1",
		// which is sent as is.
		final String phoneNumber = String.valueOf(PreferenceManager
				.getDefaultSharedPreferences(this).getLong(
						"user_phone_number", -1));
		final String type = "authenticate_hongkong_macao";

		// voiceCode is sent as its decimal string. The button and the first request pass 0, and
		// accepting the dialog in the 101 branch passes 1.
		SMSHelper.requestSMS(this, phoneNumber, type,
				String.valueOf(voiceCode), mSmsListener);
	}

	private void commitAndVerify() {
		// The code is stored in a field so that getParams can read it when the request is built,
		// and so that onSaveInstanceState can keep it.
		mSmsCode = mSmsCodeTextView.getText().toString();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
		mBlockedDialogFragment.show(ft, "block_dialog");

		String url = "1.1/account/completeProfile";
		String jsonDataUrl = SydApp.sHost + url;
		FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
				jsonDataUrl, new TypeReference<JSONObject>() {},
				new SydJsonResponseListener() {
					@Override
					public void onSuccessfulResponse(JSONObject response,
							int errorCode) {
						// Error code 0 marks the security center page for refresh and returns
						// RESULT_OK. Error code 1 closes the screen without a result and toasts
						// the server message. Any other code toasts the message and leaves the
						// user here to retry. The dialog is dismissed in every case.
						if (errorCode == 0) {
							PageReferenceManager
									.setRefreshByClassName(
											SecurityCenterActivity.class
													.getSimpleName(),
											PageInfo.StateRefresh.NEED_TO_REFRESH);
							setResult(RESULT_OK);
							finish();
						} else if (errorCode == 1) {
							finish();
							Toast.makeText(SmsCheckActivity.this,
									response.getString("errorMessage"),
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(SmsCheckActivity.this,
									response.getString("errorMessage"),
									Toast.LENGTH_SHORT).show();
						}
						mBlockedDialogFragment.dismissAllowingStateLoss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(SmsCheckActivity.this,
								R.string.loading_error, Toast.LENGTH_SHORT)
								.show();
						mBlockedDialogFragment.dismissAllowingStateLoss();
					}
				}) {
			@Override
			public Map<String, String> getParams()
					throws AuthFailureError {
				// The four form fields are added on top of the parameters the base request
				// supplies.
				Map<String, String> params = super.getParams();
				params.put("realname", mName);
				params.put("id5", mId);
				params.put("paypassword", mPassword);
				params.put("smscode", mSmsCode);
				return params;
			}

		};
		request.enqueue();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated here; returning true only keeps the empty options menu
		// enabled.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name", mName);
		outState.putString("id", mId);
		outState.putString("password", mPassword);
		outState.putString("smsCode", mSmsCode);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mName = savedInstanceState.getString("name");
		mId = savedInstanceState.getString("id");
		mPassword = savedInstanceState.getString("password");
		mSmsCode = savedInstanceState.getString("smsCode");
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onDestroy() {
		// Pending countdown messages are removed so the handler does not update views after the
		// activity is gone.
		mHandler.removeMessages(ACTION_COUNT_DOWN);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fetch_code:
			fetchVoiceSMS(0);
			break;
		case R.id.confirm:
			if (checkSmsCode()) {
				commitAndVerify();
			}
			break;
		}

	}

	protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {

		@Override
		public void onReceivedVoiceSms(VoiceSmsResult sendResult) {
			if (mBlockedDialogFragment != null) {
				mBlockedDialogFragment.dismissAllowingStateLoss();
			}
			if (sendResult != null) {
				int leftTime = sendResult.needWaitTime;
				// A wait time of 0 re-enables the fetch view at once. Any other value starts the
				// countdown from that many seconds.
				if (leftTime == 0) {
					mFetchSmsView.setText(R.string.fetch_again);
					mFetchSmsView.setEnabled(true);
				} else {
					mCountDown = leftTime;
					mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
				}

				// The toast is built centered with empty text and is shown only in the default
				// branch, with the server message.
				Toast t = Toast.makeText(SmsCheckActivity.this, "",
						Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				switch (sendResult.code) {
				// Codes 0 and 3 need nothing beyond the countdown already set up above.
				case 0:
				case 3:
					break;
				case 101:
					// The countdown is stopped and the view disabled while the dialog is open.
					// Rejecting re-enables the view, and accepting requests again with voiceCode
					// 1.
					mHandler.removeMessages(ACTION_COUNT_DOWN);
					mFetchSmsView.setText(R.string.accept_voice_code);
					mFetchSmsView.setEnabled(false);
					UiHelper.showDialog(SmsCheckActivity.this,
							sendResult.getMessage(), R.string.reject,
							R.string.accept,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										android.content.DialogInterface dialog,
										int which) {
									mFetchSmsView.setEnabled(true);
									dialog.dismiss();
								}
							},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										android.content.DialogInterface dialog,
										int which) {
									fetchVoiceSMS(1);
									dialog.dismiss();
								}
							});
					break;
				case 102:
					// The view stays usable and AppHelper.call is invoked immediately, with no
					// confirmation dialog.
					mFetchSmsView.setText(R.string.accept_voice_code);
					mFetchSmsView.setEnabled(true);
					AppHelper.call(SmsCheckActivity.this);
					break;
				default:
					String errorMessage = sendResult.message;
					t.setText(errorMessage);
					t.show();
					break;
				}
			}
		}
	};
}
