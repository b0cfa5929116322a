/*
 * Shows a pull-to-refresh screen of quarterly report images grouped under year titles. After
 * creation a refresh is started that fetches the groups from the server, replaces mGroupList and
 * tells the outer adapter to redraw. The outer adapter turns each group into two rows: a title row
 * and a row that holds a horizontal nested RecyclerView listing that group's report images.
 * Tapping an image opens WebViewActivity with the report's title and url. Pixel sizes read in
 * onCreate set the size and margins of every image, so they must be loaded before any binding.
 */
package com.ralriren.investment.android.page.about;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralriren.investment.android.CommonBaseActivity;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.WebViewActivity;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.SeasonReport;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.recycler.HeaderFooterAdapter;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class QuarterlyReportsActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = QuarterlyReportsActivity.class.getSimpleName();
    private QuarterlyReportsAdapter mQuarterlyReportsAdapter;
    /**
     * Starts empty so getItemCount returns 0 before the first response; each successful fetch
     * replaces the whole list rather than appending to it.
     */
    private List<SeasonReportInYear> mGroupList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Resources mResources;
    private DisplayImageOptions mDisplayImageOptions;
    private RecyclerView mRecyclerView;

    // 季报的位置参数
    private int mReportWidth;
    /**
     * Filled by initReportParams and used as the fixed width, height and margins of every report
     * image in QuarterlyReportAdapter.
     */
    private int mReportHeight;
    private int mReportPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_recycler_list);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.quarterly_reports);
        mInflater = LayoutInflater.from(this);
        mResources = getResources();
        // Copies the app-wide image options and only swaps in the report placeholder shown while
        // an image loads.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cloneFrom(SydApp.sDisplayImageOptions)
                .showImageOnLoading(R.drawable.season_report_placeholder).build();
        // Needs mResources, so it must run after the assignment above.
        initReportParams();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mQuarterlyReportsAdapter = new QuarterlyReportsAdapter();
        mRecyclerView.setAdapter(mQuarterlyReportsAdapter);
    }

    private void initReportParams() {
        // getDimensionPixelOffset converts dip to whole pixels, truncating any fraction.
        mReportPadding = mResources.getDimensionPixelOffset(R.dimen.dimen_18_dip);
        mReportWidth = mResources.getDimensionPixelOffset(R.dimen.dimen_116_dip);
        mReportHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_160_dip);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the spinner and first load until the view is attached; onRefresh is
        // called directly so the initial load follows the same path as a user pull.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        fetchQuarterlyReport();
    }

    private void fetchQuarterlyReport() {
        String url = SydApp.sHost + "platform/quarterlyReport";
        // The anonymous TypeReference subclass keeps the full generic type so fastjson can build
        // the nested list of SeasonReportInYear.
        new FastJsonRequest<>(url, new TypeReference<HttpResult<List<SeasonReportInYear>>>() {
        }, new SydResponseListener<HttpResult<List<SeasonReportInYear>>>() {
            @Override
            public void onSuccessfulResponse(HttpResult<List<SeasonReportInYear>> response,
                    int errorCode) {
                // The spinner is stopped before checking the result, so it ends on both success
                // and a server error.
                mSwipeRefreshLayout.setRefreshing(false);
                // Only errorCode 0 replaces the data; any other code shows the server's message
                // and leaves the current list on screen.
                if (errorCode == 0) {
                    mGroupList = response.getData();
                    mQuarterlyReportsAdapter.notifyDataSetChanged();
                } else {
                    new ToastBuilder(QuarterlyReportsActivity.this, response.getErrorMessage())
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or parse failures show a generic loading error and keep the existing
                // list.
                mSwipeRefreshLayout.setRefreshing(false);
                new ToastBuilder(QuarterlyReportsActivity.this, R.string.loading_error).show();
            }
        }).enqueue();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public class QuarterlyReportsAdapter extends HeaderFooterAdapter {

        public QuarterlyReportsAdapter() {
            super(false, false);
        }

        /**
         * Each group takes two rows, a title then its image strip, so 3 groups give 6 rows at
         * positions 0 to 5.
         */
        @Override
        public int getItemCount() {
            //mGroupList每一个item中都包含ViewGroup和ViewChild
            return mGroupList.size() * 2;
        }

        @Override
        public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HeaderFooterViewHolder holder = null;
            // Any viewType other than the group constant gets the child layout with the nested
            // list.
            if (viewType == SeasonReportInYear.TYPE_GROUP_VIEW) {
                View view = mInflater.inflate(R.layout.item_group_quarterly_reports, parent, false);
                holder = new GroupViewHolder(view);
            } else {
                View view = mInflater.inflate(R.layout.item_quarterly_reports, parent, false);
                holder = new ItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(HeaderFooterViewHolder holder, int position) {
            int type = holder.getType();
            // Both rows of a group map to the same index, e.g. positions 4 and 5 both read group
            // 2.
            int groupIndex = position / 2;
            if (type == SeasonReportInYear.TYPE_GROUP_VIEW) {
                GroupViewHolder groupHolder = (GroupViewHolder) holder;
                groupHolder.titleView.setText(mGroupList.get(groupIndex).title);
            } else {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                SeasonReportInYear reports = mGroupList.get(groupIndex);
                // A fresh horizontal layout manager and adapter are set on every bind, so a
                // recycled row never shows a previous group's reports.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                        QuarterlyReportsActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                itemHolder.recyclerView.setLayoutManager(linearLayoutManager);
                itemHolder.recyclerView.setAdapter(
                        new QuarterlyReportAdapter(reports.getItems()));
            }
            // Colours alternate per pair of rows: positions 0 and 1 are white, 2 and 3 gray, 4 and
            // 5 white again, so a title and its images always share a background.
            if (position % 4 < 2) {
                holder.itemView.setBackgroundColor(mResources.getColor(R.color.white));
            } else {
                holder.itemView.setBackgroundColor(mResources.getColor(R.color.gray_bg));
            }
        }

        /**
         * Even positions are titles, which matches the pairing used by getItemCount and
         * groupIndex.
         */
        @Override
        public int getItemDataType(int position) {
            //every odd position uses the Child.TYPE_CHILD_VIEW type view
            return (position % 2 == 0) ?
                    SeasonReportInYear.TYPE_GROUP_VIEW : Child.TYPE_CHILD_VIEW;
        }

    }

    public class QuarterlyReportAdapter extends
            RecyclerView.Adapter<QuarterlyReportViewHolder> {

        /**
         * The empty list is overwritten by the constructor, so the list passed in is what the
         * adapter shows.
         */
        private List<SeasonReport> quarterlyReportList = new ArrayList<>();

        public QuarterlyReportAdapter(List<SeasonReport> quarterlyReportList) {
            this.quarterlyReportList = quarterlyReportList;
        }

        @Override
        public int getItemCount() {
            return quarterlyReportList.size();
        }

        @Override
        public QuarterlyReportViewHolder onCreateViewHolder(
                ViewGroup viewGroup, final int viewType) {
            View view = mInflater.inflate(R.layout.quarterly_reports, viewGroup, false);
            return new QuarterlyReportViewHolder(view);
        }

        @Override
        public void onBindViewHolder(QuarterlyReportViewHolder itemViewHolder,
                final int position) {
            final SeasonReport seasonReport = quarterlyReportList.get(position);
            // Every image gets the same fixed size and a left margin; only the last one also gets
            // a right margin, so a strip of 3 reports has 18dip before each image and 18dip after
            // the third.
            ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(
                    mReportWidth, mReportHeight);
            ((RecyclerView.LayoutParams) lp).leftMargin = mReportPadding;
            if (position == quarterlyReportList.size() - 1) {
                ((RecyclerView.LayoutParams) lp).rightMargin = mReportPadding;
            } else {
                ((RecyclerView.LayoutParams) lp).rightMargin = 0;
            }
            // The click reads the report at the bound position from the list and passes its title
            // and url as the "title" and "url" extras.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SeasonReport seasonReport = quarterlyReportList.get(position);
                    Intent intent = new Intent(QuarterlyReportsActivity.this,
                            WebViewActivity.class);
                    intent.putExtra("title", seasonReport.getTitle());
                    intent.putExtra("url", seasonReport.getUrl());
                    startActivity(intent);
                }
            });
            // The size and margins go on the image view, not on the holder's root view.
            itemViewHolder.imageView.setLayoutParams(lp);
            ImageLoader.getInstance().displayImage(seasonReport.getImage(), itemViewHolder.imageView,
                    mDisplayImageOptions);
        }
    }

    /**
     * Holds one year's title and its reports as parsed from the response; being a static nested
     * class with a no-argument constructor, it can be created without an activity instance.
     */
    public static class SeasonReportInYear {
        private List<SeasonReport> items = new ArrayList<>();
        private String title;
        int type = TYPE_GROUP_VIEW;
        /**
         * The value -3 tags group rows; it must differ from Child.TYPE_CHILD_VIEW (-4) because
         * onCreateViewHolder and onBindViewHolder branch on it. Being nested, its private access
         * still lets the enclosing activity read it.
         */
        private static final int TYPE_GROUP_VIEW = -1 * 3;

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

    public class Child {
        int type = TYPE_CHILD_VIEW;
        /**
         * The value -4 tags the rows that hold a year's image strip.
         */
        static final int TYPE_CHILD_VIEW = -2 * 2;

    }

    public class GroupViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        TextView titleView;

        public GroupViewHolder(View itemView) {
            // Tagging the holder with the group type makes onBindViewHolder take the title branch
            // and cast it to GroupViewHolder.
            super(itemView, SeasonReportInYear.TYPE_GROUP_VIEW);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    public class ItemViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        RecyclerView recyclerView;

        public ItemViewHolder(View itemView) {
            // Tagging with the child type sends binding to the branch that fills the nested list.
            super(itemView, Child.TYPE_CHILD_VIEW);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_item);
        }
    }

    public class QuarterlyReportViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        ImageView imageView;

        public QuarterlyReportViewHolder(View itemView) {
            // Type 0 is passed because this holder is used by a plain RecyclerView.Adapter that
            // never reads the holder type.
            super(itemView, 0);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
