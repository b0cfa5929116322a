/*
 * Lets the user enter an amount and bid on one project identified by the "bid" extra. onCreate
 * binds the views and calls refreshBid, which GETs the project's progress, keeps it in mSnatchData
 * and fills in the limits, hint and icon; it closes the screen if the project is not open.
 * Submitting calls refresh, whose POST returns a confirmed amount shown in a confirm dialog, and
 * confirming calls doBid, which on success flags several screens for refresh and opens the result
 * screen. An errorCode of 2 from either POST leads through rechargeDialog and gotoRecharge to
 * login, profile completion or a recharge page chosen by fetchPayConfigure, and returning from
 * recharge reloads the project.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralriren.investment.android.common.BidStatus;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SydVolleyResponseErrorListener;
import com.ralriren.investment.android.common.SydVolleyResponseListener;
import com.ralriren.investment.android.entity.ConfirmData;
import com.ralriren.investment.android.entity.DoBidResult;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.PayConfigure;
import com.ralriren.investment.android.entity.SnatchData;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.DashBoard;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 抢标
 */
public class SnatchCurrentActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult: a completed profile
     * continues to gotoRecharge only on RESULT_OK, while any return from recharge reloads the
     * project.
     */
    private static final int REQUEST_COMPLETE_PROFILE = 1;
    private static final int REQUEST_RECHARGE = 2;

    /**
     * Used as the tag for the error listeners and returned by getTag.
     */
    private static final String TAG = SnatchCurrentActivity.class.getSimpleName();

    private TextView mAvailableTenderAmountTextView;
    private TextView mRestAvailableTextView;
    private EditText mAmountEditText;
    private Button mAgreeProtocolAndSubmitTenderButton;
    private DashBoard mDashBoard;
    private TextView mAvailableTenderTextView;
    private SharedPreferences mSP;
    private Resources mResources;

    /**
     * Latest project snapshot from refreshBid; it stays null until the first successful load, so
     * the click cases that read it check for null first.
     */
    private SnatchData mSnatchData;
    /**
     * Project id from the "bid" extra, 0 when absent; it goes into every request here and is
     * forwarded to the result screen.
     */
    private long mBid;
    /**
     * Copied onto each loaded SnatchData and forwarded to the result screen.
     */
    private int mIsTransfer;
    private int mIsDeposit;
    private int mIsCurrent;
    /**
     * Per-user maximum in server units, which are hundredths of the typed amount; the amount
     * watcher compares 100 times the input against it.
     */
    private long mMax;
    private View mTipsView;

    /**
     * Shared blocking dialog for the recharge path (fetchPayConfigure and fetchLoginRechargeUrl);
     * refresh and doBid each create their own instead.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment;
    protected ImageLoader imageLoader;
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Confirm dialog built once in initNormalLayout and reused; its confirm button gets a new
     * listener on each successful refresh reply.
     */
    private AlertDialog mDialog;
    private TextView mConfirm;

    private TextView mAllTextView;

    private TextView mSnatchTenderHintTextView;

    private TextView mDialogAmountTextView;

    private ImageView mIconImageView;

    private LayoutInflater mInflater;

    /**
     * Runs before onCreate, so the blocking dialog and the image loader singleton exist before any
     * callback can need them.
     */
    public SnatchCurrentActivity() {
        mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initNormalLayout looks up views, and the extras must be
        // read before refreshBid puts mBid into its URL.
        setContentView(R.layout.activity_quickly_snatch_current);
        mResources = getResources();
        mSP = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        mBid = intent.getLongExtra("bid", 0L);
        mIsTransfer = intent.getIntExtra("isTransfer", 0);
        mIsDeposit = intent.getIntExtra("isDeposit",0);
        mIsCurrent = intent.getIntExtra("isCurrent", 0);
        initNormalLayout();
        // Built before refreshBid because the response callback uses these options to load the
        // icon: no scaling, RGB_565, memory and disk cache, and a 100 ms fade.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();
        refreshBid();
    }

    private void initNormalLayout() {
        findViewById(R.id.close).setOnClickListener(this);
        mSnatchTenderHintTextView = (TextView) findViewById(R.id.snatch_tender_hint);
        mAmountEditText = (EditText) findViewById(R.id.amount);
        // Each time the field gains focus its text is cleared and the numeric input type is set,
        // so the user always types a fresh amount.
        mAmountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAmountEditText.setText("");
                    mAmountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });
        mAgreeProtocolAndSubmitTenderButton = (Button) findViewById(R.id.agree_protocol_and_submit_tender);
        mAgreeProtocolAndSubmitTenderButton.setOnClickListener(this);
        mDashBoard = (DashBoard) findViewById(R.id.progress);
        mTipsView = findViewById(R.id.tips);
        mTipsView.setOnClickListener(this);
        mAvailableTenderTextView = (TextView) findViewById(R.id.available_tender);
        mAvailableTenderTextView.setOnClickListener(this);
        mIconImageView = (ImageView) findViewById(R.id.icon);
        mAvailableTenderAmountTextView = (TextView) findViewById(R.id.available_tender_amount);
        mRestAvailableTextView = (TextView) findViewById(R.id.rest_available_amount);
        findViewById(R.id.link).setOnClickListener(this);
        mAllTextView = (TextView) findViewById(R.id.all);
        mAllTextView.setOnClickListener(this);
        mInflater = (LayoutInflater) SnatchCurrentActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog hosts the view.
        View v = mInflater.inflate(R.layout.dialog_snatch, null);
        mDialog = new AlertDialog.Builder(SnatchCurrentActivity.this).setView(v).create();
        mConfirm = (TextView) v.findViewById(R.id.confirm);
        mDialogAmountTextView = (TextView) v.findViewById(R.id.amount);
        // Give-up only dismisses; the confirm button's action is set later, in refresh's response.
        v.findViewById(R.id.give_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    /**
     * Shows the loading layout and GETs the project's progress, passing the bid id, user id and
     * encoded token as query parameters; the callbacks swap the loading layout for the form or for
     * the error layout.
     */
    public void refreshBid() {
        UiHelper.showLoadingLayout(this, true);
        User user = User.getInstance(SnatchCurrentActivity.this);
        final String jsonDataUrl = SydApp.sHost + "bid/progress?bidId=" + mBid
                + "&uid=" + user.getId()
                + "&sydaccesstoken=" + user.getEncodedToken();

        FastJsonRequest jsonObjectRequest = new FastJsonRequest<>(
                Request.Method.GET, jsonDataUrl, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing or nonzero errorCode shows the error layout; either way the loading
                // layout is hidden at the end, except in the closing branch, which returns early.
                Integer errorCode = response.getInteger("errorCode");
                if (errorCode != null && errorCode == 0) {
                    String data = response.getString("data");
                    mSnatchData = JSON.parseObject(data, SnatchData.class);
                    mSnatchData.setIsTransfer(mIsTransfer);
                    mMax = mSnatchData.getMaxAmountPerUser();
                    // The form is filled only when the status equals BID_OPEN; any other status
                    // closes the screen.
                    if (mSnatchData.getStatus() == BidStatus.BID_OPEN.getValue()) {
                        mDashBoard.setProgress(240);
                        // The icon is loaded only when the server sends a URL; its size is set
                        // once the bitmap arrives.
                        if (mSnatchData.getAIcon() != null) {
                            imageLoader.loadImage(mSnatchData.getAIcon(), mDisplayImageOptions,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            // Keeps the bitmap's aspect ratio at a fixed height:
                                            // for example, a 60x20 bitmap with finalHeight 28 px
                                            // gives 28 / 20 * 60 = 84 px wide. Dividing as double
                                            // before the cast avoids integer truncation of the
                                            // ratio.
                                            int height = loadedImage.getHeight();
                                            int width = loadedImage.getWidth();
                                            int finalHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_14_dip);
                                            int finalWidth = (int) ((double) finalHeight / height * width);
                                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
                                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            // The icon is centred horizontally at a fixed top
                                            // margin, replacing whatever layout params the XML
                                            // gave it.
                                            lp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_118_dip);
                                            mIconImageView.setLayoutParams(lp);
                                            mIconImageView.setImageBitmap(loadedImage);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                        }
                        // The hint row is hidden when amountTip2 is null or empty, and otherwise
                        // shows that text.
                        if (mSnatchData.getAmountTip2() == null || "".equals(mSnatchData.getAmountTip2())) {
                            mSnatchTenderHintTextView.setVisibility(View.GONE);
                        } else {
                            mSnatchTenderHintTextView.setVisibility(View.VISIBLE);
                            mSnatchTenderHintTextView.setText(mSnatchData.getAmountTip2());
                        }
                        // Colours the amount as the user types: warning for 10 or more characters,
                        // zero, or a value whose 100x exceeds mMax. With mMax 500000, "5001" gives
                        // 500100 and turns warning, while "5000" stays blue. Text that does not
                        // parse, such as the empty field after focus clears it, stays blue.
                        mAmountEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The length check comes first and matches the 10-character
                                // refusal in onClick's submit case.
                                if (s.toString().length() >= 10) {
                                    mAmountEditText.setTextColor(mResources.getColor(R.color.warning));
                                } else {
                                    mAmountEditText.setTextColor(mResources.getColor(R.color.main_blue));
                                    String input = s.toString();
                                    try {
                                        double value = Double.parseDouble(input);
                                        if (100 * value > mMax || value == 0) {
                                            mAmountEditText.setTextColor(mResources.getColor(R.color.warning));
                                        } else {
                                            mAmountEditText.setTextColor(mResources.getColor(R.color.main_blue));
                                        }
                                    } catch (NumberFormatException e) {
                                        mAmountEditText.setTextColor((mResources.getColor(R.color.main_blue)));
                                    }

                                }
                            }
                        });
                        mAvailableTenderAmountTextView.setText(mSnatchData.getMaxAmountPerUserText());
                        // Remaining balance text from the server, with the currency suffix
                        // appended here.
                        mRestAvailableTextView.setText(mSnatchData.getCurrentBalanceText() + "元");
                        // The server placeholder replaces the layout's hint only when it is
                        // non-empty.
                        if (mSnatchData.getPlaceholder() != null && !"".equals(mSnatchData.getPlaceholder())) {
                            mAmountEditText.setHint(mSnatchData.getPlaceholder());
                        }
                    } else {
                        // The screen closes and a toast tells the user the project status changed;
                        // the return skips hiding the loading layout, since the screen is going
                        // away.
                        finish();
                        Toast.makeText(SnatchCurrentActivity.this, "项目状态发生变化，请刷新", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    UiHelper.showLoadErrorLayout(SnatchCurrentActivity.this, true, SnatchCurrentActivity.this);
                }
                UiHelper.showLoadingLayout(SnatchCurrentActivity.this, false);
            }
        }, new SydVolleyResponseErrorListener(this, TAG, jsonDataUrl) {
            @Override
            public void onResponseFail(VolleyError volleyError) {
                UiHelper.showLoadErrorLayout(SnatchCurrentActivity.this, true, SnatchCurrentActivity.this);
                UiHelper.showLoadingLayout(SnatchCurrentActivity.this, false);
            }
        });

        // Queued on the app-wide Volley queue; the listeners above run later on the main thread.
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Places the bid. It is called only from the confirm dialog with the server-confirmed amount
     * and allInvestedAmount set to true, and it uses a fresh blocking dialog that both callbacks
     * dismiss.
     */
    private void doBid(final double amount, final boolean allInvestedAmount) {
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction ft = SnatchCurrentActivity.this.getFragmentManager().beginTransaction();
        blockedDialogFragment.show(ft, "block_dialog");
        User user = User.getInstance(SnatchCurrentActivity.this);
        final String jsonDataUrl = SydApp.sHost + "bid/dobid";
        FastJsonRequest jsonObjectRequest = new FastJsonRequest(Request.Method.POST, jsonDataUrl, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        blockedDialogFragment.dismiss();
                        Integer errorCode = response.getInteger("errorCode");
                        if (errorCode != null && errorCode == 0) {
                            String data = response.getString("data");
                            DoBidResult doBidResult = JSON.parseObject(data, DoBidResult.class);
                            // Success needs both errorCode 0 and retCode 0 in the parsed data.
                            int retCode = doBidResult.getRetCode();
                            if (retCode == 0) {
                                // Flags these screens as NEED_TO_REFRESH through
                                // PageReferenceManager by class name, because a successful bid
                                // changes what they show.
                                PageReferenceManager.setRefreshByClassName(MainActivity.class.getSimpleName(), PageInfo.StateRefresh.NEED_TO_REFRESH);
                                PageReferenceManager.setRefreshByClassName(MyAccountActivity.class.getSimpleName(), PageInfo.StateRefresh.NEED_TO_REFRESH);
                                PageReferenceManager.setRefreshByClassName(MyRedEnvelopeActivity.class.getSimpleName(), PageInfo.StateRefresh.NEED_TO_REFRESH);
                                PageReferenceManager.setRefreshByClassName(MyInterestRateCouponActivity.class.getSimpleName(), PageInfo.StateRefresh.NEED_TO_REFRESH);
                                PageReferenceManager.setRefreshByClassName(CalendarActivity.class.getSimpleName(), PageInfo.StateRefresh.NEED_TO_REFRESH);
                                // The result screen gets the bid id, the transfer flag, the
                                // process items, share data and result tip from the result, and
                                // isCurrent set to 1. This screen then finishes.
                                Intent intent = new Intent(SnatchCurrentActivity.this, SnatchResultActivity.class);
                                intent.putExtra("bid", mBid);
                                intent.putExtra("isTransfer", mIsTransfer);
                                intent.putExtra("list", doBidResult.getResult().getProcessItem());
                                intent.putExtra("share", doBidResult.getResult().getShare());
                                intent.putExtra("resultTip", doBidResult.getResult().getResultTip());
                                intent.putExtra("isCurrent", 1);
                                SnatchCurrentActivity.this.startActivity(intent);
                                finish();
                                MobclickAgent.onEvent(SnatchCurrentActivity.this, "bid3");
                            } else {
                                // For retCodes -1 to -4, 32 and 15 the screen stays open so the
                                // user can change the amount and retry; any other failure code
                                // closes it. The server's message is toasted in both cases.
                                if (retCode != -1 && retCode != -2 && retCode != -3 && retCode != -4
                                        && retCode != 32
                                        && retCode != 15) {
                                    finish();
                                }
                                Toast.makeText(SnatchCurrentActivity.this, doBidResult.getRetMessage() + "", Toast.LENGTH_LONG).show();
                            }
                        } else if (errorCode != null && errorCode == 2) {
                            rechargeDialog();
                        } else {
                            Toast.makeText(SnatchCurrentActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new SydVolleyResponseErrorListener(this, TAG, jsonDataUrl) {
            @Override
            public void onResponseFail(VolleyError volleyError) {
                blockedDialogFragment.dismiss();
                Toast.makeText(SnatchCurrentActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        }) {


            // Form body for the POST. The amount is String.valueOf of a double, so 100 is sent as
            // "100.0"; the raw token is sent, not the encoded one used in refreshBid's URL.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("serverVersion", "1.1");
                params.put("bidId", String.valueOf(mBid));
                params.put("bidAmount", String.valueOf(amount));
                params.put("allInvestedAmount", String.valueOf(allInvestedAmount));
                params.put("uid", String.valueOf(user.getId()));
                params.put("sydaccesstoken", user.getToken());
                return params;
            }
        };
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Asks the server what amount can be invested for the typed amount and shows it for
     * confirmation; it does not place a bid itself.
     */
    private void refresh(final double amount) {
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction ft = SnatchCurrentActivity.this.getFragmentManager().beginTransaction();
        blockedDialogFragment.show(ft, "block_dialog");
        User user = User.getInstance(SnatchCurrentActivity.this);
        final String jsonDataUrl = SydApp.sHost + "bid/invest/money";
        FastJsonRequest jsonObjectRequest = new FastJsonRequest(Request.Method.POST, jsonDataUrl, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        blockedDialogFragment.dismiss();
                        Integer errorCode = response.getInteger("errorCode");
                        if (errorCode != null && errorCode == 0) {
                            String data = response.getString("data");
                            ConfirmData confirmData = JSON.parseObject(data, ConfirmData.class);
                            // investAmount is in hundredths; dividing by 100 at scale 2 with
                            // rounding mode 4 (ROUND_HALF_UP) turns 12345 into 123.45, exactly in
                            // decimal before it becomes a double.
                            long investAmount = confirmData.getInvestAmount();
                            final double ia = new BigDecimal(investAmount).divide(
                                    new BigDecimal(100), 2, 4).doubleValue();
                            mDialogAmountTextView.setText(getString(R.string.purchase_amount,confirmData.getInvestAmountText() + "元"));
                            // The listener is replaced on each reply, so confirming always bids
                            // the most recently confirmed amount, then logs an analytics event and
                            // closes the dialog.
                            mConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doBid(ia,true);
                                    MobclickAgent.onEvent(SnatchCurrentActivity.this, "bid2");
                                    mDialog.dismiss();
                                }
                            });
                            mDialog.show();
                        } else if (errorCode != null && errorCode == 2) {
                            rechargeDialog();
                        } else {
                            Toast.makeText(SnatchCurrentActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new SydVolleyResponseErrorListener(this, TAG, jsonDataUrl) {
            @Override
            public void onResponseFail(VolleyError volleyError) {
                blockedDialogFragment.dismiss();
                Toast.makeText(SnatchCurrentActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("bidId", String.valueOf(mBid));
                // The typed amount goes up unconverted, as a double string.
                params.put("inputAmount", String.valueOf(amount));
                params.put("uid", String.valueOf(user.getId()));
                params.put("sydaccesstoken", user.getToken());
                return params;
            }
        };
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows the low-balance prompt: the positive button starts gotoRecharge, and the negative
     * button only closes the dialog.
     */
    private void rechargeDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.money_not_enough_hint)
                .setPositiveButton(R.string.recharge_immediately, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoRecharge();

                    }
                }).setNegativeButton(R.string.talk_to_me_later,null).show();
    }



    /**
     * Shows the availability tip from the loaded data; before the first load it does nothing.
     */
    private void specialBidAmountSpecDialog() {

        if (mSnatchData != null) {
            IntroduceTipHelper.showInfo(this, R.string.available_purchase_amount, mSnatchData
                    .getAmountBidAvalTip());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COMPLETE_PROFILE) {
            if (resultCode == RESULT_OK) {
                gotoRecharge();
            }
        }else if(requestCode == REQUEST_RECHARGE)
        {
            refreshBid();
        }
    }

    /**
     * Checks three gates in order: with no login method it opens LoginActivity; if the stored
     * real-name status is anything but 3 it offers profile completion, which resumes through
     * REQUEST_COMPLETE_PROFILE; otherwise it fetches the pay configuration.
     */
    private void gotoRecharge() {
        User user = User.getInstance(this);
        if (user.getWayToLogin() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (mSP.getInt("real_name_authentication_status", 0) != 3) {
            new AlertDialog.Builder(this).setMessage(R.string.no_completed_profile_hint)
                    .setPositiveButton(R.string.fill_user_data_right_now,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(SnatchCurrentActivity.this,
                                            FillUserDataActivity.class);
                                    // The "just_finish" extra is passed to the profile screen,
                                    // whose RESULT_OK brings control back to gotoRecharge.
                                    intent.putExtra("just_finish", true);
                                    startActivityForResult(intent, REQUEST_COMPLETE_PROFILE);
                                }

                            }).setNegativeButton(R.string.recharge_not_now,null)
                    .show();
        } else {
            fetchPayConfigure();
        }
    }

    /**
     * Shows the shared blocking dialog with a checking message and asks which recharge path to
     * use. Type 0 opens RechargeActivity with the bank list and reloads on return, type 1 opens a
     * web page through fetchLoginRechargeUrl, and any other type shows an error.
     */
    private void fetchPayConfigure() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");
        User user = User.getInstance(this);
        final String jsonDataUrl = SydApp.sHost + "pay/configure";
        FastJsonRequest jsonObjectRequest = new FastJsonRequest(Request.Method.POST, jsonDataUrl, null,
                new SydVolleyResponseListener(this) {
                    @Override
                    public void onSuccessfulResponse(JSONObject response) {
                        Integer errorCode = response.getInteger("errorCode");
                        if (errorCode != null && errorCode == 0) {
                            String data = response.getString("data");
                            // A null data field opens nothing, but the dialog is still dismissed
                            // below.
                            if (data != null) {
                                PayConfigure payConfigure = JSON.parseObject(data,
                                        PayConfigure.class);
                                int type = payConfigure.getType();
                                if (type == 0) {
                                    Intent intent = new Intent(SnatchCurrentActivity.this,
                                            RechargeActivity.class);
                                    intent.putExtra("banks", payConfigure.getBanks());
                                    startActivityForResult(intent, REQUEST_RECHARGE);
                                } else if (type == 1) {
                                    fetchLoginRechargeUrl(payConfigure.getUrl(),
                                            getString(R.string.recharge));
                                } else {
                                    Toast.makeText(SnatchCurrentActivity.this,
                                            R.string.loading_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(SnatchCurrentActivity.this, R.string.loading_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // dismissAllowingStateLoss is used because the reply can arrive after the
                        // activity has saved its state, when a plain dismiss would throw.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }, new SydVolleyResponseErrorListener(this, TAG, "https://passport.example/app/to/wap") {
            @Override
            public void onResponseFail(VolleyError volleyError) {
                Toast.makeText(SnatchCurrentActivity.this, R.string.loading_error,
                        Toast.LENGTH_SHORT).show();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("uid", String.valueOf(user.getId()));
                params.put("sydaccesstoken", user.getToken());
                return params;
            }
        };
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }

    /**
     * POSTs the target URL and opens the URL the server returns in data in WebViewActivity with
     * the given title. Inside the response, the local url shadows the parameter; getParams still
     * sends the parameter.
     */
    private void fetchLoginRechargeUrl(final String url, final String title) {
        User user = User.getInstance(this);
        FastJsonRequest jsonObjectRequest = new FastJsonRequest(Request.Method.POST,
                "https://passport.example/app/to/wap", null, new SydVolleyResponseListener(this) {
            @Override
            public void onSuccessfulResponse(JSONObject response) {
                Integer errorCode = response.getInteger("errorCode");
                if (errorCode != null && errorCode == 0) {
                    String url = response.getString("data");
                    if (url != null) {
                        Intent intent = new Intent(SnatchCurrentActivity.this, WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(SnatchCurrentActivity.this, R.string.loading_error,
                            Toast.LENGTH_SHORT).show();
                }
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new SydVolleyResponseErrorListener(this, TAG, "https://passport.example/app/to/wap") {
            @Override
            public void onResponseFail(VolleyError volleyError) {
                Toast.makeText(SnatchCurrentActivity.this, R.string.loading_error,
                        Toast.LENGTH_SHORT).show();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {


            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("url", url);
                params.put("uid", String.valueOf(user.getId()));
                params.put("sydaccesstoken", user.getToken());
                return params;
            }
        };
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }

    /**
     * The tips and available-amount views share one action; the load_error_layout case is reached
     * through the listener that refreshBid gives the error layout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips:
            case R.id.available_tender:
                specialBidAmountSpecDialog();
                break;
            case R.id.close:
                finish();
                overridePendingTransition(R.anim.noaction,R.anim.slide_out_to_bottom);
                break;
            case R.id.agree_protocol_and_submit_tender:
                MobclickAgent.onEvent(SnatchCurrentActivity.this,"bid1");
                // Input of 10 or more characters is refused before parsing. Empty input becomes
                // "0", which then fails the minimum check below.
                if (mAmountEditText.getText().toString().length() >= 10) {
                    Toast.makeText(SnatchCurrentActivity.this, R.string.amount_overflow_hint, Toast.LENGTH_LONG)
                            .show();
                } else {
                    String amountText = mAmountEditText.getText().toString();
                    if ("".equals(amountText)) {
                        amountText = "0";
                    }
                    double amount = Double.parseDouble(amountText);
                    // Amounts below 1, including the empty field, show the minimum-investment hint
                    // and send no request.
                    if (amount < 1) {
                        UiHelper.showConfirm(SnatchCurrentActivity.this, getString(R.string.min_investment_hint));
                        return;
                    }
                    refresh(amount);
                }
                break;
            case R.id.link:
                if (mSnatchData == null) break;
                Intent intent = new Intent(SnatchCurrentActivity.this, WebViewActivity.class);
                intent.putExtra("url", mSnatchData.getProtocolUrl());
                intent.putExtra("title", getString(R.string.protocol));
                startActivity(intent);
                break;
            // Fills in the largest allowed amount: the smaller of balance and per-user max,
            // integer-divided by 100. For example, a balance of 123456 and a max of 100000 give
            // 1000, with any remainder dropped. Setting the text also runs the amount watcher.
            case R.id.all:
                if (mSnatchData == null) break;
                long currentBalance = mSnatchData.getCurrentBalance();
                long maxAmountPerUser = mSnatchData.getMaxAmountPerUser();
                long result = Math.min(currentBalance, maxAmountPerUser) / 100;
                mAmountEditText.setText(String.valueOf(result));
                break;
            // Starts a reload, then hides the error layout; the loading layout shown by refreshBid
            // takes its place.
            case R.id.load_error_layout:
                refreshBid();
                UiHelper.showLoadErrorLayout(SnatchCurrentActivity.this, false, this);
                break;
        }
    }

    /**
     * Applies the same slide-out animation as the close button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.noaction,R.anim.slide_out_to_bottom);
    }

    /**
     * Supplies the tag that the base class asks for.
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
