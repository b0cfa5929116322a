/*
 * Loads the monthly salary plan settings from the server, lets the user edit a monthly amount, a
 * transfer-in day and one or more term preferences, and posts the result back. onCreate wires the
 * views and starts the init request, which fills the amount field and two Item lists under a
 * blocking dialog. The isSelected flags in those two lists are the single selection state: the
 * list dialogs read them through getSelectPos, write them back in onSave, and the refresh methods
 * and the save path read them again. After a successful save, the PARA_IS_EDIT_PREFERENCE extra
 * decides between opening the card selection screen and returning RESULT_OK.
 */
package com.ralriren.investment.android;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.widget.BaseListDialog;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 月薪计划设置界面
 * intent data:
 * PARA_IS_EDIT_PREFERENCE
 */
public class InvestByMonthPreferenceActivity extends CommonBaseActivity implements View.OnClickListener {

    public static final String PARA_IS_EDIT_PREFERENCE = "PARA_IS_EDIT_PREFERENCE";
    private static final String TAG = InvestByMonthPreferenceActivity.class.getSimpleName();
    /**
     * Comes from the PARA_IS_EDIT_PREFERENCE extra and defaults to false, which selects the
     * new-plan flow after saving.
     */
    private boolean isEditPreference = false;
    private ClearableEditText mAmountEditText;
    private TextView mTimeToTransferInTextView;
    private TextView mInvestDurationPreferenceTextView;
    /**
     * One blocking dialog instance serves both the init request and the save request, each time
     * with a different fragment tag.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    /**
     * Transfer-in day options from the init response's investDayList; dialog positions map
     * one-to-one onto indexes in this list.
     */
    private List<Item> mTimeToTransferInList = new ArrayList<Item>();
    /**
     * Term preference options from the init response's preferencesList, indexed the same way as
     * the multi-select dialog.
     */
    private List<Item> mInvestDurationList = new ArrayList<Item>();
    /**
     * Text from the init response that appears as the tip in the preference dialog's title.
     */
    private String mPreferencesListDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invest_by_month_preference);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.invest_by_month_preference_title);
        // Read before the views are wired so the save callback already knows which flow applies.
        isEditPreference = getIntent().getBooleanExtra(PARA_IS_EDIT_PREFERENCE, false);
        mAmountEditText = (ClearableEditText) findViewById(R.id.amount_input);

        mTimeToTransferInTextView = (TextView) findViewById(R.id.time_to_transfer_in);
        mTimeToTransferInTextView.setOnClickListener(this);
        mInvestDurationPreferenceTextView = (TextView) findViewById(R.id.invest_duration_preference);
        mInvestDurationPreferenceTextView.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        // Started last because the response callback writes into the views and listeners set up
        // above.
        fetchMoneySalaryPreferenceData();
    }

    private void fetchMoneySalaryPreferenceData() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");
        String url = SydApp.sHost + "1.1/fixedmonth/preferences/init";

        new FastJsonRequest<JSONObject>(url, new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject object, int errorCode) {
                if (errorCode == 0) {
                    JSONObject data = object.getJSONObject("data");
                    // The server sends the amount in cents; a value of 0 or less leaves the field
                    // empty so that only the hint shows.
                    long monthAmount = data.getLong("monthAmount");
                    mAmountEditText.setTextHint(data.getString("monthAmountHint"));
                    mPreferencesListDesc = data.getString("preferencesListDesc");
                    if (monthAmount > 0) {
                        // Integer division back to whole yuan drops any fraction, so 150050 cents
                        // shows as 1500.
                        mAmountEditText.setText(String.valueOf(monthAmount / 100));
                    }
                    JSONArray preferencesList = data.getJSONArray("preferencesList");
                    JSONArray investDayList = data.getJSONArray("investDayList");
                    // Cleared and refilled in place rather than replaced, so the lists that the
                    // click handlers read stay the same objects.
                    mTimeToTransferInList.clear();
                    // fastjson maps each JSON object onto Item through its setters, so the
                    // response keys must be codeName, codeValue and isSelected.
                    mTimeToTransferInList.addAll(JSON.parseArray(investDayList.toJSONString(), Item.class));
                    mInvestDurationList.clear();
                    mInvestDurationList.addAll(JSON.parseArray(preferencesList.toJSONString(), Item.class));
                    // Shows the selections that the server has already marked, for example when an
                    // existing plan is edited.
                    refreshTimeToTransferIn();
                    refreshInvestDuration();
                } else {
                    Toast.makeText(InvestByMonthPreferenceActivity.this,
                            object.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                    // Without the option lists the screen cannot be used, so a server error closes
                    // it after showing the message.
                    finish();
                }
                // Runs on both branches so the blocking dialog never stays up after a response.
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(InvestByMonthPreferenceActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                finish();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).enqueue();
    }

    /**
     * Checks only for empty text; whether the text is a valid integer is found later when onClick
     * parses it.
     */
    private boolean checkAmount() {
        String amount = mAmountEditText.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(this, "请填写金额", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Passes when at least one transfer-in option has isSelected equal to 1, and otherwise prompts
     * the user.
     */
    private boolean checkInvestDay() {
        boolean isChecked = false;
        for (Item item : mTimeToTransferInList) {
            if (item.getIsSelected() == 1) {
                isChecked = true;
                break;
            }
        }
        if (!isChecked) {
            Toast.makeText(this, "请选择您的转入时间", Toast.LENGTH_SHORT).show();
        }
        return isChecked;
    }

    /**
     * Same check for the term preferences; it also guarantees the comma-joined string built in
     * onClick is not empty.
     */
    private boolean checkPreferences() {
        boolean isChecked = false;
        for (Item item : mInvestDurationList) {
            if (item.getIsSelected() == 1) {
                isChecked = true;
                break;
            }
        }
        if (!isChecked) {
            Toast.makeText(this, "请选择您的期限偏好", Toast.LENGTH_SHORT).show();
        }
        return isChecked;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // The checks short-circuit, so only the first failing one shows its toast.
                if (!checkAmount() || !checkInvestDay() || !checkPreferences()) {
                    break;
                }
                try {
                    String investDay = "";
                    // The field holds whole yuan while the server works in cents, so 1500 becomes
                    // 150000. Input that is not a plain integer throws NumberFormatException,
                    // which the catch below logs and answers with the amount prompt; no request
                    // is sent.
                    long amount = Long.parseLong(mAmountEditText.getText().toString().trim()) * 100;

                    // 设置转入时间
                    for (Item item : mTimeToTransferInList) {
                        if (item.getIsSelected() == 1) {
                            // checkInvestDay has already ensured that at least one entry is
                            // selected, so investDay ends up non-empty.
                            investDay = item.getCodeValue();
                        }
                    }

                    // 设置期限偏好
                    StringBuilder preferences = new StringBuilder();
                    for (Item item : mInvestDurationList) {
                        if (item.getIsSelected() == 1) {
                            preferences.append(item.getCodeValue()).append(",");
                        }
                    }
                    // Removes the trailing comma, so "3,6," becomes "3,6"; checkPreferences
                    // guarantees the builder is not empty here.
                    preferences.deleteCharAt(preferences.length() - 1);

                    saveInvestByMonthPreference(amount, investDay, preferences.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    Toast.makeText(this, "请填写金额", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.time_to_transfer_in:
                // Built fresh on each click from the current flags, so the dialog always opens
                // with the latest selection.
                final BaseListDialog timeToTransferInDialog = new BaseListDialog(this);
                timeToTransferInDialog.setSelectMode(1);
                timeToTransferInDialog.setNumColumns(2);
                timeToTransferInDialog.setTitleText("选择转入时间");
                timeToTransferInDialog.setSaveText("完成");
                // Sized to the list and filled by getSelectPos with display names; the onSave
                // closure later reuses its length.
                final String[] items1 = new String[mTimeToTransferInList.size()];

                int[] poss1 = getSelectPos(mTimeToTransferInList, items1);
                timeToTransferInDialog.setItems(items1, poss1);
                timeToTransferInDialog.setOnSaveListener(new BaseListDialog.OnSaveListener() {
                    @Override
                    public void onSave(long[] selectedPositions) {
                        for (int i = 0; i < items1.length; i++) {
                            // Every flag is rewritten, not just the chosen ones.
                            // Arrays.binarySearch needs selectedPositions in ascending order. With
                            // four items and {2}, the flags become 0,0,1,0.
                            mTimeToTransferInList.get(i).setIsSelected(Arrays.binarySearch(selectedPositions, i) >= 0 ? 1 : 0);
                        }
                        refreshTimeToTransferIn();
                    }
                });
                timeToTransferInDialog.show();
                break;
            case R.id.invest_duration_preference:
                final BaseListDialog investDurationDialog = new BaseListDialog(this);
                investDurationDialog.setSelectMode(2);
                investDurationDialog.setNumColumns(1);
                investDurationDialog.setTitleText("选择投资偏好（可多选）");
                // The tip body is mPreferencesListDesc, taken from the init response.
                investDurationDialog.setTitleTip(getString(R.string.investment_preference), mPreferencesListDesc);
                investDurationDialog.setSaveText("完成");
                final String[] timeItems = new String[mInvestDurationList.size()];
                int[] poss = getSelectPos(mInvestDurationList, timeItems);
                investDurationDialog.setItems(timeItems, poss);
                investDurationDialog.setOnSaveListener(new BaseListDialog.OnSaveListener() {
                    @Override
                    public void onSave(long[] selectedPositions) {
                        for (int i = 0; i < timeItems.length; i++) {
                            // Same rewrite as the transfer-in dialog, except that several
                            // positions may come back, for example {0,2} giving 1,0,1.
                            mInvestDurationList.get(i).setIsSelected(Arrays.binarySearch(selectedPositions, i) >= 0 ? 1 : 0);
                        }
                        refreshInvestDuration();
                    }
                });
                investDurationDialog.show();
                break;
        }
    }

    /**
     * Writes each item's codeName into items, which must be at least as long as infos, and returns
     * the selected indexes in ascending order. Flags 1,0,1 give {0,2}.
     */
    private int[] getSelectPos(List<Item> infos, String[] items) {
        ArrayList<Integer> temp = new ArrayList<Integer>();
        Item item;
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            item = infos.get(i);
            items[i] = item.getCodeName();
            if (item.getIsSelected() == 1) {
                temp.add(i);
            }
        }
        int[] poss = new int[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
            poss[i] = temp.get(i);
        }
        return poss;
    }

    /**
     * One selectable option from the server. isSelected is an int, and only the value 1 counts as
     * selected everywhere in this class.
     */
    public static class Item {
        private String codeName;
        private String codeValue;
        private int isSelected;

        public String getCodeName() {
            return codeName;
        }

        public void setCodeName(String codeName) {
            this.codeName = codeName;
        }

        public int getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(int isSelected) {
            this.isSelected = isSelected;
        }

        public String getCodeValue() {
            return codeValue;
        }

        public void setCodeValue(String codeValue) {
            this.codeValue = codeValue;
        }
    }

    /**
     * Shows the codeName of the first selected transfer-in option, or clears the text when none is
     * selected.
     */
    private void refreshTimeToTransferIn() {
        StringBuilder text = new StringBuilder();
        boolean isChecked = false;
        for (Item item : mTimeToTransferInList) {
            if (item.getIsSelected() == 1) {
                text.append(item.getCodeName());
                isChecked = true;
                break;
            }
        }
        if (isChecked) {
            mTimeToTransferInTextView.setText(text);
        } else {
            mTimeToTransferInTextView.setText("");
        }
    }

    /**
     * Joins selected names with "、"; names A and C out of A, B, C show "A、C", and selecting all of
     * them shows the all_invest_item string instead.
     */
    private void refreshInvestDuration() {
        StringBuilder text = new StringBuilder();
        int checkedNum = 0;
        for (Item item : mInvestDurationList) {
            if (item.getIsSelected() == 1) {
                text.append(item.getCodeName()).append("、");
                checkedNum++;
            }
        }
        if (checkedNum == 0) {
            mInvestDurationPreferenceTextView.setText("");
        } else {
            // Drops the trailing separator; this is reached only when checkedNum is above 0, so
            // the builder is never empty.
            text.deleteCharAt(text.length() - 1);
            if (checkedNum == mInvestDurationList.size()) {
                mInvestDurationPreferenceTextView.setText(R.string.all_invest_item);
            } else {
                mInvestDurationPreferenceTextView.setText(text);
            }
        }
    }

    /**
     * monthAmount is in cents, investDay is one code value and preferences is a comma-joined list
     * of code values.
     */
    private void saveInvestByMonthPreference(final long monthAmount, final String investDay, final String preferences) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "saveInvestByMonthPreference");
        String url = SydApp.sHost + "1.1/fixedmonth/preferences/save";
        new FastJsonRequest<JSONObject>(url, new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject object, int errorCode) {
                // Dismissed before branching so the dialog is gone whether the screen navigates,
                // finishes or stays with a toast.
                mBlockedDialogFragment.dismissAllowingStateLoss();
                if (errorCode == 0) {
                    // In the new-plan flow this screen stays on the back stack while the card
                    // selection screen opens; in the edit flow it finishes and reports RESULT_OK
                    // to its caller.
                    if (!isEditPreference) {
                        // 保存成功跳转到关联卡页面
                        Intent intent = new Intent(InvestByMonthPreferenceActivity.this, SelectOrAddMonthSalaryCardActivity.class);
                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // On a server error the screen stays open so the user can correct the input
                    // and save again.
                    Toast.makeText(InvestByMonthPreferenceActivity.this, object.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(InvestByMonthPreferenceActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            // Adds the three fields to the map that the superclass returns; the values are
            // captured from the final arguments of the enclosing method.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = super.getParams();
                param.put("monthAmount", String.valueOf(monthAmount));
                param.put("investDay", investDay);
                param.put("preferences", preferences);
                // Writes every request parameter, the amount included, to the info log.
                Log.i(TAG, Arrays.toString(param.entrySet().toArray()));
                return param;
            }
        }.enqueue();
    }

    /**
     * Returns the simple class name, the same value used for logging.
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
