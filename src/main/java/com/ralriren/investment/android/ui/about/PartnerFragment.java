/*
 * Shows a pull-to-refresh list of partner groups loaded from the server. The first group fills a
 * header row with its title and its first partner's image and description. Each later group
 * becomes a title row followed by a three-column image grid. A refresh runs once automatically
 * after the view is created and again on each swipe; it replaces mItemList with the response data
 * and tells PartnerAdapter to redraw. The adapter reads that field on every call, so rows always
 * follow the latest list.
 */
package com.ralriren.investment.android.ui.about;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.Partner;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.recycler.GridItemSpaceDecoration;
import com.ralriren.investment.android.widget.recycler.HeaderFooterAdapter;
import com.ralriren.investment.android.widget.recycler.PauseOnRecyclerViewScrollListener;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class PartnerFragment extends CommonFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = PartnerFragment.class.getSimpleName();
    private static final int SPAN_COUNT = 3;

    private PartnerAdapter mPartnerAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LayoutInflater mInflater;
    /**
     * Pixel sizes resolved once in onCreate. mDivider30 is both the grid cell spacing and the left
     * padding of later grids, mPadding60 is their top and right padding, and mPadding90 is the
     * bottom padding of the last grid.
     */
    private int mDivider30;
    private int mPadding60;
    private int mPadding90;
    private Activity mActivity;

    /**
     * Starts empty, so the adapter reports zero rows until the first successful response; each
     * load replaces the list instead of clearing it.
     */
    private List<Item> mItemList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here for the layout managers built in onCreateView and on every grid bind.
        mActivity = getActivity();
        Resources resources = getResources();
        mDivider30 = resources.getDimensionPixelSize(R.dimen.dimen_9_dip);
        mPadding60 = resources.getDimensionPixelSize(R.dimen.dimen_18_dip);
        mPadding90 = resources.getDimensionPixelSize(R.dimen.dimen_27_dip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_template_recycler_list, container, false);
        // Kept so both adapters can inflate rows after onCreateView returns.
        mInflater = inflater;
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Uses the same Picasso instance the adapters load images through, and their requests are
        // tagged with mRecyclerView.
        PauseOnRecyclerViewScrollListener listener = new PauseOnRecyclerViewScrollListener(
                BitmapUtil.getDefaultPicasso(), true, true);
        mRecyclerView.addOnScrollListener(listener);
        mPartnerAdapter = new PartnerAdapter();
        mRecyclerView.setAdapter(mPartnerAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View.post defers the first refresh until the view's message queue runs it, after the
        // current pass, so the spinner is shown on a laid-out widget.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection swipeRefreshLayoutDirection) {
        // The direction is ignored, so any swipe reloads the whole list.
        fetchPartners();
    }

    private void fetchPartners() {
        String url = "https://app.lending.example/app/platform/partner";
        // The anonymous TypeReference subclass keeps the full generic type, so the body can be
        // parsed into HttpResult<List<Item>> rather than a raw map.
        RequestHelper.getRequest(url, new TypeReference<HttpResult<List<Item>>>() {
                }, new SimpleCallback<HttpResult<List<Item>>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<List<Item>> response) {
                        // The spinner is stopped before the result is checked, so it ends on both
                        // the success and error paths.
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Error code 0 means success. Any other code shows the server message as a
                        // toast and leaves the previous list on screen.
                        if (response.getErrorCode() == 0) {
                            // Row count and positions come from the group count, so every row is
                            // rebound with notifyDataSetChanged rather than with finer-grained
                            // notifications.
                            mItemList = response.getData();
                            mPartnerAdapter.notifyDataSetChanged();
                        } else {
                            new ToastBuilder(response.getErrorMessage()).show();
                        }
                    }

                    @Override
                    public void onServerError() {
                        // A server failure only stops the spinner and keeps whatever list was
                        // already shown.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                })
                .noUserInfo()
                .enqueue();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * One partner group from the response. Its title goes to the header or a title row, and its
     * partners fill the header or a grid; type is not read in this fragment.
     */
    static class Item {
        public String title;
        public String type;
        public List<Partner> items = new ArrayList<>();

        public List<Partner> getItems() {
            return items;
        }

        public void setItems(List<Partner> items) {
            this.items = items;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    private class PartnerAdapter extends HeaderFooterAdapter {
        PartnerAdapter() {
            super(true, false);
        }

        // The first group is shown as the header; every further group takes a title row and a grid row.
        @Override
        public int getItemCount() {
            // Example: 4 groups give (4 - 1) * 2 + 1 = 7 rows, the header followed by title and
            // grid pairs for groups 1 to 3. A single group gives the header alone.
            if (mItemList.size() == 1) {
                return 1;
            } else if (mItemList.size() > 1) {
                return (mItemList.size() - 1) * 2 + 1;
            } else {
                return 0;
            }
        }

        @Override
        public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HeaderFooterViewHolder holder;
            if (isHeader(viewType)) {
                View view = mInflater.inflate(R.layout.header_partners, parent, false);
                holder = new HeaderViewHolder(view);
            } else if (viewType == -3) {
                View view = mInflater.inflate(R.layout.item_group_partner, parent, false);
                holder = new GroupViewHolder(view);
            } else {
                View view = mInflater.inflate(R.layout.item_partners, parent, false);
                holder = new ItemViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(HeaderFooterViewHolder holder, int position) {
            final int type = holder.getType();
            // Maps a row to its group. Title row 1 and grid row 2 both give 1, rows 3 and 4 give
            // 2, and so on. Position 0 yields 1, but the header reads group 0 directly.
            final int itemPosition = position > 0 ? (position + 1) / 2 : 1;
            if (type == -2) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                Item item = mItemList.get(0);
                // The header needs the first group to hold at least one partner; an empty list
                // there would throw on get(0).
                Partner partner = item.getItems().get(0);
                headerViewHolder.titleView.setText(item.getTitle());
                BitmapUtil.getDefaultPicasso().load(partner.getImage())
                        .placeholder(R.drawable.partner_placeholder)
                        .fit()
                        .tag(mRecyclerView)
                        .into(headerViewHolder.iconView);
                headerViewHolder.descriptionView.setText(partner.getDescription());
            } else if (type == -3) {
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                Item item = mItemList.get(itemPosition);
                groupViewHolder.titleView.setText(item.title);
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Groups after the first get computed padding, and only the last one gets the
                // extra bottom padding. Example: with 4 groups, group 3 gets mPadding90 at the
                // bottom and group 2 gets 0.
                if (itemPosition > 1) {
                    if (itemPosition == mItemList.size() - 1) {
                        itemViewHolder.recyclerView.setPadding(mDivider30, mPadding60, mPadding60,
                                mPadding90);
                    } else {
                        itemViewHolder.recyclerView.setPadding(mDivider30, mPadding60, mPadding60, 0);
                    }
                } else {
                    // The first grid restores the padding captured from its layout, because a
                    // recycled holder may still carry padding set for a later group.
                    itemViewHolder.recyclerView.setPadding(itemViewHolder.paddingLeft,
                            itemViewHolder.paddingTop, itemViewHolder.paddingRight,
                            itemViewHolder.paddingBottom);
                }
                Item item = mItemList.get(itemPosition);
                // A fresh GridLayoutManager and adapter are set on each bind, so a recycled grid
                // row shows only the bound group's partners.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, SPAN_COUNT);
                itemViewHolder.recyclerView.setLayoutManager(gridLayoutManager);
                // RecyclerView keeps every decoration it is given, so adding one on each bind
                // would stack spacing on recycled holders; the holder remembers the one it already
                // has.
                if (itemViewHolder.decoration == null) {
                    GridItemSpaceDecoration decoration = new GridItemSpaceDecoration(
                            SPAN_COUNT, mDivider30);
                    itemViewHolder.recyclerView.addItemDecoration(decoration);
                    itemViewHolder.decoration = decoration;
                }
                itemViewHolder.recyclerView.setAdapter(new GridPartnerAdapter(item.getItems()));
            }
        }

        // -2: header, -3: group title, -4: group grid
        @Override
        public int getItemDataType(int position) {
            return position == 0 ? -2 :
                    position % 2 == 1 ? -3 : -4;
        }
    }

    /**
     * Inner grid adapter for one group. It holds that group's own list, not a copy, and binds only
     * the partner image.
     */
    private class GridPartnerAdapter extends RecyclerView.Adapter<PartnerViewHolder> {
        private List<Partner> partnerList = new ArrayList<>();

        GridPartnerAdapter(List<Partner> partners) {
            this.partnerList = partners;
        }

        @Override
        public int getItemCount() {
            return partnerList.size();
        }

        @Override
        public PartnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_partner, parent, false);
            return new PartnerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PartnerViewHolder holder, int position) {
            Partner partner = partnerList.get(position);
            // Tagged with the outer list like the header image, so Picasso can pause, resume or
            // cancel all these requests as one group by that tag.
            BitmapUtil.getDefaultPicasso().load(partner.getImage())
                    .placeholder(R.drawable.partner_placeholder)
                    .fit()
                    .tag(mRecyclerView)
                    .into(holder.iconView);
        }
    }

    private static class PartnerViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        ImageView iconView;

        PartnerViewHolder(View itemView) {
            // Type 0 is never compared here, since GridPartnerAdapter has a single view type.
            super(itemView, 0);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    private static class HeaderViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        TextView titleView;
        ImageView iconView;
        TextView descriptionView;

        HeaderViewHolder(View itemView) {
            super(itemView, -2);
            titleView = (TextView) itemView.findViewById(R.id.title);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
        }
    }

    private static class ItemViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        RecyclerView recyclerView;
        GridItemSpaceDecoration decoration;
        int paddingLeft;
        int paddingTop;
        int paddingRight;
        int paddingBottom;

        /**
         * Padding is read before any bind changes it, so onBindViewHolder can restore the layout's
         * own values for the first group.
         */
        ItemViewHolder(View itemView) {
            super(itemView, -4);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_item);
            paddingLeft = recyclerView.getPaddingLeft();
            paddingTop = recyclerView.getPaddingTop();
            paddingRight = recyclerView.getPaddingRight();
            paddingBottom = recyclerView.getPaddingBottom();
        }
    }

    private static class GroupViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        TextView titleView;

        GroupViewHolder(View itemView) {
            super(itemView, -3);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
