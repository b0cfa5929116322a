/*
 * Shows a fixed-term deposit's details and drives the request to quit it. onPostCreate starts the
 * first load once the layout is up, and each pull-to-refresh repeats it. refresh stores the
 * server's MyDepositMoneyDetail in mMyDepositMoneyDetail, which the click handlers and
 * gotoQuitActivity read later; until a load succeeds they see an empty detail object. Quitting
 * first asks the server whether a trade password is set. It then opens the quit screen, or offers
 * to set a password first. onActivityResult either continues to the quit screen or marks the
 * request as in progress.
 */
package com.ralriren.investment.android.ui.investment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.DetailContentItem;
import com.ralriren.investment.android.entity.MyDepositMoneyDetail;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.sc.SetTradePasswordActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.SimpleTarget;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DepositMoneyDetailActivity extends CommonBaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = DepositMoneyDetailActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult uses to tell the quit screen's result from the
     * trade-password screen's result.
     */
    private static final int REQUEST_QUIT = 1;
    private static final int REQUEST_TRADE_PASSWORD = 2;

    /**
     * One dialog instance is reused for every quit check; requestQuit checks isAdded on it to
     * ignore repeat taps.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    /**
     * An empty placeholder until refresh receives data, so clicks before the first load read its
     * default values.
     */
    private MyDepositMoneyDetail mMyDepositMoneyDetail = new MyDepositMoneyDetail();

    private String mProtocolUrl;
    private TextView mProtocolTextView;
    private LinearLayout mDetailContentLayout;
    private TextView mTitleTextView;
    private Button mQuitButton;
    private LayoutInflater mInflater;
    private Resources mResources;

    private long mBid;
    private String mBidType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_money_detail);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();

        // The bid id and type are resolved through the base class helpers from the saved state or
        // the URL parameters. onSaveInstanceState stores them under "bid" and "bidType" for
        // re-creation.
        mBid = getBidIdFromParams(this, savedInstanceState, mUrlParamMap);
        mBidType = getBidTypeFromParams(this, savedInstanceState, mUrlParamMap);

        mTitleTextView = (TextView) findViewById(R.id.title);
        mProtocolTextView = (TextView) findViewById(R.id.protocol);
        mProtocolTextView.setOnClickListener(this);

        mDetailContentLayout = (LinearLayout) findViewById(R.id.detail_content_layout);

        mQuitButton = (Button) findViewById(R.id.quit);
        mQuitButton.setOnClickListener(this);
        findViewById(R.id.original_tender_layout).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("bid", mBid);
        outState.putString("bidType", mBidType);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitle(R.string.title_details);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the refresh layout is attached. The spinner is shown
        // first, and refresh's callbacks clear it.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quit:
                requestQuit();
                break;
            case R.id.protocol:
                startActivity(makeIntent(mProtocolUrl, mResources.getString(R.string.protocol)));
                break;
            case R.id.original_tender_layout:
                Intent detailIntent = new Intent(this, WebViewActivity.class);
                detailIntent.putExtra("title", mMyDepositMoneyDetail.getTitleCopy());
                detailIntent.putExtra("url", mMyDepositMoneyDetail.getDetailUrl());
                startActivity(detailIntent);
                break;
            // Tapping the load-error layout retries the load and calls showLoadErrorLayout with
            // false for this screen.
            case R.id.load_error_layout:
                refresh();
                UiHelper.showLoadErrorLayout(this, false, this);
                break;
            default:
                break;
        }
    }

    private void requestQuit() {
        // Returns early while a check is already running, so a second tap cannot start a second
        // request or show the dialog twice.
        if (mBlockedDialogFragment.isAdded()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");
        // Runs the show transaction at once, so isAdded is already true if the button is tapped
        // again before the request returns.
        getSupportFragmentManager().executePendingTransactions();

        RequestHelper.getRequest("https://app.example/app/myaccount/finance/isCancel", new TypeReference<JSONObject>() {
        }, new SimpleCallback<JSONObject>() {
            @Override
            public void onServerError() {
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onResponseSuccessful(JSONObject response) {
                // An errorCode of 0 means success, and then isSetPayPassword decides the next
                // step. A value of 1 opens the quit screen. Any other value shows a dialog whose
                // positive button opens SetTradePasswordActivity, while the negative button just
                // closes the dialog. A nonzero errorCode shows the server's errorMessage as a
                // toast.
                if (response.getIntValue("errorCode") == 0) {
                    JSONObject data = response.getJSONObject("data");
                    int isSetPayPassword = data.getInteger("isSetPayPassword");
                    if (isSetPayPassword == 1) {
                        gotoQuitActivity();
                    } else {
                        new AlertDialog.Builder(DepositMoneyDetailActivity.this)
                                .setTitle("\u8bf7\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801")
                                .setMessage("\u8bf7\u5148\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801\u518d\u7533\u8bf7\u9000\u51fa\u5b9a\u671f\u5b9d\u9879\u76ee\u3002")
                                .setNegativeButton(R.string.talk_to_me_later, null)
                                .setPositiveButton(R.string.set_immediately, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivityForResult(new Intent(DepositMoneyDetailActivity.this,
                                                        SetTradePasswordActivity.class),
                                                REQUEST_TRADE_PASSWORD);
                                    }
                                })
                                .show();
                    }
                } else {
                    Toast.makeText(DepositMoneyDetailActivity.this,
                            response.getString("errorMessage"),
                            Toast.LENGTH_SHORT).show();
                }

                // Dismissed after every branch of a successful response, and also in
                // onServerError. dismissAllowingStateLoss lets it close even after the activity's
                // state has been saved.
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameter("bidId", String.valueOf(mBid)).enqueue();
    }

    private void gotoQuitActivity() {
        Intent intent = new Intent(this, DepositMoneyQuitActivity.class);
        intent.putExtra("bid", mBid);
        intent.putExtra("interest", mMyDepositMoneyDetail.getInterest());
        intent.putExtra("fee", mMyDepositMoneyDetail.getFee());
        intent.putExtra("principal", mMyDepositMoneyDetail.getPrincipal());
        intent.putExtra("dqbQuitText", mMyDepositMoneyDetail.getDqbQuitText());
        // The literal 1 equals REQUEST_QUIT, so an OK result from the quit screen is handled by
        // the REQUEST_QUIT branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on; a cancelled quit or password screen leaves the
        // button as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_QUIT) {
                mQuitButton.setEnabled(false);
                // Disables the button and replaces its text with a fixed label until the next
                // refresh rewrites both from the server.
                mQuitButton.setText("申请处理中");
            } else if (requestCode == REQUEST_TRADE_PASSWORD) {
                // Once a trade password has been set, the flow goes straight to the quit screen
                // without asking the server again.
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
     * Loads the detail for mBid and mBidType. With errorCode 0 and data present, it replaces the
     * model and updates the protocol link, quit button, title and rows. With errorCode 0 and null
     * data, the screen keeps its current content. Any other code shows a toast. Both callbacks
     * stop the spinner.
     */
    public void refresh() {
        RequestHelper.getRequest("https://app.example/app/myaccount/finance/detail",
                new TypeReference<HttpResult<MyDepositMoneyDetail>>() {
                },
                new SimpleCallback<HttpResult<MyDepositMoneyDetail>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<MyDepositMoneyDetail> response) {
                        if (response.getErrorCode() == 0) {
                            if (response.getData() != null) {
                                mMyDepositMoneyDetail = response.getData();
                                String title = mMyDepositMoneyDetail.getTitle();
                                mProtocolUrl = mMyDepositMoneyDetail.getProtocolUrl();
                                // The protocol link is hidden when the URL is empty and shown again
                                // when a later load returns one.
                                if (TextUtils.isEmpty(mProtocolUrl)) {
                                    mProtocolTextView.setVisibility(View.GONE);
                                } else {
                                    mProtocolTextView.setVisibility(View.VISIBLE);
                                }
                                int operateStatus = mMyDepositMoneyDetail.getOperateStatus();
                                mQuitButton.setText(mMyDepositMoneyDetail.getOperateStatusText());
                                // The server supplies the button text; the button is enabled only
                                // when operateStatus is 1.
                                mQuitButton.setEnabled(operateStatus == 1);

                                mTitleTextView.setText(title);
                                makeDetailContent();
                            }
                        } else {
                            toastErrorMessage();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).addParameter("bidId", String.valueOf(mBid))
                          .addParameter("requestType", mBidType)
                          .enqueue();
    }

    private void makeDetailContent() {
        // Clears the old rows first, so repeated refreshes rebuild the list instead of adding to
        // it.
        mDetailContentLayout.removeAllViews();
        List<DetailContentItem> detailContentList = mMyDepositMoneyDetail.getDetail();
        final int size = detailContentList.size();
        for (int index = 0; index < size; index++) {
            makeDetailContentLine(detailContentList.get(index), index);
        }
    }

    /**
     * Inflates one key/value row and appends it to the detail layout, where index only decides the
     * top margin.
     */
    private void makeDetailContentLine(final DetailContentItem item, int index) {
        View itemView = mInflater.inflate(R.layout.template_investment_detail_content_item, null);
        LinearLayout valueLayout = (LinearLayout) itemView.findViewById(R.id.value_layout);
        View keyLayout = itemView.findViewById(R.id.key_layout);
        TextView keyView = (TextView) itemView.findViewById(R.id.key);
        keyView.setText(item.getKey());
        ImageView tipView = (ImageView) itemView.findViewById(R.id.tip);
        TextView valueView = (TextView) itemView.findViewById(R.id.value);
        valueView.setText(item.getValue());
        if (item.getValueColor() != null) {
            // The color is expected as hex digits without a leading '#', for example "FF6600"
            // becomes "#FF6600"; without a color the layout's text color stays.
            valueView.setTextColor(Color.parseColor("#" + item.getValueColor()));
        }

        // Rows of type "hasTip" show the tip icon and make the whole key area clickable, which
        // shows the item's key tip. Other rows hide the icon.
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

        List<String> valueIconList = item.getValueIconsA();
        // Each icon URL adds an 11dip square view with a 3dip left margin after the value text.
        // The bitmap is set later, when BitmapUtil's target reports that it has loaded.
        for (String iconUrl : valueIconList) {
            final ImageView iconView = new ImageView(this);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.height = mResources.getDimensionPixelOffset(R.dimen.dimen_11_dip);
            llp.width = mResources.getDimensionPixelOffset(R.dimen.dimen_11_dip);
            llp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_3_dip);
            valueLayout.addView(iconView, llp);
            BitmapUtil.into(iconUrl, iconView, new SimpleTarget() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    iconView.setImageBitmap(bitmap);
                }
            });
        }

        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Adds a 6dip gap above every row except the first, so the list starts flush with its
        // container.
        if (index != 0) {
            lineLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip);
        }
        mDetailContentLayout.addView(itemView, lineLp);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
