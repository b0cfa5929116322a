/*
 * Shows one tab page of tenders: a list header holding a banner carousel, guide shortcuts, an
 * announcement and sort buttons, above a paged list of tender items fetched from the server. A top
 * pull, or refreshAll, reloads the first list page together with the announcement, banner and
 * guide, while a bottom pull appends the next page. Sort taps go through mOrderedMap, mBy and
 * mOption to build the orderBy parameter and to redraw the sort row. Each list response records a
 * refresh state in PageReferenceManager, and onResume reloads the page when that state asks for
 * it. The guide list is cached in shared preferences on worker threads and restored from there
 * when fetching it fails.
 */
package com.ralriren.investment.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralriren.investment.android.api.RechargeApi;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.OnAsyncFinishListener;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.entity.BannerItem;
import com.ralriren.investment.android.entity.HomePageGuide;
import com.ralriren.investment.android.entity.MainConfig;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.Tender;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.utils.IOUtil;
import com.ralriren.investment.android.utils.Logger;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.AnimZoomButton;
import com.ralriren.investment.android.widget.SectorRing;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One fragment instance serves one tab and sub-tab pair, given by the arguments from newInstance.
 * It is its own refresh, list-click, sort-button and async-finish listener.
 */
public class MainFragment extends CommonFragment implements SwipeRefreshLayout.OnRefreshListener,
                                                            AdapterView.OnItemClickListener,
                                                            View.OnClickListener,
                                                            OnAsyncFinishListener {

    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult from the profile dialog in gotoRecharge.
     * onActivityResult retries the recharge only when this code returns with RESULT_OK.
     */
    private static final int REQUEST_COMPLETE_PROFILE_FOR_RECHARGE = 1;

    private Resources mResources;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private View mMainLayout, mOrderLayout, mMainAprOrderedLayout,
                 mMainPeriodOrderedLayout, mMainAmountOrderedLayout,
                 mMainDefaultOrderedLayout;

    private TextView mMainAprOrderedTextView, mMainPeriodOrderedTextView,
                    mMainAmountOrderedTextView, mMainDefaultOrderedTextView;

    private ImageView mMainAprOrderedImageView, mMainPeriodOrderedImageView,
                     mMainAmountOrderedImageView;

    private TextView mReminderTextView;

    private TextView mAnnouncementTextView;

    private ViewPager mBannerPager;

    private LinearLayout mBannerIndicatorLayout;

    private View mFooterLayout;

    private LinearLayout mHeaderLayout, mGuideLayout, mGuideItemLayout;

    private View mRecommendLayout;

    /**
     * One blocking dialog is shared by refreshList, when showProgress is true, and by
     * fetchLoginUrl. Each shows it under the tag "block_dialog" and dismisses it with
     * dismissAllowingStateLoss in its success and error paths.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    private LayoutInflater mInflater;

    private ListView mListView;
    private MainActivity mActivity;

    private String mBannerUrl;
    private String mGuideUrl;
    private String mAnnouncementUrl;
    private String mRechargeUrl;
    /**
     * mCode and mSubCode are sent as the index and subIndex list parameters. They are also joined
     * into the shared-preferences key under which the guide list is cached.
     */
    private String mCode;
    private String mSubCode;

    /**
     * mTender holds the latest list response, and refreshView reads its list description.
     * mTenderList gathers the items of every loaded page and is the data of TenderAdapter.
     */
    private Tender mTender = new Tender();
    private List<Tender.Item> mTenderList = new ArrayList<>();
    private TenderAdapter mTenderAdapter;
    private BannerAdapter mBannerAdapter;
    /**
     * Cleared and refilled on every banner response. BannerAdapter and the pager's page listener
     * both read it to map virtual pages back to real items.
     */
    private List<BannerItem> sBannerList = new ArrayList<>();

    /**
     * getOrderBy only tests for ORDER_STATUS_ASC, so any other status on a sortable column
     * produces the descending order string.
     */
    private static final int ORDER_STATUS_DEFAULT = 0;
    private static final int ORDER_STATUS_SELECTED = 1;
    private static final int ORDER_STATUS_ASC = 2;
    private static final int ORDER_STATUS_DESC = 3;
    private static final int PAGE_START = 0;
    /**
     * For each column, the plain key holds the direction currently shown, and the "_next" key
     * holds the direction applied when the already selected column is tapped again.
     */
    private Map<String, Integer> mOrderedMap = new HashMap<>();
    /**
     * mBy is the selected column (0 default, 1 apr, 2 period, 3 amount), and mOption is the status
     * computed for it. getOrderBy turns the pair into the request's orderBy value.
     */
    private int mBy = 0;
    private int mOption = 0;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private List<HomePageGuide.HomePageGuideItem> mGuideList = new ArrayList<>();

    /**
     * The page requested by a bottom pull. It advances only when a page comes back with items, so
     * an empty page is asked for again on the next bottom pull.
     */
    private int mNextPageNo = 0;

    /**
     * Either 0 or 1, recording whether the "no more data" footer is attached. Consecutive empty
     * pages therefore add the footer only once.
     */
    private int mFooterCount = 0;

    /**
     * Seeds the initial directions: apr descending, period and amount ascending. These match the
     * arrows that resetOrderLayout draws when the view is created.
     */
    public MainFragment() {
        mOrderedMap.put("apr", ORDER_STATUS_DESC);
        mOrderedMap.put("apr_next", ORDER_STATUS_ASC);
        mOrderedMap.put("period", ORDER_STATUS_ASC);
        mOrderedMap.put("period_next", ORDER_STATUS_DESC);
        mOrderedMap.put("amount", ORDER_STATUS_ASC);
        mOrderedMap.put("amount_next", ORDER_STATUS_DESC);
        mOrderedMap.put("default", ORDER_STATUS_SELECTED);
        mOrderedMap.put("default_next", ORDER_STATUS_DEFAULT);
    }

    /**
     * Packs the tab code and the sub-tab's code and URLs into arguments, which onCreate reads
     * back. A null URL later makes the matching header part hide itself or skip its request.
     */
    public static MainFragment newInstance(String code, MainConfig.TabItem.SubTabItem subTabItem) {
        MainFragment fragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("sub_code", subTabItem.getCode());
        bundle.putString("bannerUrl", subTabItem.getBannerUrl());
        bundle.putString("guideUrl", subTabItem.getGuideUrl());
        bundle.putString("announcementUrl", subTabItem.getAnnounceUrl());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as MainActivity because later code reads its mPageId and calls fetchHasNewMessage
        // and overridePendingTransition on it.
        mActivity = (MainActivity) getActivity();
        mInflater = mActivity.getLayoutInflater();
        mResources = getResources();
        Bundle arguments = getArguments();
        mBannerUrl = arguments.getString("bannerUrl");
        mGuideUrl = arguments.getString("guideUrl");
        mAnnouncementUrl = arguments.getString("announcementUrl");
        mCode = arguments.getString("code");
        mSubCode = arguments.getString("sub_code");

        // Stamps this fragment's tab and sub-tab codes onto the page record kept under mPageId.
        PageInfo pageInfo = PageReferenceManager.getPageInfo(mPageId);
        pageInfo.tabCode = mCode;
        pageInfo.subCode = mSubCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mMainLayout = inflater.inflate(R.layout.fragment_main, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mMainLayout.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
        // Inflated without a parent and added as the ListView header further down, so the banner,
        // guide and sort row scroll with the tender list.
        mHeaderLayout = (LinearLayout) inflater.inflate(R.layout.main_header_circles, null);
        mGuideLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.guide_layout);
        mGuideItemLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.guide_item_layout);
        mRecommendLayout = mHeaderLayout.findViewById(R.id.recommend_layout);
        mOrderLayout = mHeaderLayout.findViewById(R.id.order_layout);
        mMainAprOrderedLayout = mHeaderLayout.findViewById(R.id.main_apr_ordered_layout);
        mMainAprOrderedTextView = (TextView) mHeaderLayout.findViewById(R.id.main_apr_ordered_text);
        mMainAprOrderedImageView = (ImageView) mHeaderLayout.findViewById(R.id.main_apr_ordered_arrow);
        mMainPeriodOrderedLayout = mHeaderLayout.findViewById(R.id.main_period_ordered_layout);
        mMainPeriodOrderedTextView = (TextView) mHeaderLayout.findViewById(R.id.main_period_ordered_text);
        mMainPeriodOrderedImageView = (ImageView) mHeaderLayout.findViewById(R.id.main_period_ordered_arrow);
        mMainAmountOrderedLayout = mHeaderLayout.findViewById(R.id.main_amount_ordered_layout);
        mMainAmountOrderedTextView = (TextView) mHeaderLayout.findViewById(R.id.main_amount_ordered_text);
        mMainAmountOrderedImageView = (ImageView) mHeaderLayout.findViewById(R.id.main_amount_ordered_arrow);
        // The default sort button and its label are looked up by the same id, so both fields hold
        // one view that serves as both the clickable area and the text.
        mMainDefaultOrderedLayout = mHeaderLayout.findViewById(R.id.main_default_ordered);
        mMainDefaultOrderedTextView = (TextView) mHeaderLayout.findViewById(R.id.main_default_ordered);
        mReminderTextView = (TextView) mHeaderLayout.findViewById(R.id.reminder);
        mBannerIndicatorLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.banner_indicator_container);

        mMainAprOrderedLayout.setOnClickListener(this);
        mMainPeriodOrderedLayout.setOnClickListener(this);
        mMainAmountOrderedLayout.setOnClickListener(this);
        mMainDefaultOrderedLayout.setOnClickListener(this);
        mAnnouncementTextView = (TextView) mHeaderLayout.findViewById(R.id.announcement);
        // The announcement row is hidden when there is no URL, and refreshAnnouncement returns
        // early in the same case.
        mAnnouncementTextView.setVisibility(TextUtils.isEmpty(mAnnouncementUrl) ? View.GONE : View.VISIBLE);

        mBannerAdapter = new BannerAdapter();
        mBannerPager = (ViewPager) mHeaderLayout.findViewById(R.id.banner_pager);
        mBannerPager.setOffscreenPageLimit(1);
        mBannerPager.setAdapter(mBannerAdapter);
        mBannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // Maps the pager's virtual page to a real banner index to pick the indicator dot.
                // For example, with 3 banners, page 151 gives 151 % 3 = 1, which selects the
                // second dot. The size check avoids a modulo by zero before any banner has loaded.
                int count = mBannerIndicatorLayout.getChildCount();
                if (sBannerList.size() > 0) {
                    page = page % sBannerList.size();
                }
                for (int index = 0; index < count; index++) {
                    mBannerIndicatorLayout.getChildAt(index).setSelected(index == page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is enabled only while the pager is idle, so a sideways banner
                // drag cannot start a vertical refresh.
                mSwipeRefreshLayout.setEnabled(ViewPager.SCROLL_STATE_IDLE == state);
            }
        });
        // Inflated once here and attached by refreshList only after a page returns no items.
        mFooterLayout = inflater.inflate(R.layout.footer_no_more_data, null);
        mListView = (ListView) mMainLayout.findViewById(R.id.list);
        mListView.addHeaderView(mHeaderLayout);
        mTenderAdapter = new TenderAdapter();
        mListView.setAdapter(mTenderAdapter);
        mListView.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);


        // checkout main config and update the layout
        if ("homepage".equals(mCode)) {
            mOrderLayout.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.VISIBLE);
        } else {
            mOrderLayout.setVisibility(View.VISIBLE);
            mRecommendLayout.setVisibility(View.GONE);
        }
        // The guide row starts hidden until refreshGuide or the restored cache fills it.
        // refreshAll then starts the first load through the same path as a top pull.
        setGuideLayoutVisible(false);
        resetOrderLayout();
        refreshAll();
        return mMainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        PageInfo pageInfo = PageReferenceManager.getPageInfo(mPageId);
        // Reloads when no page record exists or when it is flagged NEED_TO_REFRESH, the state
        // refreshList's error path sets.
        if (pageInfo == null || pageInfo.state == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            refreshAll();
        }
    }

    @Override
    public void onClick(View v) {
        // The by codes 0 to 3 passed here are the same column codes that getOrderBy decodes.
        int id = v.getId();
        switch (id) {
            case R.id.main_default_ordered:
                refreshListBySelectedOrder(id, 0);
                break;
            case R.id.main_apr_ordered_layout:
                refreshListBySelectedOrder(id, 1);
                break;
            case R.id.main_period_ordered_layout:
                refreshListBySelectedOrder(id, 2);
                break;
            case R.id.main_amount_ordered_layout:
                refreshListBySelectedOrder(id, 3);
                break;
            default:
                break;
        }
    }

    /**
     * getOrderedStatus must run before mBy is overwritten, because the status getters compare the
     * tapped column with the previous mBy to tell a repeat tap from a switch. A sort change always
     * restarts at the first page behind the blocking dialog.
     */
    private void refreshListBySelectedOrder(int id, int by) {
        mOption = getOrderedStatus(id);
        setOrderedButtonStatus(id, mOption);
        mBy = by;
        refreshList(PAGE_START, getOrderBy(), false, true);
    }

    // mBy: 0 default, 1 apr, 2 period, 3 amount
    private String getOrderBy() {
        // Example: mBy 1 with mOption ASC gives "RATEASC", and mBy 3 with mOption DESC gives
        // "AMOUNTDESC". mBy 0 gives "DEFAULT", and an out-of-range mBy gives "", which refreshList
        // leaves out of the request.
        String orderBy = mBy == 0 ? "DEFAULT" :
                mBy == 1 ? (mOption == ORDER_STATUS_ASC ? "RATEASC" : "RATEDESC")
                        : mBy == 2 ? (mOption == ORDER_STATUS_ASC ? "PERIODASC" : "PERIODDESC")
                        : mBy == 3 ? (mOption == ORDER_STATUS_ASC ? "AMOUNTASC" : "AMOUNTDESC")
                        : "";
        return orderBy;
    }

    /**
     * Buttons are disabled while a list request is in flight. Both the success and error listeners
     * of refreshList turn them back on.
     */
    private void enableOrderButtons(boolean enabled) {
        mMainAprOrderedLayout.setEnabled(enabled);
        mMainPeriodOrderedLayout.setEnabled(enabled);
        mMainAmountOrderedLayout.setEnabled(enabled);
        mMainDefaultOrderedLayout.setEnabled(enabled);
    }

    /**
     * The default button and any unknown id get ORDER_STATUS_DEFAULT without touching mOrderedMap.
     */
    private int getOrderedStatus(int id) {
        int orderedStatus;
        switch (id) {
            case R.id.main_apr_ordered_layout:
                orderedStatus = getAprOrderedStatus();
                break;
            case R.id.main_period_ordered_layout:
                orderedStatus = getPeriodOrderedStatus();
                break;
            case R.id.main_amount_ordered_layout:
                orderedStatus = getAmountOrderedStatus();
                break;
            default:
                orderedStatus = ORDER_STATUS_DEFAULT;
                break;
        }
        return orderedStatus;
    }

    /**
     * When amount was already selected, this advances its cycle; otherwise it returns the stored
     * direction unchanged. Starting from amount ASC and next DESC, the first tap from another
     * column gives ASC. A second tap gives DESC and stores next ASC, and a third gives ASC again.
     * A DEFAULT next value maps on to DESC.
     */
    private int getAmountOrderedStatus() {
        int orderStatus;
        if (mBy == 3) {
            int orderedStatus = mOrderedMap.get("amount_next");
            orderStatus = orderedStatus;
            mOrderedMap.put("amount", orderedStatus);
            if (orderedStatus == ORDER_STATUS_DEFAULT) {
                mOrderedMap.put("amount_next", ORDER_STATUS_DESC);
            } else if (orderedStatus == ORDER_STATUS_DESC) {
                mOrderedMap.put("amount_next", ORDER_STATUS_ASC);
            } else if (orderedStatus == ORDER_STATUS_ASC) {
                mOrderedMap.put("amount_next", ORDER_STATUS_DESC);
            }
        } else {
            orderStatus = mOrderedMap.get("amount");
        }
        return orderStatus;
    }

    /**
     * Same cycle as the amount getter, keyed on mBy 2. Period starts ascending, so its first tap
     * sorts ascending and each further tap flips the direction.
     */
    private int getPeriodOrderedStatus() {
        int orderStatus;
        if (mBy == 2) {
            int orderedStatus = mOrderedMap.get("period_next");
            orderStatus = orderedStatus;
            mOrderedMap.put("period", orderedStatus);
            if (orderedStatus == ORDER_STATUS_DEFAULT) {
                mOrderedMap.put("period_next", ORDER_STATUS_DESC);
            } else if (orderedStatus == ORDER_STATUS_DESC) {
                mOrderedMap.put("period_next", ORDER_STATUS_ASC);
            } else if (orderedStatus == ORDER_STATUS_ASC) {
                mOrderedMap.put("period_next", ORDER_STATUS_DESC);
            }
        } else {
            orderStatus = mOrderedMap.get("period");
        }
        return orderStatus;
    }

    /**
     * Same cycle keyed on mBy 1. Apr starts with apr DESC and apr_next ASC, so its first tap sorts
     * descending, the second ascending, and so on. Switching away and back restores the last
     * direction instead of flipping it.
     */
    private int getAprOrderedStatus() {
        int orderStatus;
        if (mBy == 1) {
            int orderedStatus = mOrderedMap.get("apr_next");
            orderStatus = orderedStatus;
            mOrderedMap.put("apr", orderedStatus);
            if (orderedStatus == ORDER_STATUS_DEFAULT) {
                mOrderedMap.put("apr_next", ORDER_STATUS_DESC);
            } else if (orderedStatus == ORDER_STATUS_DESC) {
                mOrderedMap.put("apr_next", ORDER_STATUS_ASC);
            } else if (orderedStatus == ORDER_STATUS_ASC) {
                mOrderedMap.put("apr_next", ORDER_STATUS_DESC);
            }
        } else {
            orderStatus = mOrderedMap.get("apr");
        }
        return orderStatus;
    }

    /**
     * Resolves the four colours once and passes them to the painter for the tapped button. An
     * unknown id leaves the row unchanged.
     */
    private void setOrderedButtonStatus(int id, int orderedStatus) {
        int normalTextColor = mResources.getColor(R.color.normal_text),
                selectedTextColor = mResources.getColor(R.color.main_blue),
                whiteColor = mResources.getColor(R.color.white),
                grayBackgroundColor = mResources.getColor(R.color.gray_bg);
        switch (id) {
            case R.id.main_default_ordered:
                setDefaultOrderedButtonStatus(normalTextColor, selectedTextColor, whiteColor, grayBackgroundColor);
                break;
            case R.id.main_apr_ordered_layout:
                setAprOrderedButtonStatus(orderedStatus, normalTextColor, selectedTextColor, whiteColor, grayBackgroundColor);
                break;
            case R.id.main_period_ordered_layout:
                setPeriodOrderedButtonStatus(orderedStatus, normalTextColor, selectedTextColor, whiteColor, grayBackgroundColor);
                break;
            case R.id.main_amount_ordered_layout:
                setAmountOrderedButtonStatus(orderedStatus, normalTextColor, selectedTextColor, whiteColor, grayBackgroundColor);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the amount column with the selected text colour and a white background. The other
     * columns get gray arrows drawn from their stored directions in mOrderedMap. The amount arrow
     * uses the selected drawables for ASC and DESC and falls back to gray down for any other
     * status.
     */
    private void setAmountOrderedButtonStatus(int orderedStatus, int normalTextColor, int selectedTextColor,
                                              int whiteColor, int grayBackgroundColor) {
        mMainDefaultOrderedTextView.setTextColor(normalTextColor);
        mMainAprOrderedTextView.setTextColor(normalTextColor);
        mMainPeriodOrderedTextView.setTextColor(normalTextColor);
        mMainAmountOrderedTextView.setTextColor(selectedTextColor);
        mMainAprOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainPeriodOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainAmountOrderedLayout.setBackgroundColor(whiteColor);
        mMainDefaultOrderedLayout.setBackgroundColor(grayBackgroundColor);

        if (mOrderedMap.get("apr") == ORDER_STATUS_ASC) {
            mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
        } else {
            mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
        if (mOrderedMap.get("period") == ORDER_STATUS_ASC) {
            mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
        } else {
            mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
        if (orderedStatus == ORDER_STATUS_ASC) {
            mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_selected_up));
        } else if (orderedStatus == ORDER_STATUS_DESC) {
            mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_selected_down));
        } else {
            mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
    }

    /**
     * Mirrors the amount painter with period highlighted. The apr and amount arrows show their
     * stored directions in gray.
     */
    private void setPeriodOrderedButtonStatus(int orderedStatus, int normalTextColor, int selectedTextColor,
                                              int whiteColor, int grayBackgroundColor) {
        mMainDefaultOrderedTextView.setTextColor(normalTextColor);
        mMainAprOrderedTextView.setTextColor(normalTextColor);
        mMainPeriodOrderedTextView.setTextColor(selectedTextColor);
        mMainAmountOrderedTextView.setTextColor(normalTextColor);
        mMainAprOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainPeriodOrderedLayout.setBackgroundColor(whiteColor);
        mMainAmountOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainDefaultOrderedLayout.setBackgroundColor(grayBackgroundColor);

        if (mOrderedMap.get("apr") == ORDER_STATUS_ASC) {
            mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
        } else {
            mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
        if (mOrderedMap.get("amount") == ORDER_STATUS_ASC) {
            mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
        } else {
            mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
        if (orderedStatus == ORDER_STATUS_ASC) {
            mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_selected_up));
        } else if (orderedStatus == ORDER_STATUS_DESC) {
            mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_selected_down));
        } else {
            mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
    }

    /**
     * Mirrors the amount painter with apr highlighted. The period and amount arrows show their
     * stored directions in gray.
     */
    private void setAprOrderedButtonStatus(int orderedStatus, int normalTextColor, int selectedTextColor,
                                           int whiteColor, int grayBackgroundColor) {
        mMainDefaultOrderedTextView.setTextColor(normalTextColor);
        mMainAprOrderedTextView.setTextColor(selectedTextColor);
        mMainPeriodOrderedTextView.setTextColor(normalTextColor);
        mMainAmountOrderedTextView.setTextColor(normalTextColor);
        mMainAprOrderedLayout.setBackgroundColor(whiteColor);
        mMainPeriodOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainAmountOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainDefaultOrderedLayout.setBackgroundColor(grayBackgroundColor);

        if (mOrderedMap.get("period") == ORDER_STATUS_ASC) {
            mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
        } else {
            mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
        if (mOrderedMap.get("amount") == ORDER_STATUS_ASC) {
            mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
        } else {
            mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
        if (orderedStatus == ORDER_STATUS_ASC) {
            mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_selected_up));
        } else if (orderedStatus == ORDER_STATUS_DESC) {
            mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_selected_down));
        } else {
            mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
    }

    /**
     * Highlights the default button and draws all three column arrows in gray from their stored
     * directions, so each still shows the way it would sort if chosen again.
     */
    private void setDefaultOrderedButtonStatus(int normalTextColor, int selectedTextColor,
                                               int whiteColor, int grayBackgroundColor) {
        mMainDefaultOrderedTextView.setTextColor(selectedTextColor);
        mMainAprOrderedTextView.setTextColor(normalTextColor);
        mMainPeriodOrderedTextView.setTextColor(normalTextColor);
        mMainAmountOrderedTextView.setTextColor(normalTextColor);
        mMainAprOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainPeriodOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainAmountOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainDefaultOrderedLayout.setBackgroundColor(whiteColor);

        if (mOrderedMap.get("apr") == ORDER_STATUS_ASC) {
            mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
        } else {
            mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
        if (mOrderedMap.get("period") == ORDER_STATUS_ASC) {
            mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
        } else {
            mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
        if (mOrderedMap.get("amount") == ORDER_STATUS_ASC) {
            mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
        } else {
            mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        }
    }

    /**
     * Unlike setDefaultOrderedButtonStatus, the arrows here are fixed rather than read from
     * mOrderedMap. They match the directions seeded by the constructor, and this runs when the
     * view is created.
     */
    private void resetOrderLayout() {
        int normalTextColor = mResources.getColor(R.color.normal_text),
                selectedTextColor = mResources.getColor(R.color.main_blue),
                whiteColor = mResources.getColor(R.color.white),
                grayBackgroundColor = mResources.getColor(R.color.gray_bg);
        mMainAprOrderedTextView.setTextColor(normalTextColor);
        mMainPeriodOrderedTextView.setTextColor(normalTextColor);
        mMainAmountOrderedTextView.setTextColor(normalTextColor);
        mMainDefaultOrderedTextView.setTextColor(selectedTextColor);
        mMainAprOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainPeriodOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainAmountOrderedLayout.setBackgroundColor(grayBackgroundColor);
        mMainDefaultOrderedLayout.setBackgroundColor(whiteColor);

        mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_down));
        mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
        mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_gry_up));
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection swipeRefreshLayoutDirection) {
        // A top pull reloads page 0 in the current order plus the announcement, banner, guide and
        // new-message flag, and marks the page REFRESHING. A bottom pull only appends mNextPageNo.
        // Both pass showProgress false, so the swipe spinner is the only indicator.
        if (swipeRefreshLayoutDirection == SwipeRefreshLayoutDirection.TOP) {
            PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
            refreshList(PAGE_START, getOrderBy(), false, false);
            refreshAnnouncement();
            refreshBanner();
            refreshGuide();
            if (mActivity != null) { // just in case
                mActivity.fetchHasNewMessage();
            }
        } else {
            refreshList(mNextPageNo, getOrderBy(), false, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because getItemId returns the adapter position, id indexes mTenderList directly. The
        // header and footer rows report a negative id from the ListView's wrapping header adapter,
        // and this check skips them.
        if (id < 0L || id >= mTenderList.size()) {
            return;
        }
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        Tender.Item item = mTenderList.get((int) id);
        // set flag
        intent.putExtra("need_to_refresh", true);
        intent.putExtra("title", item.getTitleCopy());
        intent.putExtra("url", "https://m.lender.example/1.1/bid/detail/" + item.getId());
        startActivity(intent);
    }


    @Override
    public void onFinish() {
        // Called on the worker thread that restoreGuideConfig starts, so the view rebuild in
        // setGuideLayoutVisible is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setGuideLayoutVisible(mGuideList.size() != 0);
            }
        });
    }

    /**
     * Posting to the refresh layout delays setRefreshing until the view's message queue runs, so
     * the spinner can show. The refresh then runs as if the user had pulled from the top.
     */
    public void refreshAll() {

        // force main fragment to refresh even though it's not touching directly
        enableOrderButtons(false);
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });

    }


    /**
     * pageNo 0 replaces the list, and higher pages append to it. nav scrolls back to the top and
     * starts the spinner, while showProgress chooses the blocking dialog over merely disabling the
     * sort buttons.
     */
    private void refreshList(final int pageNo, final String orderBy, boolean nav, final boolean showProgress) {
        // modify state
        if (showProgress) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            mBlockedDialogFragment.updateMessage(getText(R.string.loading));
            mBlockedDialogFragment.show(ft, "block_dialog");
        } else {
            enableOrderButtons(false);
        }
        if (nav) {
            mListView.setSelection(0);
            mSwipeRefreshLayout.setRefreshing(true);
        }

        String jsonDataUrl = SydApp.sHost + "1.3/bid/list";
        new FastJsonRequest<HttpResult<Tender>>(jsonDataUrl, new TypeReference<HttpResult<Tender>>() {
        }, new SydResponseListener<HttpResult<Tender>>() {
            @Override
            public void onSuccessfulResponse(HttpResult<Tender> response, int errno) {
                // Any parsed server reply, even one with a nonzero errno, marks both this page and
                // the host activity's page DONE.
                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                PageReferenceManager.setRefreshByKey(mActivity.mPageId, PageInfo.StateRefresh.DONE);

                if (errno == 0) {
                    mTender = response.getData();
                    List<Tender.Item> list = mTender.getList();
                    // Example: page 0 returns 10 items, so the list holds 10 and mNextPageNo
                    // becomes 1. If page 1 then returns 0 items, the list is left as is,
                    // mNextPageNo stays 1, the footer appears and bottom pulls stop.
                    if (pageNo == 0) { // first page
                        mTenderList.clear();
                    }
                    if (list.size() > 0) {
                        mTenderList.addAll(list);
                        mNextPageNo = pageNo + 1;
                    }
                    if (showProgress) {
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                    refreshView(false);
                    enableOrderButtons(true);

                    // Bottom pulls stay available only while the latest page had items. Re-adding
                    // items removes the footer again and resets mFooterCount.
                    if (list.size() > 0) {
                        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
                        mListView.removeFooterView(mFooterLayout);
                        mFooterCount = 0;
                    } else {
                        mSwipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.TOP);
                        if (mFooterCount == 0) {
                            mListView.addFooterView(mFooterLayout);
                            mFooterCount = 1;
                        }
                    }
                } else {
                    // With a nonzero errno the loaded items stay, and only the dialog, buttons and
                    // spinner are reset.
                    if (showProgress) {
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                    enableOrderButtons(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure marks both pages NEED_TO_REFRESH so onResume reloads them.
                // refreshView(true) also empties the list shown.
                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                PageReferenceManager.setRefreshByKey(mActivity.mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                if (showProgress) {
                    mBlockedDialogFragment.dismissAllowingStateLoss();
                }
                enableOrderButtons(true);
                refreshView(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Adds paging and filter fields to whatever parameters FastJsonRequest already
                // supplies. orderBy is left out when getOrderBy returned an empty string.
                Map<String, String> params = super.getParams();
                params.put("index", mCode);
                params.put("subIndex", mSubCode);
                if (!TextUtils.isEmpty(orderBy)) {
                    params.put("orderBy", orderBy);
                }
                params.put("pageNo", String.valueOf(pageNo));
                params.put("from", "android");
                return params;
            }
        }.enqueue();
    }

    private void refreshBanner() {
        // The banner is skipped when its sub-tab has no URL.
        if (TextUtils.isEmpty(mBannerUrl)) {
            return;
        }

        Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (jsonArray == null) {
                    return;
                }
                int size = jsonArray.size();
                // Each array element is turned back into a JSON string and parsed into a
                // BannerItem. A null array leaves the current banners untouched.
                sBannerList.clear();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    sBannerList.add(
                            JSON.parseObject(jsonObject.toJSONString(), BannerItem.class));
                }
                // Indicator dots are built only for more than one banner, one per item, each 5dip
                // wide with 1dip side margins, using a selector so setSelected switches its look.
                mBannerIndicatorLayout.removeAllViews();
                if (sBannerList.size() > 1) {
                    int diameter = mResources.getDimensionPixelSize(R.dimen.dimen_5_dip);
                    int bit = mResources.getDimensionPixelSize(R.dimen.dimen_1_dip);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(diameter, diameter);
                    lp.setMargins(bit, 0, bit, 0);
                    for (int i = 0; i < size; i++) {

                        View view = new View(mActivity);
                        view.setBackgroundResource(R.drawable.dot_view_selector);
                        mBannerIndicatorLayout.addView(view, lp);
                    }
                }
                mBannerAdapter.notifyDataSetChanged();
                if (sBannerList.size() > 1) {
                    // Starts in the middle of the virtual range so the user can swipe either way.
                    // For example, 4 banners give a count of 400 and a start of 200, and 200 % 4 =
                    // 0 shows the first banner, so the first dot is marked selected to match.
                    mBannerPager.setCurrentItem((sBannerList.size() * BannerAdapter.LOOPS_COUNT / 2), false);
                    mBannerIndicatorLayout.getChildAt(0).setSelected(true);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed banner load only shows a short toast, and the previous banners stay in
                // the pager.
                Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        };
        FastJsonRequest<JSONArray> request =
                new FastJsonRequest<>(Request.Method.GET,
                        mBannerUrl,
                        new TypeReference<JSONArray>() {
                        },
                        listener, errorListener);
        request.enqueue();
    }

    /**
     * Opens SnatchActivity for one tender with a slide-up animation. Action 1 adds the isTransfer
     * flag and action 2 adds isDeposit, while any other action adds neither.
     */
    public void refreshBid(long bid, int action) {
        Intent intent = new Intent();
        ComponentName component = new ComponentName(mActivity, SnatchActivity.class);

        intent.putExtra("bid", bid);

        // 1: transfer; 2: deposit
        if (action == 1) {
            intent.putExtra("isTransfer", 1);
        } else if (action == 2) {
            intent.putExtra("isDeposit", 1);
        }

        intent.putExtra("page_code", mCode);
        intent.setComponent(component);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);
    }

    private void refreshAnnouncement() {
        // With no error listener, a failed request leaves the previous announcement text in place.
        if (TextUtils.isEmpty(mAnnouncementUrl)) {
            return;
        }

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Logger.d(TAG, s);
                // The body is rendered as HTML, and LinkMovementMethod makes its links clickable
                // inside the text view.
                mAnnouncementTextView.setText(AppHtmlParser.fromHtml(s));
                mAnnouncementTextView.setClickable(true);
                mAnnouncementTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        };
        Response.ErrorListener errorListener = null;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mAnnouncementUrl, listener,
                errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // decode the body as UTF-8 regardless of the response headers
                String str = new String(response.data, Charset.forName("UTF-8"));
                return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Added straight to the shared request queue instead of going through
        // FastJsonRequest.enqueue as the other loaders do.
        SydApp.sRequestQueue.add(stringRequest);
    }

    private void refreshView(boolean forceToClean) {
        // With no tender response yet, this only stops the spinner. Otherwise it shows the list
        // description, optionally clears the items, and tells the adapter to redraw.
        if (mTender == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (mReminderTextView != null) {
            mReminderTextView.setText(mTender.getListDesc());
        }
        if (forceToClean) {
            mTenderList.clear();
        }
        mTenderAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }


    public void refreshGuide() {
        if (TextUtils.isEmpty(mGuideUrl)) {
            return;
        }

        // On errno 0 the guide list is replaced, cached with no listener, and shown directly. On a
        // nonzero errno or a network error, the last cached list for this tab pair is restored,
        // and onFinish shows it.
        new FastJsonRequest<>(mGuideUrl, new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errno) {
                if (errno == 0) {
                    HomePageGuide homePageGuide = JSON.parseObject(response.toJSONString(), HomePageGuide.class);
                    mGuideList = homePageGuide.getData();
                    saveGuideConfig(mCode, mSubCode, null);
                    setGuideLayoutVisible(!mGuideList.isEmpty());
                } else {
                    restoreGuideConfig(mCode, mSubCode, MainFragment.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // show last config
                restoreGuideConfig(mCode, mSubCode, MainFragment.this);
            }
        }).enqueue();
    }

    private void setGuideLayoutVisible(boolean visible) {
        // Rebuilds the row from mGuideList with a spacer between neighbours. For example, 3 items
        // give item, spacer, item, spacer, item, and the weighted spacers spread the items evenly.
        mGuideLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            mGuideItemLayout.removeAllViews();
            int count = mGuideList.size();

            for (int i = 0; i < count; i++) {
                HomePageGuide.HomePageGuideItem item = mGuideList.get(i);
                View guideItemView = makeGuideView(item);
                mGuideItemLayout.addView(guideItemView);
                if (i != count - 1) {
                    View dividerView = makeGuideDividerView();
                    mGuideItemLayout.addView(dividerView);
                }
            }
        }
    }

    private void gotoRecharge() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        User user = User.getInstance(mActivity);
        // Without a login the user is sent to log in. Otherwise the stored authentication status
        // must equal 3 (a missing value reads as 0) before RechargeApi runs; any other value shows
        // the profile prompt.
        if (user.getWayToLogin() == null) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else {
            if (sharedPreferences.getInt("real_name_authentication_status", 0) != 3) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.no_completed_profile_hint)
                        .setPositiveButton(R.string.fill_user_data_right_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result comes back through onActivityResult with this request
                                // code, which calls gotoRecharge again so the status check runs
                                // once more.
                                startActivityForResult(new Intent(mActivity, FillUserDataActivity.class), REQUEST_COMPLETE_PROFILE_FOR_RECHARGE);
                            }
                        })
                        .setNegativeButton(R.string.recharge_not_now, null)
                        .show();
            } else {
                RechargeApi rechargeApi = new RechargeApi(mActivity);
                rechargeApi.executeRecharge(null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COMPLETE_PROFILE_FOR_RECHARGE
                && resultCode == Activity.RESULT_OK) {
            gotoRecharge();
        }
    }

    /**
     * Asks the server for a page URL that stands in for the given url, then opens the returned
     * address in the web view under the given title. The blocking dialog is shown first and
     * dismissed in both the success and error listeners.
     */
    private void fetchLoginUrl(final String url, final String title) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getText(R.string.loading));
        mBlockedDialogFragment.show(ft, "block_dialog");

        User.getInstance(mActivity);
        String jsonDataUrl = "https://passport.lender.example/app/to/wap";
        new FastJsonRequest<HttpResult<String>>(jsonDataUrl, new TypeReference<HttpResult<String>>() {
        }, new SydResponseListener<HttpResult<String>>() {
            @Override
            public void onSuccessfulResponse(HttpResult<String> response, int errno) {
                if (errno == 0) {
                    // This local url is the address returned by the server. It hides the
                    // parameter, which is only used in getParams below.
                    String url = response.getData();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(mActivity, WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                } else {
                    // A nonzero errno shows the server's own error message instead of opening a
                    // page.
                    new ToastBuilder(mActivity, response.getErrorMessage()).show();
                }
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new ToastBuilder(mActivity, R.string.loading_error).show();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("url", url);
                return params;
            }
        }.enqueue();
    }

    private View makeGuideView(final HomePageGuide.HomePageGuideItem item) {
        View guideView = mInflater.inflate(R.layout.item_guide, null);
        final AnimZoomButton button = (AnimZoomButton) guideView.findViewById(R.id.img);
        TextView guideTitleTextView = (TextView) guideView.findViewById(R.id.guide_title);
        // Remembers the URL of a "recharge" item, matched without regard to case.
        if ("recharge".equalsIgnoreCase(item.getCode())) {
            mRechargeUrl = item.getUrl();
        }

        // Once the icon loads, it becomes the button background at a 30dip square, centred with a
        // 6dip top margin. Until then the button keeps its layout defaults.
        imageLoader.loadImage(item.getImage(), SydApp.sDisplayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int size = mResources.getDimensionPixelOffset(R.dimen.dimen_30_dip);
                button.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip); // top spacing
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                button.setLayoutParams(lp);
            }
        });
        guideTitleTextView.setText(item.getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myVersion = SydApp.sVersionName;
                String minVersion = item.getVersion();
                // When AppHelper.hasNewVersion is true for the app version against the item's
                // version, the item's URL opens in the web view, or a toast asks for an update if
                // there is no URL. Otherwise an explicit package and class is preferred, with the
                // web view as the last choice.
                boolean startActivity = AppHelper.hasNewVersion(myVersion, minVersion);
                String packageName = item.getPackageName();
                String className = item.getClassName();
                Intent intent;
                if (startActivity) {
                    if (TextUtils.isEmpty(item.getUrl())) {
                        Toast.makeText(mActivity, "请更新应用至" + item.getVersion() + "以上版本", Toast.LENGTH_LONG).show();
                        return;
                    }
                    intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("title", TextUtils.isEmpty(item.getSubTitle()) ? item.getTitle() : item.getSubTitle());
                } else if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                    intent = new Intent();
                    intent.setClassName(packageName, className);
                } else {
                    intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("title", TextUtils.isEmpty(item.getSubTitle()) ? item.getTitle() : item.getSubTitle());
                }
                try {
                    // A "recharge" code goes through gotoRecharge and ignores the intent built
                    // above. A missing target activity is caught and reported with a toast.
                    if ("recharge".equals(item.getCode())) {
                        gotoRecharge();
                    } else {
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mActivity, "页面指向错误！", Toast.LENGTH_LONG).show();
                }
            }
        });

        return guideView;
    }

    private View makeGuideDividerView() {
        // An empty spacer with zero width and weight 1, so all spacers share the row's free width
        // equally.
        View view = new View(mActivity);
        // weight = 1
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        view.setLayoutParams(lp);
        return view;
    }

    private void saveGuideConfig(final String tabCode, final String subCode,
                                 final OnAsyncFinishListener listener) {
        // Serializes mGuideList with Java serialization on a new thread. The bytes are stored as
        // an ISO-8859-1 string, which maps each byte value 0 to 255 to one character, so
        // restoreGuideConfig gets the same bytes back. For example, tab "homepage" with sub "a" is
        // stored under "homepage - a".
        new Thread() {
            @Override
            public void run() {
                ByteArrayOutputStream bout = null;
                ObjectOutputStream objOut = null;
                try {
                    bout = new ByteArrayOutputStream();
                    objOut = new ObjectOutputStream(bout);
                    objOut.writeObject(mGuideList);
                    SharedPreferences sp = mActivity.getSharedPreferences("main_config", Context.MODE_PRIVATE);
                    String base64Product = bout.toString("ISO-8859-1");
                    sp.edit().putString(tabCode + " - " + subCode, base64Product).apply();
                    if (listener != null) {
                        listener.onFinish();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "saveGuideConfig error", e);
                } finally {
                    IOUtil.close(objOut);
                    IOUtil.close(bout);
                }
            }
        }.start();
    }

    private void restoreGuideConfig(final String tabCode, final String subCode,
                                    final OnAsyncFinishListener listener) {
        // An empty or missing entry means nothing was cached, and the listener is not called.
        // Otherwise the list is rebuilt on the worker thread and assigned to mGuideList before the
        // listener runs. A failure to read or cast is only logged.
        new Thread() {
            @Override
            public void run() {
                SharedPreferences sp = mActivity.getSharedPreferences("main_config", Context.MODE_PRIVATE);
                String base64Product = sp.getString(tabCode + " - " + subCode, "");
                if (!TextUtils.isEmpty(base64Product)) {
                    ByteArrayInputStream bin = null;
                    ObjectInputStream objIn = null;
                    try {
                        bin = new ByteArrayInputStream(base64Product.getBytes("ISO-8859-1"));
                        objIn = new ObjectInputStream(bin);
                        mGuideList = (List<HomePageGuide.HomePageGuideItem>) objIn.readObject();
                        if (listener != null) {
                            listener.onFinish();
                        }
                    } catch (IOException | ClassNotFoundException | ClassCastException e) {
                        Log.w(TAG, "restoreGuideConfig error", e);
                    } finally {
                        IOUtil.close(objIn);
                        IOUtil.close(bin);
                    }
                }
            }
        }.start();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Fakes endless scrolling by reporting LOOPS_COUNT copies of the banner list and mapping every
     * virtual position back with a modulo. It also turns banner taps into login checks, web pages
     * or explicit activity launches.
     */
    private class BannerAdapter extends PagerAdapter {
        private final String TAG = BannerAdapter.class.getSimpleName();
        public static final int LOOPS_COUNT = 100;

        @Override
        public int getCount() {
            // Zero or one banner is not multiplied, so a single banner cannot be swiped. Three
            // banners give 300 virtual pages.
            return sBannerList.size() > 1 ? sBannerList.size() * LOOPS_COUNT : sBannerList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Turns the virtual position into a real index. For example, with 3 banners, position
            // 152 gives index 2.
            position = position % sBannerList.size();
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_banner, container, false);
            final BannerItem bannerItem = sBannerList.get(position);
            String url = bannerItem.getPicture();
            final String link = bannerItem.getLink();
            String packageName = bannerItem.getPackageName();
            String className = bannerItem.getClassName();
            final boolean needLogin = bannerItem.isNeedlogin();

            final ImageView imageView = (ImageView) view.findViewById(R.id.img);
            // Only banners with a link or a package and class target respond to taps. A recycled
            // page's listener is cleared otherwise.
            if (hasLink(link, packageName, className)) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoLinkActivity(needLogin, bannerItem);
                    }
                });
            } else {
                imageView.setOnClickListener(null);
            }

            // Both a failed load and a completed load with a null bitmap fall back to the default
            // banner image.
            imageLoader.displayImage(url, imageView, SydApp.sDisplayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView.setImageDrawable(mResources.getDrawable(R.drawable.banner_default));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null) {
                        imageView.setImageDrawable(mResources.getDrawable(R.drawable.banner_default));

                    }
                }
            });
            container.addView(view);
            return view;
        }

        private void gotoLinkActivity(boolean needLogin, BannerItem bannerItem) {
            try {
                User user = User.getInstance(mActivity);
                // A banner that needs login sends a logged-out user to the login screen. A
                // logged-in user with an empty package or class goes through fetchLoginUrl, and
                // anything else opens makeIntent's target.
                if (needLogin) {
                    if (user.getWayToLogin() == null) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        String packageName = bannerItem.getPackageName();
                        String className = bannerItem.getClassName();
                        if ("".equals(packageName) || "".equals(className)) {
                            fetchLoginUrl(bannerItem.getLink(), bannerItem.getTitle());
                        } else {
                            startActivity(makeIntent(bannerItem));
                        }
                    }
                } else {
                    startActivity(makeIntent(bannerItem));
                }
            } catch (ActivityNotFoundException ale) {
                // If the relative class from makeIntent is not found, the class name is tried as
                // given. Any failure of that second attempt is swallowed, and the item is logged.
                try {
                    startActivity(remakeIntent(bannerItem));
                } catch (Exception ignored) {
                }
                Logger.e(TAG, bannerItem.toString());
            }
        }

        private boolean hasLink(String link, String packageName, String className) {
            // Because && binds tighter than ||, this is true when the link is non-empty, or when
            // neither the package nor the class equals the empty string.
            return !TextUtils.isEmpty(link) || !"".equals(packageName) && !"".equals(className);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its inflated view, as returned from instantiateItem.
            return object == view;
        }

        private Intent makeIntent(BannerItem bannerItem) {
            String packageName = bannerItem.getPackageName();
            String className = bannerItem.getClassName();
            Intent intent;
            // An empty package or class opens the link in the web view. Otherwise the class is
            // taken relative to the package, so package "a.b" with class "Main" targets
            // "a.b.Main".
            if ("".equals(packageName) || "".equals(className)) {
                intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("url", bannerItem.getLink());
                intent.putExtra("title", bannerItem.getTitle());
            } else {
                intent = new Intent();
                // class name relative to the package
                intent.setClassName(packageName, packageName + "." + className);
            }
            return intent;
        }

        // fallback used when makeIntent's target is not found
        private Intent remakeIntent(BannerItem bannerItem) {
            String packageName = bannerItem.getPackageName();
            String className = bannerItem.getClassName();
            Intent intent;
            // Same web view fallback as makeIntent. The explicit branch uses className unchanged,
            // so it must already be a full name.
            if ("".equals(packageName) || "".equals(className)) {
                intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("url", bannerItem.getLink());
                intent.putExtra("title", bannerItem.getTitle());
            } else {
                intent = new Intent();
                // fully qualified class name
                intent.setClassName(packageName, className);
            }
            return intent;
        }
    }

    /**
     * Binds mTenderList to the list rows, reusing each row's views through a ViewHolder stored in
     * its tag.
     */
    private class TenderAdapter extends BaseAdapter {

        public TenderAdapter() {
        }

        @Override
        public int getCount() {
            return mTenderList.size();
        }

        @Override
        public long getItemId(int position) {
            // Returns the position itself, which lets onItemClick use the id as an index into
            // mTenderList.
            return position;
        }

        /**
         * @param position    The position of the item within the adapter's data set of the item whose view we want.
         * @param convertView The old view to reuse, if possible. Note: You should check
         *                    that this view is non-null and of an appropriate type before using. If it is not possible
         *                    to convert this view to display the correct data, this method can create a new view.
         *                    Heterogeneous lists can specify their number of view types, so that this View is always of
         *                    the right type (see getViewTypeCount() and getItemViewType(int)).
         * @param parent      The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when the list offers no view to recycle. Recycled rows
            // get their holder back from the tag and are fully rebound below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_tender, null, false);
                holder = new ViewHolder();
                holder.speicalBidView = (ImageView) convertView.findViewById(R.id.speical_bid_icon);
                holder.aprTextView = (TextView) convertView.findViewById(R.id.apr); // APR
                holder.limitTextView = (TextView) convertView.findViewById(R.id.limit); // months
                holder.loanAmountsTextView = (TextView) convertView.findViewById(R.id.loan_amounts); // amount
                holder.purposeTextView = (TextView) convertView.findViewById(R.id.purpose); // purpose
                holder.progressSectorRing = (SectorRing) convertView.findViewById(R.id.progress); // progress
                holder.progressTextView = (TextView) convertView.findViewById(R.id.progress_text); // desc
                holder.guaranteeCompanyTextView = (TextView) convertView.findViewById(R.id.guarantee_company); // guarantee
                holder.repaymentModeTextView = (TextView) convertView.findViewById(R.id.repayment_mode); // monthly interest
                holder.interesRateTextView = (TextView) convertView.findViewById(R.id.interest_rate); // 更高收益率
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Tender.Item item = mTenderList.get(position);
            setTenderState(holder, item);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return mTenderList.get(position);
        }

        public void setTenderState(final ViewHolder h, final Tender.Item item) {
            // Every field, visibility and listener is set on each bind because rows are recycled.
            // This keeps a row from showing or acting on the previous item.
            final ImageView speicalBidView = h.speicalBidView;
            final TextView aprTextView = h.aprTextView;
            final TextView limitTextView = h.limitTextView;
            final TextView loanAmountsTextView = h.loanAmountsTextView;
            final TextView purposeTextView = h.purposeTextView;
            final TextView guaranteeCompanyTextView = h.guaranteeCompanyTextView;
            final TextView repaymentModeTextView = h.repaymentModeTextView;
            final TextView interesRateTextView = h.interesRateTextView;

            aprTextView.setText(item.getInterestRate());
            limitTextView.setText(item.getPeriods());
            purposeTextView.setText(item.getTitle());
            String repayMode = item.getRepayMode();
            repaymentModeTextView.setText(repayMode);
            repaymentModeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources
                    .getDimensionPixelSize(R.dimen.dimen_10_dip));
            guaranteeCompanyTextView.setText(item.getGuaranteeText());
            loanAmountsTextView.setText(item.getAmount());
            int tenderState = item.getStatus();

            if (item.getFeature() != null) {

                imageLoader.displayImage(item.getFeature(), speicalBidView, SydApp.sDisplayImageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Scales the feature badge to a 12dip height while keeping its aspect
                        // ratio. For example, a 60×20 bitmap with a 36px target height gets 36 /
                        // 20 × 60 = 108px of width, plus a 3dip left margin.
                        int lastHeight = loadedImage.getHeight();
                        int lastWidth = loadedImage.getWidth();
                        int height = mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip);
                        int width = (int) ((double) height / (double) lastHeight * (double) lastWidth);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                        lp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip);
                        speicalBidView.setLayoutParams(lp);
                        speicalBidView.setVisibility(View.VISIBLE);

                    }
                });
            } else {
                speicalBidView.setVisibility(View.GONE);
            }

            final SectorRing progressSectorRing = h.progressSectorRing; // `catch` button
            final TextView progressTextView = h.progressTextView; // label of button
            // The listener captures this bind's item, so a recycled row opens the tender it
            // currently shows. The analytics event is sent whether or not the user is logged in.
            progressSectorRing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = User.getInstance(mActivity);
                    if (user.getWayToLogin() == null) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        refreshBid(item.getId(), item.getType());
                    }
                    MobclickAgent.onEvent(mActivity, "bidlist");
                }
            });
            if (TextUtils.isEmpty(item.getRaiseInterestRate())) {
                interesRateTextView.setVisibility(View.GONE);
            } else {
                interesRateTextView.setVisibility(View.VISIBLE);
                interesRateTextView.setText(item.getRaiseInterestRate());
            }
            // Only status 1 leaves the ring clickable and orange. Every other status disables taps
            // and uses the finished colours and drawable.
            if (tenderState == 1) { // in progress
                progressSectorRing.setClickable(true);
                progressSectorRing.setRingColor(mResources.getColor(R.color.second_orange));
                progressSectorRing.setImageDrawable(mResources.getDrawable(R.drawable.snatch_button_selector));
                progressTextView.setTextColor(mResources.getColor(R.color.second_orange));
            } else {
                progressSectorRing.setClickable(false);
                int finishColor = mResources.getColor(R.color.tender_progress_finish_text);
                progressSectorRing.setRingColor(mResources.getColor(R.color.tender_circle_progress_finish));
                progressSectorRing.setImageDrawable(mResources.getDrawable(R.drawable.snatch_button_default));
                progressTextView.setTextColor(finishColor);
            }
            // Converts a percentage into degrees of the ring. For example, 25 percent gives 90
            // degrees and 100 percent gives a full 360.
            progressSectorRing.setProgress(item.getPercent() * 3.6f);

            String text = item.getStatusText();
            progressTextView.setText(text);
            // A one-character status text is drawn at 20dip, and longer texts at 14dip so they fit
            // inside the ring.
            if (text.length() == 1) {
                progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources
                        .getDimensionPixelSize(R.dimen.dimen_20_dip));
            } else {
                progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources
                        .getDimensionPixelSize(R.dimen.dimen_14_dip));
            }
        }
    }

    /**
     * Caches the row's child views once, so getView avoids repeated findViewById calls on recycled
     * rows.
     */
    private static class ViewHolder {
        ImageView speicalBidView; // 新, 推荐, etc
        TextView aprTextView; // 6.3%
        TextView limitTextView; // 12个月
        TextView loanAmountsTextView; // amount
        TextView purposeTextView; // 个人消费借款
        SectorRing progressSectorRing; // progress
        TextView progressTextView; // desc
        TextView guaranteeCompanyTextView; // guarantee
        TextView repaymentModeTextView; // monthly interest etc
        TextView interesRateTextView; // 更高收益率
    }
}
