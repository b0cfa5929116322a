/*
 * Shows one bid-set message: a list header carries its title, formatted receive time and content,
 * plus a tappable agreement line when the message has an agreement URL, and below it a list of
 * link rows that each open a web view. The message comes from the launching intent's "message"
 * extra and is written back under the same key in the saved state, so it survives recreation. The
 * list starts with the message's own bid-set links and grows by paging: pulling from the bottom
 * calls refreshList with mNextPageNo, which fetches that page for the message id and appends the
 * result. An empty page turns pulling off.
 */
package com.ralriren.investment.android.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.Constants;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.MessageItem;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class TenderSetMessageDetailActivity extends CommonBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private static final String TAG = TenderSetMessageDetailActivity.class.getSimpleName();
	/**
	 * First page number sent to the server; a TOP refresh always restarts here.
	 */
	private static final int PAGE_START = 1;
	private MessageDetailLinkAdapter mListAdapter;
	private ListView mListView;
	private LayoutInflater mInflater;
	/**
	 * Advanced only after a non-empty page arrives; because it starts at PAGE_START, the first
	 * pull-up asks for page 1 even though the list already holds the message's own links.
	 */
	private int mNextPageNo = PAGE_START;
	/**
	 * Backing list read live by the adapter; onCreate replaces it with the message's list and
	 * refreshList appends to it.
	 */
	private List<MessageItem.LinkItem> mMessageDetailLinkList = new ArrayList<>();
	private MessageItem mMessageItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_pull_to_refresh_list);
		mInflater = getLayoutInflater();
		mListView = (ListView) findViewById(R.id.list);
		mListView.setDivider(getResources().getDrawable(R.drawable.linear_divider_1px));
		mListView.setDividerHeight(1);
		final View headerView = mInflater.inflate(R.layout.header_tender_set_message_detail, mListView, false);
		TextView titleTextView = (TextView) headerView.findViewById(R.id.title);
		TextView contentTextView = (TextView) headerView.findViewById(R.id.content);
		TextView timeTextView = (TextView) headerView.findViewById(R.id.time);
		View protocolLayoutView = headerView.findViewById(R.id.protocol_layout);
		TextView prefix = (TextView) headerView.findViewById(R.id.prefix);
		TextView protocolView = (TextView) headerView.findViewById(R.id.protocol);
		// A null state means a fresh launch, so the message comes from the intent; on recreation
		// it comes from onSaveInstanceState.
		if (savedInstanceState == null) {
			mMessageItem = getIntent().getParcelableExtra("message");
		} else {
			mMessageItem = savedInstanceState.getParcelable("message");
		}

        // mMessageItem must be non-null from here on; the list reference is taken from the
        // message, not built here.
        mMessageDetailLinkList = mMessageItem.getBidSetList();
        titleTextView.setText(mMessageItem.getHead());
        timeTextView.setText(Constants.SDF_YYYY_MM_DD_HH_MM_SS
                .format(mMessageItem.getReceiveTime()));
        contentTextView.setText(mMessageItem.getContent());
        MessageItem.AgreementInfo info = mMessageItem.getAgreementUrl();
        // The agreement info must be non-null or this line throws; with an empty URL the protocol
        // layout keeps its inflated visibility and gets no click listener, so onClick never
        // receives R.id.protocol.
        if (!TextUtils.isEmpty(info.getUrl())) {
            prefix.setText(info.getText1());
            protocolView.setText(info.getText2());
            protocolView.setOnClickListener(this);
            protocolLayoutView.setVisibility(View.VISIBLE);
        }

		// The header is added before setAdapter and takes list position 0, while adapter positions
		// still start at 0 for the first link.
		mListView.addHeaderView(headerView);
		mListAdapter = new MessageDetailLinkAdapter();
		mListView.setAdapter(mListAdapter);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setTitle(R.string.message_detail);
		// Only pull-up is enabled at first; refreshList later switches between BOTTOM and DISABLE.
		mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTTOM);
		mSwipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("message", mMessageItem);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the protocol view registers this activity as its listener.
			case R.id.protocol:
				final Intent intent = new Intent(this, WebViewActivity.class);
				MessageItem.AgreementInfo info = mMessageItem.getAgreementUrl();
				intent.putExtra("title", info.getUrlTitle());
				intent.putExtra("url", info.getUrl());
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	@Override
	public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // TOP reloads from PAGE_START; any other direction continues at mNextPageNo.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            refreshList(PAGE_START);
        } else {
            refreshList(mNextPageNo);
        }
	}

	private void refreshList(final int pageNo) {
        // The spinner is shown before the request, and every callback path turns it off again.
        mSwipeRefreshLayout.setRefreshing(true);

        // Sends the page number and the message id; the callback runs with this pageNo, not with
        // the current mNextPageNo.
        RequestHelper.getRequest("https://app.investment.example/app/1.1/message/bidSetListInfo",
                new TypeReference<HttpResult<List<MessageItem.LinkItem>>>() {},
                new SimpleCallback<HttpResult<List<MessageItem.LinkItem>>>() {

                    @Override
                    public void onResponseSuccessful(HttpResult<List<MessageItem.LinkItem>> response) {
                        // Error code 0 means success; any other code only shows the error toast
                        // and leaves the list and page number as they were.
                        if (response.getErrorCode() == 0) {
                            List<MessageItem.LinkItem> itemList = response.getData();
                            // Example: if page 3 comes back empty, pulling is disabled and
                            // mNextPageNo stays 3; a non-empty page re-enables BOTTOM, even after
                            // an earlier disable.
                            if (itemList.isEmpty()) {
                                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.DISABLE);
                                Toast.makeText(TenderSetMessageDetailActivity.this, getString(R.string.no_more_data),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTTOM);
                            }

                            if (!itemList.isEmpty()) {
                                // Example: pageNo 2 returning five items grows the list by five
                                // and sets mNextPageNo to 3; a TOP load of page 1 sets it to 2.
                                mMessageDetailLinkList.addAll(itemList);
                                mNextPageNo = pageNo + 1;
                            }
                            mListAdapter.notifyDataSetChanged();
                        } else {
                            toastErrorMessage();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        // A server error only stops the spinner; the list and paging state are
                        // unchanged.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).addParameter("pageno", String.valueOf(pageNo))
                .addParameter("id", String.valueOf(mMessageItem.getMsgId()))
                .enqueue();
	}

	@Override
	public void prepareOptionsMenu(Menu menu) {
		// Clearing the menu leaves this screen with no option items.
		menu.clear();
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Adapter over mMessageDetailLinkList, with position used as the item id.
	 */
	private class MessageDetailLinkAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMessageDetailLinkList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageDetailLinkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Recycled rows reuse their cached holder; new rows are inflated without attaching and
			// tagged with one.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_message_detail_link, mListView, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MessageItem.LinkItem item = mMessageDetailLinkList.get(position);
            holder.linkMessageView.setText(item.getBidUrlTitle());
			// The listener is reset on every bind because a recycled row may have shown another
			// item; the captured final item makes each row open its own URL, with the link title
			// used as both row text and page title.
			holder.linkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    AppHelper.startWebView(TenderSetMessageDetailActivity.this,
                            item.getBidUrlTitle(), item.getBidUrl());
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the two view lookups per row so getView skips findViewById on recycled rows.
	 */
	private static class ViewHolder {
		TextView linkMessageView;
		TextView linkView;

		private ViewHolder(View convertView) {
			linkMessageView = (TextView) convertView.findViewById(R.id.link_message);
			linkView = (TextView) convertView.findViewById(R.id.link);
		}

	}
}
