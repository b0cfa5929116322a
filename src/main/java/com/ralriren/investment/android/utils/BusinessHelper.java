/*
 * Static helpers for an investment app's screens. The trigger methods flag pages through
 * PageReferenceManager so they know to reload after account events. The fetch, refresh and banner
 * methods send background requests through RequestHelper, each with a response type and a
 * SimpleCallback, and store what comes back in SpHelper flags, the user data, the PopupManager
 * queue or a view. The format methods turn cents, rates and card numbers into display text, and
 * the type checks match bid codes. The only mutable state shared between calls is the static
 * push-bind counter.
 */
package com.ralriren.investment.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.popup.PopupEntity;
import com.ralriren.investment.android.component.popup.PopupManager;
import com.ralriren.investment.android.entity.AdBanner;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.PrizeDialogEntity;
import com.ralriren.investment.android.entity.user.SafeCenterData;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CalendarActivity;
import com.ralriren.investment.android.ui.investment.MyXjgActivity;
import com.ralriren.investment.android.ui.main.MainFragment;
import com.ralriren.investment.android.ui.main.account.MyAccountFragment;
import com.ralriren.investment.android.ui.money.MyMoneyActivity;
import com.ralriren.investment.android.ui.pay.CashWithdrawalInfoActivity;
import com.ralriren.investment.android.ui.pay.MyBankInfoActivity;
import com.ralriren.investment.android.ui.prize.MyInterestRateCouponActivity;
import com.ralriren.investment.android.ui.prize.MyRedEnvelopeActivity;
import com.ralriren.investment.android.ui.sc.SecurityCenterActivity;
import com.ralriren.investment.android.ui.sc.SetTradePasswordActivity;
import com.ralriren.investment.android.ui.web.WebViewFragment;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Set;

public class BusinessHelper {
	/**
	 * These four patterns go to AppHelper.getDecimalFormat. The String overloads of the two
	 * decimal formats also return the pattern text itself when the input is empty, so an empty
	 * value still shows as zero.
	 */
	private static final String FORMAT_NUMBER_DECIMAL_1 = "0.0";
	private static final String FORMAT_NUMBER_DECIMAL_2 = "0.00";
	private static final String FORMAT_PERCENT_DECIMAL_0 = "0%";
	private static final String REMOVE_UNNECESSARY_0 = "###.####";
	/**
	 * Counts push-alias callbacks across all bindJpush calls for the life of the process. Only a
	 * forced bind resets it.
	 */
	private static int sBindTimes = 0;

	/**
	 * The alias is the MD5 hex of String.valueOf(uid), so a null uid is hashed as the text "null".
	 * Unforced calls stop once three results have come back; a forced call starts the count again
	 * from zero.
	 */
	public static void bindJpush(final Context context, final String uid,
			boolean forced) {
		if (!forced && sBindTimes >= 3) {
			return;
		}
		if (forced) {
			sBindTimes = 0;
		}
		String mid = Md5Util.md5Hex(String.valueOf(uid));
		JPushInterface.setAlias(context, mid, new TagAliasCallback() {

			@Override
			public void gotResult(int returnCode, String alias, Set<String> tags) {
				// The count rises on every result, success or failure, so failed binds also use up
				// the three unforced attempts.
				sBindTimes++;
				// Only return code 0 marks the bind as done, stored under "user_bind_jpush" in the
				// default SharedPreferences.
				if (returnCode == 0) {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(context);
					sp.edit().putBoolean("user_bind_jpush", true)
							.apply();
				}
			}
		});
	}

	/**
	 * Calling equalsIgnoreCase on the literal makes a null bidType return false instead of
	 * throwing. The type checks at the end of the class follow the same rule.
	 */
	public static boolean isP2p(String bidType) {
		return "p2p".equalsIgnoreCase(bidType);
	}

