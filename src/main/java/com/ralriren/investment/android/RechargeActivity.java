/*
 * Lets the user enter a recharge amount for their bound bank card and sends it to one of two
 * recharge flows. onCreate reads a DealType from the intent or from saved state and closes the
 * screen if there is none. Otherwise init fills the card views and sets which parts are visible by
 * user type, and refreshAnnouncement fetches an HTML notice in the background. The recharge
 * button's click checks the amount, then branches on userType, currentUseType and bandType. It
 * calls LLRechargeApi directly, opens JDRechargeActivity through gotoJDRecharge, or shows an
 * SMS-code dialog that drives JDRechargeApi. onPause flags the account and money pages for
 * refresh.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralriren.investment.android.api.JDRechargeApi;
import com.ralriren.investment.android.api.LLRechargeApi;
import com.ralriren.investment.android.api.RechargeManager;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SimpleTextWatcher;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.entity.DealType;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.utils.Logger;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SelectableTable;
import com.ralriren.investment.android.widget.TableAdapter;

import java.nio.charset.Charset;

/**
 * Every clickable view registered in init is handled by the single onClick below, which dispatches
 * on view id.
 */
public class RechargeActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = RechargeActivity.class.getSimpleName();

    /**
     * Number of columns per row in the supported-banks table built by showSupportedBanksDialog.
     */
    private static final int CELL_COUNT = 3;

    /* Beans */
    private DealType mDealType;

    /* Views */
    private View mAnnouncementLayout;
    private TextView mAnnouncementTextView;
    private View mBankCardLayout;
    private TextView mBankCardNumberTextView;
    private TextView mBankNameTextView;
    private ImageView mBankIconImageView;
    private TextView mUnbindBankCard;
    private View mUpdateCardLayout;
    private View mProtocoLayout;
    private CheckBox mProxyCheckBox;
    private TextView mProtocolText;
    private ImageView mQuickCardIcon;
    private TextView mMaxRechargeAmountHintTextView;
    private ClearableEditText mRechargeAmountEditText;
    private TextView mClickToBrowseTextView;
    private Button mRechargeButton;

    /* Resources */
    private Resources mResources;

    /**
     * Used only to load the bank icon from the URL that DealType provides.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // A fresh start reads the DealType from the launching intent. After recreation it comes
        // from the bundle written in onSaveInstanceState, and the start class is handed back to
        // RechargeManager so it survives the recreation.
        if (savedInstanceState == null) {
            mDealType = getIntent().getParcelableExtra("PARAM_DEAL_TYPE");
        } else {
            mDealType = savedInstanceState.getParcelable("PARAM_DEAL_TYPE");
            RechargeManager.setStartClass((Class) savedInstanceState.getSerializable("start_class"));
        }
        // Without a DealType the card views can't be filled and the recharge routing has nothing
        // to branch on, so the screen closes and init and refreshAnnouncement are skipped.
        if (mDealType == null) {
            finish();
        } else {
            init();
            refreshAnnouncement();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate, or restoration yields null and the
        // activity finishes itself.
        outState.putParcelable("PARAM_DEAL_TYPE", mDealType);
        outState.putSerializable("start_class", RechargeManager.getStartClass());
        super.onSaveInstanceState(outState);
    }

    private void init() {
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.recharge);
        mResources = getResources();
        mAnnouncementLayout = findViewById(R.id.announcement_layout);
        mAnnouncementTextView = (TextView) findViewById(R.id.announcement);
        mBankCardLayout = findViewById(R.id.bank_card_layout);
        mBankCardNumberTextView = (TextView) mBankCardLayout.findViewById(R.id.bank_card_number);
        mBankIconImageView = (ImageView) mBankCardLayout.findViewById(R.id.bank_icon);
        mBankNameTextView = (TextView) mBankCardLayout.findViewById(R.id.bank_name);
        mUnbindBankCard = (TextView) findViewById(R.id.unbind_bank_card);
        mUnbindBankCard.setOnClickListener(this);
        mQuickCardIcon = (ImageView) findViewById(R.id.quick_card);
        mMaxRechargeAmountHintTextView = (TextView) findViewById(R.id.max_recharge_amount_hint);
        mClickToBrowseTextView = (TextView) findViewById(R.id.click_to_browse);
        mClickToBrowseTextView.setOnClickListener(this);
        mRechargeButton = (Button) findViewById(R.id.recharge_immediately);
        mRechargeButton.setOnClickListener(this);
        mRechargeAmountEditText = (ClearableEditText) findViewById(R.id.recharge_amount);
        // The hint's format string receives a fixed "5万" figure and does not depend on the
        // DealType.
        mMaxRechargeAmountHintTextView.setText(mResources.getString(R.string.unbind_max_recharge_amount_hint, "5万"));
        imageLoader.displayImage(mDealType.getIcon(), mBankIconImageView);
        mUpdateCardLayout = findViewById(R.id.update_card_layout);
        mUpdateCardLayout.setOnClickListener(this);

        /**
         * 显示三方协议
         */
        mProtocoLayout = findViewById(R.id.protocol_layout);
        mProtocolText = (TextView) findViewById(R.id.protocol);
        mProtocolText.setOnClickListener(this);
        mProxyCheckBox = (CheckBox) findViewById(R.id.protocol_checkbox);
        // 用户类型 2、3: 显示取现卡; 4、5: 显示充值卡
        if (mDealType.getUserType() == 2 || mDealType.getUserType() == 3) {
            mBankCardNumberTextView.setText(mDealType.getWithdrawBankcardNo());
            mBankNameTextView.setText(mDealType.getWithdrawBankName());
            mUpdateCardLayout.setVisibility(View.VISIBLE);
            mProtocoLayout.setVisibility(View.VISIBLE);
            mProxyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mRechargeButton.setEnabled(isChecked);
                }
            });
            // The listener fires only on later changes, so the button's initial state is synced
            // here. For example, an unchecked box leaves recharge disabled until the user ticks
            // it.
            mRechargeButton.setEnabled(mProxyCheckBox.isChecked());

            mQuickCardIcon.setVisibility(View.INVISIBLE);// 不再显示快捷标志

            mUnbindBankCard.setVisibility(View.INVISIBLE);
        } else if (mDealType.getUserType() == 4 || mDealType.getUserType() == 5) {
            mBankCardNumberTextView.setText(mDealType.getRechargeBankcardNo());
            mBankNameTextView.setText(mDealType.getRechargeBankName());
            mUpdateCardLayout.setVisibility(View.GONE);
            mProtocoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only after a recharge, so returning to either page always
        // triggers a reload of balances.
        PageReferenceManager.setRefreshByClassName(MyAccountActivity.class.getSimpleName(),
                PageInfo.StateRefresh.NEED_TO_REFRESH);
        PageReferenceManager.setRefreshByClassName(MyMoneyActivity.class.getSimpleName(),
                PageInfo.StateRefresh.NEED_TO_REFRESH);
    }

    /**
     * Fetches the announcement through the shared Volley queue. The error listener is null, so a
     * failed request changes nothing on screen.
     */
    private void refreshAnnouncement() {
        String jsonDataUrl = "https://help.lender.example/text/android_recharge_announce.htm";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, jsonDataUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body leaves the announcement layout as the XML defines it. Only
                        // non-empty HTML makes it visible.
                        if (!TextUtils.isEmpty(response)) {
                            mAnnouncementLayout.setVisibility(View.VISIBLE);
                            mAnnouncementTextView.setText(AppHtmlParser.fromHtml(response));
                            // Both the clickable flag and LinkMovementMethod are needed so that
                            // links in the parsed HTML respond to taps.
                            mAnnouncementTextView.setClickable(true);
                            mAnnouncementTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }, null) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded as UTF-8 regardless of the response headers, because
                // StringRequest's default parsing follows the header charset. Cache headers are
                // still parsed so the queue can cache the response.
                String parsed = new String(response.data, Charset.forName("UTF-8"));
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }

    private void showSupportedBanksDialog() {
        // The table is built in code from the support_banks string array, CELL_COUNT cells per
        // row. It is inserted at index 0 so it sits above the template's own content, with a
        // bottom margin.
        LinearLayout view = (LinearLayout) View.inflate(this, R.layout.template_supported_banks, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip);
        SelectableTable selectableTable = new SelectableTable(this);
        // Gives the table a bordered, white-filled background drawn by UiHelper, with a radius
        // converted from 2 dp to pixels.
        selectableTable.setBackgroundDrawable(UiHelper.getBorderLayerDrawable(mResources.getColor(R.color.disable_text),
                mResources.getColor(R.color.white), 1, UiHelper.dp2px(2, mResources.getDisplayMetrics())));
        String[] supportBanks = mResources.getStringArray(R.array.support_banks);
        TableAdapter tableAdapter = new TableAdapter(this, R.layout.table_cell, CELL_COUNT, supportBanks);
        selectableTable.setAdapter(tableAdapter);
        view.addView(selectableTable, 0, lp);
        new AlertDialog.Builder(this)
                .setTitle(R.string.supported_banks_list)
                .setView(view)
                .setPositiveButton(R.string.known, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.protocol:
                Intent intent = new Intent(this, JDBindCardDescriptionActivity.class);
                startActivity(intent);
                break;
            case R.id.update_card_layout:
                IntroduceTipHelper.showInfo(this, "说明", "为保障您的资金安全，示例金融App仅支持您使用取现卡进行充值。成功充值后，此取现卡将升级为快捷卡。"
                        + "如需解绑快捷卡，请致电客服400-555-0100");
                break;

            case R.id.unbind_bank_card:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.unbind_bank_card_hint)
                        .setPositiveButton(R.string.known, null)
                        .show();
                break;
            case R.id.click_to_browse:
                showSupportedBanksDialog();
                break;
            case R.id.recharge_immediately:
                // The checks run in order: empty input, more than 10 characters, then under 100.
                // The length check comes before parsing, so "12345678901" is rejected with a
                // toast. Any 10-digit value fits in a long. "99" parses and is then refused by the
                // minimum check.
                String rechargeAmount = mRechargeAmountEditText.getText().toString();
                if (TextUtils.isEmpty(rechargeAmount)) {
                    Toast.makeText(this, R.string.input_recharge_amount_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                if (rechargeAmount.length() > 10) {
                    Toast.makeText(this, R.string.amount_overflow_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                long amount = Long.parseLong(rechargeAmount);
                if (amount < 100) {
                    Toast.makeText(this, "单次充值金额至少为100元", Toast.LENGTH_LONG).show();
                    return;
                }
                /**
                 * 0:代表联联充值 1:代表京东充值
                 */
                if (mDealType != null) {
                    // Routing summary: types 2/3 with use type 1 open JDRechargeActivity, and with
                    // use type 0 recharge through the withdraw card. Types 4/5 with use type 0
                    // call LLRechargeApi, with or without the recharge card by bandType. Types 4/5
                    // with use type 1 show the SMS dialog when bandType is 1, and otherwise open
                    // JDRechargeActivity. Any other combination does nothing.
                    if (mDealType.getUserType() == 2 || mDealType.getUserType() == 3) {
                        if (mDealType.getCurrentUseType() == 1) {
                            gotoJDRecharge(amount);
                        } else if (mDealType.getCurrentUseType() == 0) {
                            // An empty withdraw card number only logs and returns, so the user
                            // gets no message and no recharge starts.
                            if (TextUtils.isEmpty(mDealType.getWithdrawBankcardNo())) {
                                Logger.e("服务数据异常");
                                return;
                            }
                            LLRechargeApi llRechargeApi = new LLRechargeApi(this, mDealType.getWithdrawBankcardNo());
                            llRechargeApi.doRecharge(amount);
                        }
                    } else if (mDealType.getUserType() == 5
                            || mDealType.getUserType() == 4) {
                        if (mDealType.getCurrentUseType() == 0) {
                            // When bandType is 1, the stored recharge card number is passed to
                            // LLRechargeApi. Otherwise the card-less constructor is used.
                            if (mDealType.getBandType() == 1){
                                LLRechargeApi llRechargeApi = new LLRechargeApi(this, mDealType.getRechargeBankcardNo());
                                llRechargeApi.doRecharge(amount);
                            }else {
                                LLRechargeApi llRechargeApi = new LLRechargeApi(this);
                                llRechargeApi.doRecharge(amount);
                            }
                        } else if (mDealType.getCurrentUseType() == 1) {
                            // When bandType is 1, the SMS code is verified in a dialog on this
                            // screen. Otherwise the separate JDRechargeActivity handles the flow.
                            if (mDealType.getBandType() == 1){
                                showJDRechargeDialog(this, amount);
                            }else {
                                gotoJDRecharge(amount);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the amount, the JD bank code and the recharge card number as extras. The recharge
     * card number is sent even when reached from the user-type 2/3 branch.
     */
    private void gotoJDRecharge(long amount) {
        Intent intent = new Intent(this, JDRechargeActivity.class);
        intent.putExtra("PARAM_AMOUNT", amount);
        intent.putExtra("PARAM_BANKID", mDealType.getJdbankCode());
        intent.putExtra("PARAM_BANKCARNO", mDealType.getRechargeBankcardNo());
        startActivity(intent);
    }

    /**
     * Dialog flow: tapping get-code disables that label, asks JDRechargeApi to send a code and
     * starts a 60-second countdown. Confirm stays disabled until a code is typed, then calls
     * doRecharge with the same mobile, bank code and card that were used for the code request.
     */
    private void showJDRechargeDialog(Context context, final long amount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MultiChoiceDialogTheme);
        builder.setTitle("短信校验");
        View view = View.inflate(context, R.layout.dialog_jd_recharge, null);
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        content.setText("本次交易需要短信确认，校验码已发送至您的手机" + mDealType.getJdmobile());
        final ImageView clearIdentifyButton = (ImageView) view.findViewById(R.id.clear_identify_code);
        final EditText identifyCode = (EditText) view.findViewById(R.id.identify_code);
        final TextView getIdentifyCode = (TextView) view.findViewById(R.id.get_identify_code);
        final JDRechargeApi jdRechargeApi = new JDRechargeApi(this);
        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jdRechargeApi.doRecharge(amount, mDealType.getJdmobile(),
                        identifyCode.getText().toString(), mDealType.getJdbankCode(), mDealType.getRechargeBankcardNo());
            }
        }).setNegativeButton(R.string.cancel, null);
        // 实例一个CountDownTimer，并设定总时间60000ms，设定间隔时间1000ms。
        final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is divided down to whole seconds for the label.
                getIdentifyCode.setText(String.valueOf(millisUntilFinished / 1000) + "S");
            }

            @Override
            public void onFinish() {
                getIdentifyCode.setEnabled(true);
                getIdentifyCode.setText("重新获取");
            }
        };
        clearIdentifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                identifyCode.setText("");
            }
        });
        getIdentifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getIdentifyCode.setEnabled(false);
                jdRechargeApi.getIdentifyCode(amount, mDealType.getJdmobile(),
                        mDealType.getJdbankCode(), mDealType.getRechargeBankcardNo());
                // Cancelling first ensures that no earlier countdown is still ticking onto the
                // same label when a new one starts.
                countDownTimer.cancel();
                countDownTimer.start();
            }
        });
        identifyCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the code field has text. It becomes invisible,
                // not gone, so the layout doesn't shift.
                clearIdentifyButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // AlertDialog.getButton returns the button only after the dialog has been shown, so the
        // positive button's state is set after show(). The field starts empty, so confirm starts
        // disabled.
        final AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(identifyCode.getText().toString()));
        // This is a second watcher on the same field. Both run on each edit: one toggles the clear
        // icon, this one toggles confirm.
        identifyCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(identifyCode.getText().toString()));
            }
        });
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
