/*
 * Shows one fixed-term deposit holding, identified by a bid id, and lets the user apply to quit
 * it. On start it posts the bid id to the detail endpoint. It stores the returned
 * MyDepositMoneyDetail in a shared field and redraws the title, the status, the quit button and
 * one inflated row per detail item. The quit button first asks the server whether a trade password
 * is set; if so it opens DepositMoneyQuitActivity with amounts from the stored detail, otherwise
 * it offers SetTradePasswordActivity and goes on to the quit screen once that returns OK. Load
 * failures show an error layout, and tapping it reloads.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.DetailContentItem;
import com.ralriren.investment.android.entity.MyDepositMoneyDetail;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.List;
import java.util.Map;

public class DepositMoneyDetailActivity extends CommonBaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = DepositMoneyDetailActivity.class.getSimpleName();
    /**
     * Request codes for the two startActivityForResult calls; onActivityResult tells the returning
     * screen apart by them.
     */
    private static final int REQUEST_QUIT = 1;
    private static final int REQUEST_TRADE_PASSWORD = 2;
    private TextView mProtocolTextView;
    private String mProtocolUrl;
    /**
     * One blocking dialog instance is reused by every quit check, and its isAdded state is what
     * requestQuit uses to ignore repeat taps.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    /**
     * Bid id sent as bidId in both requests and passed on to the quit screen; it is 0 when neither
     * the intent extra nor the URL parameter supplies it.
     */
    private long mBid;
    private LayoutInflater mInflater;
    private Resources mResources;
    /**
     * Starts as an empty object so the tender click and gotoQuitActivity can read it before the
     * first load finishes; each successful load replaces it.
     */
    private MyDepositMoneyDetail mMyDepositMoneyDetail = new MyDepositMoneyDetail();
    private LinearLayout mDetailContentLayout;
    private Button mQuitButton;
    private TextView mTitleTextView;
    private TextView mRepaymentStatusTextView;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_money_detail);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.project_details);
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
        mBid = getIntent().getLongExtra("bid", 0);
        // When the URL parameter map carries bidId, it overrides the intent extra.
        if (null != mUrlParamMap && mUrlParamMap.get("bidId") != null){
            mBid = Long.parseLong(mUrlParamMap.get("bidId"));
        }
        mTitleTextView = (TextView) findViewById(R.id.title);
        mRepaymentStatusTextView = (TextView) findViewById(R.id.repayment_status);
        mProtocolTextView = (TextView) findViewById(R.id.protocol);
        mProtocolTextView.setOnClickListener(this);
        mDetailContentLayout = (LinearLayout) findViewById(R.id.detail_content_layout);
        mQuitButton = (Button) findViewById(R.id.quit);
        mQuitButton.setOnClickListener(this);
        findViewById(R.id.original_tender_layout).setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so it runs once the layout is attached: the spinner then shows during the first
        // load, and the same listener handles later pull-to-refresh.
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
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quit:
                requestQuit();
                break;
            case R.id.protocol:
                startActivity(makeIntent(mProtocolUrl, mResources.getString(R.string.protocol)));
                break;
            // Opens the original tender page, built from the bid id of the last loaded detail
            // rather than mBid.
            case R.id .original_tender_layout:
                Intent detailIntent = new Intent(this,WebViewActivity.class);
                detailIntent.putExtra("title", mMyDepositMoneyDetail.getTitleCopy());
                detailIntent.putExtra("url",
                        "https://m.lending.example/1.1/bid/detail/" + mMyDepositMoneyDetail.getBidId());
                startActivity(detailIntent);
                break;
            // showLoadErrorLayout registers this activity as the error layout's listener, so a tap
            // retries and hides the layout at once; a failed retry shows it again.
            case R.id.load_error_layout:
                refresh();
                UiHelper.showLoadErrorLayout(this, false, this);
                break;
            default:
                break;
        }
    }

    private void requestQuit() {
        // A check is already in progress, so the tap is ignored.
        if (mBlockedDialogFragment.isAdded()) {
            return;
        }
        String requestUrl = SydApp.sHost + "myaccount/finance/isCancel";
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");
        // Commits the show immediately so isAdded is already true for a quick second tap, before
        // the request returns.
        getFragmentManager().executePendingTransactions();
        new FastJsonRequest<JSONObject>(requestUrl,
                new TypeReference<JSONObject>(){},
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        if (errorCode == 0) {
                            // Only the value 1 counts as a password being set; any other value
                            // leads to the dialog offering to set one.
                            if (response.getJSONObject("data").getInteger("isSetPayPassword").intValue() == 1) {
                                gotoQuitActivity();
                            } else {
                                new AlertDialog.Builder(DepositMoneyDetailActivity.this)
                                        .setTitle("请设置交易密码")
                                        .setMessage("请先设置交易密码再申请退出定期宝项目。")
                                        .setNegativeButton(R.string.talk_to_me_later, null)
                                        .setPositiveButton(R.string.set_immediately, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The result comes back to onActivityResult, which
                                                // continues to the quit screen.
                                                DepositMoneyDetailActivity.this
                                                        .startActivityForResult(new Intent(DepositMoneyDetailActivity.this, SetTradePasswordActivity.class), REQUEST_TRADE_PASSWORD);
                                            }
                                        }).show();
                            }
                        } else {
                            Toast.makeText(DepositMoneyDetailActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                        // dismissAllowingStateLoss because the response can arrive after the
                        // activity has saved its state; the error listener dismisses the same way,
                        // so the dialog comes down on every outcome.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(DepositMoneyDetailActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds bidId to whatever base parameters the request already carries.
                Map<String, String> params = super.getParams();
                params.put("bidId", String.valueOf(mBid));
                return params;
            }
        }.enqueue();
    }

    /**
     * Passes the amounts as they stood in the last loaded detail; before any successful load they
     * come from the empty initial object.
     */
    private void gotoQuitActivity() {
        Intent intent = new Intent(DepositMoneyDetailActivity.this, DepositMoneyQuitActivity.class);
        intent.putExtra("bid", mBid);
        intent.putExtra("interest", mMyDepositMoneyDetail.getInterest());
        intent.putExtra("fee", mMyDepositMoneyDetail.getFee());
        intent.putExtra("principal", mMyDepositMoneyDetail.getPrincipal());
        intent.putExtra("dqbQuitText", mMyDepositMoneyDetail.getDqbQuitText());
        startActivityForResult(intent, REQUEST_QUIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_QUIT) {
                // After a confirmed quit the button is disabled with a fixed in-progress label
                // until the next refresh resets its text and enabled state from the server.
                mQuitButton.setEnabled(false);
                mQuitButton.setText("申请处理中");
            } else if (requestCode == REQUEST_TRADE_PASSWORD) {
                // After a password has been set, goes straight to the quit screen without
                // repeating the isCancel check.
                gotoQuitActivity();
            }
        }
    }

    private Intent makeIntent(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * Loads the detail; it runs at start, on pull-to-refresh and from the error layout's tap.
     */
    public void refresh() {
        String jsonDataUrl = SydApp.sHost + "myaccount/finance/detail";
        new FastJsonRequest<HttpResult<MyDepositMoneyDetail>>(jsonDataUrl,
                new TypeReference<HttpResult<MyDepositMoneyDetail>>() {
                },
                new SydResponseListener<HttpResult<MyDepositMoneyDetail>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<MyDepositMoneyDetail> response, int errorCode) {
                        if (errorCode == 0) {
                            // errorCode 0 with no data leaves the screen as it was and only stops
                            // the spinner.
                            if (response.getData() != null) {
                                mMyDepositMoneyDetail = response.getData();
                                String title = mMyDepositMoneyDetail.getTitle();

                                mProtocolUrl = mMyDepositMoneyDetail.getProtocolUrl();
                                // The view is hidden when the URL is empty and shown again when a
                                // later load returns one.
                                if (TextUtils.isEmpty(mProtocolUrl)) {
                                    mProtocolTextView.setVisibility(View.GONE);
                                } else {
                                    mProtocolTextView.setVisibility(View.VISIBLE);
                                }

                                // Only operate status 1 enables quitting; the button's text comes
                                // from the server either way.
                                int operateStatus = mMyDepositMoneyDetail.getOperateStatus();

                                mQuitButton.setText(mMyDepositMoneyDetail.getOperateStatusText());
                                mQuitButton.setEnabled(operateStatus == 1);

                                mTitleTextView.setText(title);
                                String statusName = mMyDepositMoneyDetail.getStatusText();
                                mRepaymentStatusTextView.setText(statusName);
                                // Statuses 0 and 2 use normal_flow and statuses 1 and 3 use
                                // disable_text; any other status keeps the colour set by an
                                // earlier load.
                                if (mMyDepositMoneyDetail.getStatus() == 0) {
                                    mRepaymentStatusTextView.setTextColor(mResources.getColor(R.color.normal_flow));
                                } else if (mMyDepositMoneyDetail.getStatus() == 1) {
                                    mRepaymentStatusTextView.setTextColor(mResources.getColor(R.color.disable_text));
                                } else if (mMyDepositMoneyDetail.getStatus() == 2) {
                                    mRepaymentStatusTextView.setTextColor(mResources.getColor(R.color.normal_flow));
                                } else if (mMyDepositMoneyDetail.getStatus() == 3) {
                                    mRepaymentStatusTextView.setTextColor(mResources.getColor(R.color.disable_text));
                                }
                                makeDetailContent();
                            }
                        } else {
                            // Because the error layout is wired to this activity, tapping it
                            // triggers the retry case in onClick.
                            UiHelper.showLoadErrorLayout(DepositMoneyDetailActivity.this, true, DepositMoneyDetailActivity.this);
                        }
                        // Every success-callback path stops the spinner here, and the error
                        // listener below does the same.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UiHelper.showLoadErrorLayout(DepositMoneyDetailActivity.this, true, DepositMoneyDetailActivity.this);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("bidId", String.valueOf(mBid));
                return params;
            }
        }.enqueue();
    }

    private void makeDetailContent() {
        // Cleared first so that each refresh replaces the rows instead of appending to them.
        mDetailContentLayout.removeAllViews();
        List<DetailContentItem> detailContentList = mMyDepositMoneyDetail.getDetail();
        int size = detailContentList.size();
        for (int i = 0; i < size; i++) {
            makeDetailContentLine(detailContentList.get(i), i);
        }
    }

    /**
     * index only decides spacing: the first row gets no top margin.
     */
    private void makeDetailContentLine(final DetailContentItem item, int index) {
        View itemView = mInflater.inflate(R.layout.template_deposit_money_detail_content_item, null);
        LinearLayout valueLayout = (LinearLayout) itemView.findViewById(R.id.value_layout);
        View keyLayout = itemView.findViewById(R.id.key_layout);
        TextView keyView = (TextView) itemView.findViewById(R.id.key);
        keyView.setText(item.getKey());
        ImageView tipView = (ImageView) itemView.findViewById(R.id.tip);
        TextView valueView = (TextView) itemView.findViewById(R.id.value);
        valueView.setText(item.getValue());

        if (item.getValueColor() != null) {
            // valueColor is read as hex digits RRGGBB with no prefix; for example "FF8000" parses
            // to 16744448, giving red 16744448/65536 = 255, green (16744448%65536)/256 = 32768/256
            // = 128 and blue 16744448%256 = 0.
            int color = Integer.parseInt(item.getValueColor(), 16);
            valueView.setTextColor(Color.rgb(color / 0x10000, color % 0x10000 / 0x100, color % 0x100));
        }

        // Only type "hasTip" shows the tip icon and makes the key area open keyTip.
        if ("hasTip".equals(item.getType())) {
            keyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.showTip(DepositMoneyDetailActivity.this, item.getKeyTip());
                }
            });
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        // Each icon URL adds an 11dip square image, 3dip after the previous view, to the value
        // row; the bitmap is set when the loader completes, so the icon stays empty until then.
        for (final String iconUrl : item.getValueIconsA()) {
            final ImageView iconView = new ImageView(this);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            final int size = mResources.getDimensionPixelOffset(R.dimen.dimen_11_dip);
            llp.height = size;
            llp.width = size;
            llp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip);
            valueLayout.addView(iconView, llp);
            imageLoader.loadImage(iconUrl, SydApp.sDisplayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    iconView.setImageBitmap(loadedImage);
                }
            });
        }

        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows after the first are spaced 11dip apart.
        if (index != 0) {
            lineLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_11_dip);
        }
        mDetailContentLayout.addView(itemView, lineLp);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
