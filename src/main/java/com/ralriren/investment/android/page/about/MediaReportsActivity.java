/*
 * Shows a list of media reports, each with an image, name, description, source and date. They are
 * loaded as one JSON array from a fixed address when the screen opens and again on each pull to
 * refresh. The parsed reports go into mMediaReportList, which both the adapter and the item click
 * listener index directly, so adapter positions and list indexes are the same. Tapping a row opens
 * WebViewActivity on that report's detail address, and images load through the shared ImageLoader
 * with options cloned from the app defaults.
 */
package com.ralriren.investment.android.page.about;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralriren.investment.android.CommonBaseActivity;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.WebViewActivity;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.entity.MediaReport;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.recycler.HeaderFooterAdapter;
import com.ralriren.investment.android.widget.recycler.LinearItemDecoration;
import com.ralriren.investment.android.widget.recycler.PauseOnRecyclerViewScrollListener;
import com.ralriren.investment.android.widget.recycler.RecyclerItemClickListener;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体报道, 以列表的形式展现出来
 */
public class MediaReportsActivity extends CommonBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MediaReportsActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private MediaReportAdapter mAdapter;
    private LayoutInflater mInflater;
    //mMediaReportList不需要分页
    private List<MediaReport> mMediaReportList = new ArrayList<>();
    private DisplayImageOptions mDisplayImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_recycler_list);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.media_reports);

        Resources res = getResources();
        mInflater = LayoutInflater.from(this);
        // Copies the app-wide image options, then adds a placeholder shown while an image loads
        // and stretches each image to fill its view exactly.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cloneFrom(SydApp.sDisplayImageOptions)
                .showImageOnLoading(R.drawable.media_report_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setBackgroundColor(res.getColor(R.color.white));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MediaReportAdapter();

        // Draws the divider drawable between the vertical rows, passing an 18 dip offset and 0 to
        // LinearItemDecoration.
        mRecyclerView.addItemDecoration(new LinearItemDecoration(
                this,
                LinearLayoutManager.VERTICAL,
                res.getDimensionPixelOffset(R.dimen.dimen_18_dip),
                0,
                ContextCompat.getDrawable(this, R.drawable.recycler_view_linear_divider)));
        // Hands the shared ImageLoader to the scroll listener with both of its flags set to true.
        PauseOnRecyclerViewScrollListener recyclerOnScrollListener =
                new PauseOnRecyclerViewScrollListener(ImageLoader.getInstance(), true, true);
        mRecyclerView.addOnScrollListener(recyclerOnScrollListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The list has no header rows, so the touched position is used directly as
                        // the list index.
                        MediaReport item = mMediaReportList.get(position);
                        Intent intent = new Intent(MediaReportsActivity.this, WebViewActivity.class);
                        // WebViewActivity receives the page title under "title" and the report's
                        // detail address under "url".
                        intent.putExtra("title", "媒体报道详情");
                        intent.putExtra("url", item.getDetail());
                        startActivity(intent);
                    }
                }));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //程序界面创建完毕时，立即执行刷新数据的操作
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // The spinner is turned on by hand because no pull started this first load, and
                // onRefresh then loads the data. Posting delays this until creation has finished.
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
        // Every refresh reloads the whole array; the direction is ignored because the list is not
        // paged.
        fetchMediaReport();
    }

    private void fetchMediaReport() {
        // method 0 is GET
        FastJsonRequest<JSONArray> request = new FastJsonRequest<JSONArray>(0,
                "https://help.company.example/about/media/index.json",
                new TypeReference<JSONArray>() {},
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The spinner is stopped before the response is checked, so it ends even
                        // when the body is null.
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A null body keeps the current rows. Otherwise the array is turned back
                        // into JSON text and parsed into MediaReport objects, which replace all
                        // the old entries.
                        if (response != null) {
                            mMediaReportList.clear();
                            mMediaReportList.addAll(JSON.parseArray(response.toJSONString(),
                                    MediaReport.class));
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Failures keep the current rows and show a generic loading error.
                new ToastBuilder(MediaReportsActivity.this, R.string.loading_error).show();
            }
        });
        request.enqueue();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public class MediaReportAdapter extends RecyclerView.Adapter<MediaReportViewHolder> {

        @Override
        public int getItemCount() {
            // One row per report; no header or footer rows are added.
            return mMediaReportList.size();
        }

        @Override
        public MediaReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_media_report, parent, false);
            return new MediaReportViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MediaReportViewHolder holder, int position) {
            MediaReport item = mMediaReportList.get(position);
            // The title row shows the report's name, while the source row below shows its title.
            holder.titleView.setText(item.getName());
            holder.descriptionView.setText(item.getDescription());
            holder.fromView.setText(item.getTitle());
            holder.dateView.setText(item.getCreateTime());
            // Loads the image at the report's path into the reused view with this screen's
            // options, so the placeholder appears while the image loads.
            ImageLoader.getInstance().displayImage(item.getPath(),holder.imageView,mDisplayImageOptions);
        }
    }

    public class MediaReportViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        ImageView imageView;        //image
        TextView titleView;         //title
        TextView descriptionView;   //description
        TextView fromView;          //媒体来源
        TextView dateView;          //发布日期

        public MediaReportViewHolder(View itemView) {
            // Type 0 is passed to the base holder, and this adapter never reads it.
            super(itemView, 0);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.desc);
            fromView = (TextView) itemView.findViewById(R.id.from);
            dateView = (TextView) itemView.findViewById(R.id.date);
        }
    }
}
