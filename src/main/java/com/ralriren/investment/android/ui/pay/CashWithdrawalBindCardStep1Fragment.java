/*
 * Collects the bank and card number for binding a withdrawal card and hands them to the
 * branch-selection step. Arguments or saved state fill the fields in onCreate, and onResume copies
 * them into the views. The bank comes back from FinancingSelectBankActivity through
 * onActivityResult. The next-step button validates the input, then swaps in
 * CashWithdrawalBindCardStep2Fragment on the back stack.
 */
package com.ralriren.investment.android.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.InvestBankEntity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;

public class CashWithdrawalBindCardStep1Fragment extends CommonFragment implements
        View.OnClickListener {
    private static final String TAG = CashWithdrawalBindCardStep1Fragment.class.getSimpleName();

    /**
     * Request code for the bank picker; onActivityResult accepts a result only for this code with
     * RESULT_OK.
     */
    private static final int REQUEST_SELECT_BANK = 1;

    private CashWithdrawalBindCardActivity mActivity;

    private int mAccountType;
    private String mRealName;
    private String mId5;
    private InvestBankEntity mBankEntity;

    private TextView mNameView;
    private TextView mIdView;
    private TextView mBankView;
    private ClearableEditText mBankCardNumberView;

    /**
     * When true, the bank picker and the number field stay editable; when false, freezeCard locks
     * them in onResume.
     */
    private boolean mCanChangeCard;

    /**
     * The extras keys must match the ones onCreate reads. No "bank" entry is put here, so a
     * fragment built by this factory starts with no bank and an editable card.
     */
    public static CashWithdrawalBindCardStep1Fragment newInstance(int accountType,
                                                                  String realName, String id5) {
        CashWithdrawalBindCardStep1Fragment fragment = new CashWithdrawalBindCardStep1Fragment();
        Bundle b = new Bundle();
        b.putInt("account_type", accountType);
        b.putString("real_name", realName);
        b.putString("id5", id5);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires CashWithdrawalBindCardActivity as the host; any other activity throws
        // ClassCastException here.
        mActivity = (CashWithdrawalBindCardActivity) getActivity();
        Bundle b = getArguments();
        // On first creation the arguments are the source. After recreation the saved bundle takes
        // over, so a bank picked in the meantime and the lock flag survive.
        if (savedInstanceState == null) {
            mAccountType = b.getInt("account_type");
            mRealName = b.getString("real_name");
            mId5 = b.getString("id5");
            mBankEntity = b.getParcelable("bank");
            // A bank supplied up front locks the card; with no bank the user must pick one, so the
            // fields stay open.
            mCanChangeCard = mBankEntity == null;
        } else {
            mAccountType = savedInstanceState.getInt("account_type");
            mRealName = savedInstanceState.getString("real_name");
            mId5 = savedInstanceState.getString("id5");
            mBankEntity = savedInstanceState.getParcelable("bank");
            mCanChangeCard = savedInstanceState.getBoolean("can_change");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_withdrawal_bind_card_step1,
                container, false);
        setupToolbar(view);
        // Type 2 and type 1 choose the toolbar title. Any other value shows an error toast and
        // finishes the host, yet the view is still built and returned.
        if (mAccountType == 2) {
            mToolbar.setTitle("绑定理财银行卡");
        } else if (mAccountType == 1) {
            mToolbar.setTitle("绑定网贷银行卡");
        } else {
            new ToastBuilder("账户错误").show();
            mActivity.finish();
        }
        mNameView = (TextView) view.findViewById(R.id.name);
        mNameView.setText("开户人姓名：" + User.hideName(mRealName, 1, 0));
        mIdView = (TextView) view.findViewById(R.id.user_id_card);
        mIdView.setText("身份证号码：" + User.hideName(mId5, 6, 1));
        mBankView = (TextView) view.findViewById(R.id.select_bank);
        mBankCardNumberView = (ClearableEditText) view.findViewById(R.id.bank_card_number);
        mBankView.setOnClickListener(this);
        view.findViewById(R.id.next_step).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the return from the bank picker, so the views
        // always show the current entity and lock state.
        if (mBankEntity != null) {
            mBankView.setText(mBankEntity.getBankName());
            mBankCardNumberView.setText(mBankEntity.getCardNumber());
        }
        if (mCanChangeCard) {
            defrostCard();
        } else {
            freezeCard();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("account_type", mAccountType);
        outState.putString("real_name", mRealName);
        outState.putString("id5", mId5);
        outState.putParcelable("bank", mBankEntity);
        outState.putBoolean("can_change", mCanChangeCard);
    }

    /**
     * Besides disabling both inputs, it hides the field's clear button so a preset number cannot
     * be wiped.
     */
    private void freezeCard() {
        mBankView.setEnabled(false);
        mBankCardNumberView.setEnabled(false);
        mBankCardNumberView.getClearView().setVisibility(View.GONE);
    }

    /**
     * Re-enables the inputs only; the clear button's visibility is not touched here.
     */
    private void defrostCard() {
        mBankView.setEnabled(true);
        mBankCardNumberView.setEnabled(true);
    }

    /**
     * Checks in order: a bank, then a non-empty trimmed number, then a length of 10 to 30
     * characters. Only trailing and leading spaces are trimmed, so "  123456789  " becomes 9
     * characters and fails, while inner spaces still count toward the length.
     */
    private boolean checkInput() {
        boolean result = false;
        if (mBankEntity == null) {
            new ToastBuilder("请先选择银行").setDuration(Toast.LENGTH_LONG).show();
        } else {
            String cardNumber = mBankCardNumberView.getText().toString().trim();
            if (cardNumber.isEmpty()) {
                new ToastBuilder("请输入银行卡号").setDuration(Toast.LENGTH_LONG).show();
            } else if (cardNumber.length() < 10 || cardNumber.length() > 30) {
                new ToastBuilder("请输入有效的银行卡").setDuration(Toast.LENGTH_LONG).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_bank:
                Intent intent = new Intent(mActivity, FinancingSelectBankActivity.class);
                intent.putExtra("type", "cashWithdrawal");
                startActivityForResult(intent, REQUEST_SELECT_BANK);
                break;
            case R.id.next_step:
                if (checkInput()) {
                    // The entity keeps the raw text. The trimmed value travels as the separate
                    // card-number argument that step 2 submits.
                    mBankEntity.setCardNumber(mBankCardNumberView.getText().toString());
                    Fragment newFragment = CashWithdrawalBindCardStep2Fragment.newInstance(mAccountType,
                            mBankEntity, mBankCardNumberView.getText().toString().trim());
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Replacing the whole content area with a back-stack entry lets Back return to
                    // this step with its fields intact.
                    ft.replace(android.R.id.content, newFragment, "step2");
                    ft.addToBackStack(null);
                    ft.commit();

                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_BANK && resultCode == Activity.RESULT_OK) {
            // A newly picked bank replaces the whole entity. The number typed so far is carried
            // into it so that onResume puts it back into the text field.
            mBankEntity = data.getParcelableExtra("data");
            mBankEntity.setCardNumber(mBankCardNumberView.getText().toString());
            mBankView.setText(mBankEntity.getBankName());
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
