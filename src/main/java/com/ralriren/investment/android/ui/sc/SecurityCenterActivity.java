/*
 * Renders an account security screen from locally cached account flags, then refreshes it from the
 * server. On create, and on resume when PageReferenceManager marks the page stale,
 * fetchSafeCenterData runs behind a blocking dialog; on success the data is saved and refreshViews
 * redraws every row. Clicks open sub-activities, several for a result, and onActivityResult
 * redraws only the row that result can change. The pattern lock state lives in the
 * "pattern_password_enable" preference. Two alternative switch rows mirror it, and turning it off
 * needs a login password check over the network.
 */
package com.ralriren.investment.android.ui.sc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SecureFlagHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.lock.LifecycleUtil;
import com.ralriren.investment.android.component.lock.activity.SetLockPatternActivity;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.user.SafeCenterData;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.pay.MyBankInfoActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.io.File;

/**
 * Implements both listener interfaces itself, so every row click goes through one onClick switch
 * and every switch toggle through one onCheckedChanged switch, both keyed by view id.
 */
public class SecurityCenterActivity extends CommonBaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = SecurityCenterActivity.class.getSimpleName();

	/**
	 * Request codes matched in onActivityResult; REQUEST_PROTECT_QUESTION has no branch there, and
	 * that row's status is redrawn in onResume instead.
	 */
	private static final int REQUEST_SET_NICKNAME = 1;
	private static final int REQUEST_COMPLETE_ASSESSMENT = 2;
	private static final int REQUEST_CELL_PHONE_AUTHENTICATION = 3;
	private static final int REQUEST_EMAIL_AUTHENTICATION = 4;
	private static final int REQUEST_PROTECT_QUESTION = 5;
	private static final int REQUEST_COMPLETE_PROFILE = 6;

	private TextView mCellNumberTextView;
	private TextView mEmailTextView;
	private TextView mNicknameTextView;
	private View mRealNameAuthenticationLayout;
	private View mLoanBankLayout;
	private View mNicknameLayout;
	private TextView mNameTextView;
	private View mProtectQuestionStatus;
	/**
	 * The disabled and enabled pattern rows are alternatives: onResume and the switch handlers
	 * keep exactly one visible, chosen by the "pattern_password_enable" preference.
	 */
	private View mDisabledPatternPassword;
	private View mEnabledPatternPassword;
	private SwitchCompat mDisabledSwitch;
	private SwitchCompat mEnabledSwitch;
	private SwitchCompat mTrailSwitch;
	private TextView mRiskAssessmentStatus;
	private View mRiskAssessmentBadge;
	private View mCompleteProfileLayout;
	private TextView mNameCompleteProfileTextView;
	private View mTradePasswordLayout;
	private View mTradePasswordStatus;
	private LinearLayout mInvestBankLayout;
	private TextView mFillUserDataTitleTextView;
	private TextView mLoanBankTextView;
	private TextView mInvestBankTextView;

	private SharedPreferences mSP;
	private LayoutInflater mInflater;
	/**
	 * One dialog fragment instance is reused for every fetch, so only one blocking dialog exists
	 * at a time.
	 */
	private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment =
			SimpleBlockedDialogFragment.newInstance();
	/**
	 * Holds the most recently built password dialog so the success path in checkPassword can
	 * dismiss it.
	 */
	private AlertDialog dialog;

	public SecurityCenterActivity() {
		if (PatchVerifier.PREVENT_VERIFY) {
			try {
				System.out.println(Hack.class);
			} catch (Throwable e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_center);

		mSP = PreferenceManager.getDefaultSharedPreferences(this);

		mRealNameAuthenticationLayout = findViewById(R.id.real_name_authentication_layout);
		mNameTextView = (TextView) findViewById(R.id.name);
		mNameCompleteProfileTextView = (TextView) findViewById(R.id.name_complete_profile);
		findViewById(R.id.modify_login_password).setOnClickListener(this);
		findViewById(R.id.modify_pattern_password).setOnClickListener(this);
		mProtectQuestionStatus = findViewById(R.id.protect_question_status);
		mTradePasswordStatus = findViewById(R.id.trade_password_status);
		mTradePasswordLayout = findViewById(R.id.trade_password_layout);
		mTradePasswordLayout.setOnClickListener(this);
		findViewById(R.id.phone_authentication).setOnClickListener(this);
		mCellNumberTextView = (TextView) findViewById(R.id.cell_number);
		mNicknameLayout = findViewById(R.id.nickname_layout);
		mCompleteProfileLayout = findViewById(R.id.complete_profile_layout);
		mFillUserDataTitleTextView = (TextView) findViewById(R.id.fill_user_data_title);
		mCompleteProfileLayout.setOnClickListener(this);
		mNicknameTextView = (TextView) findViewById(R.id.nickname);
		mNicknameLayout.setOnClickListener(this);
		// Once "nickname_status" is true, the stored nickname is shown and the row is disabled, so
		// the set-nickname flow cannot be started again from here.
		boolean mNicknameStatus = mSP.getBoolean("nickname_status", false);
		if (mNicknameStatus) {
			mNicknameTextView.setText(mSP.getString("user_phone_nickname", ""));
		}
		mNicknameLayout.setEnabled(!mNicknameStatus);
		findViewById(R.id.email_authentication_layout).setOnClickListener(this);
		mEmailTextView = (TextView) findViewById(R.id.email);
		findViewById(R.id.protect_question_layout).setOnClickListener(this);
		mDisabledPatternPassword = findViewById(R.id.pattern_password);
		mDisabledSwitch = (SwitchCompat) findViewById(R.id.pattern_password_switch);
		mEnabledPatternPassword = findViewById(R.id.pattern_password_available_layout);
		mEnabledSwitch = (SwitchCompat) findViewById(R.id.pattern_password_available_switch);
		findViewById(R.id.pattern_trail_visible).setOnClickListener(this);
		mTrailSwitch = (SwitchCompat) findViewById(R.id.pattern_trail_visible_switch);
		mRiskAssessmentBadge = findViewById(R.id.risk_assessment_badge);
		mRiskAssessmentStatus = (TextView) findViewById(R.id.risk_assessment_status);
		findViewById(R.id.risk_assessment_layout).setOnClickListener(this);


		mDisabledPatternPassword.setOnClickListener(this);
		mEnabledPatternPassword.setOnClickListener(this);

		// Both switches are checked from the preference before their listeners are attached below;
		// otherwise setting mDisabledSwitch to true here would fire onCheckedChanged and open
		// SetLockPatternActivity.
		boolean enable = mSP.getBoolean("pattern_password_enable", false);
		mEnabledSwitch.setChecked(enable);
		mDisabledSwitch.setChecked(enable);
		mTrailSwitch.setChecked(mSP.getBoolean("pattern_trail_visible", true));
		mEnabledSwitch.setOnCheckedChangeListener(this);
		mDisabledSwitch.setOnCheckedChangeListener(this);
		mTrailSwitch.setOnCheckedChangeListener(this);
		mInvestBankLayout = (LinearLayout) findViewById(R.id.invest_bank_layout);
		mLoanBankLayout = findViewById(R.id.loan_bank_layout);
		mInvestBankLayout.setOnClickListener(this);
		mLoanBankLayout.setOnClickListener(this);
		mInvestBankTextView = (TextView) findViewById(R.id.invest_bank_title);
		mLoanBankTextView = (TextView) findViewById(R.id.loan_bank_title);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Draws the cached values at once; the fetch that follows redraws them after the server
		// answers.
		refreshViews();
		fetchSafeCenterData(null);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setTitle(R.string.security_center);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume because results from the protection-question screen are not
		// handled in onActivityResult.
		showProtectQuestionStatus();


		// The refresh state keyed by mPageId is set to REFRESHING by each fetch, DONE on a
		// response and NEED_TO_REFRESH on a server error, so a failed fetch is retried on the next
		// resume.
		PageInfo.StateRefresh state = PageReferenceManager.needToRefresh(mPageId);
		if (state == PageInfo.StateRefresh.NEED_TO_REFRESH) {
			fetchSafeCenterData(null);
		}

		// SetLockPatternActivity is started without a result, so the switches are resynced with
		// the preference here. Listeners are attached, so each change fires onCheckedChanged. For
		// example, if the user turned on the disabled row but left without saving a pattern, the
		// preference is still false and mDisabledSwitch is unchecked, which that case ignores.
		boolean enable = mSP.getBoolean("pattern_password_enable", false);
		if (mEnabledSwitch.isChecked() != enable) {
			mEnabledSwitch.setChecked(enable);
		}
		if (mDisabledSwitch.isChecked() != enable) {
			mDisabledSwitch.setChecked(enable);
		}
		if (enable) {
			mEnabledPatternPassword.setVisibility(View.VISIBLE);
			mDisabledPatternPassword.setVisibility(View.GONE);
		} else {
			mEnabledPatternPassword.setVisibility(View.GONE);
			mDisabledPatternPassword.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turning on the disabled row only opens SetLockPatternActivity and writes no preference.
	 * Turning on the enabled row writes true directly. Turning it off writes nothing and only
	 * opens the password dialog.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Intent patternPasswordIntent;
		switch (buttonView.getId()) {
			case R.id.pattern_password_switch:
				if (isChecked) {
					patternPasswordIntent = new Intent(this, SetLockPatternActivity.class);
					startActivity(patternPasswordIntent);
				}
				break;
			case R.id.pattern_password_available_switch:
				if (isChecked) {
					mDisabledPatternPassword.setVisibility(View.GONE);
					mEnabledPatternPassword.setVisibility(View.VISIBLE);
					mSP.edit()
							.putBoolean("pattern_password_enable", true)
							.apply();
				} else {
					// The preference check keeps a programmatic uncheck from reopening the dialog
					// once it has already been cleared, as happens after checkPassword succeeds or
					// when onResume resyncs.
					boolean enable = mSP.getBoolean("pattern_password_enable", false);
					if (enable) {
						showLoginPasswordDialog();
					}
				}
				break;
			case R.id.pattern_trail_visible_switch:
				mSP.edit()
						.putBoolean("pattern_trail_visible", isChecked)
						.apply();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nickname_layout:
				// The nickname is opened for editing only if not yet set. A fresh fetch runs
				// first, and the status is checked again in onFinish because the server copy may
				// already have it set.
				if (!mSP.getBoolean("nickname_status", false)){
					fetchSafeCenterData(new FinishListener() {
						{
							if (PatchVerifier.PREVENT_VERIFY) {
								try {
									System.out.println(Hack.class);
								} catch (Throwable e) {
								}
							}
						}

						@Override
						public void onFinish() {
							boolean status = mSP.getBoolean("nickname_status", false);
							if (!status) {
								startActivityForResult(new Intent(SecurityCenterActivity.this, SetNickNameActivity.class),REQUEST_SET_NICKNAME);
							}
						}
					});
				}
				break;
			case R.id.complete_profile_layout: {
				Intent fillUserDataIntent = new Intent(this, FillUserDataActivity.class);
				// FillUserDataActivity is started for a result, so returning redraws the nickname
				// through onActivityResult.
				fillUserDataIntent.putExtra("just_finish", true);
				startActivityForResult(fillUserDataIntent, REQUEST_COMPLETE_PROFILE);
				break;
			}
			case R.id.phone_authentication:
				startActivityForResult(new Intent(this, PhoneAuthenticationActivity.class),
						REQUEST_CELL_PHONE_AUTHENTICATION);
				break;
			case R.id.email_authentication_layout:
				// The email screen opens only after a successful fetch, because onFinish runs only
				// when errorCode is 0 and never when the user is logged out.
				fetchSafeCenterData(new FinishListener() {
					{
						if (PatchVerifier.PREVENT_VERIFY) {
							try {
								System.out.println(Hack.class);
							} catch (Throwable e) {
							}
						}
					}

					@Override
					public void onFinish() {
						startActivityForResult(
								new Intent(SecurityCenterActivity.this,
										SetEmailAuthenticationActivity.class),
								REQUEST_EMAIL_AUTHENTICATION);
					}
				});

				break;
			case R.id.protect_question_layout:
				startActivityForResult(
						new Intent(this, SetProtectQuestionActivity.class),
						REQUEST_PROTECT_QUESTION);
				break;
			case R.id.risk_assessment_layout:
				startRiskAssessmentActivity();
				break;
			case R.id.modify_login_password:
				startActivity(new Intent(this,ModifyPasswordActivity.class));
				break;
			case R.id.trade_password_layout:
				startActivity(new Intent(this, SetTradePasswordActivity.class));
				break;
			// The row clicks on the three toggle rows flip their switch, so the real work happens
			// in onCheckedChanged exactly as for a direct toggle.
			case R.id.pattern_password:
				mDisabledSwitch.setChecked(!mDisabledSwitch.isChecked());
				break;
			case R.id.pattern_password_available_layout:
				mEnabledSwitch.setChecked(!mEnabledSwitch.isChecked());
				break;
			case R.id.pattern_trail_visible:
				mTrailSwitch.setChecked(!mTrailSwitch.isChecked());
				break;
			case R.id.modify_pattern_password:
				Intent patternPasswordIntent = new Intent(this, SetLockPatternActivity.class);
				startActivity(patternPasswordIntent);
				break;
			// Account type 2 is passed for the invest bank row and 1 for the loan bank row;
			// MyBankInfoActivity receives it under the extra "accountType".
			case R.id.invest_bank_layout:
				gotoBankInfo(2);
				break;
			case R.id.loan_bank_layout:
				gotoBankInfo(1);
				break;
			default:
				break;
		}
	}

	public void gotoBankInfo(int accountType) {
		Intent intent = new Intent(this, MyBankInfoActivity.class);
		intent.putExtra("accountType", accountType);
		startActivity(intent);
	}

	/**
	 * A risk status of 0 opens the questionnaire page, and any other status opens the result page.
	 * It is started for a result so that onActivityResult refetches and picks up a changed status.
	 */
	private void startRiskAssessmentActivity() {
		Intent riskAssessmentIntent = new Intent(SecurityCenterActivity.this,
				WebViewActivity.class);
		int riskStatus = SpHelper.getRiskStatus();
		if (riskStatus == 0) {
			riskAssessmentIntent.putExtra("url",
					"https://events.app.example/static/risk/index.html#safecenter");
		} else {
			riskAssessmentIntent.putExtra("url",
					"https://events.app.example/static/risk/result.html#safecenter");
		}
		startActivityForResult(riskAssessmentIntent, REQUEST_COMPLETE_ASSESSMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A completed profile can change the display name, so both codes redraw the nickname row.
		if (requestCode == REQUEST_SET_NICKNAME || requestCode == REQUEST_COMPLETE_PROFILE) {
			displayNickname();
		} else if (requestCode == REQUEST_CELL_PHONE_AUTHENTICATION) {
			displayPhoneNumber();
		} else if (requestCode == REQUEST_EMAIL_AUTHENTICATION) {
			displayEmail();
		} else if (requestCode == REQUEST_COMPLETE_ASSESSMENT) {
			fetchSafeCenterData(null);
		}
	}

	/**
	 * The stored nickname only gates the update. The text shown is the User nickname, or
	 * User.getDisplayName() when that is empty, and that text is written back to User. An empty
	 * stored nickname leaves the row untouched.
	 */
	private void displayNickname() {
		String nickname = mSP.getString("user_phone_nickname", "");
		if (!TextUtils.isEmpty(nickname)) {
			User user = User.getInstance();
			if (TextUtils.isEmpty(user.getNickName())) {
				nickname = User.getDisplayName();
			} else {
				nickname = user.getNickName();
			}
			mNicknameTextView.setText(nickname);
			boolean mNicknameStatus = mSP.getBoolean("nickname_status", false);
			mNicknameLayout.setEnabled(!mNicknameStatus);
			User.getInstance().setNickName(nickname);
		}
	}

	/**
	 * When authenticated, the name shown comes from User.getDisplayName(). If the stored real name
	 * is empty, a toast is shown and an empty name is displayed. With a trade password, the name
	 * goes in the complete-profile row; without one, it goes in the disabled real-name row. The
	 * trade password row shows only for authenticated users.
	 */
	private void checkRealNameAuthentication() {
		if (SpHelper.isRealNameAuthenticated()) {
			String realName = mSP.getString("real_name", "");
			String hide="";
			if(realName.length()>0){
				hide=User.getDisplayName();
			}else{
				Toast.makeText(this, "您的实名认证状态有误，请重新登录！", Toast.LENGTH_LONG).show();
			}
			if (SpHelper.hasTradePassword()) {
				mRealNameAuthenticationLayout.setVisibility(View.GONE);
				mCompleteProfileLayout.setVisibility(View.VISIBLE);
				mNameCompleteProfileTextView.setText(hide);
			} else {
				mRealNameAuthenticationLayout.setEnabled(false);
				mRealNameAuthenticationLayout.setVisibility(View.VISIBLE);
				mNameTextView.setText(hide);
				mCompleteProfileLayout.setVisibility(View.GONE);
			}
			mTradePasswordLayout.setVisibility(View.VISIBLE);
			mCompleteProfileLayout.setEnabled(false);
			mFillUserDataTitleTextView.setText(R.string.real_name);
		} else {
			// For unauthenticated users, the complete-profile row stays clickable and is the only
			// way forward from here.
			mRealNameAuthenticationLayout.setVisibility(View.GONE);
			mCompleteProfileLayout.setVisibility(View.VISIBLE);
			mTradePasswordLayout.setVisibility(View.GONE);
			mCompleteProfileLayout.setEnabled(true);
		}
	}

	private void displayPhoneNumber() {
		// -1 is the default for a missing number, so only positive values are masked with
		// User.hideName and copied onto User.
		long cellNumber = mSP.getLong("user_phone_number", -1);
		if (cellNumber > 0) {
			String hiddenCellNumber = User.hideName(String.valueOf(cellNumber), 3, 3);
			mCellNumberTextView.setText(hiddenCellNumber);
			User.getInstance().setPhoneNumber(cellNumber);
		}
	}

	private void displayEmail() {
		String email = mSP.getString("user_phone_email", "");
		if (!TextUtils.isEmpty(email)) {
			int atIndex = email.lastIndexOf('@');
			String hiddenEmail = email.substring(0, 1)
					+ "***"
					+ email.substring(atIndex - 1, atIndex)
					+ email.substring(atIndex, email.length());
			mEmailTextView.setText(hiddenEmail);
			User.getInstance().setEmail(email);
		}
	}

	private void showProtectQuestionStatus() {
		// A missing, empty or "-1" question id all count as no protection question set.
		String questionId = mSP.getString("question_id", null);
		if (!TextUtils.isEmpty(questionId) && !"-1".equals(questionId)) {
			mProtectQuestionStatus.setVisibility(View.VISIBLE);
		} else {
			mProtectQuestionStatus.setVisibility(View.GONE);
		}
	}

	private void showTradePasswordStatus() {
		if (SpHelper.hasTradePassword()) {
			mTradePasswordStatus.setVisibility(View.VISIBLE);
		} else {
			mTradePasswordStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Status 0 and status 2 show the badge and a prompt or expired text, status 1 shows the risk
	 * type, and any other value leaves the text unchanged.
	 */
	private void showRiskAssessmentStatus() {
		int riskStatus = SpHelper.getRiskStatus();
		mRiskAssessmentBadge.setVisibility(
				riskStatus == 0 || riskStatus == 2 ? View.VISIBLE : View.GONE);
		if (riskStatus == 0) {
			mRiskAssessmentStatus.setText(R.string.start_risk_assessment);
		} else if (riskStatus == 1) {
			mRiskAssessmentStatus.setText(SpHelper.getRiskType());
		} else if (riskStatus == 2) {
			mRiskAssessmentStatus.setText("已过期");
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Called after the enabled switch has been unchecked while the preference is still true. The
	 * Cancel button and a back or outside cancel both re-check the switch, which fires
	 * onCheckedChanged and rewrites true, so the switch matches the unchanged preference. The
	 * secure flag is added before show().
	 */
	private void showLoginPasswordDialog() {
		View view = mInflater.inflate(R.layout.template_password_input, null);
		final ClearableEditText passwordInput = (ClearableEditText) view.findViewById(R.id.amount_input);
		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.login_password_verify_hint)
				.setView(view)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					{
						if (PatchVerifier.PREVENT_VERIFY) {
							try {
								System.out.println(Hack.class);
							} catch (Throwable e) {
							}
						}
					}

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!mEnabledSwitch.isChecked()){
							mEnabledSwitch.setChecked(true);
						}
					}
				})
				.setPositiveButton(R.string.verify, new DialogInterface.OnClickListener() {
					{
						if (PatchVerifier.PREVENT_VERIFY) {
							try {
								System.out.println(Hack.class);
							} catch (Throwable e) {
							}
						}
					}

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = passwordInput.getText().toString();
						checkPassword(password);
					}
				})
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					{
						if (PatchVerifier.PREVENT_VERIFY) {
							try {
								System.out.println(Hack.class);
							} catch (Throwable e) {
							}
						}
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						if (!mEnabledSwitch.isChecked()){
							mEnabledSwitch.setChecked(true);
						}
						dialog.dismiss();
					}
				}).create();
		SecureFlagHelper.addSecureFlag(dialog);
		dialog.show();

	}

	/**
	 * Sends the typed password as a request parameter. On errorCode 0 the lock is fully cleared:
	 * the preference and the wrong-attempt counters are reset, gesture.key in the files directory
	 * is deleted, and the rows and switches are set to off. Unchecking mDisabledSwitch after the
	 * preference is cleared fires a case that ignores false.
	 */
	private void checkPassword(String password) {
		RequestHelper.getRequest("https://passport.app.example/app/checkPassword", new TypeReference<JSONObject>() {
			{
				if (PatchVerifier.PREVENT_VERIFY) {
					try {
						System.out.println(Hack.class);
					} catch (Throwable e) {
					}
				}
			}
		}, new SimpleCallback<JSONObject>() {
			{
				if (PatchVerifier.PREVENT_VERIFY) {
					try {
						System.out.println(Hack.class);
					} catch (Throwable e) {
					}
				}
			}

			@Override
			public void onResponseSuccessful(JSONObject response) {
				int errorCode = response.getIntValue("errorCode");
				if (errorCode == 0) {
					mDisabledPatternPassword.setVisibility(View.VISIBLE);
					mEnabledPatternPassword.setVisibility(View.GONE);
					mSP.edit()
							.putBoolean("pattern_password_enable", false)
							.putInt("wrong_times", 0)
							.putLong("wrong_date", System.currentTimeMillis())
							.apply();
					new File(getFilesDir(), "gesture.key").delete();
					LifecycleUtil.sAppIsInBackground = false;
					Toast t = Toast.makeText(SecurityCenterActivity.this, R.string.pattern_close_hint, Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					if(mDisabledSwitch.isChecked()){
						mDisabledSwitch.setChecked(false);
					}
					dialog.dismiss();
				} else {
					Toast t = Toast.makeText(SecurityCenterActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					showLoginPasswordDialog();
				}
			}

			@Override
			public void onServerError() {
				// A server error reopens the dialog without any message.
				showLoginPasswordDialog();
			}
		}).addParameter("password", password).enqueue();
	}

	/**
	 * 刷新页面，包括昵称，实名，手机号，密保问题等等
	 */
	private void refreshViews() {
		// Reads only cached preferences, SpHelper and User, with no network, so it can be called
		// before and after every fetch.
		displayNickname();
		checkRealNameAuthentication();
		displayPhoneNumber();
		displayEmail();
		showProtectQuestionStatus();
		showTradePasswordStatus();
		showRiskAssessmentStatus();
	}

	/**
	 * Called after the safe center data has been fetched successfully.
	 */
	private interface FinishListener {
		void onFinish();
	}

	/**
	 * Returns at once when the user is not logged in, with no dialog, no state change and no
	 * listener call. Otherwise the page is marked REFRESHING and the blocking dialog is shown
	 * before the request is queued.
	 */
	private void fetchSafeCenterData(final FinishListener finishListener) {
		if (!User.isLogin()){
			return;
		}
		PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mSimpleBlockedDialogFragment.updateMessage(getText(R.string.checking));
		mSimpleBlockedDialogFragment.show(ft, "block_dialog");
		RequestHelper.getRequest("https://api.app.example/app/account/safecenter",
				new TypeReference<HttpResult<SafeCenterData>>() {
					{
						if (PatchVerifier.PREVENT_VERIFY) {
							try {
								System.out.println(Hack.class);
							} catch (Throwable e) {
							}
						}
					}
				}, new SimpleCallback<HttpResult<SafeCenterData>>() {
					{
						if (PatchVerifier.PREVENT_VERIFY) {
							try {
								System.out.println(Hack.class);
							} catch (Throwable e) {
							}
						}
					}

					@Override
					public void onResponseSuccessful(HttpResult<SafeCenterData> response) {
						PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
						// The response can arrive after the activity has saved its state;
						// dismissAllowingStateLoss avoids the IllegalStateException a plain
						// dismiss would throw then.
						mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
						// A non-zero errorCode still marks the page DONE, so it is not retried on
						// resume, and the finish listener is skipped.
						if (response.getErrorCode() == 0) {
							SafeCenterData safeCenterData = response.getData();
							// The data is saved before refreshViews runs, because every display
							// method reads the cached values rather than this response.
							safeCenterData.saveAndUpdateUser();
							refreshViews();
							setBankInfoHint(safeCenterData);
							if (finishListener != null) {
								finishListener.onFinish();
							}
						} else {
							toastErrorMessage();
						}
					}

					@Override
					public void onServerError() {
						// A server error marks the page NEED_TO_REFRESH so the next onResume
						// refetches. No listener is called, and the pending click action is
						// dropped.
						PageReferenceManager.setRefreshByKey(mPageId,
								PageInfo.StateRefresh.NEED_TO_REFRESH);
						mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
					}
				}).enqueue();
	}

	/**
	 * Any positive card status labels the row "查看" (view), and zero or negative labels it "添加"
	 * (add); loan uses the P2p status and invest the Huli status.
	 */
	private void setBankInfoHint(SafeCenterData safeCenterData) {
		mLoanBankTextView.setText(safeCenterData.getP2pBankCardStatus() > 0 ? "查看" :"添加");
		mInvestBankTextView.setText(safeCenterData.getHuliBankCardStatus() > 0 ? "查看" :"添加");
	}
}
