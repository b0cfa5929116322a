/*
 * Runs the second step of a phone-change check: it shows the stored phone number masked, asks for
 * a code, counts down before the fetch button can be used again, and sends the typed code to the
 * server. mCountDown and mHandler drive the fetch button's label and enabled state one tick per
 * second, and the countdown survives recreation through saved state. A single blocking dialog
 * instance is shared by fetchVoiceSMS and checkSms, shown under the tag "block_dialog" and
 * dismissed by their callbacks. When the server accepts the code, this fragment (tag "step2") is
 * hidden and step 3 is added on the back stack.
 */
package com.ralriren.investment.android;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SimpleTextWatcher;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.entity.VoiceSmsResult;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

public class PhoneAuthenticStep2Fragment extends CommonFragment implements
		View.OnClickListener {
	private static final String TAG = PhoneAuthenticStep2Fragment.class.getSimpleName();
	private PhoneAuthenticationActivity mActivity;
	private TextView mDisplayPhone;
	private EditText mIdentifyCode;
	private ImageView mClearCellnumberButton;
	private TextView mGetIdentifyCode;
	private Resources mResources;
	private String mIdNum;
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment;
	private static final int ACTION_COUNT_DOWN = 1;
	private static final String ARG_ID5 = "id5";

	/**
	 * Receives the outcome of SMSHelper.requestSMS started in fetchVoiceSMS.
	 */
	protected SMSHelper.OnSMSListener mSmsListener = new SMSHelper.OnSMSListener() {
		
		@Override
		public void onReceivedVoiceSms(VoiceSmsResult sendResult) {
            // The blocking dialog shown by fetchVoiceSMS is dismissed before the null check, so it
            // closes even when no result arrives. A reply that comes after the fragment has left
            // its screen changes nothing.
            if(mSimpleBlockedDialogFragment!=null){
            	mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }	
			if (sendResult==null || !isAdded()) {
				return;
			}
			// A wait of 0 makes the button usable at once; otherwise it seeds the countdown, so a
			// wait of 60 shows 60 now, then 59 a second later, and so on.
			int leftTime = sendResult.needWaitTime;
			if (leftTime == 0) {
		    	mGetIdentifyCode.setText(R.string.fetch_again);
		    	mGetIdentifyCode.setEnabled(true);
			} else {
				mCountDown = leftTime;
				mHandler.sendEmptyMessage(ACTION_COUNT_DOWN);
			}
            // Created with empty text, and only the default branch sets a message and shows it.
            Toast t = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            // Codes 0 and 3 only keep the countdown; 101 and 102 switch the button to the
            // voice-code label; any other code shows the server message.
            switch (sendResult.code) {
				case 0:
					break;
				case 101:
					// Stops the ticks queued above so the countdown cannot overwrite the
					// voice-code label.
					mHandler.removeMessages(ACTION_COUNT_DOWN);
			    	mGetIdentifyCode.setText(R.string.accept_voice_code);
					mGetIdentifyCode.setEnabled(false);
					UiHelper.showDialog(getActivity(), sendResult.getMessage(), R.string.reject, R.string.accept, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mGetIdentifyCode.setEnabled(true);
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Accepting repeats the request with voiceCode 1 instead of 0.
							fetchVoiceSMS(1);
						}
					});
					break;
				case 102:
			    	mGetIdentifyCode.setText(R.string.accept_voice_code);
			    	mGetIdentifyCode.setEnabled(true);
					AppHelper.call(mActivity);
					break;
				case 3:
					break;
				default:
					String errorMessage = sendResult.message;
					t.setText(errorMessage);
					t.show();
					break;
			}
		}
	};
	
    /**
     * voiceCode is sent as a string: 0 for the automatic first request and the fetch button, 1
     * after the user accepts the prompt for code 101. The phone number comes from default
     * preferences, and "-1" is sent when it was never stored.
     */
    private void fetchVoiceSMS(int voiceCode) {
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
    	mSimpleBlockedDialogFragment.updateMessage("正在获取验证码");
    	mSimpleBlockedDialogFragment.show(ft,  "block_dialog");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	SMSHelper.requestSMS(getActivity(), String.valueOf(sp.getLong("user_phone_number", -1)), "check_change_phone_sms", String.valueOf(voiceCode), mSmsListener);
    }

	/**
	 * Builds the blocking dialog once per instance so every request reuses the same object.
	 */
	public PhoneAuthenticStep2Fragment() {
		// Required empty public constructor
		mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
	}

	/**
	 * The id5 value is read back in onCreate, so instances must be built here for getArguments to
	 * be non-null.
	 */
	public static PhoneAuthenticStep2Fragment create(String id5) {
		PhoneAuthenticStep2Fragment fragment = new PhoneAuthenticStep2Fragment();
		Bundle args = new Bundle();
		args.putString(ARG_ID5, id5);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Seconds still to display; each handler tick shows the value and then lowers it.
	 */
	private int mCountDown = 0;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// With mCountDown at 3 the button shows 3, 2 and 1 on successive ticks, and the fourth
			// tick re-enables it with the fetch-again label.
			case ACTION_COUNT_DOWN:
				if (mCountDown > 0) {
					mGetIdentifyCode.setText(getString(
							R.string.fetch_again_in_seconds, mCountDown));
					mCountDown--;
					mGetIdentifyCode.setEnabled(false);
					sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000);
				} else {
					mGetIdentifyCode.setText(getResources().getText(R.string.fetch_again).toString());
					mGetIdentifyCode.setEnabled(true);
					mGetIdentifyCode.setClickable(true);
				}
				break;
			}

		}
	};

	/**
	 * Called from onCreateView after mGetIdentifyCode is bound, because it changes that view.
	 */
	protected void restoreInstanceState(Bundle savedInstanceState) {
		mIdNum = savedInstanceState.getString("id_number");
		int countDown = savedInstanceState.getInt("count_down");
		long leaveTime = savedInstanceState.getLong("leave_time");
		// The difference is cast to int before dividing, giving whole elapsed seconds, and the
		// next line keeps the leftover milliseconds.
		int diff = (int) (System.currentTimeMillis() - leaveTime) / 1000;
		int ms = (int) (System.currentTimeMillis() - leaveTime) % 1000;
		// Clears any queued tick so only one countdown chain runs.
		mHandler.removeMessages(ACTION_COUNT_DOWN);
		if (SydApp.DEBUG) Log.w(TAG, "diff: " + diff);
		// Example: 30 saved, 4300 ms gone, gives diff 4 and ms 300, so 26 remains and the next
		// tick comes after 700 ms, staying on the original second boundaries.
		mCountDown = countDown - diff;
		if (mCountDown > 0) {
			mGetIdentifyCode.setEnabled(false);
			mHandler.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, 1000 - ms);
		} else {
			mCountDown = 0;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("count_down", mCountDown);
		// The save time lets restoreInstanceState subtract the seconds that passed while the
		// fragment was gone.
		outState.putLong("leave_time", System.currentTimeMillis());
		outState.putString("id_number", mIdNum);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a PhoneAuthenticationActivity or this cast throws.
		mActivity = (PhoneAuthenticationActivity) getActivity();
		mResources = getResources();
		mIdNum = getArguments().getString(ARG_ID5);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.activity_phone_authentication_step2, null);
		mDisplayPhone = (TextView) layout.findViewById(R.id.display_phone_num);
		mIdentifyCode = (EditText) layout.findViewById(R.id.identify_code);
		mIdentifyCode.requestFocus();
		mClearCellnumberButton = (ImageView) layout
				.findViewById(R.id.clear_cell_number);
		mClearCellnumberButton.setOnClickListener(this);
		layout.findViewById(R.id.next_step).setOnClickListener(this);
		mGetIdentifyCode = (TextView) layout.findViewById(R.id.get_identify_code);
		mGetIdentifyCode.setOnClickListener(this);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		long phoneNumber = sp.getLong("user_phone_number", -1);
		mDisplayPhone.setText(User.hideName(String.valueOf(phoneNumber), 3, 3));
		// Only a fresh fragment requests a code automatically; a recreated one resumes the
		// countdown instead of sending another request.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
			// A blocking dialog that the framework restored belongs to no request of this
			// instance, so nothing else would dismiss it.
			Fragment restoredDialog = getFragmentManager().findFragmentByTag("block_dialog");
			if (restoredDialog != null) {
				((SimpleBlockedDialogFragment) restoredDialog).dismissAllowingStateLoss();
			}
		} else {
			fetchVoiceSMS(0);
		}
		// The clear button is visible only while the code field holds text.
		mIdentifyCode.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					if (mClearCellnumberButton.getVisibility() != View.VISIBLE) {
						mClearCellnumberButton.setVisibility(View.VISIBLE);
					}
				} else {
					mClearCellnumberButton.setVisibility(View.GONE);
				}
			}
		});
		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the handler does not update views of a destroyed fragment.
		mHandler.removeMessages(ACTION_COUNT_DOWN);
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.next_step:
			// Input that is empty after trimming shows a hint and sends nothing.
			String code = mIdentifyCode.getText().toString().trim();
			if (!"".equals(code)) {
				checkSms(code);
			} else {
				Toast.makeText(mActivity, R.string.input_identify_code_hint, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.clear_cell_number:
			mIdentifyCode.setText("");
			break;

		case R.id.get_identify_code:
			fetchVoiceSMS(0);
			break;
		}
	}

	/**
	 * Shows the shared blocking dialog, then sends smscode added to the base request parameters;
	 * both callbacks dismiss the dialog.
	 */
	private void checkSms(final String smscode) {
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
    	mSimpleBlockedDialogFragment.updateMessage("正在校验验证码");
    	mSimpleBlockedDialogFragment.show(ft,  "block_dialog");
		String url = SydApp.sHost + "account/check_change_phone_sms";
		FastJsonRequest<JSONObject> certRequest = new FastJsonRequest<JSONObject>(
				url, new TypeReference<JSONObject>() {
                },
				new SydJsonResponseListener() {
					@Override
					public void onSuccessfulResponse(JSONObject response, int errorCode) {

						// Hiding rather than removing keeps this fragment, so going back from step
						// 3 returns here; it relies on this fragment having been added with the
						// tag "step2". State loss is allowed because the reply can arrive after
						// state was saved.
						if (errorCode == 0) {
								Fragment newFragment = PhoneAuthenticStep3Fragment.create();
								FragmentTransaction ft = getFragmentManager().beginTransaction();
								Fragment fragment = getFragmentManager().findFragmentByTag("step2");
								ft.hide(fragment);
								ft.add(R.id.layout, newFragment, "step3");
								ft.addToBackStack("step3");
								ft.commitAllowingStateLoss();

						} else {
					        // Error replies carry their text under the "errorMessage" key.
					        String errorMessage = response.getString("errorMessage");
					        Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();

						}
					    mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
				        // Network or parse failures show a generic loading error instead of a
				        // server message.
				        Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
					    mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
					}
				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = super.getParams();
				params.put("smscode", smscode);

				return params;
			}
		};
		certRequest.enqueue();
	}

}
