/*
 * Lists announcements in a swipe-to-refresh ListView. A fetch starts once the view is created and
 * again on each pull. A successful response replaces the contents of messageItems, which the inner
 * adapter reads for its rows. Success and server error both stop the refresh indicator. Tapping a
 * row opens WebViewActivity on that announcement's link.
 */
package com.ralriren.investment.android.ui.message;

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

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.AnnouncementItem;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterAnnouncementFragment extends TabCommonFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private static final String TAG = MessageCenterAnnouncementFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MessageAdapter mMessageAdapter;
    private ListView mListView;
    /**
     * This list is shared between the fetch callback, which replaces its contents, and
     * MessageAdapter, which reads it for the count, the items and the rows.
     */
    private List<AnnouncementItem> messageItems = new ArrayList<AnnouncementItem>();

    public MessageCenterAnnouncementFragment() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Stores the tab code under the "code" argument key, which is kept with the fragment's
     * arguments across recreation.
     */
    public static MessageCenterAnnouncementFragment newInstance(String code) {
        MessageCenterAnnouncementFragment fragment = new MessageCenterAnnouncementFragment();
        Bundle b = new Bundle();
        b.putString("code", code);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the container attaches the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_message, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4
        );
        mListView = (ListView) v.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        // Pulling the list calls onRefresh below.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mMessageAdapter = new MessageAdapter();
        mListView.setAdapter(mMessageAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is posted so it runs on the UI thread after the view is attached. It then shows the
        // refresh indicator and starts the first load.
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
                fetchMessages();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item is read from the adapter. Its link becomes the "url" extra, together with
        // a fixed detail title and hide_action_menu set to true.
        AnnouncementItem item = (AnnouncementItem) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", getResources().getString(R.string.announcement_detail));
        intent.putExtra("url", item.getLink());
        intent.putExtra("hide_action_menu", true);
        startActivity(intent);
    }

    /**
     * The direction is ignored, so a pull either way reloads the whole list.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        fetchMessages();
    }

    public void fetchMessages() {
    	// Sends an asynchronous GET to a fixed JSON address. The anonymous TypeReference subclass
    	// keeps the generic type, so fastjson can parse the body as a list of AnnouncementItem.
    	RequestHelper.getRequest("https://help.lender.example/site/announ/subannoun/app/index.json", "GET", new TypeReference<List<AnnouncementItem>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }
    	}, new SimpleCallback<List<AnnouncementItem>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onResponseSuccessful(List<AnnouncementItem> response) {
                // A null body is logged and the old list stays on screen; the indicator is still
                // stopped below.
                if (response == null) {
                    Log.e(TAG, "response is null ");
                } else {
                    // Clear followed by addAll replaces rather than merges. For example, 3 shown
                    // items and a response of 5 leave 5, and an empty response empties the list.
                    messageItems.clear();
                    messageItems.addAll(response);
                    mMessageAdapter.notifyDataSetChanged();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onServerError() {
                // On a server error the list keeps its previous items, and only the indicator is
                // stopped.
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }).noUserInfo().enqueue();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private class MessageAdapter extends BaseAdapter {

        private MessageAdapter() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {
                }
            }
        }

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
            // Row ids are positions, so an id refers to a different item once the list is
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            ViewHolder holder;
            // A new row is inflated and its child views are cached in a ViewHolder stored as the
            // row's tag. A recycled row reuses that tag instead of looking the views up again.
            if (itemView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // mListView is passed as the parent only so the row gets matching layout params;
                // attach is false because the ListView adds the row itself.
                itemView = inflater.inflate(R.layout.item_announcement, mListView, false);
                holder = new ViewHolder();
                holder.unreadView = (ImageView) itemView.findViewById(R.id.unread_marker);
                // The unread marker is hidden once, at inflation, and nothing here shows it, so
                // recycled rows keep it hidden too.
                holder.unreadView.setVisibility(View.GONE);
                holder.typeTextView = (TextView) itemView.findViewById(R.id.type);
                holder.timeTextView = (TextView) itemView.findViewById(R.id.time);
                holder.titleTextView = (TextView) itemView.findViewById(R.id.title);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            AnnouncementItem item = messageItems.get(position);
            setTenderState(holder, item);
            return itemView;
        }

        /**
         * Only the title is set from the item.
         */
        private void setTenderState(ViewHolder holder, AnnouncementItem item) {
            holder.titleTextView.setText(item.getTitle());
        }
    }

    /**
     * Holds one row's child views; it is stored as the row's tag and read back in getView.
     */
    private static class ViewHolder {
        ImageView unreadView;
        TextView timeTextView;
        TextView typeTextView;
        TextView titleTextView;

        private ViewHolder() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {
                }
            }
        }
    }

}
