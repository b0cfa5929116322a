/*
 * Shows the platform's partners in a pull-to-refresh list whose data comes from one network
 * request. onViewCreated triggers the first refresh, and fetchPartners loads a list of Item
 * entries; on success it swaps that list into mItemList and notifies PartnerAdapter.
 * PartnerAdapter maps the list to rows: entry 0 becomes a header with its title and its first
 * partner's image and description, and each later entry becomes a title row followed by a row
 * holding a nested three-column grid. Each grid row gets its own GridPartnerAdapter over that
 * entry's partners, and all images share mDisplayImageOptions.
 */
package com.ralriren.investment.android.page.about;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralriren.investment.android.CommonFragment;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.Partner;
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
    /**
     * Number of columns in each nested partner grid, also passed to GridItemSpaceDecoration so the
     * spacing matches the columns.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * Entries from the server in display order: index 0 feeds the header, and each later index
     * feeds one title row plus one grid row. A successful load replaces the whole list; it is
     * never edited in place.
     */
    private List<Item> mItemList = new ArrayList<Item>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private PartnerAdapter mPartnerAdapter;
    /**
     * Built once in onCreate from the app-wide options, adding a partner placeholder while loading
     * and exact stretching to the view size.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private Resources mResources;

    /**
     * Pixel sizes read once in onCreate. mDivider30 is both the grid cell spacing and the left
     * padding of later grids, mPadding60 is their top and right padding, and mPadding90 is the
     * bottom padding of the last grid.
     */
    private int mDivider30;
    private int mPadding60;
    private int mPadding90;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mResources = getResources();

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cloneFrom(SydApp.sDisplayImageOptions)
                .showImageOnLoading(R.drawable.partner_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        mDivider30 = mResources.getDimensionPixelSize(R.dimen.dimen_9_dip);
        mPadding60 = mResources.getDimensionPixelSize(R.dimen.dimen_18_dip);
        mPadding90 = mResources.getDimensionPixelSize(R.dimen.dimen_27_dip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_template_recycler_list, container, false);

        // Kept for the adapters, which inflate their rows and grid cells with it.
        mInflater = inflater;

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        PauseOnRecyclerViewScrollListener listener =
                new PauseOnRecyclerViewScrollListener(ImageLoader.getInstance(), true, true);
        mRecyclerView.addOnScrollListener(listener);

        mPartnerAdapter = new PartnerAdapter();
        mRecyclerView.setAdapter(mPartnerAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted so it runs after the current view setup finishes. It turns the spinner on by
        // hand, because onRefresh only loads data and does not show the spinner.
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
        // Both pull directions lead to the same full reload, and the direction is ignored.
        fetchPartners();
    }

    /**
     * Requests the partner list from the server host and decodes the body into
     * HttpResult<List<Item>> through the TypeReference. Both callbacks stop the spinner first. On
     * errorCode 0 the whole list is replaced and the adapter redrawn. Any other code toasts the
     * server's error message and keeps the old list, and a transport failure toasts a generic
     * loading error.
     */
    private void fetchPartners() {
        String url = SydApp.sHost + "platform/partner";

        FastJsonRequest<HttpResult<List<Item>>> request = new FastJsonRequest<HttpResult<List<Item>>>(
                url, new TypeReference<HttpResult<List<Item>>>() {
        }, new SydResponseListener<HttpResult<List<Item>>>() {
            @Override
            public void onSuccessfulResponse(HttpResult<List<Item>> response, int errorCode) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (errorCode == 0) {
                    mItemList = response.getData();
                    mPartnerAdapter.notifyDataSetChanged();
                } else {
                    new ToastBuilder(mActivity, response.getErrorMessage()).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSwipeRefreshLayout.setRefreshing(false);
                new ToastBuilder(mActivity, R.string.loading_error).show();
            }
        });

        // Submits the request; the listeners above run when it completes.
        request.enqueue();
    }

    /**
     * View types: -2 header, -3 group title, -4 group items grid.
     */
    public class PartnerAdapter extends HeaderFooterAdapter {
        public PartnerAdapter() {
            super(true, false);
        }

        @Override
        public int getItemCount() {
            // Row count from n entries: none gives 0, one gives just the header, and more give the
            // header plus a title and a grid for each later entry, 1 + (n-1)*2. Example: n = 3
            // gives 5 rows, with the header at 0, titles at 1 and 3, and grids at 2 and 4.
            return mItemList.size() != 1 ?
                    (mItemList.size() > 1 ? 1 + (mItemList.size() - 1) * 2 : 0) : 1;
        }

        @Override
        public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HeaderFooterViewHolder holder;

            // Header types are recognised through isHeader, -3 gives a title row, and every other
            // type gives a grid row.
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

            // Maps a row to its entry: a title at odd position p and the grid after it share entry
            // (p+1)/2, so positions 1 and 2 map to 1, and 3 and 4 map to 2. The header keeps the
            // default of 1 but reads entry 0 directly.
            int groupIndex = 1;
            if (position > 0) {
                groupIndex = (position + 1) / 2;
            }

            if (type == -2) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header expects entry 0 to hold at least one partner. Only that first
                // partner's image and description are shown, under the entry's title.
                Item item = mItemList.get(0);
                Partner partner = item.getItems().get(0);
                headerViewHolder.titleView.setText(item.getTitle());
                ImageLoader.getInstance().displayImage(partner.getImage(),
                        headerViewHolder.iconView, mDisplayImageOptions);

                headerViewHolder.descriptionView.setText(partner.getDescription());
            } else if (type == -3) {
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

                groupViewHolder.titleView.setText(mItemList.get(groupIndex).title);
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                // Grids after the first get their padding set here, the first gets back its layout
                // padding, and the grid of the last entry also gets extra bottom space to end the list.
                if (groupIndex > 1) {
                    // True only for the grid of the last entry; with 3 entries that is position 4,
                    // groupIndex 2.
                    if (groupIndex == mItemList.size() - 1) {
                        itemViewHolder.recyclerView.setPadding(
                                mDivider30, mPadding60, mPadding60, mPadding90);
                    } else {
                        itemViewHolder.recyclerView.setPadding(
                                mDivider30, mPadding60, mPadding60, 0);
                    }
                } else {
                    // Holders are reused across positions, so without this reset the first grid
                    // would keep the padding from whatever later grid the holder last showed.
                    itemViewHolder.recyclerView.setPadding(itemViewHolder.initialPaddingLeft,
                            itemViewHolder.initialPaddingTop, itemViewHolder.initialPaddingRight,
                            itemViewHolder.initialPaddingBottom);
                }

                Item group = mItemList.get(groupIndex);

                // A fresh layout manager and adapter are set on every bind, so a reused grid shows
                // only the partners of its new entry.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, SPAN_COUNT);
                itemViewHolder.recyclerView.setLayoutManager(gridLayoutManager);

                GridPartnerAdapter gridPartnerAdapter = new GridPartnerAdapter(group.getItems());
                itemViewHolder.recyclerView.setAdapter(gridPartnerAdapter);
            }
        }

        @Override
        public int getItemDataType(int position) {
            // Types follow the row order of getItemCount: position 0 is the header (-2), odd
            // positions are titles (-3), and even positions after 0 are grids (-4). These must
            // match the types the holders pass to their superclass.
            if (position == 0) {
                return -2;
            }

            return position % 2 == 1 ? -3 : -4;
        }
    }

    public class GridPartnerAdapter extends RecyclerView.Adapter<PartnerViewHolder> {
        /**
         * The constructor replaces this empty list with the entry's own list reference, so the
         * grid reads the Item's list directly.
         */
        private List<Partner> partnerList = new ArrayList<Partner>();

        public GridPartnerAdapter(List<Partner> partners) {
            partnerList = partners;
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
            // Grid cells show only the partner's image; titles and descriptions are used in the
            // header alone.
            Partner partner = partnerList.get(position);
            ImageLoader.getInstance().displayImage(partner.getImage(), holder.iconView,
                    mDisplayImageOptions);
        }
    }

    public class PartnerViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        ImageView iconView;

        public PartnerViewHolder(View itemView) {
            // Grid cells carry type 0; they belong to GridPartnerAdapter, not to PartnerAdapter's
            // typed rows.
            super(itemView, 0);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    public class HeaderViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        TextView titleView;
        ImageView iconView;
        TextView descriptionView;

        public HeaderViewHolder(View itemView) {
            // -2 matches the header type from getItemDataType, which onBindViewHolder reads back
            // through getType.
            super(itemView, -2);
            titleView = (TextView) itemView.findViewById(R.id.title);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
        }
    }

    public class ItemViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        RecyclerView recyclerView;
        int initialPaddingLeft;
        int initialPaddingTop;
        int initialPaddingRight;
        int initialPaddingBottom;

        public ItemViewHolder(View itemView) {
            // -4 marks the grid row type that onBindViewHolder falls through to.
            super(itemView, -4);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_item);
            // The layout's own padding is recorded before any bind changes it, so the first
            // entry's grid can be reset to it.
            initialPaddingLeft = recyclerView.getPaddingLeft();
            initialPaddingTop = recyclerView.getPaddingTop();
            initialPaddingRight = recyclerView.getPaddingRight();
            initialPaddingBottom = recyclerView.getPaddingBottom();
            // added once per holder so rebinding does not stack decorations
            recyclerView.addItemDecoration(new GridItemSpaceDecoration(SPAN_COUNT, mDivider30));
        }
    }

    public class GroupViewHolder extends HeaderFooterAdapter.HeaderFooterViewHolder {
        TextView titleView;

        public GroupViewHolder(View itemView) {
            // -3 marks a group title row, whose text is the entry title.
            super(itemView, -3);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * One server entry, a title plus its partners, filled during JSON decoding through the setters
     * or public fields. The type field is carried but not read by this fragment.
     */
    static class Item {
        public List<Partner> items = new ArrayList<Partner>();
        public String title;
        public String type;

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
}
