/*
 * Shows a paged list of messages loaded from a server, where pulling down reloads page 1 and
 * pulling up appends the next page. All requests and taps work on `messageItems`, which also backs
 * the adapter. `mNextPageNo` tracks paging, and `mCurrentMessageType` is sent as the status
 * filter. Tapping a row marks it read both locally and on the server, records the highest opened
 * message id in default shared preferences, and opens a detail screen chosen by product type. A
 * long press shows a popup with a delete button, which sets status 9, removes the row and sends
 * the status change to the server.
 */
package com.ralriren.investment.android.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.ralriren.investment.android.Constants;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.MessageItem;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.NetRequest;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageCenterFragment extends TabCommonFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Intent extra key under which the tapped `MessageItem` is passed to the detail screens;
	 * `MessageDetailActivity` also uses it as its saved-state key.
	 */
	public static final String KEY_MESSAGE = "message";

	private static final String TAG = MessageCenterFragment.class.getSimpleName();

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private MessageAdapter mMessageAdapter;
	private ListView mListView;
	/**
	 * Cleared on a reload, appended to on load-more, and shrunk by the delete popup; the adapter
	 * reads it directly, so each change is followed by `notifyDataSetChanged`.
	 */
	private ArrayList<MessageItem> messageItems = new ArrayList<>();
	/**
	 * Page to request on pull-up; each successful response sets it to the loaded page plus one.
	 */
	private int mNextPageNo;
	/**
	 * Sent as the "status" parameter of every list request; it starts at 0 and is replaced by the
	 * position given to `onMessageTypeChanged`.
	 */
	private int mCurrentMessageType;

	private static final int PAGE_START = 1;

	public MessageCenterFragment() {
		this.mNextPageNo = 1;
	}

	public static MessageCenterFragment newInstance(String code) {
		MessageCenterFragment fragment = new MessageCenterFragment();
		Bundle args = new Bundle();
		args.putString("code", code);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
				R.color.swipe_color_3, R.color.swipe_color_4);

		mListView = (ListView) v.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setTextFilterEnabled(true);
		// Single choice mode is what lets `setItemChecked` highlight the long-pressed row while
		// its popup is open.
		mListView.setChoiceMode( ListView.CHOICE_MODE_SINGLE);
		mMessageAdapter = new MessageAdapter();
		mListView.setAdapter(mMessageAdapter);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//下拉刷新、加载
		mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Posting defers the first load until the layout is attached, so the refresh indicator can
		// be shown before page 1 is requested.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				fetchMessages(PAGE_START, mCurrentMessageType);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears any checked highlight, because single choice mode would otherwise leave the
		// tapped row marked.
		mListView.setItemChecked(position,false);
		MessageItem item = (MessageItem) parent.getAdapter().getItem(position);
		// 0 = unread, 1 = read
		if (item.getStatus() == 0) {
			// The local status changes first so the unread marker hides at once; the server update
			// is sent without a loading layout.
			item.setStatus(1);
			mMessageAdapter.notifyDataSetChanged();
			modifyMessageStatus(item, false);
		}
		updateMaxReadMsgId(item);

		Intent intent;
		// Writing the constant first means a null product type falls through to
		// `MessageDetailActivity` instead of throwing.
		if ("xmj".equals(item.getProductType())) {
			intent = new Intent(getActivity(), TenderSetMessageDetailActivity.class);
		} else {
			intent = new Intent(getActivity(), MessageDetailActivity.class);
		}
		intent.putExtra(KEY_MESSAGE, item);
		startActivity(intent);
	}

	/**
	 * Keeps only the largest id seen, with 0 when the key is absent: stored 40 and item 35 leaves
	 * 40, while item 52 stores 52.
	 */
	private void updateMaxReadMsgId(MessageItem item) {
		Long maxReadMsgId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("max_unread_message_id", 0L);
		if (maxReadMsgId < item.getMsgId()) {
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().
					putLong("max_unread_message_id", item.getMsgId()).apply();
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayoutDirection direction) {
		// TOP is a pull-down and replaces the list with page 1; any other direction appends the
		// page in `mNextPageNo`.
		if (direction == SwipeRefreshLayoutDirection.TOP) {
			fetchMessages(PAGE_START, mCurrentMessageType, false);
		} else {
			fetchMessages(mNextPageNo, mCurrentMessageType, true);
		}
	}

	/**
	 * The paging counter is reset after the request is enqueued; the response then sets it to 2
	 * regardless.
	 */
	void onMessageTypeChanged(int position) {
		mCurrentMessageType = position;
		fetchMessages(PAGE_START, mCurrentMessageType);
		mNextPageNo = 1;
	}

	private void fetchMessages(final int pageNum, int status) {
		fetchMessages(pageNum, status, false);
	}

	/**
	 * When `appendResult` is false, the response replaces the list instead of extending it.
	 */
	private void fetchMessages(final int pageNum, int status, final boolean appendResult) {
		String requestUrl = "https://app.lending.example/app/1.4/newmessage/list";
		final NetRequest<HttpResult<List<MessageItem>>> request =
				RequestHelper.getRequest(requestUrl, new TypeReference<HttpResult<List<MessageItem>>>() {
				}, new SimpleCallback<HttpResult<List<MessageItem>>>() {
					@Override
					public void onResponseSuccessful(HttpResult<List<MessageItem>> response) {
						// Error code 0 means the data is usable; any other code shows a toast and
						// just stops the refresh indicator.
						if (response.getErrorCode() == 0) {
							List<MessageItem> messages = response.getData();

							resolveMessages(messages, appendResult, pageNum);

							if (messages.isEmpty()) {
								mSwipeRefreshLayout.setRefreshing(false, SwipeRefreshLayoutDirection.TOP);
							} else {
								mSwipeRefreshLayout.setRefreshing(false, SwipeRefreshLayoutDirection.BOTH);
							}
						} else {
							toastErrorMessage();
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}

					@Override
					public void onServerError() {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				})
						.addParameter("pageno", String.valueOf(pageNum))
						.addParameter("status", String.valueOf(status));

		// Pending requests with this tag are cancelled before the new one gets the tag, so the new
		// request is not cancelled with them.
		RequestHelper.cancel(TAG);
		request.setTag(TAG);
		request.enqueue();

	}

	/**
	 * The counter advances even on an empty page: appending page 3 with no rows still sets next
	 * page to 4. The first row's id is recorded only while attached to an activity, since the
	 * callback can arrive after detach.
	 */
	private void resolveMessages(List<MessageItem> messages, boolean appendResult, int pageNum) {
		if (!appendResult) {
			messageItems.clear();
		}
		// Inserting at the current size is a plain append.
		messageItems.addAll(messageItems.size(), messages);
		mMessageAdapter.notifyDataSetChanged();
		mNextPageNo = pageNum + 1;

		if( !messageItems.isEmpty()){
			MessageItem item = messageItems.get(0);
			if (getActivity() != null) {
				updateMaxReadMsgId(item);
			}
		}
	}

	/**
	 * Sends the item's id and its current status (1 after a tap, 9 after a delete). The loading
	 * layout is shown only when the flag is set, and is hidden in the server-error path.
	 */
	private void modifyMessageStatus(MessageItem item, final boolean showLoadingLayout) {
		if (showLoadingLayout) {
			UiHelper.showLoadingLayout(getActivity(), true);
		}

		long id = item.getMsgId();
		RequestHelper.getRequest("https://app.lending.example/app/1.1/message/status/update", new TypeReference<HttpResult<String>>() {
		}, new SimpleCallback<HttpResult<String>>() {
			@Override
			public void onResponseSuccessful(HttpResult<String> response) {
				//success
			}

			@Override
			public void onServerError() {
				if (showLoadingLayout) {
					UiHelper.showLoadingLayout(MessageCenterFragment.this.getActivity(), false);
				}
				super.onServerError();
			}
		})
				.addParameter("id", String.valueOf(id))
				.addParameter("status", String.valueOf(item.getStatus()))
				.enqueue();
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	/**
	 * The item id is just the row position, so it changes whenever rows are removed or reloaded.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return messageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// Row views are inflated once and their children cached in the tag; recycled views
			// reuse the holder.
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.item_message, mListView, false);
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

		private void setTenderState(ViewHolder holder, MessageItem item) {
			// INVISIBLE rather than GONE keeps the marker's space, so read and unread rows stay
			// aligned.
			holder.unreadView.setVisibility(item.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
			holder.typeTextView.setText(item.getHead().trim());
			// `receiveTime` is treated as epoch milliseconds.
			holder.timeTextView.setText(Constants.SDF_YYYY_MM_DD_HH_MM_SS.format(new Date(item.getReceiveTime())));
			holder.titleTextView.setText(item.getTitle());
		}
	}

	private static class ViewHolder {
		ImageView unreadView;
		TextView typeTextView;
		TextView timeTextView;
		TextView titleTextView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
				HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		view.playSoundEffect(SoundEffectConstants.CLICK);
		mListView.setItemChecked(position,true);
		showPopUp(view, position);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels list requests still pending so their callbacks don't touch this fragment's views
		// after destroy.
		RequestHelper.cancel(TAG);
	}

	private void showPopUp(View v, final int position) {
		LinearLayout layout = new LinearLayout(getActivity());

		final ImageButton tv = new ImageButton(getActivity());
		tv.setBackgroundResource(R.drawable.delete_01);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(tv);
		final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.PopWindowAnimation);
		popupWindow.setOutsideTouchable(true);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				// The row is looked up by the position captured at long-press time.
				MessageItem item = (MessageItem) mListView.getAdapter().getItem(position);
				// 9 = deleted
				item.setStatus(9);
				// `remove(Object)` drops the first element equal to this item.
				messageItems.remove(item);
				mMessageAdapter.notifyDataSetChanged();
				modifyMessageStatus(item, false);
			}
		});

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Rows at or above the first visible position open a drop-down under the row, centred
		// horizontally. For example, screen width 1080 and popup width 200 give an x offset of 540
		// − 100 = 440. Measuring first is needed because the content has not been laid out yet.
		if (position - mListView.getHeaderViewsCount() <= mListView.getFirstVisiblePosition()) {
			tv.setBackgroundResource(R.drawable.delete_02);
			mListView.setItemChecked(mListView.getCheckedItemPosition(), false);
			popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			popupWindow.showAsDropDown(v, GeneralInfoHelper.getScreenWidth() / 2 - popupWindow.getContentView().getMeasuredWidth() / 2, 0);
		} else {
			tv.setBackgroundResource(R.drawable.delete_01);
			// The y offset is counted up from the screen bottom: screen height 1920 with the row's
			// top at 800 gives 1120, so the popup's bottom sits at the row's top.
			popupWindow.showAtLocation(mListView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, GeneralInfoHelper.getScreenHeight() - location[1]);
		}


		popupWindow.update();
		// Dismissing by any means, including a touch outside, clears the row highlight set on long
		// press.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListView.getCheckedItemPosition() != AdapterView.INVALID_POSITION) {
					mListView.setItemChecked(mListView.getCheckedItemPosition(),false);
				}
			}
		});
	}
}
