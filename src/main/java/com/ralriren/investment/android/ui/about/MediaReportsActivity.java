/*
 * Shows a pull-to-refresh list of media reports loaded from a JSON file, each row with an image,
 * name, description, source and date. mMediaReportList is the one list shared by the adapter, the
 * item click listener and the fetch callback. onPostCreate starts the first load and each pull
 * reloads. Tapping a row opens WebViewActivity on that report's detail address, and images are
 * loaded through the default Picasso instance under a tag shared with the scroll listener.
 */
package com.ralriren.investment.android.ui.about;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.ralriren.investment.android.entity.MediaReport;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.widget.recycler.HeaderFooterAdapter;
import com.ralriren.investment.android.widget.recycler.LinearItemDecoration;
import com.ralriren.investment.android.widget.recycler.PauseOnRecyclerViewScrollListener;
import com.ralriren.investment.android.widget.recycler.RecyclerItemClickListener;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class MediaReportsActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MediaReportsActivity.class.getSimpleName();

    private LayoutInflater mInflater;
    private MediaReportAdapter mAdapter;
    /**
     * This instance is never replaced: the fetch refills it in place, and both the adapter and the
     * click handler index into it.
     */
    private List<MediaReport> mMediaReportList = new ArrayList<>();
    private RecyclerView mRecyclerView;

    public MediaReportsActivity() {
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
        Resources resources = getResources();
        mInflater = LayoutInflater.from(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setBackgroundColor(resources.getColor(R.color.white));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new MediaReportAdapter();
        // Adds a vertical divider drawable between rows, passing an 18 dip dimension and 0 to
        // LinearItemDecoration.
        mRecyclerView.addItemDecoration(new LinearItemDecoration(
                this,
                LinearLayoutManager.VERTICAL,
                resources.getDimensionPixelOffset(R.dimen.dimen_18_dip),
                0,
                ContextCompat.getDrawable(this, R.drawable.recycler_view_linear_divider)));

        // Given the same default Picasso instance that onBindViewHolder uses, so image loading in
        // the rows is what this scroll listener acts on.
        PauseOnRecyclerViewScrollListener pauseOnRecyclerViewScrollListener = new PauseOnRecyclerViewScrollListener(
                BitmapUtil.getDefaultPicasso(),
                true,
                true);
        mRecyclerView.addOnScrollListener(pauseOnRecyclerViewScrollListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        // The adapter has no header row, so the click position indexes
                        // mMediaReportList directly.
                        MediaReport mediaReport = mMediaReportList.get(position);
                        Intent intent = new Intent(MediaReportsActivity.this, WebViewActivity.class);
                        // WebViewActivity receives a fixed title string and the report's detail
                        // address under the title and url extras.
                        intent.putExtra("title", "媒体报道详情");
                        intent.putExtra("url", mediaReport.getDetail());
                        MediaReportsActivity.this.startActivity(intent);
                    }
                }));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.media_reports);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers showing the spinner and the first fetch until the queued layout work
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
        fetchMediaReport();
    }

    private void fetchMediaReport() {
        String url = "https://help.company.example/about/media/index.json";
        // The response body is parsed straight into a list of MediaReport, with no HttpResult
        // wrapper or error code to check.
        RequestHelper.getRequest(url, "GET",
                new TypeReference<List<MediaReport>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<List<MediaReport>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(List<MediaReport> response) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A null body stops the spinner but keeps the reports already shown.
                        if (null != response) {
                            // Clearing and refilling the list in place keeps the same list object
                            // that the adapter and click listener use.
                            mMediaReportList.clear();
                            mMediaReportList.addAll(response);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onServerError() {
                        // A server error only stops the spinner, leaving any earlier reports
                        // listed.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).enqueue();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private static class MediaReportViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {

        ImageView imageView;
        TextView titleView;
        TextView descriptionView;
        TextView fromView;
        TextView dateView;

        MediaReportViewHolder(View itemView) {
            // Every row here has type 0, since this list has a single row kind.
            super(itemView, 0);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.desc);
            fromView = (TextView) itemView.findViewById(R.id.from);
            dateView = (TextView) itemView.findViewById(R.id.date);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }

    private class MediaReportAdapter extends RecyclerView.Adapter<MediaReportViewHolder> {

        private MediaReportAdapter() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public int getItemCount() {
            return mMediaReportList.size();
        }

        @Override
        public MediaReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_media_report, parent, false);
            return new MediaReportViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MediaReportViewHolder holder, int position) {
            MediaReport mediaReport = mMediaReportList.get(position);
            // The title line shows the report's name, and the source line shows the report's title
            // field.
            holder.titleView.setText(mediaReport.getName());
            holder.descriptionView.setText(mediaReport.getDescription());
            holder.fromView.setText(mediaReport.getTitle());
            holder.dateView.setText(mediaReport.getCreateTime());

            // The placeholder shows until the image loads, fit() scales it to the ImageView's
            // measured size, and tagging by mRecyclerView lets Picasso pause or resume all row
            // loads as one group.
            BitmapUtil.getDefaultPicasso()
                    .load(mediaReport.getPath())
                    .placeholder(R.drawable.media_report_placeholder)
                    .fit()
                    .tag(mRecyclerView)
                    .into(holder.imageView);
        }
    }
}
