/*
 * Collects a bank choice, a card number and a recharge amount, checks them, and passes them to one
 * of two recharge paths. onCreate reads the deal type from the launching intent or from saved
 * state, where it also restores RechargeManager's start class, and closes the screen if the deal
 * type is missing. onSaveInstanceState writes both values back under the same keys. The bank field
 * is filled from BindCardSelectBankActivity through onActivityResult, and the next button is
 * enabled only while the protocol checkbox is checked. An announcement is requested on start and
 * shown only when its body is non-empty.
 */
package com.ralriren.investment.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ralriren.investment.android.api.LLRechargeApi;
import com.ralriren.investment.android.api.RechargeManager;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.entity.BankEntity;
import com.ralriren.investment.android.entity.DealType;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.nio.charset.Charset;

public class BindCardActivity extends CommonBaseActivity implements View.OnClickListener{
    private static final String TAG = BindCardActivity.class.getSimpleName();
    /**
     * Checked in onActivityResult so that only results from the bank picker set the chosen bank.
     */
    private static final int GET_BANK_REQUEST_CODE = 0x100;

    private Button mNextButton;
    private TextView mProtocolText;
    private TextView mSelectBankText;

    private ClearableEditText mCardNo;
    private ClearableEditText mAmount;

    private CheckBox mProxyCheckBox;

    private View mAnnouncementLayout;
    private TextView mAnnouncementTextView;


    final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    private BankEntity mBankEntity;
    /**
     * Required: when it is null, onCreate finishes the activity before any view is wired.
     */
    private DealType mDealType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_bindcard);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.add_bank_card);
        // A fresh launch takes the deal type from the intent; a recreated activity takes it from
        // the bundle written in onSaveInstanceState, which also holds RechargeManager's static
        // start class so it survives process death.
        if (savedInstanceState == null) {
            mDealType = getIntent().getParcelableExtra("PARAM_DEAL_TYPE");
        } else {
            mDealType = savedInstanceState.getParcelable("PARAM_DEAL_TYPE");
            RechargeManager.setStartClass((Class) savedInstanceState.getSerializable("start_class"));
        }

        // Views are looked up and wired only in this branch, so after finish() every view field
        // stays null.
        if(mDealType == null) {
            finish();
        } else {
            mAmount = (ClearableEditText) findViewById(R.id.amount);
            mCardNo = (ClearableEditText) findViewById(R.id.card_no);
            mProxyCheckBox = (CheckBox) findViewById(R.id.protocol_checkbox);
            mProxyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // mNextButton is assigned a few lines later, but this listener only fires on a
                    // later check change, by which time the button exists.
                    mNextButton.setEnabled(isChecked);
                }
            });
            mNextButton = (Button) findViewById(R.id.next);
            // Brings the button in line with the checkbox's starting state, because the listener
            // does not fire for it.
            mNextButton.setEnabled(mProxyCheckBox.isChecked());
            mNextButton.setOnClickListener(this);

            mProtocolText = (TextView) findViewById(R.id.protocol);
            mProtocolText.setOnClickListener(this);
            mSelectBankText = (TextView) findViewById(R.id.bank);
            mSelectBankText.setOnClickListener(this);

            mAnnouncementLayout = findViewById(R.id.announcement_layout);
            mAnnouncementTextView = (TextView) findViewById(R.id.announcement);
            refreshAnnouncement();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match the ones onCreate reads on recreation.
        outState.putParcelable("PARAM_DEAL_TYPE", mDealType);
        outState.putSerializable("start_class", RechargeManager.getStartClass());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_BANK_REQUEST_CODE && resultCode == RESULT_OK) {
            // A cancelled pick or a null intent leaves the previous bank choice in place.
            if (data != null) {
                mBankEntity = (BankEntity) data.getParcelableExtra("data");
                mSelectBankText.setText(mBankEntity.getBankName());
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.protocol://阅读协议
                Intent intent = new Intent(this, JDBindCardDescriptionActivity.class);
                startActivity(intent);
                break;
            case R.id.bank://选择银行
                Intent bankIntent = new Intent(this, BindCardSelectBankActivity.class);
                startActivityForResult(bankIntent, GET_BANK_REQUEST_CODE);

                break;
            case R.id.next://充值
                // Checks run in order (bank, card number, amount), and the first missing value
                // shows a dialog and stops the click.
                String bankName = mSelectBankText.getText().toString();
                String bankNo = mCardNo.getText().toString();
                // The bank entity is required, not just the label text, because it supplies the
                // use type and bank code below.
                if (mBankEntity == null || TextUtils.isEmpty(bankName)) {
                    UiHelper.showConfirm(this, "请选择银行");
                    return;
                }
                if (TextUtils.isEmpty(bankNo)) {
                    UiHelper.showConfirm(this, "请输入银行卡号");
                    return;
                }
                if (TextUtils.isEmpty(mAmount.getText().toString())) {
                    UiHelper.showConfirm(this, "请输入充值金额");
                    return;
                }
                try {
                    // Only whole numbers parse, after trimming: "100.5" or "1e3" throws and shows
                    // the invalid-amount dialog, while "99" parses but is rejected by the 100
                    // minimum.
                    long amount = Long.parseLong(mAmount.getText().toString().trim());
                    if (amount < 100L) {
                        Toast.makeText(this, "单次充值金额至少为100元", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Use type 1 opens JDRechargeActivity with the amount, card number and bank
                    // code; use type 0 calls LLRechargeApi directly; any other value does nothing.
                    if (mBankEntity.getUseType() == 1) {
                        intent = new Intent(this, JDRechargeActivity.class);
                        intent.putExtra("PARAM_AMOUNT", amount);
                        intent.putExtra("PARAM_BANKCARNO", bankNo);
                        intent.putExtra("PARAM_BANKID", mBankEntity.getJdbankCode());
                        startActivity(intent);
                    } else if (mBankEntity.getUseType() == 0) {
                        LLRechargeApi llRechargeApi = new LLRechargeApi(this, bankNo);
                        llRechargeApi.doRecharge(amount);
                    }
                } catch (NumberFormatException e) {
                    UiHelper.showConfirm(this, "请输入正确的充值金额");
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected String getTag() {
        return TAG;
    }


    /**
     * Requests the announcement as a string on the shared queue. A non-empty body reveals the
     * layout and renders the HTML with tappable links. Errors are ignored, so the layout keeps the
     * visibility set in the layout file.
     */
    private void refreshAnnouncement() {
        String jsonDataUrl = "https://help.investapp.example/text/android_recharge_announce.htm";
        StringRequest jsonObjectRequest = new StringRequest(jsonDataUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            mAnnouncementLayout.setVisibility(View.VISIBLE);
                            mAnnouncementTextView.setText(AppHtmlParser.fromHtml(response));
                            mAnnouncementTextView.setClickable(true);
                            // Without LinkMovementMethod, links in the parsed HTML would render
                            // but not respond to taps.
                            mAnnouncementTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
            // Always decode the body as UTF-8, ignoring the response charset
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed = new String(response.data, Charset.forName("UTF-8"));
                // Cache headers are still parsed, so the queue can cache the announcement
                // according to the server's cache directives.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // The request runs asynchronously, and Volley delivers callbacks on the main thread, so
        // the listener can update views directly.
        SydApp.sRequestQueue.add(jsonObjectRequest);
    }
}
