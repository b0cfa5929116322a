/*
 * Shows the repayment schedule of one bid as a pull-to-refresh list. Each row is a period with a
 * name, a date, a colored status and a variable set of name/value lines. onCreate reads the bid id
 * and type and wires the adapter; onPostCreate starts the first load after layout; every refresh
 * reloads the whole schedule with those two values as parameters. The response replaces mItemList,
 * which ItemAdapter reads directly, and onSaveInstanceState keeps the id and type so a recreated
 * screen can request the same schedule.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.RepaymentList;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * 待收款明细
 * 
 */
public class RepayDetailsActivity extends CommonBaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = RepayDetailsActivity.class
			.getSimpleName();

	private ListView mListView;

	private LayoutInflater mInflater;

	private List<RepaymentList> mItemList = new ArrayList<>();
	private ItemAdapter mItemAdapter;
	private long mBid;
	private String mBidType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_pull_to_refresh_list);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// The id and type are read from the intent, the saved state or the URL parameters. Both
		// are sent by refresh, so they must be set before the first load.
		mBid = getBidIdFromParams(this, savedInstanceState, mUrlParamMap);
		mBidType = getBidTypeFromParams(this, savedInstanceState, mUrlParamMap);

		mListView = (ListView) findViewById(R.id.list);
		mItemAdapter = new ItemAdapter();
		// The padding footer is added before setAdapter, which ListView requires on older platform
		// versions; the adapter's count does not include it.
		View paddingFooterLayout = mInflater.inflate(R.layout.footer_padding,
				mListView, false);
		mListView.addFooterView(paddingFooterLayout);
		mListView.setAdapter(mItemAdapter);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setTitle(R.string.repay_details);
		mSwipeRefreshLayout
				.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Posted so it runs once the layout is attached, letting the indicator show and the first
		// load start without a user gesture.
		mSwipeRefreshLayout.post(new Runnable() {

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
		// Kept so a recreated activity can read the same bid back from the saved state in
		// onCreate.
		outState.putLong("bid", mBid);
		outState.putString("bidType", mBidType);
	}

	@Override
	public void onRefresh(SwipeRefreshLayoutDirection direction) {
		// The direction is ignored: a pull either way reloads the full schedule, with no paging.
		refresh();
	}

	public void refresh() {
		RequestHelper
				.getRequest(
						"https://app.invest.example/app/1.1/myinvest/repay/list",
						new TypeReference<HttpResult<List<RepaymentList>>>() {},
						new SimpleCallback<HttpResult<List<RepaymentList>>>() {
							@Override
							public void onResponseSuccessful(
									HttpResult<List<RepaymentList>> response) {
								// Success replaces all rows with the response list; an error code
								// keeps the old rows and shows a toast.
								if (response.getErrorCode() == 0) {
									mItemList.clear();
									mItemList.addAll(response.getData());
								} else {
									Toast.makeText(RepayDetailsActivity.this,
											R.string.loading_error,
											Toast.LENGTH_SHORT).show();
								}
								refreshListView();
								mSwipeRefreshLayout.setRefreshing(false);
							}

							@Override
							public void onServerError() {
								// A server failure leaves the rows unchanged and only stops the
								// indicator.
								refreshListView();
								mSwipeRefreshLayout.setRefreshing(false);
							}
						}).addParameter("bidId", String.valueOf(mBid))
				.addParameter("requestType", mBidType).enqueue();
	}

	private void refreshListView() {
		mItemAdapter.notifyDataSetChanged();
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	private static class ViewHolder {
		View itemLayout;
		TextView phase;
		TextView date;
		TextView state;
		/**
		 * Captured from the freshly inflated layout, so a recycled row that had a server color
		 * applied can be reset.
		 */
		ColorStateList stateDefaultColors;
		View divider;
		LinearLayout item_container;
		ImageView currentIcon;
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its views cached in the tag only when no recycled view is
			// passed in.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_repay_detail,
						mListView, false);
				holder = new ViewHolder();
				holder.itemLayout = convertView.findViewById(R.id.item_layout);
				holder.phase = (TextView) convertView.findViewById(R.id.phase);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.stateDefaultColors = holder.state.getTextColors();
				holder.divider = convertView.findViewById(R.id.divider);
				holder.item_container = (LinearLayout) convertView
						.findViewById(R.id.item_container);
				holder.currentIcon = (ImageView)convertView.findViewById(R.id.current_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			makeItemValue(position, holder);
			return convertView;
		}

		private void makeItemValue(int position, ViewHolder holder) {
			RepaymentList item = mItemList.get(position);
			holder.phase.setText(item.getName());
			holder.date.setText(item.getTime());
			holder.state.setText(item.getStatusDesc());
			// Only a six-character value is used, with "#" added; e.g. "FF0000" becomes "#FF0000".
			// Any other value restores the layout's default text color.
			if (!TextUtils.isEmpty(item.getStatusColor()) && item.getStatusColor().length() == 6) {
				holder.state.setTextColor(Color.parseColor("#"+item.getStatusColor()));
			} else {
				holder.state.setTextColor(holder.stateDefaultColors);
			}
			
			// The marker shows only when currentPeriod equals 1.
			holder.currentIcon.setVisibility(item.getCurrentPeriod()==1?View.VISIBLE:View.GONE);
			// Cleared first because a recycled row still holds the lines of the item it showed
			// before; one line is then inflated per body entry.
			holder.item_container.removeAllViews();
			for (RepaymentList.Item bodyItem : item.getBodyList()) {
				View v = mInflater.inflate(R.layout.item_item_repay_detail,
						mListView, false);
				TextView name = (TextView) v.findViewById(R.id.name);
				TextView value = (TextView) v.findViewById(R.id.value);
				name.setText(bodyItem.getName());
				value.setText(bodyItem.getVal());
				holder.item_container.addView(v);
			}
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids do not stay stable across reloads.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}
	}
}
