/*
 * Builds the user's account screen from two server requests: a swipeable pager of earnings charts
 * with dot indicators, and a three-column grid of feature entries. fetchChartData parses the chart
 * list, rebuilds the pager and dots, then calls fetchConfig on every outcome. fetchConfig loads
 * the grid items and saves a copy to a file on a background thread, or reads the last saved copy
 * back on failure; either way the shared listener filters and pads the list on the UI thread.
 * mRefreshed and the PageReferenceManager state for mPageId decide whether onResume reloads. Grid
 * clicks branch to login, recharge or withdrawal gates, the monthly salary status check, a logout
 * confirmation, or an explicit or web-view launch.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralriren.investment.android.ui.pay.api.RechargeApi;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.ChartData;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.OnAsyncFinishListener;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.MyAccountConfig;
import com.ralriren.investment.android.entity.MyAccountConfig.MyAccountItem;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.entity.chart.AlreadyEarnBarItem;
import com.ralriren.investment.android.entity.chart.AprBarItem;
import com.ralriren.investment.android.entity.chart.ChartItem;
import com.ralriren.investment.android.entity.chart.CurrentPropertyItem;
import com.ralriren.investment.android.entity.chart.EarningsComparisonBarItem;
import com.ralriren.investment.android.entity.chart.PrincipalAndInterestToGetBackItem;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.investment.MonthSalaryActivity;
import com.ralriren.investment.android.ui.investment.MyMonthSalarySettingsInfoActivity;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.sc.SetTradePasswordActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.ui.web.WebViewFragment;
import com.ralriren.investment.android.utils.IOUtil;
import com.ralriren.investment.android.utils.Logger;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.TypeUtil;
import com.ralriren.investment.android.widget.ExpandableHeightGridView;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 我的理财
 */

