/*
 * Shows a paged capital statement list for one account mode, grouped under pinned month headers,
 * with pull-to-refresh. onViewCreated starts the first load of page 1 through onRefresh. refresh
 * sends pageNo, accountMode and pageSize, and on success appendDetailRecords adds the entries,
 * sortStatementEntitysByGroup rebuilds the month map and section index, and refreshListView
 * notifies ItemAdapter. The adapter reads only the map and the index, so both must be rebuilt
 * together whenever the flat list changes. Failures show a load-error layout, and clicking it
 * reloads page 1.
 */
package com.ralriren.investment.android.ui.money;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.StatementEntity;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.NetRequest;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.PinnedHeaderListView;
import com.ralriren.investment.android.widget.SectionedBaseAdapter;
import com.ralriren.investment.android.widget.refresh.MultiSwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoneyDetailFragment extends TabCommonFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private static final String TAG = MoneyDetailFragment.class.getSimpleName();

	/**
	 * Sent as pageSize. Each successful page that has data advances mNextPageNo by exactly one,
	 * however many entries it held.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * One tag shared by every request from this fragment, so refresh can cancel the pending
	 * request before it enqueues the next one.
	 */
	private final Object REQUEST_TAG = new Object();

	private FrameLayout mMainLayout;

	private View mNoDataLayout;
	private MultiSwipeRefreshLayout mSwipeRefreshLayout;
	private PinnedHeaderListView mListView;

	private LayoutInflater mInflater;
	private Activity mActivity;

	/**
	 * Flat list of all loaded entries in server order. It is cleared when page 1 arrives and
	 * appended to for later pages.
	 */
	private List<StatementEntity> mStatementEntityList = new ArrayList<>();
	/**
	 * Maps a month string to its entries. LinkedHashMap keeps the months in the order they first
	 * appear in the flat list.
	 */
	private LinkedHashMap<String, ArrayList<StatementEntity>> mStatementEntityMap = new LinkedHashMap<>();
	/**
	 * Maps a section position to a month key. For example, entries with months A, A, B give {0: A,
	 * 1: B}, and the adapter resolves every section through this map.
	 */
	private HashMap<Integer, String> mStatementEntitySectionIndex = new HashMap<>();
	private int mAccountMode;
	/**
	 * Page requested by a bottom pull. It starts at 1 and is set to pageNo + 1 only after a page
	 * that returned data.
	 */
	private int mNextPageNo = 1;

	private ItemAdapter mItemAdapter;

	private int mColorGreen;
	private int mColorRed;
	private int mColorBlack;

	public MoneyDetailFragment() {
		if (PatchVerifier.PREVENT_VERIFY) {
			try {
				System.out.println(Hack.class);
			} catch (Throwable e) {}
		}
	}

    /**
     * Stores both code and account_mode, but onCreate reads only account_mode.
     */
    public static MoneyDetailFragment newInstance(String code, int accountMode) {
        MoneyDetailFragment fragment = new MoneyDetailFragment();
        Bundle b = new Bundle();
        b.putString("code", code);
        b.putInt("account_mode", accountMode);
        fragment.setArguments(b);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // On recreation, the value saved by onSaveInstanceState under the same key takes
        // precedence over the arguments.
        if(savedInstanceState == null){
            mAccountMode = getArguments().getInt("account_mode");
        }else{
            mAccountMode = savedInstanceState.getInt("account_mode");
        }

		// Colors are resolved once here and used by setViewHolder for inflow, outflow and zero
		// rows.
		Resources resources = getResources();
		mColorGreen = resources.getColor(R.color.normal_flow);
		mColorRed = resources.getColor(R.color.second_orange);
		mColorBlack = resources.getColor(R.color.normal_title_dark_gray);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mMainLayout = (FrameLayout) inflater.inflate(R.layout.fragment_money_detail, container, false);

		mNoDataLayout = mMainLayout.findViewById(R.id.no_data);
		mSwipeRefreshLayout = (MultiSwipeRefreshLayout) mMainLayout.findViewById(R.id.swipe_refresh);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
				R.color.swipe_color_3, R.color.swipe_color_4);

		mListView = (PinnedHeaderListView)mMainLayout.findViewById(R.id.list);

		return mMainLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mItemAdapter = new ItemAdapter();

		mListView.setEmptyView(mNoDataLayout);
		mListView.setAdapter(mItemAdapter);
		// Both the list and the no-data view are swipeable, so pulling still works while the list
		// is empty.
		mSwipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.no_data);
		// Starts as top-only. appendDetailRecords switches it to BOTH once a page returns data.
		mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
		mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner and the first page-1 load run after the view is attached.
        mSwipeRefreshLayout.post(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("account_mode", mAccountMode);
    }

    @Override
	public void onRefresh(SwipeRefreshLayoutDirection direction) {
		// A top pull reloads page 1, which replaces the data. Any other direction requests
		// mNextPageNo, which is appended.
		if (direction == SwipeRefreshLayoutDirection.TOP) {
			refresh(1, false);
		} else {
			refresh(mNextPageNo, false);
		}
	}

	/**
	 * pageNo is final because the callback captures it. With refreshingAnim true, the method
	 * scrolls to the top and shows the spinner itself; the error-layout click uses this.
	 */
	public void refresh(final int pageNo, boolean refreshingAnim) {
		if (refreshingAnim) {
			mListView.setSelection(0);
			mSwipeRefreshLayout.setRefreshing(true);
		}
		Map<String, String> params = new HashMap<>();
		params.put("pageNo", String.valueOf(pageNo));
		params.put("accountMode", String.valueOf(mAccountMode));
		params.put("pageSize", String.valueOf(PAGE_SIZE));

		NetRequest request = RequestHelper.getRequest("https://app.example/app/1.4/mycapital/detail/list",
				new TypeReference<HttpResult<List<StatementEntity>>>() {
					{
						if (PatchVerifier.PREVENT_VERIFY) {
							try {
								System.out.println(Hack.class);
							} catch (Throwable e) {}
						}
					}
				}, new SimpleCallback<HttpResult<List<StatementEntity>>>() {
					{
						if (PatchVerifier.PREVENT_VERIFY) {
							try {
								System.out.println(Hack.class);
							} catch (Throwable e) {}
						}
					}

					@Override
					public void onResponseSuccessful(HttpResult<List<StatementEntity>> response) {
						// An errorCode of 0 means success. Any other code takes the same failure
						// path as a server error, except that it also shows a toast.
						if (response.getErrorCode() == 0) {
							appendDetailRecords(response, pageNo);

							sortStatementEntitysByGroup();
							refreshListView(false);
						} else {
							// Shows the error layout and then wipes all loaded data through
							// refreshListView(true).
							UiHelper.showLoadErrorLayout(mActivity, mMainLayout, true, MoneyDetailFragment.this);
							refreshListView(true);
							Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
						}
						// The spinner is stopped on both the success and the failure branch.
						mSwipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onServerError() {
						mSwipeRefreshLayout.setRefreshing(false);
						UiHelper.showLoadErrorLayout(mActivity, mMainLayout, true, MoneyDetailFragment.this);
						refreshListView(true);
					}
				}).addParameters(params);
		// The cancel comes before setTag, so the new request is not among those cancelled.
		RequestHelper.cancel(REQUEST_TAG);
		request.setTag(REQUEST_TAG);
		request.enqueue();
	}

	private void appendDetailRecords(HttpResult<List<StatementEntity>> listHttpResult,
                                     int pageNo) {
		// Page 1 replaces the list; every other page appends to it.
		if (pageNo == 1) {
			mStatementEntityList.clear();
		}
		List<StatementEntity> data = listHttpResult.getData();
		int size = data == null ? 0 : data.size();
		// An empty or null page restricts pulling to the top and leaves mNextPageNo unchanged,
		// which stops further bottom loads. The data already loaded stays, unless page 1 has just
		// cleared it.
		if (size == 0) {
			mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
		} else {
			mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
			// For example, page 2 with 10 entries sets mNextPageNo to 3.
			mNextPageNo = pageNo + 1;
			mStatementEntityList.addAll(data);
		}
	}

	/**
	 * Rebuilt from scratch each time because pages only append to the flat list.
	 */
	private void sortStatementEntitysByGroup() {
		mStatementEntityMap.clear();
		mStatementEntitySectionIndex.clear();

		int index = 0;
		ArrayList<StatementEntity> list;
		for(StatementEntity item : mStatementEntityList) {
			// Groups by getBalanceMonthStr. A later entry from a month already seen joins that
			// month's first group even if other months came between.
			list = mStatementEntityMap.get(item.getBalanceMonthStr());
			if(list == null) {
				list = new ArrayList<>();
				list.add(item);
				mStatementEntityMap.put(item.getBalanceMonthStr(), list);
				// index grows only when a new month appears, so the keys run 0..n-1, matching
				// getSectionCount.
				mStatementEntitySectionIndex.put(index++, item.getBalanceMonthStr());
			}else{
				list.add(list.size(), item);
			}
		}
	}

	/**
	 * With empty true, all data is dropped so the adapter reports zero sections. Otherwise the
	 * method only toggles the no-data view, based on whether the flat list is empty.
	 */
	private void refreshListView(boolean empty) {
		if(empty) {
			// Replaced with a new list rather than cleared. Later appends go into this new
			// instance.
			mStatementEntityList = new ArrayList<>();
			mStatementEntityMap.clear();
            mStatementEntitySectionIndex.clear();
		} else {
			if (mStatementEntityList.isEmpty()) {
				mNoDataLayout.setVisibility(View.VISIBLE);
			} else {
				mNoDataLayout.setVisibility(View.GONE);
			}
		}
        mItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only the load-error layout is handled. It reloads page 1 with the spinner, then calls
		// showLoadErrorLayout with false, whereas the failure paths pass true.
		switch (v.getId()) {
			case R.id.load_error_layout:
				refresh(1, true);
				UiHelper.showLoadErrorLayout(mActivity, mMainLayout, false, MoneyDetailFragment.this);
				break;
			default:
				break;
		}
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	private static class SectionViewHolder {
		View headerContainer;
		TextView headerText;

		private SectionViewHolder() {
			if (PatchVerifier.PREVENT_VERIFY) {
				try {
					System.out.println(Hack.class);
				} catch (Throwable e) {}
			}
		}
	}

	private static class ViewHolder {
		TextView action;
		TextView actionAmount;
		TextView actionAmountUnit;
		TextView date;
		TextView balance;

		private ViewHolder() {
			if (PatchVerifier.PREVENT_VERIFY) {
				try {
					System.out.println(Hack.class);
				} catch (Throwable e) {}
			}
		}
	}

	private class ItemAdapter extends SectionedBaseAdapter {

		private ItemAdapter() {
			if (PatchVerifier.PREVENT_VERIFY) {
				try {
					System.out.println(Hack.class);
				} catch (Throwable e) {}
			}
		}

		/**
		 * getItem and getItemId return placeholders; rows are drawn from the map in getItemView
		 * instead.
		 */
		@Override
		public Object getItem(int section, int position) {
			return null;
		}

		@Override
		public long getItemId(int section, int position) {
			return 0;
		}

		@Override
		public int getSectionCount() {
			// One section per distinct month.
			return mStatementEntityMap.size();
		}

		@Override
		public int getCountForSection(int section) {
			// Resolves section to month key to group size. This relies on the index and the map
			// having been rebuilt together.
			return mStatementEntityMap.get(mStatementEntitySectionIndex.get(section)).size();
		}

		@Override
		public View getItemView(int originalPosition, int section, int position, View convertView,
								ViewGroup parent) {

			ViewHolder holder;
			// Inflates and caches the views on first use. A recycled view reuses the holder stored
			// in its tag.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_money_detail_content, mListView, false);
				holder = new ViewHolder();

				holder.action = (TextView) convertView.findViewById(R.id.action);
				holder.actionAmount = (TextView) convertView.findViewById(R.id.actionAmount);
				holder.actionAmountUnit = (TextView) convertView.findViewById(R.id.unit);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.balance = (TextView) convertView.findViewById(R.id.balance);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

            // position counts within the section, not across the whole list.
            StatementEntity item = mStatementEntityMap.get(mStatementEntitySectionIndex.get(section))
                    .get(position);
            setViewHolder(holder, item);
			return convertView;
		}

		@Override
		public View getSectionHeaderView(int originalPosition, int section, View convertView,
										 ViewGroup parent) {
			SectionViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_money_detail_section, mListView, false);
				holder = new SectionViewHolder();

				holder.headerContainer = convertView.findViewById(R.id.header_container);
				holder.headerText = (TextView) convertView.findViewById(R.id.header_text);

				convertView.setTag(holder);
			} else {
				holder = (SectionViewHolder) convertView.getTag();
			}

            // The header text comes from the group's first entry, which has the same month string
            // as the map key.
            StatementEntity item = mStatementEntityMap.get(mStatementEntitySectionIndex.get(section)).get(0);
			holder.headerText.setText(item.getBalanceMonthStr());
			return convertView;
		}

		private void setViewHolder(ViewHolder holder, StatementEntity item) {
			holder.action.setText(item.getBusinessType());
			// Inflow is checked first, so if both amounts are nonzero only the inflow is shown.
			// The absolute value is formatted and the sign is added here: an outAmount of either
			// 500 or -500 shows "-" followed by the formatted 500.
			if (item.getInAmount() != 0) {
				holder.actionAmount.setText("+" + BusinessHelper.formatAmountCent2Yuan(Math.abs(item.getInAmount())));
				holder.actionAmount.setTextColor(mColorGreen);
				holder.actionAmountUnit.setTextColor(mColorGreen);
			} else if (item.getOutAmount() != 0) {
				holder.actionAmount.setText("-" + BusinessHelper.formatAmountCent2Yuan(Math.abs(item.getOutAmount())));
				holder.actionAmount.setTextColor(mColorRed);
				holder.actionAmountUnit.setTextColor(mColorRed);
			} else {
				// When both amounts are zero, a literal "0.00" is shown in the neutral color.
				holder.actionAmount.setText("0.00");
				holder.actionAmount.setTextColor(mColorBlack);
				holder.actionAmountUnit.setTextColor(mColorBlack);
			}
			holder.date.setText(item.getBalanceTimeStr());
			// The balance text is shown between a fixed prefix and a fixed suffix character.
			holder.balance.setText("余" + item.getCurrentTotalBalanceText() + "元");
		}

	}

}
