/*
 * Runs an investment return calculator: it reads a bid id, product type, account type and maximum
 * amount from the launching intent or the saved state, and prefills the amount input with that
 * maximum capped at 10000. A pull on the list, the calc button or the first layout pass all go
 * through onRefresh, which checks the input and, when valid, calls refresh to request the
 * calculation. A successful response replaces mCalculatorItem, fills the header text views,
 * animates three comparison bars whose heights come from calcHeight, and lets ItemAdapter show the
 * repayment plan rows from mItemList.
 */
package com.ralriren.investment.android.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.CalculatorItem;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleTextWatcher;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalculatorActivity extends CommonBaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = CalculatorActivity.class.getSimpleName();

	/**
	 * Fallback when the passed amount cannot be parsed, and the cap for the amount prefilled into
	 * the input.
	 */
	private static final double DEFAULT_CALCULATE = 10000;

	/**
	 * 2 selects the first platform label in the header; any other value selects the second. It is
	 * also the default when the intent has no extra.
	 */
	private int mAccountType;

	private String mBidId;
	private String mProductType;
	/**
	 * Upper bound for a valid input amount; it is saved as text in onSaveInstanceState and parsed
	 * again here on recreation.
	 */
	private double mBidAmount;
	/**
	 * Filled only by a successful response, so the tip dialog shows null text before the first
	 * result.
	 */
	private String mRepayDateTips;

	private List<CalculatorItem.Item> mItemList = new ArrayList<CalculatorItem.Item>();
	/**
	 * Starts empty so refreshListView can run on an error path before any data has arrived.
	 */
	private CalculatorItem mCalculatorItem = new CalculatorItem();

	private LayoutInflater mInflater;
	private Resources mResources;

	private ListView mListView;
	private View mDataRalrirenView;
	private View mDataBankView;
	private View mDataMoneyFundView;

	private TextView mProfitHintTextView;
	private TextView mRalrirenAmountTextView;
	private TextView mBankAmountTextView;
	private TextView mMoneyFundAmountTextView;
	private TextView mPrincipalAmountTextView;
	private TextView mProfitAmountTextView;
	private TextView mPercentTextView;
	private TextView mRepayModeTextView;
	private TextView mPeriodTextView;

	private Button mCalcButton;
	private ClearableEditText mInputEditText;

	private ItemAdapter mItemAdapter;

	/**
	 * One reused toast, so a new message replaces the one showing instead of queuing behind it.
	 */
	private Toast toast;

	public CalculatorActivity() {
		// References Hack.class when PREVENT_VERIFY is set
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
		setContentView(R.layout.activity_calculator);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mResources = getResources();

		String bidAmount = null;

		// A fresh launch reads the intent; recreation reads the keys written by
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			mBidId = intent.getStringExtra("bid");
			mProductType = intent.getStringExtra("productType");
			mAccountType = intent.getIntExtra("accountType", 2);
			bidAmount = intent.getStringExtra("amount");
		} else {
			mBidId = savedInstanceState.getString("bid");
			mProductType = savedInstanceState.getString("productType");
			mAccountType = savedInstanceState.getInt("accountType");
			bidAmount = savedInstanceState.getString("amount");
		}

		try {
			// String.valueOf turns a missing extra into the text "null", so a missing amount also
			// lands in the catch, falls back to 10000 and shows a toast.
			mBidAmount = Double.parseDouble(String.valueOf(bidAmount));
		} catch (NumberFormatException e) {
			mBidAmount = DEFAULT_CALCULATE;
			new ToastBuilder("金额类型错误： " + bidAmount).show();
		}

		mListView = (ListView) findViewById(R.id.list);

		View header = mInflater.inflate(R.layout.header_calculator, mListView,
				false);

		final TextView platformView = (TextView) header
				.findViewById(R.id.platform);
		if (mAccountType == 2) {
			platformView.setText("星河理财");
		} else {
			platformView.setText("云帆金融");
		}

		mProfitHintTextView = (TextView) header.findViewById(R.id.profit_hint);

		mDataRalrirenView = header.findViewById(R.id.data_ralriren);
		mDataBankView = header.findViewById(R.id.data_bank);
		mDataMoneyFundView = header.findViewById(R.id.data_money_fund);

		mRalrirenAmountTextView = (TextView) header
				.findViewById(R.id.ralriren_amount);
		mBankAmountTextView = (TextView) header.findViewById(R.id.bank_amount);
		mMoneyFundAmountTextView = (TextView) header
				.findViewById(R.id.money_fund_amount);
		mPrincipalAmountTextView = (TextView) header
				.findViewById(R.id.principal_amount);
		mProfitAmountTextView = (TextView) header
				.findViewById(R.id.profit_amount);
		mPercentTextView = (TextView) header.findViewById(R.id.percent);
		mRepayModeTextView = (TextView) header.findViewById(R.id.repay_mode);
		mPeriodTextView = (TextView) header.findViewById(R.id.period);

		header.findViewById(R.id.repay_date).setOnClickListener(this);
		header.findViewById(R.id.tips).setOnClickListener(this);

		mInputEditText = (ClearableEditText) findViewById(R.id.amount_input);
		// Recolours the input on every edit; the boolean result of checkAmount is not used here.
		mInputEditText.addTextChangedListener(new SimpleTextWatcher() {
			{
				if (PatchVerifier.PREVENT_VERIFY) {
					try {
						System.out.println(Hack.class);
					} catch (Throwable e) {
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkAmount(mInputEditText.getText().toString());
			}
		});

		mCalcButton = (Button) findViewById(R.id.calc);
		mCalcButton.setOnClickListener(this);

		mListView.addHeaderView(header);

		mItemAdapter = new ItemAdapter();
		mListView.setAdapter(mItemAdapter);

        // Prefill with the smaller of the bid amount and 10000. Example: 5000 gives "5000" and
        // 25000 gives "10000".
        double amount = mBidAmount >= DEFAULT_CALCULATE ? DEFAULT_CALCULATE
                : mBidAmount;

        mInputEditText.setText(parse(amount));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setTitle(R.string.profit_calculator);
		// Swipe refresh is enabled only when the list is scrolled fully to the top: the first
		// visible item is 0 and its top edge is not above the list.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			{
				if (PatchVerifier.PREVENT_VERIFY) {
					try {
						System.out.println(Hack.class);
					} catch (Throwable e) {
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int top = (mListView == null || mListView.getChildCount() == 0) ? 0
						: mListView.getChildAt(0).getTop();

				enableDisableSwipeRefresh(firstVisibleItem == 0 && top >= 0);
			}
		});

		mSwipeRefreshLayout.setOnRefreshListener(this);

		// Posted so the first calculation starts after layout: the spinner shows, then the same
		// validation and request path as a pull runs.
		mSwipeRefreshLayout.post(new Runnable() {
			{
				if (PatchVerifier.PREVENT_VERIFY) {
					try {
						System.out.println(Hack.class);
					} catch (Throwable e) {
					}
				}
			}

			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				onRefresh(SwipeRefreshLayoutDirection.TOP);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("bid", mBidId);
		outState.putString("productType", mProductType);
		outState.putInt("accountType", mAccountType);
		outState.putString("amount", String.valueOf(mBidAmount));
	}

	/**
	 * Rejects input of 10 or more characters, a zero amount, an amount above mBidAmount, more than
	 * two decimals, a trailing dot or a leading dot. Examples: "100.25" passes, while "100.123",
	 * "100." and ".5" fail. Only valid input triggers a request; otherwise the spinner stops and a
	 * toast asks the user to check the amount.
	 */
	@Override
	public void onRefresh(SwipeRefreshLayoutDirection direction) {
		String input = mInputEditText.getText().toString();
		int length = input.length();
		boolean inpvalid = false;

		if (length < 10) {
			try {
				double amount = Double.parseDouble(input);
				if (amount > mBidAmount || amount == 0
						|| input.matches("(^.*\\.(\\d{3,}|\\d{0})|^\\..*)$")) {
					mInputEditText.setTextColor(mResources
							.getColor(R.color.warning));
				} else {
					inpvalid = true;
					mInputEditText.setTextColor(mResources
							.getColor(R.color.first_text));
				}
			} catch (NumberFormatException e) {
				mInputEditText.setTextColor(mResources
						.getColor(R.color.first_text));
			}
		} else {
			mInputEditText.setTextColor(mResources
					.getColor(R.color.warning));
		}

		if (inpvalid) {
			refresh();
		} else {
			showToast("请检查您输入的金额");
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Formats whole numbers without a fraction so the input reads naturally. Example: 10000.0
	 * becomes "10000" and 2500.5 stays "2500.5".
	 */
	private static String parse(double num) {
		boolean isInterger = (((int) num) == num);
		return isInterger ? Integer.toString((int) num) : String.valueOf(num);
	}

	/**
	 * The calc button stays disabled while a request is in flight. Each callback path enables it
	 * again and stops the spinner.
	 */
	private void refresh() {
		mCalcButton.setEnabled(false);

		Map<String, String> params = new HashMap<String, String>();

		params.put("bidId", mBidId);
		params.put("productType", mProductType);
		// Sends the raw input text, which onRefresh has already validated.
		params.put("amount", mInputEditText.getText().toString());

		RequestHelper.getRequest("https://app.example/app/calculator/receipt",
				new TypeReference<HttpResult<CalculatorItem>>() {
					{
						if (PatchVerifier.PREVENT_VERIFY) {
							try {
								System.out.println(Hack.class);
							} catch (Throwable e) {
							}
						}
					}
				},
				new SimpleCallback<HttpResult<CalculatorItem>>() {
					{
						if (PatchVerifier.PREVENT_VERIFY) {
							try {
								System.out.println(Hack.class);
							} catch (Throwable e) {
							}
						}
					}

					@Override
					public void onResponseSuccessful(
							HttpResult<CalculatorItem> response) {
						// Only error code 0 counts as success. On other codes the list is rebuilt
						// from the previous result and the server message is shown.
						if (response.getErrorCode() == 0) {
							mCalculatorItem = response.getData();

							mItemList = mCalculatorItem.getList();

							mProfitHintTextView
									.setText(mCalculatorItem.getInvestAmount()
											+ "到期收益");

							mRalrirenAmountTextView.setText(mCalculatorItem
									.getTotalInterest());
							mBankAmountTextView.setText(mCalculatorItem
									.getBankInterest());
							mMoneyFundAmountTextView.setText(mCalculatorItem
									.getFundInterest());
							mPrincipalAmountTextView.setText(mCalculatorItem
									.getInvestAmount());
							mProfitAmountTextView.setText(mCalculatorItem
									.getTotalInterest());
							mPercentTextView.setText(mCalculatorItem
									.getInvestRate());
							mRepayModeTextView.setText(mCalculatorItem
									.getRepayModeText());
							mPeriodTextView.setText(mCalculatorItem
									.getPeriodsText());

							mRepayDateTips = mCalculatorItem.getCalcPayDayTip();

							mRepayModeTextView.setBackgroundDrawable(UiHelper
									.getShapeDrawable(
											mResources.getColor(R.color.main_blue),
											UiHelper.dp2px(
													20,
													mResources.getDisplayMetrics())));

							// Bars are ordered as in calcHeight: the first ratio entry is this
							// platform's bar, the second is money fund and the third is bank.
							int[] heights = calcHeight();
							startAnim(heights[0], heights[1], heights[2]);

							refreshListView();
						} else {
							refreshListView();
							showToast(response.getErrorMessage());
						}

						mCalcButton.setEnabled(true);
						mSwipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onServerError() {
						refreshListView();
						mCalcButton.setEnabled(true);
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}).addParameters(params).enqueue();
	}

	/**
	 * The adapter reads mItemList directly, so the list must be replaced before notifying it.
	 */
	private void refreshListView() {
		mItemList = mCalculatorItem.getList();
		mItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Splits the ratio text on ':' and scales each entry relative to the first, so the first bar
	 * always gets the 103dip base height. Example: with a base of 309px, "1:2:0.5" gives [309,
	 * 618, 154], because 0.5 × 309 = 154.5 truncates to 154.
	 */
	private int[] calcHeight() {
		int baseHeight = mResources
				.getDimensionPixelOffset(R.dimen.dimen_103_dip);

		String ratioStr = mCalculatorItem.getRatio();

		String[] split = ratioStr.split(":");

		float[] ratioF = new float[split.length];
		int[] ratiosInt = new int[split.length];

		int length = ratioF.length;

		for (int i = 0; i < length; i++) {
			ratioF[i] = Float.parseFloat(split[i])
					/ Float.parseFloat(split[0]);

			ratiosInt[i] = (int) (ratioF[i] * baseHeight);
		}

		return ratiosInt;
	}

	/**
	 * Each animator drives the "y" property of its listener from 0 to the target height. The
	 * update callback turns each animated value into the bar's layout height, and all three bars
	 * grow together, linearly, over 2000 ms.
	 */
	private void startAnim(int sydHeight, int mfHeight, int bankHeight) {
		DataAnimatorListener listener1 = new DataAnimatorListener(
				mDataRalrirenView);
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(listener1, "y",
				new float[]{0, sydHeight});
		animator1.addUpdateListener(listener1);

		DataAnimatorListener listener2 = new DataAnimatorListener(
				mDataBankView);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(listener2, "y",
				new float[]{0, bankHeight});
		animator2.addUpdateListener(listener2);

		DataAnimatorListener listener3 = new DataAnimatorListener(
				mDataMoneyFundView);

		ObjectAnimator animator3 = ObjectAnimator.ofFloat(listener3, "y",
				new float[]{0, mfHeight});
		animator3.addUpdateListener(listener3);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.setDuration(2000);
		animatorSet.playTogether(animator1, animator2, animator3);
		animatorSet.start();
	}

	@Override
	public void onClick(View v) {
		// The calc button runs the same path as a pull to refresh and then hides the soft
		// keyboard. The repay date label and the tips view both open the same info dialog, titled
		// with the repay date label's text.
		switch (v.getId()) {
			case R.id.calc:
				mSwipeRefreshLayout.setRefreshing(true);
				onRefresh(SwipeRefreshLayoutDirection.TOP);
				AppHelper.hideSoftInputFromWindow(getWindow());
				break;
			case R.id.repay_date:
			case R.id.tips:
				IntroduceTipHelper.showInfo(this,
						((TextView) findViewById(R.id.repay_date)).getText()
								.toString(), mRepayDateTips);
				break;
		}
	}

	/**
	 * Receives the animated value as a height and applies it to one bar view, which is laid out
	 * with weight 1 and full width.
	 */
	private static class DataAnimatorListener implements
			ValueAnimator.AnimatorUpdateListener {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);

		private View target;

		private float y;

		private DataAnimatorListener(View target) {
			this.target = target;
			layoutParams.weight = 1;
			if (PatchVerifier.PREVENT_VERIFY) {
				try {
					System.out.println(Hack.class);
				} catch (Throwable e) {
				}
			}
		}

		/**
		 * Setter that lets ObjectAnimator target the "y" property. The stored value is not read;
		 * onAnimationUpdate reads the animated value instead.
		 */
		public void setY(float y) {
			this.y = y;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			layoutParams.height = (int) (float) (Float) animation.getAnimatedValue();
			// A zero height hides the bar with GONE, so it takes no space, and the bar becomes
			// visible again once it grows.
			if (layoutParams.height == 0) {
				target.setVisibility(View.GONE);
			} else if (target.getVisibility() != View.VISIBLE) {
				target.setVisibility(View.VISIBLE);
			}
			target.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Shows mItemList as repayment plan rows under the header, recycling row views through
	 * ViewHolder tags.
	 */
	private class ItemAdapter extends BaseAdapter {

		private ItemAdapter() {
			if (PatchVerifier.PREVENT_VERIFY) {
				try {
					System.out.println(Hack.class);
				} catch (Throwable e) {
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_calculator_repay_plan, mListView, false);
				holder = new ViewHolder();
				holder.indexTextView = (TextView) convertView
						.findViewById(R.id.index);
				holder.dateTextView = (TextView) convertView
						.findViewById(R.id.date);
				holder.amountTextView = (TextView) convertView
						.findViewById(R.id.amount);
				holder.amountInterestTicketTextView = (TextView) convertView
						.findViewById(R.id.amountInterestTicket);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CalculatorItem.Item item = mItemList.get(position);

			// Row numbers start at 1 for display, while the position starts at 0.
			holder.indexTextView.setText(String.valueOf(position + 1));
			holder.dateTextView.setText(item.getTime());
			holder.amountTextView.setText(item.getAmount());
			holder.amountInterestTicketTextView.setText(item.getRaiseInterest());

			return convertView;
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private static class ViewHolder {
		TextView indexTextView;

		TextView dateTextView;

		TextView amountTextView;

		TextView amountInterestTicketTextView;

		private ViewHolder() {
			if (PatchVerifier.PREVENT_VERIFY) {
				try {
					System.out.println(Hack.class);
				} catch (Throwable e) {
				}
			}
		}
	}

	private void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * 验证输入额度是否合法
	 */
	private boolean checkAmount(String input) {
		boolean checkResult = false;
		if (input.length() >= 10) {
			mInputEditText.setTextColor(mResources
					.getColor(R.color.warning));
		} else {
			try {
				double amount = Double.parseDouble(input);

				if (amount > mBidAmount || amount == 0
						|| input.matches("(^.*\\.(\\d{3,}|\\d{0})|^\\..*)$")) {
					mInputEditText.setTextColor(mResources
							.getColor(R.color.warning));
				} else {
					checkResult = true;
					mInputEditText.setTextColor(mResources
							.getColor(R.color.first_text));
				}
			} catch (NumberFormatException e) {
				mInputEditText.setTextColor(mResources
						.getColor(R.color.first_text));
			}
		}

		return checkResult;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the shared toast so it does not stay on screen after this screen is gone.
		if (toast != null) {
			toast.cancel();
		}
	}
}