	/**
	 * Flags the account, main and web view pages, each by class name plus page code. It then sends
	 * the calendar update broadcast through the context held by GeneralInfoHelper.
	 */
	public static void triggerAfterRealNameAuthStatusChanged() {
		PageReferenceManager.setRefreshByClassNameAndCode(
				MyAccountFragment.class.getSimpleName(),
				"account", PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassNameAndCode(
				MainFragment.class.getSimpleName(), "main",
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassNameAndCode(
				WebViewFragment.class.getSimpleName(), "webview",
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		GeneralInfoHelper.getContext().sendBroadcast(
				new Intent("huli.investment.appwidget.action.UPDATE_CALENDAR"));
	}

	/**
	 * Flags every page listed here that shows balances: two fragments by class name and code,
	 * three activities by class name alone, and the web view.
	 */
	public static void triggerAfterMoneyChanged() {
		PageReferenceManager.setRefreshByClassNameAndCode(
				MyAccountFragment.class.getSimpleName(),
				"account", PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassNameAndCode(
				MainFragment.class.getSimpleName(), "main",
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassName(
				MyMoneyActivity.class.getSimpleName(),
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassName(
				CashWithdrawalInfoActivity.class.getSimpleName(),
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassName(
				MyXjgActivity.class.getSimpleName(),
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassNameAndCode(
				WebViewFragment.class.getSimpleName(), "webview",
				PageInfo.StateRefresh.NEED_TO_REFRESH);
	}

	/**
	 * After a bid, this flags the main and account pages, both coupon lists and the calendar
	 * screen.
	 */
	public static void triggerAfterBid() {
		PageReferenceManager.setRefreshByClassNameAndCode(
				MainFragment.class.getSimpleName(), "main",
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassNameAndCode(
				MyAccountFragment.class.getSimpleName(),
				"account", PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassName(
				MyRedEnvelopeActivity.class.getSimpleName(),
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassName(
				MyInterestRateCouponActivity.class.getSimpleName(),
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassName(
				CalendarActivity.class.getSimpleName(),
				PageInfo.StateRefresh.NEED_TO_REFRESH);
	}

	public static void triggerAfterTransfer() {
		PageReferenceManager.setRefreshByClassNameAndCode(
				MainFragment.class.getSimpleName(), "main",
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		// Here the account fragment is flagged under the code "invest" rather than "account", so
		// only the page registered with that code is marked.
		PageReferenceManager.setRefreshByClassNameAndCode(
				MyAccountFragment.class.getSimpleName(), "invest",
				PageInfo.StateRefresh.NEED_TO_REFRESH);
	}

	public static void triggerAfterBankCardStatusChanged() {
		PageReferenceManager.setRefreshByClassName(
				MyBankInfoActivity.class.getSimpleName(),
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		PageReferenceManager.setRefreshByClassName(
				SecurityCenterActivity.class.getSimpleName(),
				PageInfo.StateRefresh.NEED_TO_REFRESH);
		// Reusing the money-changed trigger also marks every page that method covers.
		triggerAfterMoneyChanged();
	}

	public static void gotoSetTradePasswordActivity(Context context) {
		Intent intent = new Intent(context, SetTradePasswordActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Keeps the first four and last four digits, so "6222021234567890" becomes "6222 **** ****
	 * 7890". Text shorter than nine characters, or text that does not start and end with four
	 * digits, comes back unchanged, and so do null and empty input.
	 */
	public static String formatBankNumber(@Nullable String bankNumber) {
		if (!TextUtils.isEmpty(bankNumber)) {
			return bankNumber.replaceAll("^(\\d{4}).+(\\d{4})$", "$1 **** **** $2");
		}
		return bankNumber;
	}

	public static void rechargeDialog(Context context, int accountType,
			@NonNull DialogInterface.OnClickListener rechargeListener) {
		String stringId;
		// accountType 1 selects the first insufficient-balance message; every other value selects
		// the second.
		if (accountType == 1) {
			stringId = "您的账户可用余额不足";
		} else {
			stringId = "您的理财可用余额不足";
		}
		// The dialog is shown at once. The negative button has a null listener, so it only
		// dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(stringId)
				.setPositiveButton(R.string.recharge_immediately,
						rechargeListener)
				.setNegativeButton(R.string.talk_to_me_later, null).show();
	}

	/**
	 * Divides by 100 and multiplies by 3.6, keeping scale 2: 2500 gives 25.00 and then 90.0, and
	 * 10000 gives 360.0.
	 */
	public static float tenThousandth2Degree(int rate) {
		return new BigDecimal(rate).setScale(2, BigDecimal.ROUND_HALF_UP)
				.divide(new BigDecimal(100), BigDecimal.ROUND_HALF_UP)
				.multiply(BigDecimal.valueOf(3.6)).floatValue();
	}

	public static String formatDecimal_1(String rawNumber) {
		// Non-numeric text makes parseDouble throw NumberFormatException.
		return TextUtils.isEmpty(rawNumber) ? FORMAT_NUMBER_DECIMAL_1
				: formatDecimal_1(Double.parseDouble(rawNumber));
	}

	public static String formatDecimal_1(BigDecimal rawNumber) {
		return formatDecimal_1(rawNumber.doubleValue());
	}

	public static String formatDecimal_1(double rawNumber) {
		DecimalFormat decimalFormat = AppHelper
				.getDecimalFormat(FORMAT_NUMBER_DECIMAL_1);
		return decimalFormat.format(rawNumber);
	}

	public static String formatDecimal_2(String rawNumber) {
		// As in the one-decimal overload, empty input falls back to the pattern text "0.00".
		return TextUtils.isEmpty(rawNumber) ? FORMAT_NUMBER_DECIMAL_2
				: formatDecimal_2(Double.parseDouble(rawNumber));
	}

	public static String formatDecimal_2(double rawNumber) {
		DecimalFormat decimalFormat = AppHelper
				.getDecimalFormat(FORMAT_NUMBER_DECIMAL_2);
		return decimalFormat.format(rawNumber);
	}

	public static String formatPercentWithoutPercent(@Nullable String rate) {
		// Empty or null gives "0"; any other text is parsed and passed on.
		return TextUtils.isEmpty(rate) ? "0" : formatPercentWithoutPercent(Double.parseDouble(rate));
	}

	/**
	 * The "0%" pattern multiplies by 100 and appends a percent sign, and the substring drops that
	 * last character: 0.12 becomes "12%" and then "12".
	 */
	public static String formatPercentWithoutPercent(double rate) {
		DecimalFormat decimalFormat = AppHelper.getDecimalFormat(FORMAT_PERCENT_DECIMAL_0);
		String percent = decimalFormat.format(rate);
		return percent.substring(0, percent.length() - 1);
	}

	/**
	 * Shows at most four fraction digits and drops trailing zeros: 2.50 gives "2.5" and 3.0 gives
	 * "3".
	 */
	public static String removeUnnecessary0(double rawNumber) {
		DecimalFormat decimalFormat = AppHelper.getDecimalFormat(REMOVE_UNNECESSARY_0);
		return decimalFormat.format(rawNumber);
	}

	/**
	 * Treats amount as cents. Dividing whole cents by 100 at scale 2 is exact, so ROUND_DOWN never
	 * drops a digit. For example, 123456 gives 1234.56 and then "1,234.56", using the default
	 * locale's grouping separator.
	 */
	public static String formatAmountCent2Yuan(long amount) {
		return formatAmountDecimal_2(new BigDecimal(amount)
				.setScale(2, BigDecimal.ROUND_DOWN)
				.divide(BigDecimal.valueOf(100), BigDecimal.ROUND_DOWN)
				.doubleValue());
	}
	public static String formatAmountDecimal_0(long amount) {
		// The pattern "0" has no grouping of its own, so grouping is switched on here: 1234567
		// gives "1,234,567".
		DecimalFormat decimalFormat = new DecimalFormat("0");
		decimalFormat.setGroupingSize(3);
		decimalFormat.setGroupingUsed(true);
		return decimalFormat.format(amount);
	}
	public static String formatAmountDecimal_2(double amount) {
		// Always shows two decimals, grouped in threes: 1234.5 gives "1,234.50".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		decimalFormat.setGroupingSize(3);
		decimalFormat.setGroupingUsed(true);
		return decimalFormat.format(amount);
	}

	/**
	 * Reads the input in hundredths, like cents, so 1250 gives "12.50".
	 */
	public static String formatPercent(long percent) {
		return formatAmountCent2Yuan(percent);
	}

	public static void fetchProtocolAuthenticationStatus() {
		// Asks the server only while the local flag is unset. Once fetchAgreementStatus sees
		// status 1 and sets the flag, later calls send nothing.
		if (!SpHelper.isProtocolAuthenticated()) {
			fetchAgreementStatus("huli");
		}
	}

	public static void fetchHxbProtocolAuthenticationStatus() {
		// Does the same as the method above, using the Hxb flag and its own agreement type string.
		if (!SpHelper.isHxbProtocolAuthenticated()) {
			fetchAgreementStatus("huaxia");
		}
	}

	/**
	 * Sends agreementType as the query parameter. The flag is set only when the error code is 0,
	 * data is non-null and status is 1. The type string decides which of the two SpHelper flags is
	 * set; any other type stores nothing.
	 */
	private static void fetchAgreementStatus(@NonNull final String type) {
		RequestHelper.getRequest("https://app.lending.example/app/agreement/status",
				new TypeReference<HttpResult<JSONObject>>() {},
				new SimpleCallback<HttpResult<JSONObject>>() {
					@Override
					public void onResponseSuccessful(HttpResult<JSONObject> httpResult) {
						if (httpResult.getErrorCode() == 0) {
							JSONObject data = httpResult.getData();
							if (data != null &&
									data.getIntValue("status") == 1) {
								if ("huli".equals(type)) {
									SpHelper.authenticateProtocol();
								} else if ("huaxia".equals(type)) {
									SpHelper.authenticateHxbProtocol();
								}
							}
						}
					}

					// This empty override replaces SimpleCallback's own processErrorCode for this
					// request. The other requests below do the same.
					@Override
					protected void processErrorCode() {}
				})
				.addParameter("agreementType", type)
				.enqueue();
	}

	/**
	 * Fire-and-forget: the response is parsed as a bare JSONObject with a plain SimpleCallback. No
	 * SpHelper flag is set here, so local state changes only when a fetch method later sees status
	 * 1.
	 */
	public static void agreeProtocol(@NonNull String type) {
		RequestHelper.getRequest("https://app.lending.example/app/agreement/agree",
				new TypeReference<JSONObject>() {},
				new SimpleCallback<JSONObject>())
				.addParameter("agreementType", type)
				.enqueue();
	}

	/**
	 * When the error code is 0, the returned SafeCenterData is passed to saveAndUpdateUser; other
	 * codes are ignored.
	 */
	public static void refreshSafeCenter() {
		RequestHelper.getRequest("https://app.lending.example/app/account/safecenter",
				new TypeReference<HttpResult<SafeCenterData>>() {},
				new SimpleCallback<HttpResult<SafeCenterData>>() {
					@Override
					public void onResponseSuccessful(HttpResult<SafeCenterData> httpResult) {
						if (httpResult.getErrorCode() == 0) {
							SafeCenterData safeCenterData = httpResult.getData();
							safeCenterData.saveAndUpdateUser();
						}
					}

					@Override
					protected void processErrorCode() {}
				}).enqueue();
	}

	/**
	 * Runs only for a logged-in user. A non-empty item list is queued as a popup tagged "prize"
	 * with the value 90, and popupNext then asks the manager to show the next queued popup on this
	 * activity.
	 */
	public static void refreshPrizeInfo(final Activity activity) {
		if (User.isLogin()) {
			RequestHelper.getRequest("https://app.lending.example/app/alert/coupon",
					new TypeReference<HttpResult<PrizeDialogEntity>>() {},
					new SimpleCallback<HttpResult<PrizeDialogEntity>>() {
						@Override
						public void onResponseSuccessful(HttpResult<PrizeDialogEntity> httpResult) {
							if (httpResult.getErrorCode() == 0) {
								PrizeDialogEntity showPrizeEntity = httpResult.getData();
								if (!showPrizeEntity.getItems().isEmpty()) {
									PopupManager manager = PopupManager.getManager();
									manager.addPopup(new PopupEntity(
											"prize",
											90,
											showPrizeEntity));
									manager.popupNext(activity);
								}
							}
						}

						@Override
						protected void processErrorCode() {}
					})
					.enqueue();
		}
	}

	/**
	 * For a logged-in user, the path segment is the user id in lowercase hex (id 255 gives "ff").
	 * Otherwise it is the fixed "gd" segment. Both cases use the same query string.
	 */
	public static String makeShareLink() {
		if (User.isLogin()) {
			return "https://m.lending.example" +
					"/i/" +
					Long.toHexString(User.getInstance().getId()) +
					"?suc=200200100";
		} else {
			return "https://m.lending.example" +
					"/i/gd" +
					"?suc=200200100";
		}
	}

	/**
	 * Loads a banner of the given type into bannerView and makes the view clickable. The view is
	 * changed only when the request succeeds and the banner is open.
	 */
	public static void getAdBanner(final Activity activity, final ImageView bannerView, @NonNull final String type) {
		RequestHelper.getRequest("https://app.lending.example/app/banner",
				new TypeReference<HttpResult<AdBanner>>() {},
				new SimpleCallback<HttpResult<AdBanner>>() {
					@Override
					public void onResponseSuccessful(HttpResult<AdBanner> httpResult) {
						if (httpResult.getErrorCode() == 0) {
							// Returns early when the activity is finishing, so no image or
							// listener is attached to a closing screen.
							if (activity.isFinishing()) {
								return;
							}
							final AdBanner banner = httpResult.getData();
							// If the banner is missing or not open, the view is left as it was.
							if (banner != null && banner.isOpen()) {
								BitmapUtil.into(banner.getBannerUrl(), bannerView);
								bannerView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Records the click as an analytics event named after the
										// banner type before navigating.
										MobclickAgent.onEvent(activity, type);
										// Opens an in-app page only when the H5 url is empty and
										// skip info is present; every other case opens the web
										// view with the banner's title and url.
										if (TextUtils.isEmpty(banner.getH5Url()) && banner.getAppSkipInfo() != null) {
											AppHelper.startActivity(activity, banner.getAppSkipInfo());
										} else {
											AppHelper.startWebView(activity, banner.getH5Title(), banner.getH5Url());
										}
									}
								});
							}
						}
					}
				})
				.addParameter("type", type)
				.enqueue();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////判断投资类型//////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static boolean isJjs(String bidType) {
		return "jjs".equalsIgnoreCase(bidType);
	}

	public static boolean isJjsZrb(String bidType) {
		return "jjszrb".equalsIgnoreCase(bidType);
	}

	public static boolean isXmj(String bidType) {
		return "xmj".equalsIgnoreCase(bidType);
	}

	public static boolean isDqb(String bidType) {
		return "dqb".equalsIgnoreCase(bidType);
	}
}
