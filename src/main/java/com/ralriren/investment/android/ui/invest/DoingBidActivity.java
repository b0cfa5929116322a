/*
 * Shows the in-progress screen for one bid and polls the server once a second for its outcome,
 * sending the sub-id from the launching intent. onCreate reads the bid fields from the intent or a
 * saved bundle and posts the first poll. Each run() sends one request, and its callback either
 * posts the next run, opens the result screen, or finishes with an error result. The callback, the
 * saved-state bundle and onRestart share mResult, mErrorCode and mErrorMessage, so an outcome that
 * arrives while the screen is hidden is acted on when it returns.
 */
package com.ralriren.investment.android.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.DoBidResult;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BusinessHelper;

/**
 * 正在投标界面的实现
 * @see android.app.Activity
 * @see com.ralriren.investment.android.ui.CommonBaseActivity
 * @see android.view.View.OnClickListener
 * @see java.lang.Runnable
 */
public class DoingBidActivity extends CommonBaseActivity implements Runnable, View.OnClickListener{

    /**
     * 本类名称的字符串
     */
    private static final String TAG = DoingBidActivity.class.getSimpleName();

    /**
     * 期望投标金额
     */
    private double mExpectedBidAmount;

    /**
     * 标的id
     */
    private long mBid;

    /**
     * 标的子id
     */
    private long mSubId;

    /**
     * 用于延时轮询投标结果
     */
    private final Handler mHandler = new Handler();

    /**
     * 抢标执行结果
     */
    private DoBidResult mResult;

    /**
     * 标的类型
     */
    private String mBidType;

    /**
     * 错误编码
     */
    private int mErrorCode;

    /**
     * 错误信息
     */
    private String mErrorMessage;

    /**
     * 用于标识本界面是否可见
     */
    private boolean mIsVisible;

    /**
     * When PREVENT_VERIFY is set, the constructor references Hack.class by printing it, and
     * swallows any Throwable from that so construction never fails on it.
     */
    public DoingBidActivity() {
        // 补丁框架用于防止类预校验
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * @param savedInstanceState onCreate()方法中的bundle，专用于存储状态值
     * @see android.app.Activity#onCreate(android.os.Bundle)
     * @see com.ralriren.investment.android.ui.CommonBaseActivity#onCreate(android.os.Bundle)
     * 初始化各个字段的值
     * 初始化相应的视图元件
     * 获取期望的投标金额显示
     * 延时调用run()方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doing_bid);

