/*
 * Second step of binding a withdrawal card: pick a province, then a city, then a branch of the
 * chosen bank, then send the binding request. Each pick returns through onActivityResult. A new
 * province clears the city and branch, unless its isZxs flag is 1, in which case the city is
 * copied from it. A new city clears the branch. The city picker, branch picker and submit button
 * are enabled one after another as the earlier choices are filled. On success the host activity
 * finishes and may open CashWithdrawalActivity.
 */
package com.ralriren.investment.android.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.Area;
import com.ralriren.investment.android.entity.BranchBank;
import com.ralriren.investment.android.entity.InvestBankEntity;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.ui.common.SelectCityActivity;
import com.ralriren.investment.android.ui.common.SelectProvinceActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class CashWithdrawalBindCardStep2Fragment extends CommonFragment implements View.OnClickListener {
    private static final String TAG = CashWithdrawalBindCardStep2Fragment.class.getSimpleName();

    /**
     * Distinct request codes let onActivityResult tell which picker returned.
     */
    private static final int REQUEST_SELECT_PROVINCE = 1;
    private static final int REQUEST_SELECT_CITY = 2;
    private static final int REQUEST_SEARCH_BRANCH_BANK = 3;

    private CashWithdrawalBindCardActivity mActivity;

    private int mAccountType;
    private InvestBankEntity mBank;
    private String mCardNumber;
    private Area mProvinceArea;
    private Area mCityArea;
    private BranchBank mBranchBank;

    private TextView mProvinceView;
    private TextView mCityView;
    private TextView mBranchBankView;
    private Button mBindCardView;
    private View mSelectCityLayout;
    private View mBranchBankLayout;

    /**
     * Used for a new card: no branch is given, so every choice starts empty and only the province
     * picker is active.
     */
    public static CashWithdrawalBindCardStep2Fragment newInstance(int accountType,
                                                                  InvestBankEntity bank, String cardNumber) {
        CashWithdrawalBindCardStep2Fragment fragment = new CashWithdrawalBindCardStep2Fragment();
        Bundle b = new Bundle();
        b.putInt("account_type", accountType);
        b.putParcelable("bank", bank);
        b.putString("card_number", cardNumber);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Used when editing an existing branch: province, city and branch are prefilled from
     * branchBank, and the card number is taken from the bank entity rather than passed in.
     */
    public static CashWithdrawalBindCardStep2Fragment newInstance(int accountType,
                                                                  InvestBankEntity bank, BranchBank branchBank) {
        CashWithdrawalBindCardStep2Fragment fragment = new CashWithdrawalBindCardStep2Fragment();
        Bundle b = new Bundle();
        b.putInt("account_type", accountType);
        b.putParcelable("bank", bank);
        b.putParcelable("branch_bank", branchBank);
        b.putString("card_number", bank.getCardNumber());
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs CashWithdrawalBindCardActivity as host, for getOp and isGotoCashWithdrawal later.
        mActivity = (CashWithdrawalBindCardActivity) getActivity();
        Bundle b = getArguments();
        if (savedInstanceState == null) {
            mAccountType = b.getInt("account_type");
            mBank = b.getParcelable("bank");
            mBranchBank = b.getParcelable("branch_bank");
            mCardNumber = b.getString("card_number");
        } else {
            mAccountType = savedInstanceState.getInt("account_type");
            mBank = savedInstanceState.getParcelable("bank");
            mBranchBank = savedInstanceState.getParcelable("branch_bank");
            mCardNumber = savedInstanceState.getString("card_number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_withdrawal_bind_card_step2,
                container, false);
        setupToolbar(view);
        mToolbar.setTitle("编辑支行信息");
        mProvinceView = (TextView) view.findViewById(R.id.select_province);
        mCityView = (TextView) view.findViewById(R.id.select_city);
        mBranchBankView = (TextView) view.findViewById(R.id.branch_bank_layout);
        view.findViewById(R.id.select_province_layout).setOnClickListener(this);
        mSelectCityLayout = view.findViewById(R.id.select_city_layout);
        // The branch text view is itself the clickable target; its id is the branch_bank_layout
        // case in onClick.
        mBranchBankLayout = mBranchBankView;
        mSelectCityLayout.setOnClickListener(this);
        mBranchBankLayout.setOnClickListener(this);
        mBindCardView = (Button) view.findViewById(R.id.bind_card);
        // An op of 0 means a first binding, and any other value means saving an edit; the success
        // toast follows the same rule.
        mBindCardView.setText(mActivity.getOp() == 0 ? "确认绑卡" : "保存");
        mBindCardView.setOnClickListener(this);
        // The first creation derives province and city from the given branch. After recreation
        // they come from the saved bundle instead.
        if (savedInstanceState == null) {
            mSelectCityLayout.setEnabled(false);
            mBranchBankLayout.setEnabled(false);
            if (mBranchBank != null) {
                String provinceCode = mBranchBank.getProvinceCode();
                // An empty code or the code "0" counts as unset. For example, a branch with
                // province code "0" leaves mProvinceArea null, so only the province picker is
                // enabled.
                if (!TextUtils.isEmpty(provinceCode) && !"0".equals(provinceCode)) {
                    mProvinceArea = new Area();
                    mProvinceArea.setCode(mBranchBank.getProvinceCode());
                    mProvinceArea.setName(mBranchBank.getProvinceName());
                }
                String cityCode = mBranchBank.getCityCode();
                if (!TextUtils.isEmpty(cityCode) && !"0".equals(cityCode)) {
                    mCityArea = new Area();
                    mCityArea.setCode(mBranchBank.getCityCode());
                    mCityArea.setName(mBranchBank.getCityName());
                }
            }
        } else {
            mProvinceArea = savedInstanceState.getParcelable("province");
            mCityArea = savedInstanceState.getParcelable("city");
        }
        updateProvince();
        updateCity();
        updateBranchBank();
        // Enablement follows the first missing item. With no province, only the province picker
        // works. With no city, the city picker is added. An incomplete branch (missing province
        // name, city name or branch name) adds the branch picker. Only when everything is present
        // is submit enabled.
        if (mProvinceArea == null) {
            mSelectCityLayout.setEnabled(false);
            mBranchBankLayout.setEnabled(false);
            mBindCardView.setEnabled(false);
        } else if (mCityArea == null) {
            mSelectCityLayout.setEnabled(true);
            mBranchBankLayout.setEnabled(false);
            mBindCardView.setEnabled(false);
        } else if (mBranchBank == null || TextUtils.isEmpty(mBranchBank.getProvinceName())
                || TextUtils.isEmpty(mBranchBank.getCityName())
                || TextUtils.isEmpty(mBranchBank.getBranchName())) {
            mSelectCityLayout.setEnabled(true);
            mBranchBankLayout.setEnabled(true);
            mBindCardView.setEnabled(false);
        } else {
            mSelectCityLayout.setEnabled(true);
            mBranchBankLayout.setEnabled(true);
            mBindCardView.setEnabled(true);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_province_layout:
                startActivityForResult(new Intent(mActivity, SelectProvinceActivity.class),
                        REQUEST_SELECT_PROVINCE);
                break;
            case R.id.select_city_layout:
                selectCity();
                break;
            case R.id.branch_bank_layout:
                selectBranchBank();
                break;
            case R.id.bind_card:
                bindBankCard();
                break;
        }
    }

    private void bindBankCard() {
        // The blocking dialog covers the request; both callbacks dismiss it.
        // dismissAllowingStateLoss lets the dismissal go through even if the fragment state was
        // already saved.
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        blockedDialogFragment.updateMessage("绑卡中，请稍后...");
        blockedDialogFragment.show(ft, "block_dialog");
        // These reads assume province, city and branch are all set, which the enable rules require
        // before submit can be tapped. Province and city codes come from the chosen areas, not
        // from the branch object.
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(mBank.getBankCardId()));
        params.put("provinceId", mProvinceArea.getCode());
        params.put("cityId", mCityArea.getCode());
        params.put("branchId", String.valueOf(mBranchBank.getId()));
        params.put("branchName", mBranchBank.getBranchName());
        params.put("bankName", mBank.getBankName());
        params.put("cardNo", mCardNumber);
        params.put("accountType", String.valueOf(mAccountType));
        RequestHelper.getRequest("https://app.lender.example/app/withdraw/bindWithdrawCard",
                new TypeReference<JSONObject>() {

                },
                new SimpleCallback<JSONObject>() {
                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        blockedDialogFragment.dismissAllowingStateLoss();
                        // A zero error code is treated as success; any other code shows the
                        // server's error message and leaves the screen open.
                        if (getErrorCode() == 0) {
                            String message;
                            if (mActivity.getOp() == 0) {
                                message = "绑卡成功";
                            } else {
                                message = "编辑支行成功";
                            }
                            new ToastBuilder(message).setGravity(Gravity.CENTER).setDuration(Toast.LENGTH_LONG).show();
                            BusinessHelper.triggerAfterBankCardStatusChanged();
                            Intent intent = new Intent(mActivity, CashWithdrawalActivity.class);
                            intent.putExtra("account_type", mAccountType);
                            // The host finishes either way. CashWithdrawalActivity opens with the
                            // same account type only when the host asks for it.
                            mActivity.finish();
                            if (mActivity.isGotoCashWithdrawal()) {
                                mActivity.startActivity(intent);
                            }
                        } else {
                            toastErrorMessage();
                        }
                    }

                    @Override
                    public void onServerError() {
                        blockedDialogFragment.dismissAllowingStateLoss();
                    }
                }).addParameters(params).enqueue();
    }

    /**
     * Requires a province; the city picker is enabled only once one is chosen.
     */
    private void selectCity() {
        Intent intent = new Intent(mActivity, SelectCityActivity.class);
        intent.putExtra("code", mProvinceArea.getCode());
        startActivityForResult(intent, REQUEST_SELECT_CITY);
    }

    /**
     * Passes the province, city and bank codes to scope the search. When a branch already exists,
     * its name is sent as the starting query.
     */
    private void selectBranchBank() {
        Intent intent = new Intent(mActivity, SearchBranchBankActivity.class);
        intent.putExtra("province_code", mProvinceArea.getCode());
        intent.putExtra("city_code", mCityArea.getCode());
        intent.putExtra("bank_code", mBank.getBankCode());
        if (mBranchBank != null) {
            intent.putExtra("query", mBranchBank.getBranchName());
        }
        startActivityForResult(intent, REQUEST_SEARCH_BRANCH_BANK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, so earlier choices stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (REQUEST_SEARCH_BRANCH_BANK == requestCode) {
                mBranchBank = data.getParcelableExtra("data");
                updateBranchBank();
                // Submit is enabled only if the returned branch has a name.
                mBindCardView.setEnabled(mBranchBank != null && !TextUtils.isEmpty(mBranchBank.getBranchName()));
            } else if (REQUEST_SELECT_PROVINCE == requestCode) {
                mProvinceArea = data.getParcelableExtra("data");
                // With isZxs equal to 1, the city becomes a copy of the province (same name and
                // code), so the city view shows the province name and the branch picker opens at
                // once. Otherwise the city must be picked.
                if (mProvinceArea != null && mProvinceArea.getIsZxs() == 1) {
                    mCityArea = new Area();
                    mCityArea.setName(mProvinceArea.getName());
                    mCityArea.setCode(mProvinceArea.getCode());
                    mCityArea.setIsZxs(mProvinceArea.getIsZxs());
                } else {
                    mCityArea = null;
                }
                // Any new province drops the branch, since the branch depends on the area chosen.
                mBranchBank = null;
                updateProvince();
                updateCity();
                updateBranchBank();
                mSelectCityLayout.setEnabled(true);
                mBranchBankLayout.setEnabled(mCityArea != null);
                mBindCardView.setEnabled(false);
            } else if (REQUEST_SELECT_CITY == requestCode) {
                mCityArea = data.getParcelableExtra("data");
                // A new city also invalidates the branch, so submit waits for a new branch search.
                mBranchBank = null;
                updateCity();
                updateBranchBank();
                mBranchBankLayout.setEnabled(true);
                mBindCardView.setEnabled(false);
            }
        }

    }

    private void updateProvince() {
        if (mProvinceArea == null) {
            mProvinceView.setText("请选择省");
        } else {
            mProvinceView.setText(mProvinceArea.getName());
        }
    }

    private void updateCity() {
        if (mCityArea == null) {
            mCityView.setText("请选择市");
        } else {
            mCityView.setText(mCityArea.getName());
        }
    }

    /**
     * Besides updating the label, each call stamps the card's bank code and name onto a named
     * branch, so the branch stays tied to mBank.
     */
    private void updateBranchBank() {
        if (mBranchBank == null || TextUtils.isEmpty(mBranchBank.getBranchName())) {
            mBranchBankView.setText("支行名称");
        } else {
            mBranchBank.setBankCode(mBank.getBankCode());
            mBranchBank.setBankName(mBank.getBankName());
            mBranchBankView.setText(mBranchBank.getBranchName());
        }
    }

    /**
     * Province and city are saved separately because onCreateView reads them back from saved state
     * instead of rebuilding them from the branch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("account_type", mAccountType);
        outState.putParcelable("bank", mBank);
        outState.putString("card_number", mCardNumber);
        outState.putParcelable("province", mProvinceArea);
        outState.putParcelable("city", mCityArea);
        outState.putParcelable("branch_bank", mBranchBank);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
