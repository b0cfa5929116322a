/*
 * Shows quarterly reports grouped by year. On start it triggers a pull-to-refresh that fetches a
 * list of years from the server, each with a title and its reports. The outer adapter turns each
 * year into two rows: a title row and a row holding a horizontal RecyclerView. Each horizontal
 * list gets its own adapter, which draws report cover images and opens the tapped report's URL in
 * WebViewActivity. The fetched list is held in mGroupList, which the outer adapter reads on every
 * count and bind, so a successful refresh replaces it and then notifies the adapter.
 */
package com.ralriren.investment.android.ui.about;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.SeasonReport;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.recycler.HeaderFooterAdapter;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses mSwipeRefreshLayout inherited from CommonBaseActivity and acts as that layout's refresh
 * listener.
 */
public class QuarterlyReportsActivity extends CommonBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = QuarterlyReportsActivity.class.getSimpleName();
    private LayoutInflater mInflater;
    /**
     * Shape of one year in the server response, filled by fastjson through the TypeReference in
     * fetchQuarterlyReport; items starts as an empty list rather than null.
     */
    private static class SeasonReportInYear {
        private String title;
        private List<SeasonReport> items = new ArrayList<>();
        int type = -3;

        /**
         * When PatchVerifier.PREVENT_VERIFY is set, this constructor prints Hack.class and
         * discards any Throwable raised; the same block recurs in each constructor and initializer
         * below.
         */
        private SeasonReportInYear() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public List<SeasonReport> getItems() {
            return items;
        }

        public void setItems(List<SeasonReport> items) {
            this.items = items;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
    private QuarterlyReportsAdapter mQuarterlyReportsAdapter;
    /**
     * Replaced as a whole by each successful fetch; it starts empty, so no rows show until data
     * arrives.
     */
    private List<SeasonReportInYear> mGroupList = new ArrayList<>();
    private Resources mResources;
    /**
     * Card geometry in pixels, set by initReportParams and read when binding each report card.
     */
    private int mReportPadding;
    private int mReportWidth;
    private int mReportHeight;

    public QuarterlyReportsActivity() {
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
        // The inflater and resources must be set before initReportParams and before the adapter
        // binds any row, since both read them.
        mInflater = LayoutInflater.from(this);
        mResources = getResources();
        initReportParams();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mQuarterlyReportsAdapter = new QuarterlyReportsAdapter();
        recyclerView.setAdapter(mQuarterlyReportsAdapter);
    }

    private void initReportParams() {
        // getDimensionPixelOffset truncates each dp value to whole pixels.
        mReportPadding = mResources.getDimensionPixelOffset(R.dimen.dimen_18_dip);
        mReportWidth = mResources.getDimensionPixelOffset(R.dimen.dimen_116_dip);
        mReportHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_160_dip);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.quarterly_reports);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first refresh until the layout is attached. It then shows the spinner
        // and starts the fetch as if the user had pulled down from the top.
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
        // The direction is ignored; a pull from any side reloads the whole list.
        fetchQuarterlyReport();
    }

    private void fetchQuarterlyReport() {
        // The anonymous TypeReference subclass keeps the full generic type, so the JSON body can
        // be parsed into an HttpResult wrapping a list of SeasonReportInYear.
        RequestHelper.getRequest("https://app.example/app/platform/quarterlyReport",
                new TypeReference<HttpResult<List<SeasonReportInYear>>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                }
                , new SimpleCallback<HttpResult<List<SeasonReportInYear>>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<List<SeasonReportInYear>> response) {
                        // The spinner stops whichever way the response turns out.
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Error code 0 means success: the list is swapped and every row is
                        // rebound. Otherwise the server's message is toasted and the previous list
                        // stays on screen.
                        if (response.getErrorCode() == 0) {
                            mGroupList = response.getData();
                            mQuarterlyReportsAdapter.notifyDataSetChanged();
                        } else {
                            new ToastBuilder(response.getErrorMessage()).show();
                        }
                    }

                    @Override
                    public void onServerError() {
                        // On a server error only the spinner stops; the rows already shown stay
                        // unchanged.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).noUserInfo().enqueue();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Row holding one year's horizontal report list; its type -4 matches the odd positions given
     * by getItemDataType.
     */
    private static class ItemViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        RecyclerView recyclerView;

        ItemViewHolder(View itemView) {
            super(itemView, -4);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_item);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }

    /**
     * Outer adapter over mGroupList; both HeaderFooterAdapter constructor flags are passed as
     * false.
     */
    private class QuarterlyReportsAdapter extends HeaderFooterAdapter {

        QuarterlyReportsAdapter() {
            super(false, false);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        // Each year takes two rows: its title and its horizontal list of reports.
        @Override
        public int getItemCount() {
            return mGroupList.size() * 2;
        }

        @Override
        public HeaderFooterViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            HeaderFooterViewHolder holder;
            // A viewType of -3, the value getItemDataType gives even positions, gets a title row;
            // any other value gets a report-list row.
            if (viewType == -3) {
                View view = mInflater.inflate(R.layout.item_group_quarterly_reports,
                        parent, false);
                holder = new GroupViewHolder(view);
            } else {
                View view = mInflater.inflate(R.layout.item_quarterly_reports,
                        parent, false);
                holder = new ItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(HeaderFooterViewHolder holder, int position) {
            // The holder's own type decides the cast, so it must agree with the type used when the
            // holder was created.
            int type = holder.getType();
            // Two rows per year, so position 4 is the title of year index 2 and position 5 is its
            // list row.
            int groupIndex = position / 2;
            if (type == -3) {
                GroupViewHolder groupHolder = (GroupViewHolder) holder;
                groupHolder.titleView.setText(mGroupList.get(groupIndex).title);
            } else {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                SeasonReportInYear reports = mGroupList.get(groupIndex);
                // A fresh horizontal layout manager and adapter are set on every bind, so a
                // recycled row never shows another year's reports.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(QuarterlyReportsActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                itemHolder.recyclerView.setLayoutManager(linearLayoutManager);
                itemHolder.recyclerView.setAdapter(new QuarterlyReportAdapter(reports.getItems()));
            }
            // The background alternates per year, not per row: positions 0-1 (year 0) are white,
            // 2-3 (year 1) gray, and 4-5 white again.
            if (position % 4 < 2) {
                holder.itemView.setBackgroundColor(mResources.getColor(R.color.white));
            } else {
                holder.itemView.setBackgroundColor(mResources.getColor(R.color.gray_bg));
            }
        }

        @Override
        public int getItemDataType(int position) {
            // Even positions are title rows (-3), odd ones are list rows (-4).
            return position % 2 == 0 ? -3 : -4;
        }
    }

    /**
     * Title row for one year; its type -3 matches the even positions.
     */
    private static class GroupViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        TextView titleView;

        GroupViewHolder(View itemView) {
            super(itemView, -3);
            titleView = (TextView) itemView.findViewById(R.id.title);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }

    /**
     * Adapter for one year's reports, created on each bind with that year's items list, which it
     * reads directly.
     */
    private class QuarterlyReportAdapter extends RecyclerView.Adapter<QuarterlyReportViewHolder> {

        private List<SeasonReport> quarterlyReportList = new ArrayList<>();

        QuarterlyReportAdapter(List<SeasonReport> quarterlyReportList) {
            this.quarterlyReportList = quarterlyReportList;
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }


        @Override
        public int getItemCount() {
            return quarterlyReportList.size();
        }

        @Override
        public QuarterlyReportViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.quarterly_reports, parent, false);
            final QuarterlyReportViewHolder holder = new QuarterlyReportViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(QuarterlyReportViewHolder holder, final int position) {
            SeasonReport seasonReport = quarterlyReportList.get(position);
            // Each card gets the fixed width and height and a left gap, and only the last card
            // also gets a right gap. With three reports, positions 0 and 1 get rightMargin 0 and
            // position 2 gets mReportPadding.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(mReportWidth, mReportHeight);
            lp.leftMargin = mReportPadding;
            if (position == quarterlyReportList.size() - 1) {
                lp.rightMargin = mReportPadding;
            } else {
                lp.rightMargin = 0;
            }
            // The listener captures the bound position and reads the report again on click, then
            // opens WebViewActivity with the report's title and url as extras.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onClick(View v) {
                    SeasonReport seasonReport = quarterlyReportList.get(position);
                    Intent intent = new Intent(QuarterlyReportsActivity.this, WebViewActivity.class);
                    intent.putExtra("title", seasonReport.getTitle());
                    intent.putExtra("url", seasonReport.getUrl());
                    startActivity(intent);
                }
            });
            // The size and margins are applied to the image view, not to itemView.
            holder.imageView.setLayoutParams(lp);
            // Picasso shows the placeholder until the cover image loads into the card.
            BitmapUtil.getDefaultPicasso().load(seasonReport.getImage())
                    .placeholder(R.drawable.season_report_placeholder).into(holder.imageView);
        }
    }

    /**
     * Holds a report's cover image; its type 0 is never read by QuarterlyReportAdapter, which uses
     * a single view type.
     */
    private static class QuarterlyReportViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        ImageView imageView;

        QuarterlyReportViewHolder(View itemView) {
            super(itemView, 0);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }
}
