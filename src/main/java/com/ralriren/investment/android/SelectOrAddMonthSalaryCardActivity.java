/*
 * Lets the user review the bank card bound for the monthly-salary feature, add or change it, and
 * switch the feature on. On creation it asks the server for the last bound card behind a blocking
 * dialog and keeps the reply in mExitsBankInfo. refreshBindCard then shows either a no-card layout
 * with an add entry, or the card details with a change entry and the open section, depending on
 * whether a card number came back. Add and change both open AddBankCardActivity, passing the
 * stored real name when one is known. Open needs the protocol checkbox ticked, then posts a status
 * update. On success the settings screen is brought to the top and this one closes.
 */
package com.ralriren.investment.android;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

public class SelectOrAddMonthSalaryCardActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = SelectOrAddMonthSalaryCardActivity.class.getSimpleName();
    /**
     * One dialog instance is reused for both the card fetch and the status update, under the same
     * tag.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment;

    private ImageLoader mImageLoader;
    private ImageView mBankIconImageView;
    private TextView mBankNameTextView;
    private TextView mCardNumTextView;
    private TextView mChangeTextView;
    private Button mOpenButton;
    private CheckBox mAgreeProtocolCheckBox;
    private ImageView mSelectedMarker;
    private TextView mProtocolYueXinbao;
    private TextView mProtocolProxy;

    /**
     * These layout groups are switched only by refreshBindCard. Until the first successful fetch
     * they keep the visibility set in the layout XML.
     */
    View mNorCardLayout;
    View mAddCardLayout;

    View mCardLayout;

    View mChangeCardLayout;

    View mOpenLayout;

    /**
     * Holds the last server reply, including when it carries no card number, so the real name can
     * still be passed on. It stays null until a fetch succeeds.
     */
    private BankInfo mExitsBankInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        mImageLoader = ImageLoader.getInstance();
        setContentView(R.layout.activity_select_month_salary_card);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.add_bank_card);

        mNorCardLayout = findViewById(R.id.no_card_layout);
        mCardLayout = findViewById(R.id.card_layout);
        mAddCardLayout = findViewById(R.id.add_card);
        mChangeCardLayout = findViewById(R.id.change_card);
        mAddCardLayout.setOnClickListener(this);
        mChangeCardLayout.setOnClickListener(this);

        mBankIconImageView = (ImageView) findViewById(R.id.bank_icon);
        mBankNameTextView = (TextView) findViewById(R.id.bank_name);
        mCardNumTextView = (TextView) findViewById(R.id.bank_card_number);
        mChangeTextView = (TextView) findViewById(R.id.change);
        mSelectedMarker = (ImageView) findViewById(R.id.selected_icon);

        // Both views start hidden. Only refreshBindCard shows the selected marker, when a card
        // exists, and nothing in this class shows the change text again.
        mChangeTextView.setVisibility(View.GONE);
        mSelectedMarker.setVisibility(View.GONE);

        mOpenLayout = findViewById(R.id.open_layout);
        mOpenButton  = (Button) findViewById(R.id.open);
        mOpenButton.setOnClickListener(this);

        mProtocolYueXinbao = (TextView) findViewById(R.id.protocol0);
        mProtocolProxy = (TextView) findViewById(R.id.protocol1);
        mProtocolYueXinbao.setClickable(true);
        mProtocolYueXinbao.setOnClickListener(this);
        mProtocolProxy.setClickable(true);
        mProtocolProxy.setOnClickListener(this);

        // The checkbox is read only when Open is tapped. Ticking it sends no request by itself.
        mAgreeProtocolCheckBox = (CheckBox) findViewById(R.id.protocol_checkbox);

        // Called last, so every view field is assigned before the response callback touches it.
        fetchLastBindCard();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each protocol entry opens the in-app WebViewActivity, passing a fixed page address
            // and a display title as extras.
            case R.id.protocol0: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://events.p2p-lender.example/info/web/873.htm");//月薪宝服务协议
                intent.putExtra("title", "月薪宝”服务协议");
                startActivity(intent);
                break;
            }

            case R.id.protocol1: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://events.p2p-lender.example/info/web/872.htm");//委托扣款授权书
                intent.putExtra("title", "委托扣款授权书");
                startActivity(intent);
                break;
            }
            case R.id.open: {
                // With the box unticked, the user gets a long toast and no request is sent.
                // Ticking it sends status "2" to the update endpoint.
                if (!mAgreeProtocolCheckBox.isChecked()) {
                    Toast.makeText(this, R.string.read_protocol, Toast.LENGTH_LONG).show();
                } else {
                    updateMonthSalaryStatus("2");
                }
                break;
            }
            // Adding a first card and changing an existing one lead to the same screen through
            // addBankCard.
            case R.id.add_card: {
                addBankCard();
                break;
            }
            case R.id.change_card: {
                addBankCard();
                break;
            }
        }
    }

    /**
     * Loads the currently bound card. This is called only from onCreate, so a card added on the
     * next screen is shown here only after the Activity is created again.
     */
    private void fetchLastBindCard() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");

        String url = SydApp.sHost + "1.1/fixedmonth/bank/select";

        FastJsonRequest<HttpResult<BankInfo>> request = new FastJsonRequest<HttpResult<BankInfo>>
                (url, new TypeReference<HttpResult<BankInfo>>() {},
                        new SydResponseListener<HttpResult<BankInfo>>() {

                    @Override
                    public void onSuccessfulResponse(HttpResult<BankInfo> response, int errorCode) {
                        if (errorCode == 0) {
                            BankInfo bankInfo = response.getData();
                            // The reply is stored before the card-number check, so a reply without
                            // a card still supplies realName to addBankCard.
                            mExitsBankInfo = bankInfo;
                            // The views are filled when the number is non-null, but the layout
                            // switch below tests for emptiness. For example, an empty-string
                            // number fills the text views, yet refreshBindCard(false) shows the
                            // no-card layout.
                            if (bankInfo.getBankNo() != null) {
                                mCardNumTextView.setText(bankInfo.getBankNo());
                                mBankNameTextView.setText(bankInfo.getBankName());

                                // loadImage does not bind to a view, so the listener copies the
                                // finished bitmap into the icon view. Nothing is set if the load
                                // fails.
                                mImageLoader.loadImage(bankInfo.getBankIcon(),
                                        SydApp.sDisplayImageOptions,
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri,
                                                                          View view, Bitmap loadedImage) {
                                                mBankIconImageView.setImageBitmap(loadedImage);
                                            }
                                        });
                            }

                            refreshBindCard(!TextUtils.isEmpty(bankInfo.getBankNo()));
                        } else {
                            Toast.makeText(SelectOrAddMonthSalaryCardActivity.this, response.getErrorMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both branches, so the dialog closes on server errors as well
                        // as on success.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(SelectOrAddMonthSalaryCardActivity.this,
                                        R.string.loading_error,
                                        Toast.LENGTH_SHORT)
                                        .show();
                                mBlockedDialogFragment.dismissAllowingStateLoss();
                            }
                        });

        request.enqueue();
    }

    /**
     * Switches between two mutually exclusive states. With a card, the card row, change entry,
     * selected marker and open section are visible. Without one, only the no-card message and the
     * add entry are visible.
     */
    private void refreshBindCard(boolean hasBindCard) {

        if (hasBindCard) {
            mNorCardLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.VISIBLE);
            mChangeCardLayout.setVisibility(View.VISIBLE);

            mAddCardLayout.setVisibility(View.GONE);

            mSelectedMarker.setVisibility(View.VISIBLE);

            mOpenLayout.setVisibility(View.VISIBLE);
        } else {
            mNorCardLayout.setVisibility(View.VISIBLE);
            mCardLayout.setVisibility(View.GONE);
            mChangeCardLayout.setVisibility(View.GONE);

            mAddCardLayout.setVisibility(View.VISIBLE);

            mSelectedMarker.setVisibility(View.GONE);
            mOpenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the card screen without waiting for a result. The real name is passed only if an
     * earlier fetch filled mExitsBankInfo.
     */
    private void addBankCard() {
        Intent intent = new Intent(this, AddBankCardActivity.class);
        if (mExitsBankInfo != null) {
            intent.putExtra("realName", mExitsBankInfo.getRealName());
        }
        startActivity(intent);
    }

    private void gotoBankCardInfo() {
        if (mExitsBankInfo != null) {
            Intent intent = new Intent(this, OpenMonthSalaryActivity.class);
            intent.putExtra("bankNo", mExitsBankInfo.bankNo);
            intent.putExtra("bankIcon", mExitsBankInfo.bankIcon);
            intent.putExtra("bankName", mExitsBankInfo.bankName);
            intent.putExtra("bankCode", mExitsBankInfo.bankCode);

            startActivity(intent);

        } else {
            Log.e(TAG, "mExitsBankInfo is null");
        }
    }

    /**
     * Posts the given status to the update endpoint behind the blocking dialog. The status value
     * is added to the form parameters in getParams.
     */
    private void updateMonthSalaryStatus(final String status) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
        mBlockedDialogFragment.show(ft, "block_dialog");

        String jsonDataUrl = SydApp.sHost + "1.1/fixedmonth/status/update";

        FastJsonRequest<HttpResult<String>> request = new FastJsonRequest<HttpResult<String>>(jsonDataUrl,
                new TypeReference<HttpResult<String>>() {},
                new SydResponseListener<HttpResult<String>>() {

                    @Override
                    public void onSuccessfulResponse(HttpResult<String> response, int errorCode) {
                        // On a server reply the dialog is dismissed first, before another Activity
                        // is started or an error toast is shown.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                        if (errorCode == 0) {
                            String information = response.getData();
                            // On success the server's data string is shown to the user as the
                            // confirmation text.
                            Toast.makeText(SelectOrAddMonthSalaryCardActivity.this, information , Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(SelectOrAddMonthSalaryCardActivity.this,
                                                                MyMonthSalarySettingsInfoActivity.class);
                            // CLEAR_TOP brings an existing settings screen in this task forward
                            // and removes the Activities above it. finish() then closes this
                            // screen as well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();

                        } else {
                            // A non-zero errorCode keeps this screen open, so the user can tap
                            // Open again.
                            Toast.makeText(SelectOrAddMonthSalaryCardActivity.this, response.getErrorMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SelectOrAddMonthSalaryCardActivity.this, R.string.loading_error,
                                Toast.LENGTH_SHORT)
                                .show();
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = super.getParams();
                // String.valueOf returns the same String for a non-null status and the text "null"
                // for a null one.
                param.put("status", String.valueOf(status));
                return param;
            }
        };

        request.enqueue();
    }

    /**
     * Plain data holder that fastjson fills from the "data" object of the card reply. It is
     * matched by its getter and setter names, so renaming them changes which JSON keys are read.
     */
    public static class BankInfo {
        private String realName;
        private String bankNo;
        private String bankIcon;
        private String bankName;
        private String bankCode;

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getBankNo() {
            return bankNo;
        }

        public void setBankNo(String bankNo) {
            this.bankNo = bankNo;
        }

        public String getBankIcon() {
            return bankIcon;
        }

        public void setBankIcon(String bankIcon) {
            this.bankIcon = bankIcon;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }
    }
}
