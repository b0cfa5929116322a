/*
 * Builds the home tab: a pull-to-refresh list whose header holds an account summary, an
 * announcement line, a looping banner pager and a row of guide shortcuts, while MainAdapter fills
 * the list body. Pull-to-refresh, onResume when the stored page state asks for it, and a change to
 * the real-name preference key all lead to refreshAll. refreshAll sends separate requests, and
 * each callback updates only its own part of the header or the list. PageReferenceManager holds
 * this page's state: refreshAll sets REFRESHING, and the list callbacks set DONE or
 * NEED_TO_REFRESH, so a failed load is retried on the next resume. Account amounts stay in fields,
 * so the eye toggle can redraw them without a new request.
 */
package com.ralriren.investment.android.ui.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.OnAsyncFinishListener;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.entity.Banner;
import com.ralriren.investment.android.entity.HomePageGuide;
import com.ralriren.investment.android.entity.HomePageGuideItem;
import com.ralriren.investment.android.entity.MainCategory;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.user.SafeCenterData;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.BaseAppCompatActivity;
import com.ralriren.investment.android.ui.TabCommonFragment;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.pay.RechargeFinancingApi;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.AnimZoomButton;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainFragment extends TabCommonFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnAsyncFinishListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Passed to setOffscreenPageLimit, so up to three banner pages on each side of the current one
     * stay built while the user swipes.
     */
    private static final int BANNER_CACHE = 3;

    /**
     * Shared between the page-change listener and the banner callback. The callback replaces it
     * with the response list itself, and the listener uses its size to map the virtual pager
     * position to an indicator dot.
     */
    private List<Banner> sBannerList = new ArrayList<>();

    private BaseAppCompatActivity mActivity;
    private ViewGroup mHeaderView;
    private View mHeaderMainAccount;
    private View mHeaderMainRealNameAuth;
    private View mHeaderMainLogin;
    private TextView mCurrentView;
    private TextView mCurrentUnit;
    private TextView mAvailableView;
    private TextView mAvailableUnit;
    private ToggleButton mEyeView;
    private ViewGroup mHeaderContentLayout;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Raw amounts from the home-account response, kept so setAmountViews can redraw them when the
     * eye toggle changes. They stay 0 until the first successful response.
     */
    private long mCurrentCapital; //当前本金
    private long mAvailableBalance; //可用余额
    private View mAnnouncementDetailView;

    private MainAdapter mMainAdapter;
    private List<HomePageGuideItem> mGuideList = new ArrayList<>();

    private Resources mResources;
    private LayoutInflater mInflater;

    private TextView mAnnouncementView;
    private View mAnnouncementLayout;
    private LinearLayout mGuideLayout;
    private int mRedBubble;
    /**
     * Set by the announcement callback and read when the detail view is clicked. It stays null
     * until an announcement with a link has loaded.
     */
    private String mAnnouncementLink;
    private ViewPager mBannerPager;
    private BannerAdapter mBannerAdapter;
    private LinearLayout mBannerIndicatorLayout;

    /**
     * 新建Fragment，初始化数据
     * @param code code
     * @return MainFragment
     */
    public static MainFragment newInstance(String code) {
        // Puts the code under the "code" argument key, so it survives re-creation of the fragment.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to BaseAppCompatActivity because refreshList later needs its page id
        // and several calls need it as a Context.
        mActivity = (BaseAppCompatActivity) getActivity();
        mResources = getResources();
        mInflater = mActivity.getLayoutInflater();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        setupToolbar(view, R.menu.main_menu_test);
        AppHelper.setMainTitleBar(mToolbar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mListView = (ListView) view.findViewById(R.id.list);

        mHeaderView = (ViewGroup) inflater.inflate(
                R.layout.header_main, mListView, false);
        // The adapter is created before the header is wired, but it is only attached to the list
        // after addHeaderView, so the header sits above the adapter rows.
        mMainAdapter = new MainAdapter(mListView);
        // Must come before updateHeader, which shows and hides the three header variants looked up
        // here.
        initHeaderViews(mHeaderView);
        updateHeader();

        mRedBubble = getResources().getColor(R.color.red_bubble);

        mAnnouncementLayout = mHeaderView.findViewById(R.id.announcement_layout);
        mAnnouncementView = (TextView) mAnnouncementLayout.findViewById(R.id.announcement);
        mAnnouncementDetailView = mAnnouncementLayout.findViewById(R.id.announcement_detail);
        mAnnouncementDetailView.setOnClickListener(this);
        mGuideLayout = (LinearLayout) mHeaderView.findViewById(R.id.guide_layout);

        // banner
        mBannerAdapter = new BannerAdapter(mActivity);
        mBannerIndicatorLayout = (LinearLayout) mHeaderView.findViewById(R.id.banner_indicator_container);
        mBannerPager = (ViewPager) mHeaderView.findViewById(R.id.banner_pager);
        mBannerPager.setOffscreenPageLimit(BANNER_CACHE);
        mBannerPager.setAdapter(mBannerAdapter);
        // The pager shows virtual positions. onPageSelected folds them back with a modulo so the
        // right dot lights up. For example, with 3 banners, position 151 gives 151 % 3 = 1, so dot
        // 1 is selected.
        mBannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                int count = mBannerIndicatorLayout.getChildCount();
                // The modulo is skipped when the list is empty, which avoids dividing by zero
                // before any banner has loaded.
                if (!sBannerList.isEmpty()) {
                    i %= sBannerList.size();
                }
                for (int n = 0; n < count; ++n) {
                    mBannerIndicatorLayout.getChildAt(n).setSelected(n == i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is turned off while the banner is dragged or settling, so a
                // horizontal swipe on the banner is not read as a pull. It is turned back on only
                // when the pager goes idle.
                mSwipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        mListView.addHeaderView(mHeaderView);

        mListView.setAdapter(mMainAdapter);
        mListView.setOnItemClickListener(mMainAdapter);
        // Posted to the layout's queue so the first load, which turns on the refresh spinner, runs
        // after the view has been attached.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });

        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        // Registered here and unregistered in onDestroyView, so the listener lives exactly as long
        // as the view it refreshes.
        sp.registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        PageInfo pi = PageReferenceManager.getPageInfo(mPageId);
        // A missing page entry counts as never loaded. NEED_TO_REFRESH is set by refreshList when
        // the server fails, so coming back to the tab retries the load.
        if (pi == null || pi.getState() == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            refreshAll();
        }
        // Checked on every resume, whatever the page state, so the message icon follows logins and
        // logouts made on other screens.
        fetchHasNewMessage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        sp.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The login, recharge, real-name and announcement views all share this single click
            // handler and are told apart by view id.
            case R.id.login:
                startActivity(new Intent(mActivity, LoginActivity.class));
                break;
            case R.id.recharge:
                MobclickAgent.onEvent(mActivity, "topup");
                gotoRecharge();
                break;
            case R.id.real_name_auth:
                startActivity(new Intent(mActivity, FillUserDataActivity.class));
                break;
            case R.id.announcement_detail:
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title", "公告详情");
                // mAnnouncementLink may still be null if no announcement has loaded.
                // refreshAnnouncement hides this view when the link is empty.
                intent.putExtra("url", mAnnouncementLink);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReselected(String subTabCode) {
        mListView.smoothScrollToPosition(0);
    }

    /**
     * 去充值
     */
    private void gotoRecharge() {
        RechargeFinancingApi.recharge(getActivity(), true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.eye:
                // The new state is saved before the redraw, because setAmountViews reads the eye
                // flag back from SpHelper rather than taking it as a parameter.
                SpHelper.setEyeStatus(isChecked);
                setAmountViews(mAvailableBalance, mAvailableView, mAvailableUnit);
                setAmountViews(mCurrentCapital, mCurrentView, mCurrentUnit);
                break;
            default:
                break;
        }
    }

    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only the real-name status key matters here. A change to it reruns the whole
                    // refresh, so the header can switch between the real-name prompt and the
                    // account summary.
                    if ("real_name_authentication_status".equals(key)) {
                        onRefresh(SwipeRefreshLayoutDirection.TOP);
                    }
                }
            };

    /**
     * Exactly one of the three header variants is visible. Logged out shows the login prompt,
     * logged in without real-name authentication shows the verification prompt, and logged in and
     * authenticated shows the account summary.
     */
    private void updateHeader() {
        if (User.isLogin()) {
            mHeaderMainLogin.setVisibility(View.GONE);
            if (SpHelper.isRealNameAuthenticated()) {
                mHeaderMainAccount.setVisibility(View.VISIBLE);
                mHeaderMainRealNameAuth.setVisibility(View.GONE);
                setupHeaderAccount(mHeaderMainAccount);
            } else {
                mHeaderMainAccount.setVisibility(View.GONE);
                mHeaderMainRealNameAuth.setVisibility(View.VISIBLE);
                setupHeaderRealNameAuth(mHeaderMainRealNameAuth);
            }
        } else {
            mHeaderMainAccount.setVisibility(View.GONE);
            mHeaderMainRealNameAuth.setVisibility(View.GONE);
            mHeaderMainLogin.setVisibility(View.VISIBLE);
        }
    }

    private void initHeaderViews(View headerView) {
        mHeaderMainAccount = headerView.findViewById(R.id.header_main_account);
        mHeaderMainRealNameAuth = headerView.findViewById(R.id.header_main_real_name_auth);
        mHeaderMainLogin = headerView.findViewById(R.id.header_main_login);

        // 账户信息
        mCurrentView = (TextView)mHeaderMainAccount.findViewById(R.id.total_amount);// 当前本金
        mCurrentUnit = (TextView)mHeaderMainAccount.findViewById(R.id.total_amount_unit);
        mAvailableView = (TextView)mHeaderMainAccount.findViewById(R.id.available_amount);// 可用余额
        mAvailableUnit = (TextView)mHeaderMainAccount.findViewById(R.id.available_amount_unit);

        mHeaderMainAccount.findViewById(R.id.recharge).setOnClickListener(MainFragment.this);// 充值
        mEyeView = (ToggleButton)mHeaderMainAccount.findViewById(R.id.eye);
        // The stored state is applied before the listener is attached, so this setChecked does not
        // call onCheckedChanged or write the preference back.
        mEyeView.setChecked(SpHelper.isEyeOpen());
        mEyeView.setOnCheckedChangeListener(MainFragment.this);

        mHeaderMainLogin.findViewById(R.id.login).setOnClickListener(MainFragment.this);
    }

    /**
     * Unlike the account variant, this variant also wires the real-name button, which opens
     * FillUserDataActivity through onClick.
     */
    private void setupHeaderRealNameAuth(View header) {
        TextView userNameView = (TextView)header.findViewById(R.id.user_name);
        userNameView.setText(mResources.getString(R.string.welcome_to_me, User.getDisplayName()));
        header.findViewById(R.id.real_name_auth).setOnClickListener(MainFragment.this);
    }

    private void setupHeaderAccount(View header) {
        TextView userNameView = (TextView)header.findViewById(R.id.user_name);
        userNameView.setText(mResources.getString(R.string.welcome_to_me, User.getDisplayName()));
    }

    private void showAccountHeaderUserMoney() {
        setAmountViews(mAvailableBalance, mAvailableView, mAvailableUnit);
        setAmountViews(mCurrentCapital, mCurrentView, mCurrentUnit);
    }

    /**
     * 按照1亿为界限，设置金额显示
     * @param amount            金额
     * @param amountView        显示金额的View
     * @param unitView          显示金额单位的View
     */
    private void setAmountViews(
            long amount, TextView amountView, TextView unitView) {
        // Hiding the amounts shows a fixed mask and drops the unit label, so the size of the
        // balance is not revealed either.
        boolean hideAmount = !SpHelper.isEyeOpen();
        if (hideAmount) {
            unitView.setVisibility(View.GONE);
            amountView.setText("****");
        } else {
            // The test is strictly greater than the limit, so exactly 100000000 still takes the
            // formatAmountCent2Yuan branch below.
            if (amount > 100000000L) {
                unitView.setVisibility(View.VISIBLE);
                BigDecimal big = BigDecimal.valueOf(amount);
                // Setting the scale to 2 first makes the division keep two decimals, rounding
                // down. For example, 250000000 becomes 250000000.00, and 250000000.00 / 1000000
                // gives 250.00. The unit view is shown next to that number.
                double result = big.setScale(2, BigDecimal.ROUND_DOWN)
                        .divide(new BigDecimal(1000000), BigDecimal.ROUND_DOWN)
                        .doubleValue();
                amountView.setText(BusinessHelper.formatAmountDecimal_2(result));
            } else {
                unitView.setVisibility(View.GONE);
                amountView.setText(BusinessHelper.formatAmountCent2Yuan(amount));
            }
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Only a pull from the top reloads the page; other directions do nothing here.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            refreshAll();
        }
    }

    private void refreshAll() {
        // Marked REFRESHING before any request is sent. Only the list request's callbacks move the
        // page state on to DONE or NEED_TO_REFRESH.
        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
        updateHeader();
        // Only one account request is sent: the money summary for authenticated users, or the
        // safe-center data for users who still need verification. A logged-out user gets neither.
        if (User.isLogin()) {
            if (SpHelper.isRealNameAuthenticated()) {
                refreshMoney();
            } else {
                refreshSafeCenter();
            }
        }
        // These four requests run whatever the login state and finish in any order. Each touches
        // only its own views.
        refreshAnnouncement();
        refreshList();
        refreshBanner();
        refreshGuide();
    }

    private void refreshSafeCenter() {
        RequestHelper
                .getRequest("https://app.example/app/account/safecenter",
                        new TypeReference<HttpResult<SafeCenterData>>() {
                        },
                        new SimpleCallback<HttpResult<SafeCenterData>>() {
                            @Override
                            public void onResponseSuccessful(HttpResult<SafeCenterData> response) {
                                // On a zero error code the returned data is saved to the user
                                // before the header is rebuilt, so updateHeader sees the new
                                // authentication state. A non-zero code leaves the header
                                // unchanged.
                                if (response.getErrorCode() == 0) {
                                    SafeCenterData safeCenterData = response.getData();
                                    safeCenterData.saveAndUpdateUser();
                                    // The header is skipped if the activity is finishing, because
                                    // the response can arrive after the screen has been closed.
                                    if (!mActivity.isFinishing()) {
                                        updateHeader();
                                    }
                                }
                            }
                        })
                .enqueue();
    }

    private void refreshAnnouncement() {
        RequestHelper.getRequest("https://help.example/element/announce/androidannounce/index.json", "GET",
                new TypeReference<JSONArray>() {
                }, new SimpleCallback<JSONArray>() {
                    @Override
                    public void onResponseSuccessful(JSONArray response) {
                        // A null body, an empty array, a blank title and a server error all hide
                        // the announcement row.
                        if (response == null) {
                            mAnnouncementLayout.setVisibility(View.GONE);
                            return;
                        }
                        int size = response.size();
                        if (size > 0) {
                            // Only the first element is shown. Its title is parsed as HTML, and
                            // the detail link is hidden when that element has no link.
                            JSONObject jsonObject = response.getJSONObject(0);
                            String announcement = jsonObject.getString("title");
                            mAnnouncementLink = jsonObject.getString("link");
                            mAnnouncementView.setText(AppHtmlParser.fromHtml(announcement));
                            if (TextUtils.isEmpty(announcement)) {
                                mAnnouncementLayout.setVisibility(View.GONE);
                            } else {
                                mAnnouncementLayout.setVisibility(View.VISIBLE);
                                mAnnouncementDetailView.setVisibility(TextUtils.isEmpty(mAnnouncementLink)
                                        ? View.GONE : View.VISIBLE);
                            }
                        } else {
                            mAnnouncementLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onServerError() {
                        mAnnouncementLayout.setVisibility(View.GONE);
                    }
                }).enqueue();
    }

    private void refreshMoney() {
        RequestHelper.getRequest("https://app.example/app/1.6/bid/homeaccount",
                new TypeReference<JSONObject>() {
                },
                new SimpleCallback<JSONObject>() {
                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        // A non-zero error code or a missing data object returns early, so the
                        // header keeps the amounts it showed before.
                        int errorCode = response.getIntValue("errorCode");
                        if (0 != errorCode) {
                            return;
                        }
                        JSONObject data = response.getJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        //可用余额
                        mAvailableBalance = data.getLongValue("availableBalance");
                        //当前本金
                        mCurrentCapital = data.getLongValue("currentCapital");
                        // The values are stored in the fields first, so a later eye toggle redraws
                        // these same numbers.
                        showAccountHeaderUserMoney();
                    }
                })
                .enqueue();
    }

    public void refreshList() {
        // The spinner is turned on here and turned off in both callbacks. Any other failure path
        // would leave it spinning.
        mSwipeRefreshLayout.setRefreshing(true);
        RequestHelper
                .getRequest(
                        "https://app.example/app/1.7/bid/homelist",
                        new TypeReference<HttpResult<List<MainCategory>>>() {
                        },
                        new SimpleCallback<HttpResult<List<MainCategory>>>() {
                            @Override
                            public void onResponseSuccessful(
                                    HttpResult<List<MainCategory>> response) {
                                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                                // The host activity's page id is updated together with this page's
                                // id, so both record the outcome of the list load.
                                PageReferenceManager.setRefreshByKey(mActivity.getPageId(), PageInfo.StateRefresh.DONE);
                                if (response.getErrorCode() == 0) {
                                    List<MainCategory> list = response.getData();
                                    if (list != null) {
                                        mMainAdapter.transData(list);
                                    }
                                } else {
                                    // A non-zero error code keeps the list that is already shown.
                                    // A server error, handled below, empties the list instead.
                                    toastErrorMessage();
                                }
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onServerError() {
                                PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                                PageReferenceManager.setRefreshByKey(mActivity.getPageId(), PageInfo.StateRefresh.NEED_TO_REFRESH);
                                // The adapter gets an empty list rather than null, so the list is
                                // cleared instead of keeping stale rows.
                                mMainAdapter.transData(new LinkedList<MainCategory>());
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }).enqueue();
    }

    public void fetchHasNewMessage() {
        if (User.isLogin()) {
            // The stored ids are sent as parameters, so the server counts only items newer than
            // them. Each defaults to 0 when nothing is stored.
            Long maxReadMsgId = SpHelper.getDefaultSharedPreferences().getLong("max_unread_message_id", 0);
            Long maxReadNoticeId = SpHelper.getDefaultSharedPreferences().getLong("max_unread_notice_id", 0);
            RequestHelper
                    .getRequest("https://app.example/app/1.1/message/has_unread",
                            new TypeReference<JSONObject>() {
                            },
                            new SimpleCallback<JSONObject>() {
                                @Override
                                public void onResponseSuccessful(JSONObject response) {
                                    int errorCode = response.getIntValue("errorCode");
                                    if (errorCode == 0) {
                                        JSONObject jsonObject = response.getJSONObject("data");
                                        long unReadMsg = jsonObject.getLongValue("msgUnRead");
                                        // A positive count sets the stored flag to true. A zero
                                        // count leaves whatever flag was already stored, because
                                        // the flag is only ever set here, never cleared.
                                        if (unReadMsg > 0) {
                                            SpHelper.getDefaultSharedPreferences().edit().putBoolean("has_new_message", true).apply();
                                        }
                                        // The menu is redrawn only after a zero error code. Other
                                        // codes skip it, and the overridden processErrorCode keeps
                                        // them silent.
                                        prepareOptionsMenu(mToolbar.getMenu());
                                    }
                                }

                                // error codes are ignored silently for this request
                                @Override
                                protected void processErrorCode() {
                                }
                            }).
                            addParameter("msgId", String.valueOf(maxReadMsgId)).
                            addParameter("noticeId", String.valueOf(maxReadNoticeId)).
                            enqueue();
        } else {
            // Logging out always clears the flag, so the plain icon shows.
            SpHelper.getDefaultSharedPreferences().edit().putBoolean("has_new_message", false).apply();
            prepareOptionsMenu(mToolbar.getMenu());
        }
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // The message item is always made visible. The icon then shows whether the stored
        // new-message flag is set.
        menu.findItem(R.id.action_message_center).setVisible(true);
        boolean hasNewMessage = SpHelper.getDefaultSharedPreferences().getBoolean("has_new_message", false);
        if (hasNewMessage) {
            menu.findItem(R.id.action_message_center).setIcon(R.drawable.icon_message_new);
        } else {
            menu.findItem(R.id.action_message_center).setIcon(R.drawable.icon_message);
        }
        super.prepareOptionsMenu(menu);
    }

    public void refreshGuide() {
        RequestHelper.getRequest("https://app.example/app/1.6/configure/homepage/android", new TypeReference<JSONObject>() {
        }, new SimpleCallback<JSONObject>() {
            @Override
            public void onResponseSuccessful(JSONObject response) {
                int errorCode = response.getIntValue("errorCode");
                if (errorCode == 0) {
                    try {
                        // The whole response is parsed again into HomePageGuide. If parsing fails,
                        // a toast is shown and the previous mGuideList is kept, and the layout
                        // below is still rebuilt from it.
                        HomePageGuide homePageGuide = JSON.parseObject(response.toJSONString(), HomePageGuide.class);
                        mGuideList = homePageGuide.getData();
                    } catch (RuntimeException e) {
                        new ToastBuilder("json格式错误").show();
                    }
                    setGuideLayoutVisible();
                } else {
                    toastErrorMessage();
                }
            }
        }).enqueue();
    }

    private void setGuideLayoutVisible() {
        // canUpdateUi guards against callbacks that arrive after the view is gone. Without it, the
        // view calls below could touch a detached layout.
        if (canUpdateUi()) {
            mGuideLayout.removeAllViews();
            int size = mGuideList.size();
            for (int i = 0; i < size; i++) {
                HomePageGuideItem item = mGuideList.get(i);
                View view = makeGuideView(item);
                mGuideLayout.addView(view);
                // Spacers go only between items, so n items get n - 1 of them. For example, 3
                // items give item, spacer, item, spacer, item.
                if (i != size - 1) {
                    View divider = makeGuideDividerView();
                    mGuideLayout.addView(divider);
                }
            }
        }
    }

    private View makeGuideView(final HomePageGuideItem item) {
        // The bubble corner radius comes from a dimension resource, so it scales with screen
        // density.
        final int mBubbleRadius = mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip);
        View view = mInflater.inflate(R.layout.item_main_guide, mHeaderView, false);
        AnimZoomButton button = (AnimZoomButton) view.findViewById(R.id.img);
        TextView guideTitleTextView = (TextView) view.findViewById(R.id.guide_title);
        guideTitleTextView.setText(item.getTitle());
        TextView bubbleView = (TextView) view.findViewById(R.id.bubble);
        // A count of zero or less hides the bubble. A count of 100 or more shows "99+", and
        // anything else shows the number. For example, 7 shows "7" and 150 shows "99+".
        if (item.getBubble() <= 0) {
            bubbleView.setVisibility(View.GONE);
        } else {
            if (item.getBubble() >= 100) {
                bubbleView.setText("99+");
            } else {
                bubbleView.setText(String.valueOf(item.getBubble()));
            }
            ShapeDrawable cornerMarkDrawable = UiHelper.getShapeDrawable(mRedBubble, mBubbleRadius);
            bubbleView.setBackground(cornerMarkDrawable);
            bubbleView.setVisibility(View.VISIBLE);
        }
        BitmapUtil.into(item.getImage(), button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent only when the item has a code. Navigation happens
                // either way.
                if (!TextUtils.isEmpty(item.getCode())) {
                    MobclickAgent.onEvent(mActivity, item.getCode());
                }
                AppHelper.startActivity(mActivity, item);
            }
        });

        return view;
    }

    private View makeGuideDividerView() {
        View view = new View(mActivity);
        // Zero width with weight 1 makes every spacer take an equal share of the free width, which
        // spreads the guide items evenly across the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public void onFinish() {
        // Runs through runOnUiThread, so the visibility change happens on the main thread whatever
        // thread calls onFinish.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The guide row is hidden while mGuideList is empty.
                mGuideLayout.setVisibility(mGuideList.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void refreshBanner() {
        RequestHelper.getRequest("https://help.example/element/androidbanner/index.json", "GET", new TypeReference<List<Banner>>() {
        }, new SimpleCallback<List<Banner>>() {

            @Override
            public void onResponseSuccessful(List<Banner> response) {
                // A null response keeps the previous banners and dots. A non-null response
                // replaces both, including an empty list, which leaves no dots.
                if (response != null) {
                    int size = response.size();
                    sBannerList = response;

                    mBannerIndicatorLayout.removeAllViews();
                    // Dots are made only when there are at least two banners. A single banner
                    // shows no indicator and keeps the pager at its first position.
                    if (sBannerList.size() > 1) {
                        final int viewSize = mResources.getDimensionPixelSize(R.dimen.dimen_5_dip);
                        final int viewMargin = mResources.getDimensionPixelSize(R.dimen.dimen_2_dip);
                        // One LayoutParams object is reused for every dot, so all dots share the
                        // same size and side margins.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(viewSize, viewSize);
                        param.setMargins(viewMargin, 0, viewMargin, 0);
                        for (int i = 0; i < size; ++i) {
                            View view = new View(mActivity);
                            view.setBackgroundResource(R.drawable.dot_view_selector);
                            mBannerIndicatorLayout.addView(view, param);
                        }
                    }
                    mBannerAdapter.setData(sBannerList);

                    if (sBannerList.size() > 1) {
                        // start in the middle so the banner can be scrolled both ways
                        mBannerPager.setCurrentItem(sBannerList.size() * 100 / 2, false);

                        // setCurrentItem may not call onPageSelected when the position is
                        // unchanged, so the first dot is selected directly here.
                        mBannerIndicatorLayout.getChildAt(0).setSelected(true);
                    }
                }
            }
        }).enqueue();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
