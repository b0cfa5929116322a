/*
 * Shows a list of announcements loaded from a fixed JSON endpoint and opens a tapped one in a web
 * view. The list is loaded once after the view is created and again on every swipe refresh,
 * whatever the direction. Each successful response replaces the whole list, as there is no paging.
 * The response array is turned back into a string and parsed into AnnouncementItem objects, stored
 * in the list the adapter reads, and the adapter is notified. Rows display only the title.
 */
package com.ralriren.investment.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.entity.AnnouncementItem;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;

public class MessageCenterAnnouncementFragment extends CommonFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
	private static final String TAG = MessageCenterAnnouncementFragment.class.getSimpleName();
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;
	private MessageAdapter mMessageAdapter;
	/**
	 * Backing list for the adapter; it is cleared and refilled in place, and notifyDataSetChanged
	 * follows each change so the ListView's count matches.
	 */
	private ArrayList<AnnouncementItem> messageItems = new ArrayList<AnnouncementItem>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
				R.color.swipe_color_3, R.color.swipe_color_4);
		mListView = (ListView) v.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(MessageCenterAnnouncementFragment.this);
		mMessageAdapter = new MessageAdapter();
		mListView.setAdapter(mMessageAdapter);
	
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Posting defers starting the refresh indicator and the first load until the view has been
		// laid out.
		mSwipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				fetchMessages();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is taken from the adapter so it matches the row the ListView shows at this
		// position.
		AnnouncementItem item = (AnnouncementItem) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("title", getResources().getString(R.string.announcement_detail));
		intent.putExtra("url", item.getLink());
		// The three extras are keyed by plain strings, which must match the keys WebViewActivity
		// reads.
		intent.putExtra("hide_action_menu", true);
		startActivity(intent);
	}
    
    /**
     * The direction is ignored, so a pull from either edge reloads the full list.
     */
    @Override
	public void onRefresh(SwipeRefreshLayoutDirection direction) {
        fetchMessages();
	}
    
    /**
     * Adapter over messageItems; it reads the outer list directly and holds no copy.
     */
    private class MessageAdapter extends BaseAdapter {

		private MessageAdapter() {
		}

		@Override
		public int getCount() {
			return messageItems.size();
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id names a row slot, not a particular announcement,
			// and changes across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; its child views are cached
			// in a ViewHolder tag so reused rows skip findViewById.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				// With a null parent the layout params of the row's XML root are not applied when
				// inflating.
				view = inflater.inflate(R.layout.item_announcementt, null,
						false);
				holder = new ViewHolder();
				holder.unreadView = (ImageView) view.findViewById(R.id.unread_marker);
				// Hidden once at inflation; later binds never change it, so every row keeps the
				// marker hidden.
				holder.unreadView.setVisibility(View.GONE);
				holder.typeTextView = (TextView) view.findViewById(R.id.type);
				holder.timeTextView = (TextView) view.findViewById(R.id.time);
				holder.titleTextView = (TextView) view.findViewById(R.id.title);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			AnnouncementItem item = messageItems.get(position);
			setTenderState(holder, item);
			return view;
		}

		/**
		 * Binds only the title; the type and time views keep whatever the layout gives them.
		 */
		private void setTenderState(ViewHolder holder ,AnnouncementItem item){
			holder.titleTextView.setText(item.getTitle());
		}

		@Override
		public Object getItem(int position) {
			return messageItems.get(position);
		}

	}
	
	public void fetchMessages(){
        // Plain GET with no parameters; the body is first received as a raw JSONArray.
        FastJsonRequest<JSONArray> request = new FastJsonRequest<JSONArray> (Request.Method.GET, "https://help.example/about/announce/index.json", 
                new TypeReference<JSONArray> () {}, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response == null) {
                            Log.e(TAG, "response is null "
                                );	
                        } else {
                        	messageItems.clear();
                            // Re-serializing the array and parsing it again yields typed
                            // AnnouncementItem objects; clear then addAll keeps the same list
                            // instance the adapter reads.
                            messageItems.addAll(JSON.parseArray(response.toJSONString(), AnnouncementItem.class));
                            mMessageAdapter.notifyDataSetChanged();                           
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or parse error the old list stays on screen and only the
                        // refresh indicator is stopped.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
        request.enqueue();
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
}