        // A null bundle means a fresh launch, so values come from the intent, and missing extras
        // fall back to 0 or null; for example, with no "subId" extra every poll sends subId 0.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mExpectedBidAmount = intent.getDoubleExtra("expectedBidAmount", 0.0);
            mBid = intent.getLongExtra("bid", 0);
            mSubId = intent.getLongExtra("subId", 0);
            mBidType = intent.getStringExtra("bidType");
        } else {
            // On recreation the keys written by onSaveInstanceState are read back, including any
            // poll result or request error seen before the activity was destroyed.
            mExpectedBidAmount = savedInstanceState.getDouble("expectedBidAmount");
            mBid = savedInstanceState.getLong("bid");
            mSubId = savedInstanceState.getLong("subId");
            mResult = savedInstanceState.getParcelable("result");
            mBidType = savedInstanceState.getString("bidType");
            mErrorCode = savedInstanceState.getInt("errorCode");
            mErrorMessage = savedInstanceState.getString("errorMessage");
        }

        // The close button is the only view wired to onClick.
        findViewById(R.id.close).setOnClickListener(this);
        ((TextView) findViewById(R.id.result_title)).setText("正在投资");

        TextView expectedBidAmount = (TextView) findViewById(R.id.expected_bid_amount);
        // The formatted amount goes into a string resource that is parsed as HTML, so markup in
        // that resource is rendered rather than shown as text.
        String html = getResources().getString(
                R.string.expected_bid_amount, BusinessHelper.formatAmountDecimal_2(mExpectedBidAmount));
        expectedBidAmount.setText(Html.fromHtml(html));

        // The first poll runs one second after every onCreate, including a recreation that has
        // already restored a final mResult.
        mHandler.postDelayed(this, 1000);
    }

    /**
     * @param outState 传入参数值
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     * 存储状态值
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate, and DoBidResult must stay Parcelable
        // for mResult to be stored.
        outState.putParcelable("result", mResult);
        outState.putDouble("expectedBidAmount", mExpectedBidAmount);
        outState.putLong("bid", mBid);
        outState.putLong("subId", mSubId);
        outState.putString("bidType", mBidType);
        outState.putInt("errorCode", mErrorCode);
        outState.putString("errorMessage", mErrorMessage);
    }

    /**
     * @see android.app.Activity#onRestart()
     * 根据mResult中的值，跳转到相应的结果界面
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A request error met while hidden is reported now. A null mResult means no poll has
        // answered yet, and a pending one means bidding goes on, so nothing happens and any posted
        // poll carries on.
        if (mErrorCode != 0) {
            // A stored request error takes precedence over any result, and is passed with retCode
            // 0 and a null retMessage.
            onServerError(0, null, mErrorCode, mErrorMessage);
        } else if (mResult != null) {
            if (mResult.getRetCode() == 0) {
                SnatchActivity.gotoResultActivity(DoingBidActivity.this, mResult);
            } else if (mResult.getRetCode() == 99) {
                // mErrorCode is 0 here because the first branch handles any nonzero value, so
                // retCode 99 and its message carry the failure.
                onServerError(mResult.getRetCode(), mResult.getRetMessage(), mErrorCode, mErrorMessage);
            }
        }
    }

    /**
     * @see android.app.Activity#onResume()
     * 设置mIsVisible为true，说明本界面可见
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The poll callback checks this before navigating or finishing; while it is false, a final
        // outcome is only stored for onRestart.
        mIsVisible = true;
    }

    /**
     * @see android.app.Activity#onPause()
     * 设置mIsVisible为false，说明本界面不可见
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    /**
     * @see java.lang.Runnable
     * run方法，发送GET请求，将当前的子标的id发送到服务端，轮询抢标结果。
     * 结果未定时每秒重新请求一次。
     */
    @Override
    public void run() {
        // Each run sends one request carrying mSubId as "subId". A reply with a nonzero error
        // code, or with retCode 0 or 99, posts no further run.
        RequestHelper.getRequest("https://app.invest.example/app/bidSet/pollingbidres",
                new TypeReference<HttpResult<DoBidResult>>(){
                    {
                        // This is the same guarded Hack.class reference as the constructor. The
                        // anonymous TypeReference subclass keeps the generic type
                        // HttpResult<DoBidResult> so fastjson can parse the reply into it.
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<DoBidResult>>(){
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<DoBidResult> response) {
                        int code = response.getErrorCode();
                        // An error code of 0 means getData() holds the bid outcome; any other code
                        // takes the else branch and stores the error.
                        if (code == 0) {
                            mResult = response.getData();
                            int retCode = mResult.getRetCode();
                            String retMessage = mResult.getRetMessage();
                            // Any retCode other than 0 and 99 means the bid is unsettled, so the
                            // next poll is posted whether or not the screen is visible; for
                            // example, retCode 1 gives a new request about 1000 ms after this
                            // reply.
                            if (retCode != 0 && retCode != 99) {
                                mHandler.postDelayed(DoingBidActivity.this, 1000);
                            } else if (retCode == 0) {
                                // retCode 0 opens the result screen only while visible; otherwise
                                // onRestart handles the stored mResult.
                                if (mIsVisible) {
                                    SnatchActivity.gotoResultActivity(DoingBidActivity.this, mResult);
                                }
                            } else {
                                if (mIsVisible) {
                                    // retCode 99 finishes with the server's retMessage and
                                    // errorCode 0.
                                    DoingBidActivity.this.onServerError(retCode, retMessage, 0, response.getErrorMessage());
                                }
                            }
                        } else {
                            // Kept for onRestart when the screen is hidden.
                            mErrorCode = code;
                            // mResult keeps its last value here, but onRestart checks mErrorCode
                            // first, so this error is what it reports.
                            mErrorMessage = response.getErrorMessage();
                            if (mIsVisible) {
                                DoingBidActivity.this.onServerError(0, null, code, response.getErrorMessage());
                            }
                        }
                    }
                }).addParameter("subId", String.valueOf(mSubId)).enqueue();
    }

    /**
     * @param retCode 返回码
     * @param retMessage 返回信息
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     * 构建新的Intent对象，把参数存入，返回给抢标界面
     * @see android.content.Intent
     */
    private void onServerError(int retCode, String retMessage, int errorCode, String errorMessage) {
        // Result code 1 and these four extras tell the launching screen how the bid failed. Each
        // caller passes either a nonzero retCode with errorCode 0, or a nonzero errorCode with
        // retCode 0.
        Intent intent = new Intent();
        intent.putExtra("retCode", retCode);
        intent.putExtra("retMessage", retMessage);
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("errorMessage", errorMessage);
        setResult(1, intent);
        finish();
    }

    /**
     * @param v 被按下的View元件
     * 处理点击事件，如果按下的是close关闭键，那么关闭本界面，并执行相应的退出动画
     * @see android.view.View.OnClickListener
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Removing the callback drops only a poll that has not run yet; it does not cancel
                // a request already enqueued.
                mHandler.removeCallbacks(this);
                finish();
                // This is called right after finish() so the screen slides out to the bottom
                // instead of using the default transition.
                overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
                break;
        }
    }

    /**
     * 如果按下键是手机回退键，那么取消发送Handler消息
     * 执行父类的按键处理方法--结束本界面
     */
    @Override
    public void onBackPressed() {
        // This is the same poll cancellation as the close button, but the default back transition
        // is kept.
        mHandler.removeCallbacks(this);
        super.onBackPressed();
    }

    /**
     * 清空菜单选项
     * @param menu 菜单对象
     * @see android.view.Menu
     */
    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clearing the menu removes every item, so this screen shows no options menu entries.
        menu.clear();
    }

    /**
     * @see com.ralriren.investment.android.ui.CommonBaseActivity#getTag()
     * @return 返回当前的Tag值
     */
    @Override
    protected String getTag() {
        // Gives the base activity this class's simple name.
        return TAG;
    }
}
