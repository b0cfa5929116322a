/*
 * Shows a pull-to-refresh list of platform events grouped by year, fetched as JSON into mYearList.
 * EventsAdapter flattens those groups into one row sequence: a header at position 0, then for each
 * group a title row followed by its event rows. getAllItemCount, getItemDataType,
 * getSydEventByPosition and getSydEventsInYearByPosition each walk mYearList with this same layout
 * arithmetic, so a change to the layout must reach all four. onPostCreate starts the first fetch,
 * each pull fetches again, and a successful response replaces mYearList and redraws the adapter.
 */
package com.ralriren.investment.android.ui.about;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.SydEvent;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.recycler.HeaderFooterAdapter;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class AboutRalrirenActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = AboutRalrirenActivity.class.getSimpleName();

    private LayoutInflater mInflater;
    private EventsAdapter mEventsAdapter;
    /**
     * Starts empty, so before the first response the list holds only the header row; each
     * successful fetch replaces the whole reference.
     */
    private List<SydEventsInYear> mYearList = new ArrayList<>();

    public AboutRalrirenActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_recycler_list);
        mInflater = LayoutInflater.from(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mEventsAdapter = new EventsAdapter();
        recyclerView.setAdapter(mEventsAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.about_ralriren);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers showing the spinner and the first fetch until the layout's queued work
        // runs, after onPostCreate has returned.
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
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        fetchSydEvents();
    }

    /**
     * One header row plus, per group, one title row and its events. Example: groups of 2 and 3
     * events give 1 + (1+2) + (1+3) = 8 rows.
     */
    private int getAllItemCount() {
        int count = 1;
        for (SydEventsInYear year : mYearList) {
            count += 1;
            count += year.getItems().size();
        }
        return count;
    }

    /**
     * Skips the header, then for each group spends one step on the title row before checking
     * whether the remainder falls inside that group's events. Example with groups of 2 and 3:
     * position 6 becomes 5, then 4 after group A's title; 4 is not below 2, so it drops to 2;
     * group B's title makes it 1, which is below 3, so B's second event is returned.
     */
    private SydEvent getSydEventByPosition(int position) {
        int groupCount = mYearList.size();
        position -= 1;

        for (int i = 0, j = 0; i < groupCount; i++, j++) {
            position--;
            SydEventsInYear sydEventsInYear = mYearList.get(j);
            List<SydEvent> items = sydEventsInYear.getItems();
            if (position >= 0) {
                if (position < items.size()) {
                    return items.get(position);
                }
                position -= items.size();
            }
        }
        // Header rows, title rows and positions past the end all reach here, because once the
        // counter goes negative no later group can match; an empty SydEvent comes back instead of
        // null.
        return new SydEvent();
    }

    /**
     * Walks the flat layout, counting a title row and then skipping that group's events. Example
     * with groups of 2 and 3: position 4 gives realPosition 1 (no match), then 3 after A's events,
     * then 4 at B's title, so B is returned.
     */
    private SydEventsInYear getSydEventsInYearByPosition(int position) {
        int groupCount = mYearList.size();
        int realPosition = 0;
        for (int i = 0, j = 0; i < groupCount; i++, j++) {
            realPosition++;
            if (realPosition == position) {
                return mYearList.get(j);
            }
            if (realPosition > position) {
                break;
            }
            realPosition += mYearList.get(j).getItems().size();
        }
        // Any position that is not a title row gets an empty group whose title is null.
        return new SydEventsInYear();
    }

    private void fetchSydEvents() {
        RequestHelper.getRequest(
                "https://app.company.example/app/platform/bigevent",
                new TypeReference<HttpResult<List<SydEventsInYear>>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<List<SydEventsInYear>>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<List<SydEventsInYear>> response) {
                        // The spinner is stopped on both paths, whether or not the error code
                        // signals success.
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Only errorCode 0 counts as success; any other code leaves the current
                        // list in place and toasts the server's message.
                        if (response.getErrorCode() == 0) {
                            mYearList = response.getData();
                            mEventsAdapter.notifyDataSetChanged();
                        } else {
                            new ToastBuilder(response.getErrorMessage()).show();
                        }
                    }

                    @Override
                    public void onServerError() {
                        // A server error only stops the spinner, leaving the last loaded events on
                        // screen.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).noUserInfo().enqueue();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private static class SydEventsInYear {
        private String title;
        /**
         * Defaults to an empty list, so the row-count and position walks work for a group whose
         * items were never set.
         */
        private List<SydEvent> items = new ArrayList<>();

        private SydEventsInYear() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public List<SydEvent> getItems() {
            return items;
        }

        public void setItems(List<SydEvent> items) {
            this.items = items;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    private static class HeaderViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        HeaderViewHolder(View itemView) {
            // -2 is the value getItemDataType returns for position 0, the header row.
            super(itemView, -2);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }

    private static class GroupViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        TextView titleView;

        GroupViewHolder(View itemView) {
            // -3 marks year title rows, matching getItemDataType and the checks in
            // onCreateViewHolder and onBindViewHolder.
            super(itemView, -3); //    随意自定义的类型
            titleView = (TextView) itemView.findViewById(R.id.group_title);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }

    private static class ItemViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        TextView titleView;
        TextView contentView;

        ItemViewHolder(View itemView) {
            // -4 marks event rows and is the type onBindViewHolder checks before filling in time
            // and content.
            super(itemView, -4); //    随意自定义的类型
            titleView = (TextView) itemView.findViewById(R.id.child_title);
            contentView = (TextView) itemView.findViewById(R.id.child_content);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }

    private class EventsAdapter extends HeaderFooterAdapter {

        EventsAdapter() {
            super(true, false);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public int getItemCount() {
            // Delegates to the activity so the row count always comes from the current mYearList.
            return getAllItemCount();
        }

        @Override
        public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (isHeader(viewType)) {
                View view = mInflater.inflate(R.layout.header_syd_events, parent, false);
                return new HeaderViewHolder(view);
            }
            // Any type that is neither a header nor -3 gets the event layout, including the -1
            // that getItemDataType returns past the end.
            if (viewType == -3) {
                View view = mInflater.inflate(R.layout.item_group_syd_event, parent, false);
                return new GroupViewHolder(view);
            }
            View itemView = mInflater.inflate(R.layout.item_child_syd_event, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(HeaderFooterViewHolder holder, int position) {
            int type = holder.getType();
            // Header holders match neither branch, so their inflated layout is shown unchanged.
            if (type == -3) {
                GroupViewHolder groupViewHolder = ((GroupViewHolder) holder);
                SydEventsInYear sydEventsInYear = getSydEventsInYearByPosition(position);
                groupViewHolder.titleView.setText(sydEventsInYear.title);
            } else if (type == -4) {
                SydEvent sydEvent = getSydEventByPosition(position);
                ItemViewHolder itemViewHolder = ((ItemViewHolder) holder);
                itemViewHolder.titleView.setText(sydEvent.getTime());
                itemViewHolder.contentView.setText(sydEvent.getContent());
            }
        }

        @Override
        public int getItemDataType(int position) {
            // Row type for a flat position: after the header, each group claims its title row and
            // then every position up to its last event. Example with groups of 2 and 3: position 3
            // gives realPosition 1, then 3 after A's events, and 3 >= 3 returns -4; position 4
            // passes A and matches B's title, returning -3.
            if (position == 0) {
                return -2;
            }

            int groupCount = mYearList.size();
            int realPosition = 0;
            for (int i = 0, j = 0; i < groupCount; i++, j++) {
                realPosition += 1;
                if (realPosition == position) {
                    return -3;
                }
                realPosition += mYearList.get(j).getItems().size();
                if (realPosition >= position) {
                    return -4;
                }
            }
            // Positions beyond the last group's events fall through to -1.
            return -1;
        }
    }
}
