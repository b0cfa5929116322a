/*
 * Shows a paged list of messages filtered by a status code, marking an item read when tapped and
 * deleting it through a long-press popup. fetchMessages posts a page number and status to the list
 * endpoint, and resolveMessages either replaces the list or appends the page, advances mNextPageNo
 * and records the first item's id in shared preferences. A top pull clears and reloads page 1, a
 * bottom pull appends the next page, and onMessageTypeChanged switches the status filter and
 * reloads page 1. Read and delete first change the item locally, then send its new status, 1 or 9,
 * through modifyMessageStatus. List requests share TAG, so each new one cancels any pending list
 * request, as does onDestroy.
 */
package com.ralriren.investment.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.MessageItem;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageCenterFragment extends CommonFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private static final String TAG = MessageCenterFragment.class
			.getSimpleName();
	/**
	 * First page number sent to the server; pages count from 1.
	 */
	private static final int PAGE_START = 1;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;
	private MessageAdapter mMessageAdapter;
	private ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
	/**
	 * Page requested by the next bottom pull; after each successful list response it becomes the
	 * loaded page plus one, so loading page 2 sets it to 3.
	 */
	private int mNextPageNo = 1;
	/**
	 * Status filter sent as the status parameter; it starts at -1, and onMessageTypeChanged maps
	 * spinner position p to p - 1, so position 0 gives -1 and position 2 gives 1.
	 */
	private int mCurrentMessageType = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_refresh);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3,
				R.color.swipe_color_4);
		mListView = (ListView) v.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setTextFilterEnabled(true);
		// Single-choice mode lets a long-pressed row stay highlighted while its delete popup is
		// open.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mMessageAdapter = new MessageAdapter();
		mListView.setAdapter(mMessageAdapter);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSwipeRefreshLayout
				.setDirection(SwipeRefreshLayoutDirection.BOTH);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);

				// The first load uses the current filter, -1 unless the spinner has already
				// changed it.
				fetchMessages(PAGE_START, mCurrentMessageType, false);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears the check single-choice mode would otherwise leave on a tapped row.
		mListView.setItemChecked(position, false);
		MessageItem item = (MessageItem) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
		// The whole item is passed as an extra, so MessageItem must be Serializable or Parcelable
		// for this putExtra call.
		intent.putExtra("PARAMS", item);
		startActivity(intent);
		// Status 0 means unread: the item is set to 1 locally so its unread dot disappears at
		// once, then the change is sent; the server's reply is not applied back.
		if (item.getStatus() == 0) {
			item.setStatus(1);
			mMessageAdapter.notifyDataSetChanged();
			modifyMessageStatus(item, false);
		}
		updateMaxReadMsgId(item);
	}
	
	/**
	 * Stores the largest message id seen under max_unread_message_id and only ever raises it: with
	 * 40 stored, item 42 writes 42 and item 35 leaves 40; with nothing stored the default 0 is
	 * compared.
	 */
	private void updateMaxReadMsgId(MessageItem item) {
		Long maxReadMsgId = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getLong("max_unread_message_id", 0L);
		if (maxReadMsgId < item.getId()) {
			PreferenceManager.getDefaultSharedPreferences(
					getActivity())
					.edit()
					.putLong("max_unread_message_id",
							item.getId()).apply();
		}
	}
    
    @Override
	public void onRefresh(SwipeRefreshLayoutDirection direction) {
    	// A top pull empties the list on screen before page 1 arrives; any other direction appends
    	// mNextPageNo to what is shown.
    	if (direction == SwipeRefreshLayoutDirection.TOP) {
    		messageItems.clear();
			mMessageAdapter.notifyDataSetChanged();
    		fetchMessages(PAGE_START, mCurrentMessageType, false, false);
    	} else {
    		fetchMessages(mNextPageNo, mCurrentMessageType, false, true);
    	}
	}
    
	/**
	 * Called with the spinner position from the hosting activity.
	 */
	public void onMessageTypeChanged(int position) {
		mCurrentMessageType = position - 1;
		fetchMessages(PAGE_START, mCurrentMessageType, false);
		// Reset after the request starts; when the page-1 response arrives resolveMessages sets it
		// to 2.
		mNextPageNo = PAGE_START;
	}
	
	/**
	 * Replacing variant: the fetched page overwrites the list instead of being appended.
	 */
	public void fetchMessages(final int pageNum, final int status, final boolean showLoadingLayout) {
		fetchMessages(pageNum, status, showLoadingLayout, false);
	}

	public void fetchMessages(final int pageNum, final int status,
			final boolean showLoadingLayout, final boolean appendResult) {
		if (showLoadingLayout) {
			 UiHelper.showLoadingLayout(getActivity(),true);
		}
		// The list endpoint is built on the shared host prefix held by SydApp.
		String requestUrl = SydApp.sHost
				+ "1.1/message/list";
		FastJsonRequest<HttpResult<List<MessageItem>>> jsonObjectRequest = new FastJsonRequest<HttpResult<List<MessageItem>>>(
				requestUrl,
				new TypeReference<HttpResult<List<MessageItem>>>() {
				},
				new SydResponseListener<HttpResult<List<MessageItem>>>() {

					@Override
					public void onSuccessfulResponse(
							HttpResult<List<MessageItem>> response,
							int errorCode) {
						// On a non-zero errorCode only the server's message is toasted and the
						// list is left unchanged.
						List<MessageItem> messages = response.getData();
						if (errorCode == 0) {
							resolveMessages(messages, appendResult, pageNum);
						} else {
							new ToastBuilder(getActivity(), response.getErrorMessage()).show();
						}
						// Runs on both branches so the refresh indicator and any loading layout
						// close after every delivered response.
						finishLoading(showLoadingLayout);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						finishLoading(showLoadingLayout);
						new ToastBuilder(getActivity(), R.string.loading_error).show();
					}
				}) {

			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = super.getParams();
				params.put("pageno", String.valueOf(pageNum));
				params.put("status", String.valueOf(status));
				return params;
			}

		};
		jsonObjectRequest.setTag(TAG);
		// Cancelling by TAG before adding means only the newest list request delivers; changing
		// the filter mid-load drops the older request's result.
		SydApp.sRequestQueue.cancelAll(TAG);
		SydApp.sRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * Closes the loading layout only if this request opened it, and always stops the refresh
	 * indicator.
	 */
	private void finishLoading(final boolean showLoadingLayout) {
		if (showLoadingLayout) {
			UiHelper.showLoadingLayout(getActivity(), false);
		}
		mSwipeRefreshLayout.setRefreshing(false);
	}
    
    private void resolveMessages(List<MessageItem> messages, boolean appendResult, int pageNum) {
    	// Without append the list is cleared first, so the page replaces it; with append the page
    	// goes after the existing items, since size() is the end index.
    	if(!appendResult)
    		messageItems.clear();
    	messageItems.addAll(messageItems.size(), messages);
		mMessageAdapter.notifyDataSetChanged();
        // Advances even when the page came back empty, so the next bottom pull asks for the page
        // after it.
        mNextPageNo = pageNum + 1;
        
        // 从消息列表中取到最新一条消息，保存该消息ID到本地
		if (!messageItems.isEmpty()) {
			MessageItem item = messageItems.get(0);
			// Skipped when the fragment is detached, because updateMaxReadMsgId needs the activity
			// to reach preferences.
			if (getActivity() != null)
				updateMaxReadMsgId(item);
		}
    }
	
	/**
	 * Sends the item's current status, so callers set it before calling; a success reply is
	 * ignored and only a failure shows a toast.
	 */
	public void modifyMessageStatus(final MessageItem item, final boolean showLoadingLayout) {
		if (showLoadingLayout) {
			UiHelper.showLoadingLayout(getActivity(), true);
		}
		// The id is copied now, while the status is read from the item when the parameters are
		// built.
		final long id = item.getId();
		String requestUrl = SydApp.sHost
				+ "1.1/message/status/update";
		FastJsonRequest<HttpResult<String>> jsonObjectRequest = new FastJsonRequest<HttpResult<String>>(
				requestUrl, new TypeReference<HttpResult<String>>() {},
				new SydResponseListener<HttpResult<String>>() {

					@Override
					public void onSuccessfulResponse(
							HttpResult<String> response, int errorCode) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (showLoadingLayout) {
							 UiHelper.showLoadingLayout(getActivity(), false);
						}
						if (getActivity() != null) {
							new ToastBuilder(getActivity(), R.string.loading_error).show();
						}
					}
				}) {

			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = super.getParams();
				params.put("id", String.valueOf(id));
				params.put("status", String.valueOf(item.getStatus()));
				return params;
			}

		};
		jsonObjectRequest.enqueue();
	}
    
    private class MessageAdapter extends BaseAdapter {

		private MessageAdapter() {}

		@Override
		public int getCount() {
			return messageItems.size();
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id changes when rows above are removed or the list
			// reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; its child views are cached
			// in the ViewHolder tag.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_message, null,
						false);
				holder = new ViewHolder();
				holder.unreadView = (ImageView) view.findViewById(R.id.unread_marker);
				holder.typeTextView = (TextView) view.findViewById(R.id.type);
				holder.timeTextView = (TextView) view.findViewById(R.id.time);
				holder.titleTextView = (TextView) view.findViewById(R.id.title);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			MessageItem item = messageItems.get(position);
			setTenderState(holder, item);
			return view;
		}

		private void setTenderState(ViewHolder holder ,MessageItem item){
			// Status 0 shows the unread dot; any other status uses INVISIBLE, so the row keeps the
			// dot's space.
			holder.unreadView.setVisibility(item.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
			holder.typeTextView.setText(item.getHead().trim());
			// receiveTime is treated as epoch milliseconds and formatted with the shared formatter
			// in Constants.
			holder.timeTextView.setText(Constants.SDF_YYYY_MM_DD_HH_MM_SS.format(
					new Date(item.getReceiveTime())));
			holder.titleTextView.setText(item.getTitle());
		}

		@Override
		public Object getItem(int position) {
			return messageItems.get(position);
		}

	}
    
	private static class ViewHolder {

		ImageView unreadView;
		TextView typeTextView;
		TextView timeTextView;
		TextView titleTextView;
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// FLAG_IGNORE_GLOBAL_SETTING makes the vibration happen even when the system haptic
		// setting is off.
		view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		view.playSoundEffect(SoundEffectConstants.CLICK);
		// Checks the pressed row so it stays highlighted while the popup is open; the drop-down
		// branch of showPopUp clears it again.
		mListView.setItemChecked(position, true);
		showPopUp(view, position);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending list request so its callbacks do not run against this fragment after
		// destruction.
		SydApp.sRequestQueue.cancelAll(TAG);
	}

	/**
	 * Builds a popup holding one delete button, shown below the pressed row or above it; the
	 * transparent background together with setOutsideTouchable lets a touch outside dismiss it.
	 */
	private void showPopUp(View v, final int position) {
		LinearLayout layout = new LinearLayout(this.getActivity());
		final ImageButton tv = new ImageButton(this.getActivity());
		tv.setBackgroundResource(R.drawable.delete_01);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(tv);
		final PopupWindow popupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.PopWindowAnimation);
		popupWindow.setOutsideTouchable(true);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				MessageItem item = (MessageItem) mListView.getAdapter().getItem(position);
				// Status 9 is the value sent for a deleted message; the row is removed locally
				// before the request, and a failure does not restore it.
				item.setStatus(9);
				messageItems.remove(item);
				mMessageAdapter.notifyDataSetChanged();
				modifyMessageStatus(item, false);
			}
		});
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Rows at or above the first visible position, after discounting headers, get the popup
		// below them via showAsDropDown; the x offset is half the screen width minus half the
		// popup width, so 1080 and 200 give 440.
		if(position - mListView.getHeaderViewsCount() <= mListView.getFirstVisiblePosition()){
			tv.setBackgroundResource(R.drawable.delete_02);
			mListView.setItemChecked(mListView.getCheckedItemPosition(), false);
			// Measuring with UNSPECIFIED gives the popup's natural width before it is shown, which
			// the centring offset needs.
			popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			popupWindow.showAsDropDown(v,SydApp.sScreenWidth / 2 
							- popupWindow.getContentView().getMeasuredWidth() / 2,0);
		}else{
			tv.setBackgroundResource(R.drawable.delete_01);
			// With BOTTOM gravity, y is measured up from the bottom edge, so screen height minus
			// the row's top places the popup's bottom near the row's top: 1920 and a row top of
			// 1200 give 720.
			popupWindow.showAtLocation(mListView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, SydApp.sScreenHeight - location[1]);
		}
		popupWindow.update();
		// On dismiss any checked row is unchecked, so the highlight lasts only while the popup is
		// open.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListView.getCheckedItemPosition() != -1)
					mListView.setItemChecked(mListView.getCheckedItemPosition(), false);
			}
		});
	}
}
