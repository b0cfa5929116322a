/*
 * Shows the transfer terms of one bid and lets the user pick a price-adjustment percentage before
 * submitting a transfer. onCreate wires the views and calls refresh, which loads the terms and the
 * allowed percent bounds into mTransferInfo, mUpper and mLower. Typing, the plus and minus buttons
 * and the agree button each send the chosen percent, as an integer string of hundredths, to
 * computeDiscount, which replaces mTransferInfo with server-computed figures and redraws them
 * through refreshView. Only the agree path passes transfer=true, so a successful recompute opens
 * confirmDialog, whose confirm button calls transfer to submit the same percent.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SimpleTextWatcher;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as click listener for its own buttons and also for the load-error layout passed to
 * UiHelper; onClick dispatches all of them by view id.
 */
public class TransferActivity extends CommonBaseActivity implements
		View.OnClickListener {

	private static final String TAG = TransferActivity.class.getSimpleName();
	private static final boolean DEBUG = SydApp.DEBUG;

	private TextView mTitleTextView;
	private TextView mTransferPrincipal;
	private TextView mPriceAdjustment;
	private TextView mAlieneeRatio;
	private TextView mTransferInterestSettlement;
	private TextView mTransferAmount;
	private TextView mTransferServiceCharge;
	private TextView mExpectedPayment;
	private TextView mPercentSign;
	private EditText mPercentEditText;
	private View mPercentLayout;
	private ImageButton mPlusButton;
	private ImageButton mMinusButton;

	private String mTitle;
	/**
	 * Bid id from the "bid" extra, 0 when the extra is absent; every request sends it as bidId.
	 */
	private long mBid;

	/**
	 * Replaced wholesale by each successful response; it starts with an empty detail so
	 * refreshView and confirmDialog find a non-null detail.
	 */
	private TransferInfo mTransferInfo = new TransferInfo();

	/**
	 * Help texts stored by refresh and shown by IntroduceTipHelper on the matching tip clicks;
	 * they stay null until refresh succeeds.
	 */
	private String mTransferSpec;
	private String mDiscountRateSpec;
	private String mTransferFeeSpec;

	/**
	 * Inclusive percent bounds with one decimal place. These defaults apply until refresh replaces
	 * them with the server's max and min rates.
	 */
	private float mUpper = 100.5f;
	private float mLower = 97.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_info);

		final Resources resources = getResources();
		Intent intent = getIntent();
		mBid = intent.getLongExtra("bid", 0);
		mTitle = intent.getStringExtra("title");
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText(mTitle);

		mTransferPrincipal = (TextView) findViewById(R.id.transfer_principal);
		mPercentLayout = findViewById(R.id.percent_layout);
		mPercentEditText = (EditText) findViewById(R.id.percent);
		// Swaps the background of the enclosing percent layout, so the whole control, not only the
		// text field, shows focus.
		mPercentEditText
				.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							mPercentLayout
									.setBackgroundDrawable(resources
											.getDrawable(R.drawable.adjustable_edittext_bg_focused));
						} else {
							mPercentLayout
									.setBackgroundDrawable(resources
											.getDrawable(R.drawable.adjustable_edittext_bg_default));
						}
					}
				});
		// Turns off long-press on the field, so its long-press text actions never open.
		mPercentEditText.setLongClickable(false);
		mPercentSign = (TextView) findViewById(R.id.unit);
		// Tapping the percent sign behaves like tapping the field: it forces the soft keyboard for
		// the field and puts the cursor after the last character.
		mPercentSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示软键盘
				InputMethodManager imm = (InputMethodManager) TransferActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mPercentEditText,
						InputMethodManager.SHOW_FORCED);
				mPercentEditText.setSelection(mPercentEditText.getText()
						.length());
			}
		});
		mPriceAdjustment = (TextView) findViewById(R.id.price_adjustment);
		mAlieneeRatio = (TextView) findViewById(R.id.alienee_ratio);
		mTransferInterestSettlement = (TextView) findViewById(R.id.transfer_interest_settlement);
		mTransferAmount = (TextView) findViewById(R.id.transfer_amount);
		mTransferServiceCharge = (TextView) findViewById(R.id.transfer_service_charge);
		mExpectedPayment = (TextView) findViewById(R.id.expected_payment);
		findViewById(R.id.agree_protocol_and_transfer_tender)
				.setOnClickListener(this);
		findViewById(R.id.transfer_spec_tips).setOnClickListener(this);
		findViewById(R.id.transfer_spec).setOnClickListener(this);
		findViewById(R.id.transfer_service_charge_title).setOnClickListener(
				this);
		findViewById(R.id.transfer_service_charge_tips).setOnClickListener(
				this);
		findViewById(R.id.price_adjustment_ratio).setOnClickListener(this);
		findViewById(R.id.price_adjustment_ratio_tips).setOnClickListener(this);
		findViewById(R.id.protocol).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		mPlusButton = (ImageButton) findViewById(R.id.plus);
		mPlusButton.setOnClickListener(this);
		mMinusButton = (ImageButton) findViewById(R.id.minus);
		mMinusButton.setOnClickListener(this);

		// Recomputes on every edit. Partial input such as "" or "." throws NumberFormatException,
		// which is only printed, and values outside mLower..mUpper are ignored, so no request goes
		// out until the text is a number in range.
		mPercentEditText.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					double percent = Double.parseDouble(s.toString());
					if (percent < mLower || percent > mUpper) {
						return;
					}
					// Encodes the percent as hundredths for the server: 99.5 formats to "99.5",
					// loses the dot to give "995", then gains a zero to give "9950"; 100.0 gives
					// "10000". Formatting to one decimal first keeps that shape even when more
					// decimals were typed.
					String spercent = String.format(Locale.US, "%.1f", percent);
					computeDiscount(spercent.replace(".", "") + "0", false);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		// Loads the terms as soon as the views are wired; the loading layout stays until a
		// response or error arrives.
		refresh();
	}

	/**
	 * Fetches the transfer terms for mBid without a discount parameter and stores the figures,
	 * help texts and bounds. onClick calls it again when the user taps the load-error layout.
	 */
	public void refresh() {
		UiHelper.showLoadingLayout(this, true);

		String url = SydApp.sHost + "myaccount/invest/transfer/info";
		FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(url,
				new TypeReference<JSONObject>() {
				}, new SydJsonResponseListener() {
					@Override
					public void onSuccessfulResponse(JSONObject response, int errorCode) {
						// Only errorCode 0 with a non-null data field changes state; a 0 code
						// without data keeps the previous values and views.
						if (errorCode == 0) {
							if (response.getString("data") != null) {
								String data = response.getString("data");
								mTransferInfo = JSON.parseObject(data,
										TransferInfo.class);
								TransferInfo.BidDetail detail = mTransferInfo
										.getDetail();
								mTransferSpec = detail.getTransferDesc();
								mDiscountRateSpec = detail.getDiscountRateDesc();
								mTransferFeeSpec = detail.getTransferFeeDesc();

								// 保留一位小数（四舍五入）
								mUpper = new BigDecimal(String
										.valueOf(detail.getMaxRate() / 100d))
										.setScale(1, BigDecimal.ROUND_HALF_UP)
										.floatValue();

								// Like mUpper just above, the server rate is divided by 100 and
								// rounded half-up to one decimal, e.g. a min rate of 9700 gives
								// 97.0. Building the BigDecimal from the decimal string keeps
								// binary double noise out of the rounding.
								mLower = new BigDecimal(String
										.valueOf(detail.getMinRate() / 100d))
										.setScale(1, BigDecimal.ROUND_HALF_UP)
										.floatValue();
								// Runs only after the new bounds and help texts are stored, so the
								// views and later clicks see the same response.
								refreshView();
							}
						} else {
							UiHelper.showLoadErrorLayout(TransferActivity.this, true, TransferActivity.this);
						}
						// Hidden on both success outcomes, so an error layout shown just before is
						// not covered by the loading layout.
						UiHelper.showLoadingLayout(TransferActivity.this, false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network failure takes the same path as a non-zero errorCode: hide
						// loading and offer the retry layout.
						UiHelper.showLoadingLayout(TransferActivity.this, false);
						UiHelper.showLoadErrorLayout(TransferActivity.this, true, TransferActivity.this);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Adds bidId to whatever parameters the base request already supplies.
				Map<String, String> map = super.getParams();
				map.put("bidId", String.valueOf(mBid));
				return map;
			}
		};
		request.enqueue();
	}

	/**
	 * Asks the server for the figures at one adjustment, given in hundredths of a percent (e.g.
	 * "9950" for 99.5%), while a blocking dialog stops further input. When transfer is true, a
	 * successful result goes on to confirmDialog.
	 */
	public synchronized void computeDiscount(final String discount,
			final boolean transfer) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment
				.newInstance();
		// Empty message: this dialog only blocks input, unlike the one in transfer, which shows a
		// committing text.
		blockedDialogFragment.updateMessage("");
		blockedDialogFragment.show(ft, "block_dialog");

		String url = SydApp.sHost + "myaccount/invest/transfer/info";
		FastJsonRequest<HttpResult<TransferInfo>> request = new FastJsonRequest<HttpResult<TransferInfo>>(
				url, new TypeReference<HttpResult<TransferInfo>>() {
				}, new SydResponseListener<HttpResult<TransferInfo>>() {
					@Override
					public void onSuccessfulResponse(HttpResult<TransferInfo> info, int errorCode) {
						if (errorCode == 0) {
							if (info.getData() != null) {
								mTransferInfo = info.getData();
								refreshView();
								// Only the agree button passes true, so the confirmation dialog
								// always shows the figures the server just computed for the
								// percent about to be submitted.
								if (transfer) {
									confirmDialog();
								}
							}
						} else {
							// A non-zero errorCode shows the server's message and keeps the
							// previous figures on screen.
							Toast.makeText(TransferActivity.this,
									info.getErrorMessage(), Toast.LENGTH_LONG)
									.show();						}
						// dismissAllowingStateLoss, used in both listeners, lets the dialog close
						// even when the activity has already saved its state, where a plain
						// dismiss would throw.
						blockedDialogFragment.dismissAllowingStateLoss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						blockedDialogFragment.dismissAllowingStateLoss();
						Toast.makeText(TransferActivity.this, R.string.internet_exception,
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = super.getParams();
				map.put("bidId", String.valueOf(mBid));
				// discount arrives as the encoded hundredths string and is sent unchanged.
				map.put("discount", String.valueOf(discount));
				return map;
			}
		};
		request.enqueue();
	}

	/**
	 * Copies the detail strings from mTransferInfo into the summary views as they came from the
	 * server; nothing is computed here.
	 */
	private void refreshView() {
		TransferInfo.BidDetail detail = mTransferInfo.getDetail();
		mTransferPrincipal.setText(detail.getPrincipal());
		mPriceAdjustment.setText(detail.getReadjustPrices());
		mAlieneeRatio.setText(detail.getActualYearRate());
		mTransferInterestSettlement.setText(detail.getInterest());
		mTransferAmount.setText(detail.getActualPrincipal());
		mTransferServiceCharge.setText(detail.getTransferFee());
		mExpectedPayment.setText(detail.getExpectedReturn());
	}

	/**
	 * Shows principal, adjusted price, interest and transfer amount from the latest computed
	 * detail; cancel just closes the dialog, confirm calls transfer.
	 */
	private void confirmDialog() {
		TransferInfo.BidDetail detail = mTransferInfo.getDetail();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_transfer_confirm, null);
		TextView transferPrincipalTextView = (TextView) v
				.findViewById(R.id.transfer_principal);
		TextView priceAdjustmentTextView = (TextView) v
				.findViewById(R.id.price_adjustment);
		TextView transferInterest_settlementTextView = (TextView) v
				.findViewById(R.id.transfer_interest_settlement);
		TextView transferAmountTextView = (TextView) v
				.findViewById(R.id.transfer_amount);

		transferPrincipalTextView.setText(detail.getPrincipal());
		priceAdjustmentTextView.setText(detail.getReadjustPrices());
		transferInterest_settlementTextView.setText(detail.getInterest());
		transferAmountTextView.setText(detail.getActualPrincipal());

		new AlertDialog.Builder(this).setView(v)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						transfer();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		// Title and tip icon ids come in pairs that open the same help text, with the title view's
		// own text as the heading.
		switch (v.getId()) {
		// Retry after a failed load: start loading again and hide the error layout.
		case R.id.load_error_layout:
			refresh();
			UiHelper.showLoadErrorLayout(this, false, this);
			break;
		case R.id.price_adjustment_ratio:
		case R.id.price_adjustment_ratio_tips:
			IntroduceTipHelper
					.showInfo(
							this,
							((TextView) findViewById(R.id.price_adjustment_ratio))
									.getText().toString(), mDiscountRateSpec);
			break;
		case R.id.transfer_spec:
		case R.id.transfer_spec_tips:
			IntroduceTipHelper.showInfo(this,
					((TextView) findViewById(R.id.transfer_spec)).getText()
							.toString(), mTransferSpec);
			break;
		case R.id.transfer_service_charge_title:
		case R.id.transfer_service_charge_tips:
			IntroduceTipHelper
					.showInfo(
							this,
							((TextView) findViewById(R.id.transfer_service_charge_title))
									.getText().toString(), mTransferFeeSpec);
			break;
		// Steps the percent down by 0.1. Empty text counts as 100.0; a value above mUpper snaps to
		// mUpper; a value at or below mLower stays. E.g. 99.5 becomes 99.4, and 101.0 with mUpper
		// 100.5 becomes 100.5.
		case R.id.minus:
			String minuspercent = mPercentEditText.getText().toString();
			if ("".equals(minuspercent)) {
				minuspercent = "100.0";
			}
			float minusf;
			try {
				minusf = Float.parseFloat(minuspercent);
			} catch (NumberFormatException e) {
				return;
			}
			if (minusf > mUpper) {
				minusf = mUpper;
			} else if (minusf > mLower) {
				minusf = (float) (minusf - 0.1);
			}
			// Float arithmetic leaves noise (99.5f minus 0.1 is not exactly 99.4), so the value is
			// rounded half-up to one decimal through its decimal string.
			minusf = new BigDecimal(String.valueOf(minusf)).setScale(1,
					BigDecimal.ROUND_HALF_UP).floatValue();

			mPercentEditText.setText(String.format(Locale.US, "%.1f", minusf));
			// Updates the button states, with the range toast at either bound, before asking the
			// server for new figures.
			enableButtons(minusf);
			String minuspercentv = String.format(Locale.US, "%.1f", minusf);
			computeDiscount(minuspercentv.replace(".", "") + "0", false);
			break;
		// Steps up by 0.1, mirroring minus: empty counts as 100.0, a value below mLower snaps to
		// mLower, and one at or above mUpper stays. E.g. 96.0 with mLower 97.0 becomes 97.0, and
		// 100.0 becomes 100.1.
		case R.id.plus:
			String pluspercent = mPercentEditText.getText().toString();
			if ("".equals(pluspercent)) {
				pluspercent = "100.0";
			}
			float plusf;
			try {
				plusf = Float.parseFloat(pluspercent);
			} catch (NumberFormatException e) {
				return;
			}
			if (plusf < mLower) {
				plusf = mLower;
			} else if (plusf < mUpper) {
				plusf = (float) (plusf + 0.1);
			}
			plusf = new BigDecimal(String.valueOf(plusf)).setScale(1,
					BigDecimal.ROUND_HALF_UP).floatValue();
			mPercentEditText.setText(String.format(Locale.US, "%.1f", plusf));
			enableButtons(plusf);
			String pluspercentv = String.format(Locale.US, "%.1f", plusf);
			computeDiscount(pluspercentv.replace(".", "") + "0", false);
			break;
		// Validates before submitting. Out-of-range input is clamped to the nearest bound, written
		// back and answered with a range toast, and the user must press again to submit it;
		// in-range input goes to computeDiscount with transfer=true.
		case R.id.agree_protocol_and_transfer_tender:
			String percent = mPercentEditText.getText().toString();
			if ("".equals(percent)) {
				percent = "100.0";
			}
			boolean inRange = true;
			double d;
			try {
				d = Double.parseDouble(percent);
			} catch (NumberFormatException e) {
				return;
			}
			// Casting to float matches the float bounds, so input equal to a bound, such as 100.5,
			// counts as in range.
			if ((float) d > mUpper) {
				d = mUpper;
				inRange = false;
			} else if ((float) d < mLower) {
				d = mLower;
				inRange = false;
			}
			mPlusButton.setEnabled(d < mUpper);
			mMinusButton.setEnabled(d > mLower);
			// String.valueOf writes the double with at least one decimal, e.g. 97.0. Setting the
			// text also fires the text watcher, which recomputes when the value is in range.
			mPercentEditText.setText(String.valueOf(d));
			if (!inRange) {
				Toast t = Toast.makeText(TransferActivity.this,
						"调价比例在" + mLower + "%至" + mUpper + "%范围内，数值精确到小数点后一位",
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				return;
			}
			String spercent = String.format(Locale.US, "%.1f", d);// 转化成x.x
			computeDiscount(spercent.replace(".", "") + "0", true);// 乘以100发送服务端
			break;
		// Opens the transfer agreement page in WebViewActivity with the protocol string as its
		// title.
		case R.id.protocol: {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(
					"url",
					"https://www.lending-platform.example/agreement/sample/transfer");
			intent.putExtra("title", getString(R.string.protocol));
			startActivity(intent);
		}
			break;
		// Closes with the same slide-down animation that onBackPressed uses.
		case R.id.close:
			finish();
			overridePendingTransition(R.anim.noaction,
					R.anim.slide_out_to_bottom);
			break;
		}
	}

	/**
	 * Enables minus only above mLower and plus only below mUpper. Reaching or passing either bound
	 * also shows the range toast, e.g. stepping down to exactly 97.0.
	 */
	private void enableButtons(float percent) {
		if (percent <= mLower || percent >= mUpper) {
			Toast t = Toast.makeText(TransferActivity.this,
					"调价比例在" + mLower + "%至" + mUpper + "%范围内，数值精确到小数点后一位",
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
		mMinusButton.setEnabled(percent > mLower);
		mPlusButton.setEnabled(percent < mUpper);
	}

	/**
	 * Submits the transfer at the percent currently in the field, encoded the same way as for
	 * computeDiscount, behind a blocking dialog with a committing message. Only the confirm button
	 * of confirmDialog calls it.
	 */
	private void transfer() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment
				.newInstance();
		blockedDialogFragment.updateMessage(getText(R.string.progress_bar_committing_please_wait));
		blockedDialogFragment.show(ft, "block_dialog");

		// Reads the field again instead of reusing the value that computeDiscount was given.
		String percent = mPercentEditText.getText().toString();
		double d = Double.parseDouble(percent);

		final String spercent = String.format(Locale.US, "%.1f", d);
		String url = SydApp.sHost + "myaccount/invest/transfer";
		FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(url,
				new TypeReference<JSONObject>() {
				}, new SydJsonResponseListener() {
					@Override
					public void onSuccessfulResponse(JSONObject response, int errorCode) {
						if (errorCode == 0) {
							if (response.getString("data") != null) {
								JSONObject data = (JSONObject) response
										.get("data");
								Integer result = data.getInteger("result");
								// A result of 1 inside data means success; any other value,
								// including a missing one, shows the failure toast and leaves the
								// screen open.
								if (result != null && result.intValue() == 1) {
									setResult(RESULT_OK);
									// Flags the "transfer" entry of MainFragment for refresh, then
									// closes with RESULT_OK for the caller.
									PageReferenceManager
											.setRefreshByClassNameAndCode(
													MainFragment.class
															.getSimpleName(),
													"transfer",
													PageInfo.StateRefresh.NEED_TO_REFRESH);
									finish();
									Toast.makeText(TransferActivity.this, R.string.toast_transfer_successfully,
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(TransferActivity.this, R.string.toast_transfer_failed,
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							// A non-zero errorCode shows the server's errorMessage field.
							Toast.makeText(TransferActivity.this,
									response.getString("errorMessage"),
									Toast.LENGTH_LONG).show();
						}
						// Runs after every branch above, including the one that calls finish.
						blockedDialogFragment.dismissAllowingStateLoss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(TransferActivity.this, R.string.internet_exception,
								Toast.LENGTH_LONG).show();
						blockedDialogFragment.dismissAllowingStateLoss();
					}
				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = super.getParams();
				map.put("bidId", String.valueOf(mBid));
				// spercent was fixed when transfer ran, so the sent discount matches the field at
				// that moment, e.g. 98.0 sends "9800".
				map.put("discount", spercent.replace(".", "") + "0");
				return map;
			}
		};

		request.enqueue();
	}

	/**
	 * Adds no items, so the menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Adds the slide-down exit animation that the close button also uses.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
	}

	/**
	 * Supplies the simple class name to the base activity.
	 */
	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * 是与后台匹配的
	 * 
	 */
	public static class TransferInfo {
		/**
		 * Fastjson fills these through the setters from the response data; this activity reads
		 * only detail.
		 */
		private int periods;
		private String periodsUnitText;
		private String principal;
		private String interest;
		private String handling; // 服务费
		private String total;
		/**
		 * Starts as an empty BidDetail, so getDetail stays non-null unless parsed data sets detail
		 * to null.
		 */
		private BidDetail detail = new BidDetail();

		public int getPeriods() {
			return periods;
		}

		public void setPeriods(int periods) {
			this.periods = periods;
		}

		public String getPeriodsUnitText() {
			return periodsUnitText;
		}

		public void setPeriodsUnitText(String periodsUnitText) {
			this.periodsUnitText = periodsUnitText;
		}

		public String getPrincipal() {
			return principal;
		}

		public void setPrincipal(String principal) {
			this.principal = principal;
		}

		public String getInterest() {
			return interest;
		}

		public void setInterest(String interest) {
			this.interest = interest;
		}

		public String getHandling() {
			return handling;
		}

		public void setHandling(String handling) {
			this.handling = handling;
		}

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public BidDetail getDetail() {
			return detail;
		}

		public void setDetail(BidDetail detail) {
			this.detail = detail;
		}

		/**
		 * Every figure is a string that the views show as-is; only maxRate and minRate are
		 * numeric, and refresh divides them by 100 to get the percent bounds.
		 */
		public static class BidDetail {

			private String principal; // 账户本金
			private String discountRate; // 调价比例
			private String discountRateDesc;
			/**
			 * Stored as float but returned as double by the getters below.
			 */
			private float maxRate;
			private float minRate;
			private String readjustPrices; // 调价后价格
			private String actualYearRate; // 转让方实际年化利率
			private String interest; // 累计的利息
			private String actualPrincipal; // 转让本金
			private String transferFeeRate; // 承让方年化服务费利率
			private String transferFee; // 服务费
			private String expectedReturn;
			private String transferDesc;
			private String transferFeeDesc;

			public String getActualPrincipal() {
				return actualPrincipal;
			}

			public void setActualPrincipal(String actualPrincipal) {
				this.actualPrincipal = actualPrincipal;
			}

			public String getActualYearRate() {
				return actualYearRate;
			}

			public void setActualYearRate(String actualYearRate) {
				this.actualYearRate = actualYearRate;
			}

			public String getDiscountRate() {
				return discountRate;
			}

			public void setDiscountRate(String discountRate) {
				this.discountRate = discountRate;
			}

			public String getDiscountRateDesc() {
				return discountRateDesc;
			}

			public void setDiscountRateDesc(String discountRateDesc) {
				this.discountRateDesc = discountRateDesc;
			}

			public String getExpectedReturn() {
				return expectedReturn;
			}

			public void setExpectedReturn(String expectedReturn) {
				this.expectedReturn = expectedReturn;
			}

			public String getInterest() {
				return interest;
			}

			public void setInterest(String interest) {
				this.interest = interest;
			}

			public String getPrincipal() {
				return principal;
			}

			public void setPrincipal(String principal) {
				this.principal = principal;
			}

			public String getReadjustPrices() {
				return readjustPrices;
			}

			public void setReadjustPrices(String readjustPrices) {
				this.readjustPrices = readjustPrices;
			}

			public String getTransferDesc() {
				return transferDesc;
			}

			public void setTransferDesc(String transferDesc) {
				this.transferDesc = transferDesc;
			}

			public String getTransferFee() {
				return transferFee;
			}

			public void setTransferFee(String transferFee) {
				this.transferFee = transferFee;
			}

			public String getTransferFeeDesc() {
				return transferFeeDesc;
			}

			public void setTransferFeeDesc(String transferFeeDesc) {
				this.transferFeeDesc = transferFeeDesc;
			}

			public String getTransferFeeRate() {
				return transferFeeRate;
			}

			public void setTransferFeeRate(String transferFeeRate) {
				this.transferFeeRate = transferFeeRate;
			}

			/**
			 * Widens the stored float; refresh divides it by 100 and rounds to one decimal, so
			 * 10050 becomes 100.5.
			 */
			public double getMaxRate() {
				return maxRate;
			}

			public void setMaxRate(float maxRate) {
				this.maxRate = maxRate;
			}

			public double getMinRate() {
				return minRate;
			}

			public void setMinRate(float minRate) {
				this.minRate = minRate;
			}
		}
	}
}
