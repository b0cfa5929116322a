/*
 * Shows a list of events grouped by year: one header row, then for each year a group row followed
 * by one row per event of that year. The year list is fetched from the server when the screen
 * opens and again on each pull to refresh, and a successful fetch replaces mYearList wholesale
 * before the adapter is told to redraw. EventsAdapter keeps no copy of its own. It maps every flat
 * list position to a row type and a data object by walking mYearList through getAllItemCount,
 * getItemDataType, getSydEventsInYearByPosition and getSydEventByPosition, so all four must agree
 * on the same layout of positions.
 */
package com.ralriren.investment.android.page.about;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.CommonBaseActivity;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.SydEvent;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.recycler.HeaderFooterAdapter;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * 大事件，以列表的形式展现出来，并按照年份分组
 */
public class AboutRalrirenActivity extends CommonBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = AboutRalrirenActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private EventsAdapter mEventsAdapter;
    private LayoutInflater mInflater;
    /**
     * Each entry is one year with its events. It starts empty, is replaced by the server's list on
     * a successful fetch, and is read by every position-mapping method below.
     */
    private List<SydEventsInYear> mYearList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_recycler_list);
        // mToolbar and mSwipeRefreshLayout are not declared in this class; they come from
        // CommonBaseActivity.
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.about_ralriren);

        mInflater = LayoutInflater.from(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // mYearList is still empty here, so the first layout shows only the header row until the
        // fetch finishes.
        mEventsAdapter = new EventsAdapter();
        mRecyclerView.setAdapter(mEventsAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //程序界面创建完毕时，立即执行刷新数据的操作
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs from the view's message queue after creation has finished. The spinner is
                // turned on by hand because no pull started this first load, and onRefresh then
                // starts the request.
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    /**
     * 获取数据
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // The direction is ignored: a pull from either end reloads the whole list, because the
        // data is not paged.
        fetchSydEvents();
    }

    /**
     * Counts one row for the header plus, for each year, one group row and one row per event.
     * Example: years with 2 and 3 events give 1 + (1 + 2) + (1 + 3) = 8 rows.
     */
    private int getAllItemCount() {
        int itemCount = 1;
        for (SydEventsInYear event : mYearList) {
            ++itemCount;
            List<SydEvent> sydEvents = event.getItems();
            itemCount += sydEvents.size();
        }
        return itemCount;
    }

    /**
     * Turns a flat adapter position into the event shown there by subtracting the header and each
     * year's group row before checking that year's events. With years of 2 and 3 events, position
     * 5 becomes 4 after the header, 3 after the first group row, 1 after skipping the first year's
     * 2 events, and 0 after the second group row, so it returns the second year's first event. A
     * position that lands on no event row yields a new empty SydEvent rather than null.
     */
    private SydEvent getSydEventByPosition(int position) {
        int size = mYearList.size();
        int index = 0;
        position -= 1;
        for (int i = 0; i < size; ++i) {
            position -= 1;
            SydEventsInYear sydEventsInYear = mYearList.get(index);
            List<SydEvent> items = sydEventsInYear.getItems();
            // A negative value means the position fell on this year's group row or earlier, so no
            // later year can match and the empty event is returned.
            if (position >= 0) {
                if (position < items.size()) {
                    return items.get(position);
                }
                position -= items.size();
            }
            index++;
        }
        return new SydEvent();
    }

    /**
     * Finds the year whose group row sits at the given position; count holds the position of the
     * current year's group row. With years of 2 and 3 events, the group rows are at 1 and 4, so
     * position 4 returns the second year. Any position that is not a group row returns a new empty
     * SydEventsInYear, never null.
     */
    private SydEventsInYear getSydEventsInYearByPosition(int position) {
        int size = mYearList.size();
        int count = 0;
        int index = 0;
        for (int i = 0; i < size; ++i) {
            ++count;
            if (count == position) {
                return mYearList.get(index);
            }
            // Once count has passed the position, no later group row can match, so the loop stops
            // early.
            if (count > position) {
                break;
            }
            count += mYearList.get(index).getItems().size();
            index++;
        }
        return new SydEventsInYear();
    }

    private void fetchSydEvents() {
        // fastjson parses the response body into an HttpResult that wraps the list of years.
        String eventUrl = SydApp.sHost + "platform/bigevent";
        FastJsonRequest<HttpResult<List<SydEventsInYear>>> request = new FastJsonRequest<>(
                eventUrl,
                new TypeReference<HttpResult<List<SydEventsInYear>>>() {
                },
                new SydResponseListener<HttpResult<List<SydEventsInYear>>>() {

                    @Override
                    public void onSuccessfulResponse(HttpResult<List<SydEventsInYear>> response,
                                                     int errorCode) {
                        // The spinner is stopped first, so it ends whether the server reports
                        // success or an error code.
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Only error code 0 replaces the list. Any other code keeps the rows
                        // already shown and displays the server's own message.
                        if (errorCode == 0) {
                            mYearList = response.getData();
                            mEventsAdapter.notifyDataSetChanged();
                        } else {
                            new ToastBuilder(AboutRalrirenActivity.this,
                                    response.getErrorMessage()).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse failures keep the current rows and show a generic loading
                // error.
                mSwipeRefreshLayout.setRefreshing(false);
                new ToastBuilder(AboutRalrirenActivity.this, R.string.loading_error).show();
            }
        });
        // Hands the request over; the listeners above run later, when the response or the error
        // arrives.
        request.enqueue();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public class EventsAdapter extends HeaderFooterAdapter {

        public EventsAdapter() {
            super(true, false);
        }

        @Override
        public int getItemCount() {
            return getAllItemCount();
        }

        @Override
        public HeaderFooterAdapter.HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HeaderFooterAdapter.HeaderFooterViewHolder holder;
            View view;
            // The header is detected by isHeader and -3 marks a year's group row. Every other
            // type, including -4, gets the event layout.
            if (isHeader(viewType)) {
                view = mInflater.inflate(R.layout.header_syd_events, parent, false);
                holder = new HeaderViewHolder(view);
            } else if (viewType == -3) {
                view = mInflater.inflate(R.layout.item_group_syd_event, parent, false);
                holder = new GroupViewHolder(view);
            } else {
                view = mInflater.inflate(R.layout.item_child_syd_event, parent, false);
                holder = new ItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(HeaderFooterAdapter.HeaderFooterViewHolder holder, int position) {
            // The type stored in the holder by its constructor picks what to bind; the header row
            // has nothing to bind.
            int dataType = holder.getType();
            if (dataType == -3) {
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                SydEventsInYear sydEventsInYear = getSydEventsInYearByPosition(position);
                groupViewHolder.titleView.setText(sydEventsInYear.title);
            } else if (dataType == -4) {
                SydEvent sydEvent = getSydEventByPosition(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // The event's time is shown in the title view and its content in the body view.
                itemViewHolder.titleView.setText(sydEvent.getTime());
                itemViewHolder.contentView.setText(sydEvent.getContent());
            }
        }

        /**
         * Returns -2 for the header, -3 for a year's group row, -4 for an event row, and -1 for a
         * position past the end. Within the loop, count first holds the position of the year's
         * group row and then the position of that year's last event. With years of 2 and 3 events,
         * position 3 is past group row 1 but not past last event 3, so it is an event row;
         * position 4 equals the second group row.
         */
        @Override
        public int getItemDataType(int position) {
            if (position == 0) {
                return -2;
            }
            int size = mYearList.size();
            int count = 0;
            int index = 0;
            for (int i = 0; i < size; ++i) {
                ++count;
                if (count == position) {
                    return -3;
                }
                count += mYearList.get(index).getItems().size();
                if (count >= position) {
                    return -4;
                }
                index++;
            }
            return -1;
        }
    }

    public class HeaderViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        public HeaderViewHolder(View itemView) {
            // -2 is the header type, which onBindViewHolder leaves unbound.
            super(itemView, -2);
        }
    }

    public class GroupViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        TextView titleView;

        public GroupViewHolder(View itemView) {
            // -3 must match the group type returned by getItemDataType and checked in
            // onCreateViewHolder and onBindViewHolder.
            super(itemView, -3);
            titleView = (TextView) itemView.findViewById(R.id.group_title);
        }
    }


    public class ItemViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        TextView titleView;
        TextView contentView;
        View bottomPadding;

        public ItemViewHolder(View itemView) {
            // -4 must match the event type returned by getItemDataType and checked in
            // onBindViewHolder.
            super(itemView, -4);
            titleView = (TextView) itemView.findViewById(R.id.child_title);
            contentView = (TextView) itemView.findViewById(R.id.child_content);
            bottomPadding = itemView.findViewById(R.id.bottom_second);
        }
    }

    /**
     * One year's group as parsed from the server's data: title is shown on the group row and items
     * fill the rows beneath it.
     */
    public static class SydEventsInYear {
        /**
         * Starts as an empty list, so a year created locally, such as the empty fallback above,
         * still reports a size of zero.
         */
        private List<SydEvent> items = new ArrayList<>();
        private String title;

        /**
         * -3 equals the group row type used by the adapter.
         */
        int type = -3;

        public List<SydEvent> getItems() {
            return items;
        }

        public void setItems(List<SydEvent> item) {
            this.items = item;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
