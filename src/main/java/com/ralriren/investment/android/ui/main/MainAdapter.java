/*
 * Turns a list of MainCategory records into one flat list of typed rows (a fixed title, optional
 * category banners, ordinary bids and recommended bids) and draws each row in the home list.
 * transData rebuilds mMainList and calls notifyDataSetChanged. getView then picks a setup method
 * by the row's type, and each setup method reuses or inflates its own layout and view holder.
 * Clicks on the title's "more" view or on a banner open MainActivity on an invest tab. A bid's
 * progress ring sends the user to login, the snatch screen or the web detail page. A row click
 * goes through onItemClick, which first removes the list's header offset.
 */
package com.ralriren.investment.android.ui.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.MainCategory;
import com.ralriren.investment.android.entity.MainCategoryBanner;
import com.ralriren.investment.android.entity.MainCategoryBid;
import com.ralriren.investment.android.entity.MainCategoryTitle;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.invest.SnatchActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SectorRing;
import com.ralriren.investment.android.widget.TabInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Works both as the list's adapter and as its row click listener. onItemClick runs only when this
 * instance is also registered as the ListView's item click listener.
 */
public class MainAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * These type codes are returned from getItemViewType, so they must stay within 0 to TYPE_COUNT
     * - 1 for the ListView to recycle views by type.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_BID = 2;
    private static final int TYPE_RECOMMEND_BID = 3;
    /**
     * Must be one more than the largest type code. Adding a row type means raising this value and
     * adding a case in getView.
     */
    private static final int TYPE_COUNT = 4;

    private FragmentActivity mActivity;
    private LayoutInflater mInflater;
    private Resources mResources;
    /**
     * Built once in the constructor and shared by every transfer tag the adapter draws.
     */
    private Drawable mTransferIconDrawable;
    /**
     * Pixel sizes are read once here so that binding a row does not look up these dimensions
     * again.
     */
    private int mProgressBigTextSize;
    private int mProgressSmallTextSize;
    private int mTagLeftMargin;
    /**
     * Serves as the parent for inflating rows and supplies the header count that onItemClick
     * subtracts.
     */
    private ListView mListView;
    /**
     * Rows in display order. transData clears and refills the list, and every adapter method
     * indexes into it directly.
     */
    private List<Item> mMainList = new ArrayList<>();

    /**
     * The list view's context must be a FragmentActivity, or the cast on the next lines throws
     * ClassCastException.
     */
    public MainAdapter(ListView listView) {
        mListView = listView;
        mActivity = (FragmentActivity) listView.getContext();
        mResources = mActivity.getResources();

        mProgressBigTextSize = mResources.getDimensionPixelOffset(R.dimen.dimen_15_dip);
        mProgressSmallTextSize = mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip);

        mTagLeftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_5_dip);
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Border drawable for the transfer tag, built from the transfer_icon colour, white, and
        // two values of 1 dp converted to pixels.
        mTransferIconDrawable = UiHelper.getBorderLayerDrawable(
                mResources.getColor(R.color.transfer_icon),
                mResources.getColor(R.color.white),
                UiHelper.dp2px(1, mResources.getDisplayMetrics()),
                UiHelper.dp2px(1, mResources.getDisplayMetrics()));
        if(PatchVerifier.PREVENT_VERIFY){
            try{
                System.out.println(Hack.class);
            }catch(Throwable e){
            }
        }
    }

    @Override
    public int getCount() {
        return mMainList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ListView hands a convertView only to rows of the same type. That is why each setup
        // method can cast getTag() to its own holder class.
        return mMainList.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return mMainList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids do not follow an item once transData rebuilds the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Item item = mMainList.get(position);
        // transData only ever creates these four types, so every item reaches one of the cases.
        switch (item.type) {
            case TYPE_TITLE:
                convertView = setupTitleLayout(item, convertView);
                break;
            case TYPE_BANNER:
                convertView = setupBannerLayout(item, convertView);
                break;
            case TYPE_BID:
                convertView = setupBidLayout(item, convertView);
                break;
            case TYPE_RECOMMEND_BID:
                convertView = setupRecommendBidLayout(item, convertView);
                break;
        }
        return convertView;
    }

    /**
     * Follows the holder pattern: a new view is inflated and tagged with its holder once, and a
     * recycled view has its holder read back from the tag.
     */
    private View setupTitleLayout(Item item, View convertView) {
        final MainCategoryTitle mainCategoryTitle = (MainCategoryTitle) item.obj;
        TitleViewHolder holder;
        if (convertView == null) {
            // Inflating against mListView with attachToRoot false gives the row the list's layout
            // params without adding it to the list.
            convertView = mInflater.inflate(R.layout.item_main_title, mListView, false);
            holder = new TitleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }

        holder.titleView.setText(mainCategoryTitle.getHomeTypeName());

        // A fresh listener is made on every bind because a recycled view may now show another
        // title with different list keys.
        holder.moreView.setOnClickListener(new InvestListOnClickListener(mActivity,
                mainCategoryTitle.getListTypeKey(),
                mainCategoryTitle.getListProductTypeKey()));

        return convertView;
    }

    private View setupBannerLayout(Item item, View convertView) {
        final MainCategoryBanner mainCategoryBanner = (MainCategoryBanner) item.obj;
        BannerViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_main_banner, mListView, false);
            holder = new BannerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BannerViewHolder) convertView.getTag();
        }

        holder.descriptionView.setText(mainCategoryBanner.getFirstDescription());
        holder.subDescriptionView.setText(mainCategoryBanner.getSecondDescription());
        // TextUtils.isEmpty is true for both null and "". Clearing the image in that case stops a
        // recycled view from keeping the previous row's banner.
        if(!TextUtils.isEmpty(mainCategoryBanner.getImageUrl())){
            BitmapUtil.into(mainCategoryBanner.getImageUrl(), holder.bannerView);
        } else {
            holder.bannerView.setImageDrawable(null);
        }
        // As with the title row, the listener is replaced on every bind so the codes always match
        // this banner.
        holder.bannerView.setOnClickListener(new InvestListOnClickListener(mActivity,
                mainCategoryBanner.getListTypeKey(),
                mainCategoryBanner.getListProductTypeKey()));

        return convertView;
    }

    private View setupBidLayout(Item item, View convertView) {
        final MainCategoryBid mainCategoryBid = (MainCategoryBid) item.obj;
        BidViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_main_bid, mListView, false);
            holder = new BidViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BidViewHolder) convertView.getTag();
        }
        // The background is set on every bind, for new and recycled views alike.
        convertView.setBackgroundResource(R.drawable.item_selector);

        /** 设置数据 */
        holder.aprTitleView.setText(mainCategoryBid.getInterestType());
        // The rate is formatted by BusinessHelper.formatAmountCent2Yuan, and a percent sign is
        // appended to the result.
        holder.aprView.setText(BusinessHelper.formatAmountCent2Yuan(mainCategoryBid.getInterestRate()) + "%");
        // A transfer bid (isTransfer == 1) shows the bordered transfer tag and hides the
        // raised-rate text. Any other bid hides the tag and shows the raised rate only when it is
        // non-zero.
        if (mainCategoryBid.getIsTransfer() == 1) {
            holder.transferView.setVisibility(View.VISIBLE);
            holder.transferView.setBackgroundDrawable(mTransferIconDrawable);
            holder.raiseInterestRateView.setVisibility(View.GONE);
        } else {
            holder.transferView.setVisibility(View.GONE);
            holder.raiseInterestRateView.setVisibility(mainCategoryBid.getRaiseInterestRate() != 0 ? View.VISIBLE : View.GONE);
            // The text is set even when the view is hidden, so the view never keeps a stale value
            // from an earlier row.
            holder.raiseInterestRateView.setText("+" + BusinessHelper.formatAmountCent2Yuan(mainCategoryBid.getRaiseInterestRate()) + "%");
        }
        holder.periodsView.setText(mainCategoryBid.getPeriods());
        holder.repayModeView.setText(mainCategoryBid.getRepayMode());
        // 单字状态文字用大字号，其余用小字号
        holder.progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainCategoryBid.getStatusText().length() == 1 ?
                mProgressBigTextSize : mProgressSmallTextSize);
        holder.progressTextView.setText(mainCategoryBid.getStatusText());
        // The anonymous listener captures this bind's mainCategoryBid, so a recycled ring always
        // acts on the bid it currently shows.
        holder.progressView.setOnClickListener(new View.OnClickListener() {
            {
                if(PatchVerifier.PREVENT_VERIFY){
                    try{
                        System.out.println(Hack.class);
                    }catch(Throwable e){
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Routing works as follows. A logged-out user goes to LoginActivity. A user with
                // account type 1, risk status 1 and a product type that isXmj rejects goes to
                // snatch(). Every other case opens the web detail page. The analytics event is
                // sent in all of these branches.
                if (User.isLogin()) {
                    int accountType = mainCategoryBid.getAccountType();
                    if (accountType == 1) {
                        String productType = mainCategoryBid.getProductType();
                        // 已风评且非“新手项目”才走抢标界面
                        if (SpHelper.getRiskStatus() == 1 && !BusinessHelper.isXmj(productType)) {
                            snatch(mainCategoryBid);
                        } else {
                            onTenderItemClick(mainCategoryBid);
                        }
                    } else {
                        onTenderItemClick(mainCategoryBid);
                    }
                } else {
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                }
                MobclickAgent.onEvent(mActivity, "bidlist");
            }
        });
        // Status 1 makes the ring clickable, colours it orange and sets progress from getPercent
        // through tenThousandth2Degree. Status 2 and any other value make it unclickable, grey it
        // out and set progress to 0. Both branches set clickability, colours, image and progress,
        // so a recycled ring never keeps the previous row's state.
        switch (mainCategoryBid.getStatus()) {
            case 1:
                holder.progressView.setClickable(true);
                holder.progressView.setRingColor(mResources.getColor(R.color.second_orange));
                holder.progressView.setImageDrawable(mResources.getDrawable(R.drawable.snatch_button_selector));
                holder.progressTextView.setTextColor(mResources.getColor(R.color.second_orange));
                holder.progressView.setProgress(BusinessHelper.tenThousandth2Degree(mainCategoryBid.getPercent()));
                break;
            case 2:
            default:
                holder.progressView.setClickable(false);
                int tenderProgressFinishTextColor = mResources.getColor(R.color.tender_progress_finish_text);
                holder.progressView.setRingColor(mResources.getColor(R.color.tender_circle_progress_finish));
                holder.progressView.setImageDrawable(mResources.getDrawable(R.drawable.snatch_button_default));
                holder.progressTextView.setTextColor(tenderProgressFinishTextColor);
                holder.progressView.setProgress(0);
                break;
        }

        /** 设置标签样式 */
        resetTagLayout(holder.tagLayout, mainCategoryBid);

        return convertView;
    }

    /**
     * Recommended rows have no progress ring, so they open only through onItemClick.
     */
    private View setupRecommendBidLayout(Item item, View convertView) {
        final MainCategoryBid mainCategoryBid = (MainCategoryBid) item.obj;
        RecommendBidViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_main_recommend, mListView, false);
            holder = new RecommendBidViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecommendBidViewHolder) convertView.getTag();
        }
        convertView.setBackgroundResource(R.drawable.item_selector);

        /** 设置数据 */
        holder.aprTitleView.setText(mainCategoryBid.getInterestType());
        holder.aprView.setText(BusinessHelper.formatAmountCent2Yuan(mainCategoryBid.getInterestRate()) + "%");
        // This holder has no transfer view. A transfer bid therefore only hides the raised-rate
        // text.
        if (mainCategoryBid.getIsTransfer() == 1) {
            holder.raiseInterestRateView.setVisibility(View.GONE);
        } else {
            holder.raiseInterestRateView.setVisibility(mainCategoryBid.getRaiseInterestRate() != 0 ? View.VISIBLE : View.GONE);
            holder.raiseInterestRateView.setText("+" + BusinessHelper.formatAmountCent2Yuan(mainCategoryBid.getRaiseInterestRate()) + "%");
        }
        // An empty or null image URL clears the image, so a recycled row does not show the
        // previous bid's picture.
        if(!TextUtils.isEmpty(mainCategoryBid.getRecommendImgUrl())){
            BitmapUtil.into(mainCategoryBid.getRecommendImgUrl(), holder.recommendImageView);
        } else {
            holder.recommendImageView.setImageDrawable(null);
        }
        holder.sloganView.setText(mainCategoryBid.getSlogan());

        /** 设置标签样式 */
        resetTagLayout(holder.tagLayout, mainCategoryBid);

        return convertView;
    }

    /**
     * Tags are rebuilt from scratch on every bind. removeAllViews is needed because a recycled
     * layout still holds the previous bid's tags. An empty style list leaves the layout empty.
     */
    private void resetTagLayout(LinearLayout layout, MainCategoryBid bid) {
        layout.removeAllViews();
        List<MainCategoryBid.IconStyle> list = bid.getIconStyles();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            MainCategoryBid.IconStyle iconStyle = list.get(i);
            // Inflating with the LinearLayout as parent, without attaching, gives the tag
            // LinearLayout.LayoutParams. The cast on the next line relies on that.
            TextView tagView = (TextView) mInflater.inflate(R.layout.template_bid_tag, layout, false);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tagView.getLayoutParams();
            // Only the first tag sits flush left. With three tags the left margins are 0,
            // mTagLeftMargin, mTagLeftMargin.
            if (i == 0) {
                lp.leftMargin = 0;
            } else {
                lp.leftMargin = mTagLeftMargin;
            }
            tagView.setText(iconStyle.getName());
            // 1为蓝底白字，其余为白底蓝字
            if (iconStyle.getStyle() == 1) {
                tagView.setBackgroundResource(R.drawable.flag_blue_round);
                tagView.setTextColor(mResources.getColor(android.R.color.white));
            } else {
                tagView.setBackgroundResource(R.drawable.flag_white_round);
                tagView.setTextColor(mResources.getColor(R.color.main_blue));
            }
            // Padding is applied in code, 4 dp horizontally and 2 dp vertically, after the
            // background is set.
            int px2Vertical = mResources.getDimensionPixelOffset(R.dimen.dimen_2_dip);
            int px2Horizontal = mResources.getDimensionPixelOffset(R.dimen.dimen_4_dip);
            tagView.setPadding(px2Horizontal, px2Vertical, px2Horizontal, px2Vertical);
            layout.addView(tagView, lp);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the list's header views, so it is shifted by the header count before
        // indexing. Positions on headers or beyond the data, such as footers, are ignored. With
        // one header, position 3 maps to item 2 and position 0 does nothing.
        if (position >= mListView.getHeaderViewsCount()
                && position - mListView.getHeaderViewsCount() < mMainList.size()) {
            final Item item = mMainList.get(position - mListView.getHeaderViewsCount());
            // Title and banner rows are skipped here because their own views carry click
            // listeners.
            if (item.type == TYPE_BID || item.type == TYPE_RECOMMEND_BID) {
                onTenderItemClick((MainCategoryBid) item.obj);
            }
        }
    }

    /**
     * Opens the bid's detail URL in WebViewActivity, passing the title, the URL and a refresh flag
     * set to true.
     */
    private void onTenderItemClick(MainCategoryBid bid) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("need_to_refresh", true);
        intent.putExtra("title", bid.getDetailTitle());
        intent.putExtra("url", bid.getDetailUrl());
        mActivity.startActivity(intent);
    }

    /**
     * Opens SnatchActivity with the bid's id, product type, account type and transfer flag.
     * isDeposit is 1 only when the product type equals "dqb". Calling equals on the literal also
     * copes with a null product type.
     */
    private void snatch(MainCategoryBid bid) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mActivity, SnatchActivity.class);
        intent.putExtra("bid", bid.getId());
        intent.putExtra("bidType", bid.getProductType());
        intent.putExtra("accountType", bid.getAccountType());
        intent.putExtra("isTransfer", bid.getIsTransfer());
        intent.putExtra("isDeposit", "dqb".equals(bid.getProductType()) ? 1 : 0);
        intent.setComponent(componentName);
        mActivity.startActivity(intent);
        // The slide-in transition is applied right after startActivity so that it replaces the
        // default animation for this launch.
        mActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);
    }

    /**
     * Rebuilds all rows. A fixed title row always comes first, pointing at the "invest" list with
     * an empty product key. Then each category adds a banner when displaySelf is 1, followed by
     * its bids in order. A bid with subType 0 becomes a plain bid row, one with subType 1 becomes
     * a recommended row, and any other subType is dropped. For example, a category with
     * displaySelf 1 and bids of subTypes 0, 1 and 2 yields banner, bid, recommend. A null list
     * throws at the loop.
     */
    public void transData(List<MainCategory> list) {
        mMainList.clear();

        /** 投资理财 */
        MainCategoryTitle mainCategoryTitle = new MainCategoryTitle();
        mainCategoryTitle.setHomeTypeName("投资理财");
        mainCategoryTitle.setListTypeKey("invest");
        mainCategoryTitle.setListProductTypeKey("");
        mMainList.add(new Item(TYPE_TITLE, mainCategoryTitle));

        for (MainCategory mainCategory : list) {
            if (mainCategory.getDisplaySelf() == 1) {
                MainCategoryBanner mainCategoryBanner = new MainCategoryBanner();
                mainCategoryBanner.setFirstDescription(mainCategory.getFirstDescription());
                mainCategoryBanner.setSecondDescription(mainCategory.getSecondDescription());
                mainCategoryBanner.setListTypeKey(mainCategory.getListTypeKey());
                mainCategoryBanner.setListProductTypeKey(mainCategory.getListProductTypeKey());
                mainCategoryBanner.setImageUrl(mainCategory.getImageUrl());
                mMainList.add(new Item(TYPE_BANNER, mainCategoryBanner));
            }
            for (MainCategoryBid bid : mainCategory.getBidListItems()) {
                if (bid.getSubType() == 0) {
                    mMainList.add(new Item(TYPE_BID, bid));
                } else if (bid.getSubType() == 1) {
                    mMainList.add(new Item(TYPE_RECOMMEND_BID, bid));
                }
            }
        }
        // Tells the ListView to query the rebuilt list again. Without this call it would keep
        // drawing the old rows.
        notifyDataSetChanged();
    }

    /**
     * Chains three TabInfo levels, top to middle to lowest, and returns the top one.
     * InvestListOnClickListener always uses "invest" as the top code.
     */
    private static TabInfo makeTabInfo(String code, String subCode, String subSubCode) {
        TabInfo topTabInfo = new TabInfo(code);
        TabInfo midTabInfo = new TabInfo(subCode);
        TabInfo lowTabInfo = new TabInfo(subSubCode);
        midTabInfo.setSelectedTabInfo(lowTabInfo);
        topTabInfo.setSelectedTabInfo(midTabInfo);
        return topTabInfo;
    }

    /**
     * Pairs a row type with its payload. The payload's class follows from the type:
     * MainCategoryTitle for a title, MainCategoryBanner for a banner, and MainCategoryBid for both
     * bid types. The setup methods cast on that basis.
     */
    private static class Item {
        private int type;
        private Object obj;

        private Item(int type, Object obj) {
            this.type = type;
            this.obj = obj;
            if(PatchVerifier.PREVENT_VERIFY){
                try{
                    System.out.println(Hack.class);
                }catch(Throwable e){
                }
            }
        }
    }

    /**
     * Caches the child views of a recommended-bid row so a recycled row skips the findViewById
     * calls.
     */
    private static class RecommendBidViewHolder {
        private LinearLayout tagLayout;
        private TextView aprTitleView;
        private TextView aprView;
        private TextView raiseInterestRateView;
        private ImageView recommendImageView;
        private TextView sloganView;

        RecommendBidViewHolder(View v) {
            tagLayout = (LinearLayout) v.findViewById(R.id.tag_layout);
            aprTitleView = (TextView) v.findViewById(R.id.apr_title);
            aprView = (TextView) v.findViewById(R.id.apr);
            raiseInterestRateView = (TextView) v.findViewById(R.id.raise_interest_rate);
            recommendImageView = (ImageView) v.findViewById(R.id.recommend_img);
            sloganView = (TextView) v.findViewById(R.id.slogan);
            if(PatchVerifier.PREVENT_VERIFY){
                try{
                    System.out.println(Hack.class);
                }catch(Throwable e){
                }
            }
        }
    }

    /**
     * Caches the child views of an ordinary bid row, including the progress ring and its status
     * text.
     */
    private static class BidViewHolder {
        private View dividerView;
        private LinearLayout tagLayout;
        private TextView aprTitleView;
        private TextView aprView;
        private TextView raiseInterestRateView;
        private TextView transferView;
        private TextView periodsView;
        private TextView repayModeView;
        private TextView progressTextView;
        private SectorRing progressView;

        BidViewHolder(View v) {
            dividerView = v.findViewById(R.id.divider);
            tagLayout = (LinearLayout) v.findViewById(R.id.tag_layout);
            aprTitleView = (TextView) v.findViewById(R.id.apr_title);
            aprView = (TextView) v.findViewById(R.id.apr);
            raiseInterestRateView = (TextView) v.findViewById(R.id.raise_interest_rate);
            transferView = (TextView) v.findViewById(R.id.transfer);
            periodsView = (TextView) v.findViewById(R.id.periods);
            repayModeView = (TextView) v.findViewById(R.id.repayment_mode);
            progressTextView = (TextView) v.findViewById(R.id.progress_text);
            progressView = (SectorRing) v.findViewById(R.id.progress);
            if(PatchVerifier.PREVENT_VERIFY){
                try{
                    System.out.println(Hack.class);
                }catch(Throwable e){
                }
            }
        }
    }

    /**
     * Caches the banner image and its two description lines.
     */
    private static class BannerViewHolder {
        private ImageView bannerView;
        private TextView descriptionView;
        private TextView subDescriptionView;

        BannerViewHolder(View v) {
            bannerView = (ImageView) v.findViewById(R.id.category_banner);
            descriptionView = (TextView) v.findViewById(R.id.description);
            subDescriptionView = (TextView) v.findViewById(R.id.sub_description);
            if(PatchVerifier.PREVENT_VERIFY){
                try{
                    System.out.println(Hack.class);
                }catch(Throwable e){
                }
            }
        }
    }

    /**
     * Caches the title text and the "more" view that receives the list listener.
     */
    private static class TitleViewHolder {
        private TextView titleView;
        private TextView moreView;

        TitleViewHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.title);
            moreView = (TextView) v.findViewById(R.id.more);
            if(PatchVerifier.PREVENT_VERIFY){
                try{
                    System.out.println(Hack.class);
                }catch(Throwable e){
                }
            }
        }
    }

    /**
     * Stores the context and the two list codes captured at bind time, then opens MainActivity on
     * the matching invest tab path.
     */
    private static class InvestListOnClickListener implements View.OnClickListener {
        private Context mContext;
        private String mCode;
        private String mSubCode;

        private InvestListOnClickListener(Context context, String code, String subCode) {
            mContext = context;
            mCode = code;
            mSubCode = subCode;
            if(PatchVerifier.PREVENT_VERIFY){
                try{
                    System.out.println(Hack.class);
                }catch(Throwable e){
                }
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("selected_tab", makeTabInfo("invest", mCode, mSubCode));
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity in the
            // task instead of stacking another copy on top of them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }
    }

}