public class MyAccountActivity extends CommonBaseActivity implements
		ChartData, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = MyAccountActivity.class.getSimpleName();
	private ViewPager mPager;
	private PageAdapter mPageAdapter;
	private LinearLayout mIndicatorLayout;
	private ExpandableHeightGridView mGridView;
	private Resources mResources;
	private SharedPreferences mSP;
	
	/**
	 * Id of the user whose data was last loaded; onResume compares it with the current user to
	 * force a reload after an account switch.
	 */
	private long mTempUserId;
	/**
	 * One blocking progress dialog shared by fetchMoneySalaryStatus and fetchTakeCashToken; each
	 * shows it under BLOCK_DIALOG and dismisses it in both its success and error callbacks.
	 */
	private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment
			.newInstance();
	public static final String BLOCK_DIALOG = "block_dialog";
	
	// 充值页面及提现页面URL
	private String mTakeCashUrl;
	private String mRechargeUrl;
	
	/**
	 * Used as the pager's offscreen page limit; PageAdapter knows five chart codes, so from any
	 * position the other four pages stay within the limit and keep their fragments.
	 */
	private static final int CACHE_SIZE = 4;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to resume the
	 * interrupted recharge or withdrawal flow.
	 */
	private static final int REQUEST_COMPLETE_PROFILE_FOR_RECHARGE = 4;
	private static final int REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL = 5;
	private static final int REQUEST_SET_TRADE_PASSWORD = 3;
	/** 下拉刷新标签开关 */
	private boolean mRefreshed = false;
	/**
	 * 我的理财页面功能项列表
	 */
	private List<MyAccountConfig.MyAccountItem> mMyAccountItemList = new ArrayList<MyAccountConfig.MyAccountItem>();

	/**
	 * Imageloader实例
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Chart entries in pager order, so a list index equals a pager position; saved and restored as
	 * a parcelable list across recreation.
	 */
	private ArrayList<ChartItem> mChartList = new ArrayList<ChartItem>();
	
	/**
	 * Chart fragments keyed by chart code, filled by PageAdapter.instantiateItem and cleared when
	 * new chart data arrives; updateSelectedPage treats a size not above the position as not
	 * ready.
	 */
	private Map<String, Fragment> mFragmentList = new HashMap<String, Fragment>();


	/**
	 * 功能项适配器
	 */
	private ItemAdapter mItemAdapter = new ItemAdapter();
	/**
	 * Monthly salary status strings; fetchMoneySalaryStatus compares the same values as literals,
	 * sending 0 and 4 to the opening page and 1 to 3 to the settings page.
	 */
	public static final String STATE_VALIDATING = "1";
	public static final String STATE_OPENED = "2";
	public static final String STATE_CLOSE_BY_USER = "3";
	public static final String STATE_CLOSE_BY_PLATE_FORM = "4";
	public static final String STATE_NOT_OPEN = "0";

	/**
	 * ChartData lookup by pager position; an index outside mChartList throws from ArrayList.get.
	 */
	@Override
	public ChartItem getData(int index) {
		return mChartList.get(index);
	}

	/**
	 * Views of one grid cell, kept as the convertView tag so ItemAdapter.getView avoids repeated
	 * lookups.
	 */
	public static class ViewHolder {
		private ImageView iconView;
		private TextView titleView;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Restores the chart list and draws its dots before the adapter is created, so the pager's
	 * first count matches the restored list. A logged-in user gets mRefreshed = true here, so the
	 * following onResume does not fetch again; the first load is left to onPostCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_account);
		mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
		setSupportActionBar(mToolbar);
		setupTitleBar(R.string.title_my_account);
		mResources = getResources();
		mSP = PreferenceManager.getDefaultSharedPreferences(this);
		mIndicatorLayout = (LinearLayout) findViewById(R.id.indicator_container);
		// On a fresh start there is no saved state and mChartList stays empty, which onPostCreate
		// reads as a need for a full refresh.
		if (savedInstanceState != null) {
			mChartList = savedInstanceState.getParcelableArrayList("chart_list");
			addIndicators(0);
		}
		FragmentManager fm = getFragmentManager();
		mPageAdapter = new PageAdapter(fm);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPageAdapter);
		mPager.addOnPageChangeListener(mOnPageChangeListener);
		mPager.setOffscreenPageLimit(CACHE_SIZE);

		mGridView = (ExpandableHeightGridView) findViewById(R.id.feature_layout);
		mGridView.setAdapter(mItemAdapter);
		mGridView.setOnItemClickListener(this);

		// A non-null login way is this class's test for a logged-in user throughout.
		User user = User.getInstance(this);
		if (user.getWayToLogin() != null) {
			mTempUserId = user.getId();
			mRefreshed = true;
		}
	}

	/**
	 * Posting runs the block later on the UI thread, after the view hierarchy is set up, so the
	 * refresh spinner can be shown. An empty chart list triggers the full chart-then-config chain;
	 * a restored list only refetches the grid configuration.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				if (TypeUtil.isEmpty(mChartList)) {
					onRefresh(SwipeRefreshLayoutDirection.TOP);
				} else {
					fetchConfig();
				}
			}
		});
	}

	/**
	 * Reloads charts when the page was flagged NEED_TO_REFRESH, when the logged-in user id differs
	 * from mTempUserId, or when the last load did not succeed. A logged-out user only gets the
	 * plain title and mRefreshed reset, so logging in later triggers a fetch.
	 */
	@Override
	public void onResume() {
		super.onResume();

		User user = User.getInstance(this);
		ActionBar ab = getSupportActionBar();

		if (user.getWayToLogin() == null) {
			mRefreshed = false;
			ab.setTitle(R.string.title_my_account);
		} else {
			PageInfo.StateRefresh state = PageReferenceManager
					.needToRefresh(mPageId);
			if (state == PageInfo.StateRefresh.NEED_TO_REFRESH) {
				mRefreshed = false;
			}

			if (mTempUserId != user.getId()) {
				mTempUserId = user.getId();
				mRefreshed = false;
			}

			if (!mRefreshed) {
				fetchChartData();
			}

			ab.setTitle(getString(R.string.title_xx_account,
					User.getDisplayName(this)));
		}
	}

	/**
	 * The pull direction is ignored; every pull reloads the charts, and the grid config follows
	 * through fetchChartData.
	 */
	@Override
	public void onRefresh(SwipeRefreshLayoutDirection direction) {
		fetchChartData();
	}

	/**
	 * Keeps pull-to-refresh off while the pager is dragged or settling, so a horizontal swipe is
	 * not taken as a vertical pull; it turns back on at idle.
	 */
	private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int pos) {
			updateSelectedPage(pos);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state != ViewPager.SCROLL_STATE_IDLE) {
				enableDisableSwipeRefresh(false);
			} else {
				enableDisableSwipeRefresh(true);
			}
		}
	};

	/**
	 * Replays the chart animation of the page that became current unless one is already running,
	 * then moves the selected dot. The size check guards against selection events that arrive
	 * before instantiateItem has registered fragments.
	 */
	private void updateSelectedPage(int pos) {
		if (mFragmentList.size() <= pos) {
			Log.d(TAG, "mFragmentList is not prepared.");
		} else {
			String tag = mChartList.get(pos).getCode();
			ChartFragment chartFragment = (ChartFragment) mFragmentList.get(tag);
			if (!chartFragment.isAnimRunning()) {
				chartFragment.show();
			}
			updatePageIndicator(pos);
		}
	}
	
	/**
	 * Exactly one dot is selected: the one whose index equals the position; every other dot is
	 * cleared.
	 */
	private void updatePageIndicator(int position) {
		int indicatorsNum = mIndicatorLayout.getChildCount();
		for (int i = 0; i < indicatorsNum; i++) {// update page indicator

			mIndicatorLayout.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putParcelableArrayList("chart_list", mChartList);
	}

	/**
	 * Restored state always returns the pager to the first chart, matching the dots drawn with
	 * addIndicators(0) in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		mPager.setCurrentItem(0);
	}

	/**
	 * 前往充值页面
	 */
	private void gotoRecharge() {
		User user = User.getInstance(this);
		if (user.getWayToLogin() == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			int status = mSP.getInt(
					"real_name_authentication_status", 0);
			if (status != 3) {// 判断完善资料状态
				new AlertDialog.Builder(this)
						.setMessage(R.string.no_completed_profile_hint)
						.setPositiveButton(
								R.string.fill_user_data_right_now,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										startActivityForResult(new Intent(
												MyAccountActivity.this,
												FillUserDataActivity.class),
												REQUEST_COMPLETE_PROFILE_FOR_RECHARGE);
									}
								}).setNegativeButton(R.string.recharge_not_now, null)
						.show();
			} else {
				// With the profile complete, the recharge itself is handed to RechargeApi.
				RechargeApi api;
                api = new RechargeApi(MyAccountActivity.this);
                api.executeRecharge(null);
			}
		}
	}

	/**
	 * 前往提现页面
	 */
	private void gotoCashWithdrawal() {
		User user = User.getInstance(this);
		if (user.getWayToLogin() == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			int status = mSP.getInt(
					"real_name_authentication_status", 0);
			if (status != 3) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.no_completed_profile_hint)
						.setPositiveButton(
								R.string.fill_user_data_right_now,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										startActivityForResult(new Intent(
												MyAccountActivity.this,
												FillUserDataActivity.class),
												REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL);
									}
								}).setNegativeButton(R.string.withdrawal_not_now, null)
						.show();
			} else {
				boolean hasTradePassword = mSP.getBoolean(
						"trade_password_status", false);
				if (!hasTradePassword) {
					new AlertDialog.Builder(this)
							.setMessage(R.string.no_trade_password_hint)
							.setPositiveButton(
									R.string.set_immediately,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivityForResult(new Intent(
													MyAccountActivity.this,
													SetTradePasswordActivity.class),
													REQUEST_SET_TRADE_PASSWORD);
										}
									}).setNegativeButton(
											R.string.withdrawal_not_now, null)
							.show();

				} else {
					// Both gates passed: the withdrawal page address is fetched from the server.
					fetchTakeCashToken();
				}
			}
		}
	}

	/**
	 * Shows the blocking dialog, then asks the server for the monthly salary state. A zero
	 * id5Status takes priority and opens the identity dialog; otherwise status 0 or 4 opens the
	 * opening page with rules and hint, 1 to 3 opens the settings page, and any other value only
	 * dismisses the dialog.
	 */
	private void fetchMoneySalaryStatus() {
		// The transaction comes from the support fragment manager, which the blocking dialog is
		// shown through, unlike the platform manager given to PageAdapter.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mBlockedDialogFragment
				.updateMessage(getString(R.string.progress_bar_checking_please_wait));
		mBlockedDialogFragment.show(ft, BLOCK_DIALOG);
		String url = SydApp.sHost + "1.1/fixedmonth/init";
		FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
				url, new TypeReference<JSONObject>() {
				}, new SydJsonResponseListener() {
					@Override
					public void onSuccessfulResponse(JSONObject jsonObject,
							int dataStatus) {
						mBlockedDialogFragment.dismissAllowingStateLoss();
						Logger.i(TAG, "fetchMoneySalaryStatus " + jsonObject.toJSONString());
						if (dataStatus == 0) {
							JSONObject data = jsonObject.getJSONObject("data");
							String status = data.getString("status");
							// getIntValue yields 0 for a missing field, so a reply without
							// id5Status is handled like an unverified identity.
							int id5Status = data.getIntValue("id5Status"); //0 未通过
							if (id5Status == 0) {
								showId5NotVerifyDialog();
							} else if ("0".equals(status) || "4".equals(status)) {
								String rules = data.getString("rules");
								String hint = data.getString("hint");
								gotoOpenMonthSalary(status, rules, hint);
							} else if ("1".equals(status) || "2".equals(status) || "3".equals(status)) {
								String rules = data.getString("rules");
								gotoMonthSalarySettings(status, rules);
							}
						} else {
							ToastBuilder builder = new ToastBuilder(
									MyAccountActivity.this,
									jsonObject.getString("errorMessage"));
							builder.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastBuilder builder = new ToastBuilder(
								MyAccountActivity.this, R.string.loading_error);
						builder.show();
						mBlockedDialogFragment.dismissAllowingStateLoss();
					}
				});
		request.enqueue();
	}

	/**
	 * 开通开工资详情页
	 */
	private void gotoOpenMonthSalary(String status, String rules, String hint) {
		Intent intent = new Intent(this, MonthSalaryActivity.class);
		intent.putExtra("state", status);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("rules", rules);
		intent.putExtra("hint", hint);
		startActivity(intent);
	}
	
	/**
	 * 开工资设置详情页
	 */
	private void gotoMonthSalarySettings(String status, String rules) {
		Intent intent = new Intent(this, MyMonthSalarySettingsInfoActivity.class);
		intent.putExtra("state", status);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("rules", rules);
		startActivity(intent);
	}
	
	/**
	 * Id5没有验证时弹出
	 */
	private void showId5NotVerifyDialog() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.no_id5_tip)
        .setPositiveButton(R.string.fill_right_now,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        Intent intent = new Intent(MyAccountActivity.this, FillUserDataActivity.class);
                        intent.putExtra("just_finish", true);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.do_not_fill, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
	}

	/**
	 * Only RESULT_OK replies are acted on. Both the withdrawal profile request and the trade
	 * password request lead back to gotoCashWithdrawal, which re-checks its gates; other codes are
	 * ignored.
	 */
	@Override
	public void onActivityResult(int rqstCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (rqstCode == REQUEST_COMPLETE_PROFILE_FOR_RECHARGE) {
				gotoRecharge();
			} else if (rqstCode == REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL) {
				gotoCashWithdrawal();
			} else if (rqstCode == REQUEST_SET_TRADE_PASSWORD) {
				gotoCashWithdrawal();
			}
		}
	}

	/**
	 * 请求提现token
	 */
	private void fetchTakeCashToken() {
		String url = "https://passport.lender.example/app/to/wap";
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mBlockedDialogFragment
				.updateMessage(getString(R.string.progress_bar_checking_please_wait));
		mBlockedDialogFragment.show(ft, BLOCK_DIALOG);
		FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
				url, new TypeReference<JSONObject>() {
				}, new SydJsonResponseListener() {
					@Override
					public void onSuccessfulResponse(JSONObject jsonObject, int dataStatus) {
						if (dataStatus == 0) {
							String url = jsonObject.getString("data");
							if (null != url) {
								Intent intent = new Intent(MyAccountActivity.this, WebViewActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title",
										getString(R.string.cash_withdrawal));
								startActivity(intent);
							}
						} else {
							ToastBuilder builder = new ToastBuilder(MyAccountActivity.this, jsonObject.getString("errorMessage"));
							builder.show();
						}
						// Reached on both branches, so the blocking dialog closes whether or not a
						// page was opened.
						mBlockedDialogFragment.dismissAllowingStateLoss();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastBuilder builder = new ToastBuilder(
								MyAccountActivity.this, R.string.loading_error);
						builder.show();
						mBlockedDialogFragment.dismissAllowingStateLoss();

					}
				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = super.getParams();
				params.put("url", mTakeCashUrl);
				return params;
			}
		};
		request.enqueue();
	}

	/**
	 * Maps each chart code to its fragment type. POSITION_NONE together with code-based item ids
	 * makes notifyDataSetChanged rebuild every page while fragments are looked up by chart code
	 * instead of by position.
	 */
	private class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			// An unknown code leaves f null; fetchChartData only adds entries with the five known
			// codes, so mChartList holds none.
			Fragment f = null;
			ChartItem chartItem = mChartList.get(pos);
			String code = chartItem.getCode();
			if ("incomeRatio".equals(code)) {
				f = EarningsComparisonBarChartFragment.newInstance(pos);
			} else if ("currentAsset".equals(code)) {
				f = CurrentPropertyFragment.newInstance(pos);
			} else if ("willInterestPrincipal".equals(code)) {
				f = PrincipalAndInterestToGetBackBarChartFragment
						.newInstance(pos);
			} else if ("sumEarned".equals(code)) {
				f = AlreadyEarnBarChartFragment.newInstance(pos);
			} else if ("annualEarned".equals(code)) {
				f = AprBarChartFragment.newInstance(pos);
			}
			return f;
		}

		/**
		 * The superclass returns an existing fragment when one with this item id is present. A
		 * reused fragment that was already created reloads its data, since getItem is not called
		 * for it; either way it is registered under its chart code for updateSelectedPage.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ChartFragment fragment = (ChartFragment) super.instantiateItem(
					container, position);
			if (fragment.isCreated()) {
				fragment.refreshData();
			}
			ChartItem chartItem = mChartList.get(position);
			String code = chartItem.getCode();
			mFragmentList.put(code, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return mChartList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * The id is the chart code's hash, so a chart that moves, for example sumEarned going from
		 * position 3 to 1, keeps its existing fragment.
		 */
		@Override
		public long getItemId(int position) {
			ChartItem chartItem = mChartList.get(position);
			String code = chartItem.getCode();
			return code.hashCode();
		}
	}

	/**
	 * Marks the page REFRESHING and hides the dots while at most one chart is known, then requests
	 * the chart list. Every outcome ends in exactly one fetchConfig call, and the refresh state
	 * and mRefreshed are finally set by fetchConfig, or here too on a network error.
	 */
	public void fetchChartData() {
		PageReferenceManager.setRefreshByKey(mPageId,
				PageInfo.StateRefresh.REFRESHING);
		if (mChartList.size() <= 1) {
			mIndicatorLayout.setVisibility(View.GONE);
		}

		String jsonDataUrl = SydApp.sHost + "1.1/myaccount/earning/chart";
		FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
				jsonDataUrl, new TypeReference<JSONObject>() {
				}, new SydJsonResponseListener() {
					@Override
					public void onSuccessfulResponse(JSONObject jsonObject,
							int dataStatus) {
						if (dataStatus == 0) {
							JSONArray jsArr = jsonObject.getJSONArray("data");
							// An empty array hides the pager and dots, shows an error toast and
							// returns early, after its own fetchConfig so the later call is
							// skipped.
							final int size = jsArr.size();
							if (size == 0) {
								mPager.setVisibility(View.GONE);
								mIndicatorLayout.setVisibility(View.GONE);
								fetchConfig();
								Toast.makeText(MyAccountActivity.this,
										"数据错误，请重试", Toast.LENGTH_LONG).show();
								Logger.e(TAG, "wrong response: " + jsonObject);
								return;
							}
							// Activity 未结束时才更新界面
							if(!isFinishing()){
								mChartList.clear();
								// Cleared with the chart list so instantiateItem registers only
								// fragments of the new data.
								mFragmentList.clear();
								for (int i = 0; i < size; ++i) {
									JSONObject newsJsonObject = jsArr
											.getJSONObject(i);
									ChartItem item;
									String code = newsJsonObject.getString("code");
									String title = newsJsonObject.getString("title");
									if ("currentAsset".equals(code)) {// 当前资产图表
										item = JSON.parseObject(
												newsJsonObject.toJSONString(),
												CurrentPropertyItem.class);
									} else if ("willInterestPrincipal".equals(code)) {// 待收本息
										item = JSON
												.parseObject(
														newsJsonObject
																.toJSONString(),
														PrincipalAndInterestToGetBackItem.class);
									} else if ("sumEarned".equals(code)) {// 收益总额
										item = JSON
												.parseObject(
														newsJsonObject
																.toJSONString(),
														AlreadyEarnBarItem.class);
									} else if ("annualEarned".equals(code)) { // 年化收益率
										item = JSON
												.parseObject(
														newsJsonObject
																.toJSONString(),
														AprBarItem.class);
									} else if ("incomeRatio".equals(code)) { // 收益率对比
										item = JSON
												.parseObject(
														newsJsonObject
																.toJSONString(),
														EarningsComparisonBarItem.class);
									} else {
										Toast.makeText(MyAccountActivity.this,
												"本版不不支持\"" + title + "\"模块", Toast.LENGTH_LONG).show();
										// A code outside the five known ones names the module in a
										// toast and ends the loop, so later entries in the reply
										// are not added to mChartList.
										break;
									}
									// The list was cleared and entries are added in order, so
									// index i equals the current size and this appends.
									mChartList.add(i, item);
	
								}
								// The adapter is notified before the dots are rebuilt so the
								// current item reflects the new page count.
								mPageAdapter.notifyDataSetChanged();
								addIndicators(mPager.getCurrentItem());
								mPager.setVisibility(View.VISIBLE);
								// Dots appear only for two or more charts, matching addIndicators,
								// which draws none for a single chart.
								if (size > 1) {
									mIndicatorLayout.setVisibility(View.VISIBLE);
								}
							}
						} else {
							mPager.setVisibility(View.GONE);
							mIndicatorLayout.setVisibility(View.GONE);
							Toast.makeText(MyAccountActivity.this,
									jsonObject.getString("errorMessage"),
									Toast.LENGTH_LONG).show();
						}

						fetchConfig();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPager.setVisibility(View.GONE);
						mIndicatorLayout.setVisibility(View.GONE);
						Toast.makeText(MyAccountActivity.this,
								R.string.loading_error, Toast.LENGTH_LONG)
								.show();
						PageReferenceManager.setRefreshByKey(mPageId,
								PageInfo.StateRefresh.NEED_TO_REFRESH);
						mRefreshed = false;

						fetchConfig();
					}
				});
		request.enqueue();
	}

	/**
	 * Rebuilds one dot per chart and selects the one at pos. For example, three charts give three
	 * 5 dip square dots with 2 dip left and right margins; zero or one chart leaves the container
	 * empty.
	 */
	private void addIndicators(int pos) {
		mIndicatorLayout.removeAllViews();
		if (mChartList.size() > 1) {
			int viewSize = mResources
					.getDimensionPixelSize(R.dimen.dimen_5_dip);
			int viewMargin = mResources
					.getDimensionPixelSize(R.dimen.dimen_2_dip);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					viewSize, viewSize);
			layoutParam.setMargins(viewMargin, 0, viewMargin, 0);
			for (int i = 0; i < mChartList.size(); ++i) {
				View view = new View(this);
				view.setBackgroundResource(R.drawable.dot_view_selector);
				mIndicatorLayout.addView(view, layoutParam);
			}
			updatePageIndicator(pos);
		}
	}

	/**
	 * Requests the grid configuration with key=account. A reply with status 0 and non-null data
	 * replaces mMyAccountItemList, saves an unfiltered copy to the file, and then filters through
	 * the listener; any other reply or a network error reads the saved file back. Only the first
	 * case counts as a successful refresh, which also stops the spinner.
	 */
	private void fetchConfig() {
		String jsonDataUrl = SydApp.sHost + "1.2/configure/key/android";
		FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
				jsonDataUrl, new TypeReference<JSONObject>() {
				}, new SydJsonResponseListener() {
					@Override
					public void onSuccessfulResponse(JSONObject jsonObject,
							int dataStatus) {
						// True only when fresh data was parsed; it sets mRefreshed and the page
						// state DONE or NEED_TO_REFRESH.
						boolean 
							fetchFlag = false;
						if (dataStatus == 0) {
							if (jsonObject.getString("data") != null) {
								MyAccountConfig resp = JSON.parseObject(
										jsonObject.toJSONString(),
										MyAccountConfig.class);
								mMyAccountItemList = resp.getData();
								saveGuideConfig(null);
								listener.onFinish();
								fetchFlag = true;
							} else {
								restoreGuideConfig(listener);
							}
						} else {
							restoreGuideConfig(listener);
						}
						mRefreshed = fetchFlag;//记录数据是否刷新成功
						if (fetchFlag) {
							PageReferenceManager.setRefreshByKey(mPageId,
									PageInfo.StateRefresh.DONE);
						} else {
							PageReferenceManager
									.setRefreshByKey(
											mPageId,
											PageInfo.StateRefresh.NEED_TO_REFRESH);
						}
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						mRefreshed = false;
						PageReferenceManager.setRefreshByKey(
								mPageId,
								PageInfo.StateRefresh.NEED_TO_REFRESH);
						mSwipeRefreshLayout.setRefreshing(false);
						restoreGuideConfig(listener);
					}
				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = super.getParams();
				params.put("key", "account");
				return params;
			}
		};
		request.enqueue();
	}

	// 点击跳转到具体的页面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyAccountItem myAccountItem = mMyAccountItemList.get(position);
		String code = myAccountItem.getCode();
		//记录充值和提现url
		if("withdraw".equalsIgnoreCase(code)){
			mTakeCashUrl = myAccountItem.getUrl();
		}else if("recharge".equalsIgnoreCase(code)){
			mRechargeUrl = myAccountItem.getUrl();
		}
		String packageName = myAccountItem.getPackageName();
		String className = myAccountItem.getClassName();
		User user = User.getInstance(this);
		if (user.getWayToLogin() == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			Intent intent;
			if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
				intent = new Intent();
				intent.setClassName(packageName, className);
			} else {
				intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", myAccountItem.getUrl());
				intent.putExtra(
						"title",
						TextUtils.isEmpty(myAccountItem.getSubTitle()) ? myAccountItem
								.getTitle() : myAccountItem.getSubTitle());
			}
			// An explicit component naming a missing activity throws ActivityNotFoundException
			// from startActivity, which is turned into an error toast.
			try {
				// Recharge, withdraw, logout and monthly salary codes run their own flows and
				// never start the intent built above.
				if ("recharge".equalsIgnoreCase(code)) {
					gotoRecharge();
				} else if ("withdraw".equalsIgnoreCase(code)) {
					gotoCashWithdrawal();
				} else if("securityLogout".equals(code)){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.logout_msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears the stored user, flags the web view page for reload, then
							// starts the logout intent.
							User.clearUser(MyAccountActivity.this);
							PageReferenceManager.setRefreshByClassNameAndCode(WebViewFragment.class.getSimpleName(), "webview", PageInfo.StateRefresh.NEED_TO_REFRESH);
							startActivity(AppHelper.makeLogoutIntent(MyAccountActivity.this));
						}
					});
					builder.setNegativeButton(R.string.cancel, null);
					builder.setCancelable(false);
					builder.show();
				} else if("myMonthSalary".equalsIgnoreCase(code)) {
					fetchMoneySalaryStatus();
				} else{
					// The yiScore page receives need_to_refresh set to true.
					if("yiScore".equalsIgnoreCase(code)){
						intent.putExtra("need_to_refresh", true);
					}
					startActivity(intent);
				}
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "页面指向错误！", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * 过滤ItemList
	 * 1.如果Item的version比当前版本高，说明不支持，剔除Item
	 * 2.退出登录Item为不能显示时，剔除Item
	 * 3.如果不足整数列时，补充空对象凑成整数列（显示分割线使用）
	 */
	private void filterItemList() {
		User user = User.getInstance(this);
		ListIterator<MyAccountItem> listIterator = mMyAccountItemList.listIterator();
		while (listIterator.hasNext()) {
			MyAccountItem myAccountItem = listIterator.next();
			boolean isUnSupported = false;
			if(!TextUtils.isEmpty(myAccountItem.getVersion())){
				// An item is dropped when AppHelper.hasNewVersion reports its required version as
				// newer than the running one; an empty version never drops it.
				isUnSupported = AppHelper.hasNewVersion(SydApp.sVersionName, myAccountItem.getVersion());
			}
			//不支持，或者是退出登录项但未登录时，剔除
			if (isUnSupported  ||
					("securityLogout".equals(myAccountItem.getCode()) && user.getWayToLogin() == null)) {
				listIterator.remove();
			}
		}
		int lastLineItemSize = mMyAccountItemList.size() % 3;
		if(lastLineItemSize != 0){
		    for (int i = 0; i < 3 - lastLineItemSize; i++) {
				MyAccountItem tmpItem = new MyAccountItem();
				mMyAccountItemList.add(tmpItem);
			}
		}
	}
	/** 保存离线的模块配置文件 */
	private void saveGuideConfig(final OnAsyncFinishListener listener) {
		final List<MyAccountItem> items = new ArrayList<MyAccountItem>(mMyAccountItemList);
		new Thread(){
			public void run() {
				FileOutputStream fos = null;
				ObjectOutputStream oos = null;
				try {
					File filesDir = getFilesDir();
					fos = new FileOutputStream(filesDir.getAbsoluteFile() + "/" + MY_ACCOUNT_CONFIG_FILE_NAME);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(items);
					oos.flush();
					oos.close();
					if(listener != null){
						listener.onFinish();
					}
				} catch (IOException e) {
					Log.w(TAG, "saveGuideConfig error", e);
				}finally {
					IOUtil.close(oos);
					IOUtil.close(fos);
				}
			}
		}.start();
	}
	/**
	 * File name inside the app's files directory, shared by the save and restore methods.
	 */
	private static final String MY_ACCOUNT_CONFIG_FILE_NAME = "my_account_config";
	/** 恢复离线模块配置文件 */
	private void restoreGuideConfig(final OnAsyncFinishListener listener) {
		new Thread() {
			public void run() {
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try {
					File filesDir = getFilesDir();
					File configFile = new File(filesDir.getAbsoluteFile() + "/" + MY_ACCOUNT_CONFIG_FILE_NAME);
					if (!configFile.exists()) {
						mRefreshed = false;
						return;
					}
					fis = new FileInputStream(configFile);
					ois = new ObjectInputStream(fis);
					mMyAccountItemList = (List<MyAccountItem>) ois.readObject();
					if(listener != null){
						listener.onFinish();
					}
				} catch (IOException | ClassNotFoundException e) {
					Log.w(TAG, "restoreGuideConfig error", e);
				}finally{
					mRefreshed = false;
					IOUtil.close(fis);
					IOUtil.close(ois);
				}
			}
		}.start();
	}

	/**
	 * Filtering must precede the notify, because the adapter reads mMyAccountItemList directly for
	 * its count and cells.
	 */
	private void updateFeatureView() {
		filterItemList();
		mItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared completion callback for the fetch and restore paths; it may be called from a
	 * background thread, so the grid update is posted to the UI thread. An empty list leads to no
	 * filtering and no notify.
	 */
	final OnAsyncFinishListener listener = new OnAsyncFinishListener() {
		@Override
		public void onFinish() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMyAccountItemList.size() != 0) {
						updateFeatureView();
					}
				}
			});
		}
	};

	/**
	 * Backs the feature grid straight from mMyAccountItemList without a copy, so the list must be
	 * replaced or changed on the UI thread before notifyDataSetChanged.
	 */
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMyAccountItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMyAccountItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Padding cells added by filterItemList have no title, so they are disabled and produce no
		 * click for onItemClick.
		 */
		@Override
		public boolean isEnabled(int position) {
			MyAccountItem item = mMyAccountItemList.get(position);
			return !TextUtils.isEmpty(item.getTitle());
		}

		/**
		 * Reuses the holder stored in convertView's tag when present. The icon is fetched
		 * asynchronously with loadImage and set on the holder's image view in the completion
		 * callback, and the title is set right away.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(MyAccountActivity.this,
						R.layout.item_feature, null);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyAccountItem item = mMyAccountItemList.get(position);
			holder.titleView.setText(item.getTitle());
			final ViewHolder itemHolder = holder;
			imageLoader.loadImage(item.getImage(), SydApp.sDisplayImageOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							itemHolder.iconView.setImageBitmap(loadedImage);
						}
					});
			return convertView;
		}
	}
}
