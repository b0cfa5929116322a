/*
 * Lets the user set a monthly investment preference (an amount, a transfer-in item and one or more
 * duration items), loaded from and saved to a remote endpoint. onCreate wires the views and starts
 * fetchMoneySalaryPreferenceData, which fills mTimeToTransferInList and mInvestDurationList with
 * Item objects parsed from the response and redraws the two summary labels. Tapping a label opens
 * a BaseListDialog whose save callback writes isSelected back into the matching list; tapping save
 * validates the inputs and posts them through saveInvestByMonthPreference. Both requests block the
 * screen with mBlockedDialogFragment until a response arrives. The PARA_IS_EDIT_PREFERENCE extra
 * decides whether a successful save returns RESULT_OK or opens SelectOrAddMonthSalaryCardActivity.
 */
package com.ralriren.investment.android.ui.investment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.net.FastJsonRequest;
import com.ralriren.investment.android.net.SydJsonResponseListener;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.widget.BaseListDialog;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InvestByMonthPreferenceActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = InvestByMonthPreferenceActivity.class.getSimpleName();

    /**
     * Intent extra key; when true, a successful save finishes with RESULT_OK instead of opening
     * SelectOrAddMonthSalaryCardActivity.
     */
    public static final String PARA_IS_EDIT_PREFERENCE = "PARA_IS_EDIT_PREFERENCE";

    private boolean isEditPreference = false;

    private ClearableEditText mAmountEditText;
    private TextView mTimeToTransferInTextView;
    private TextView mInvestDurationPreferenceTextView;

    /**
     * Explanatory text from the init response, shown as the title tip of the duration dialog; null
     * until the fetch succeeds.
     */
    private String mPreferencesListDesc;

    /**
     * One dialog instance serves both the load and the save request; each call updates its message
     * and shows it, and the response handlers dismiss it with state loss allowed, so a dismiss
     * after onSaveInstanceState does not throw.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    /**
     * These two lists hold all selection state: the dialogs read isSelected from them, their save
     * callbacks write it back, and the labels and the save request are built from them. Both stay
     * empty until the init request succeeds.
     */
    private List<Item> mTimeToTransferInList = new ArrayList<>();
    private List<Item> mInvestDurationList = new ArrayList<>();

    /**
     * Prints Hack.class only when PatchVerifier.PREVENT_VERIFY is true and swallows any Throwable;
     * the same block recurs in the anonymous classes and in Item.
     */
    public InvestByMonthPreferenceActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invest_by_month_preference);

        // Defaults to false, so a plain launch takes the first-time path after saving.
        isEditPreference = getIntent().getBooleanExtra(PARA_IS_EDIT_PREFERENCE, false);

        mAmountEditText = (ClearableEditText) findViewById(R.id.amount_input);

        mTimeToTransferInTextView = (TextView) findViewById(R.id.time_to_transfer_in);
        mTimeToTransferInTextView.setOnClickListener(this);

        mInvestDurationPreferenceTextView = (TextView) findViewById(R.id.invest_duration_preference);
        mInvestDurationPreferenceTextView.setOnClickListener(this);

        findViewById(R.id.save).setOnClickListener(this);

        // Called on every onCreate, so each recreation of the activity reloads both lists from the
        // server.
        fetchMoneySalaryPreferenceData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitle(R.string.invest_by_month_preference_title);
    }

    /**
     * Shows the blocking dialog, then requests the init data. On errorCode 0 it fills the amount
     * field, hint, description and both lists; a nonzero code or a network error shows a message
     * and closes the activity. Both callbacks dismiss the dialog.
     */
    private void fetchMoneySalaryPreferenceData() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");
        String requestUrl = "https://mobile.lender.example/app/1.1/fixedmonth/preferences/init";
        new FastJsonRequest<>(requestUrl, new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SydJsonResponseListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                if (errorCode == 0) {
                    JSONObject data = response.getJSONObject("data");

                    long monthAmount = data.getLong("monthAmount");
                    mAmountEditText.setTextHint(data.getString("monthAmountHint"));
                    mPreferencesListDesc = data.getString("preferencesListDesc");
                    // The server sends the amount in cents
                    if (monthAmount > 0) {
                        // Integer division drops any cents, so 12345 becomes "123". A zero or
                        // negative amount leaves the field empty, and only the hint shows.
                        mAmountEditText.setText(String.valueOf(monthAmount / 100));
                    }

                    JSONArray preferencesList = data.getJSONArray("preferencesList");
                    JSONArray investDayList = data.getJSONArray("investDayList");

                    // Clearing before addAll keeps a repeated load from appending duplicates. Each
                    // array is re-serialized and parsed as Item, so every entry's codeName,
                    // codeValue and isSelected map onto the setters.
                    mTimeToTransferInList.clear();
                    mTimeToTransferInList.addAll(JSON.parseArray(investDayList.toJSONString(), Item.class));
                    mInvestDurationList.clear();
                    mInvestDurationList.addAll(JSON.parseArray(preferencesList.toJSONString(), Item.class));

                    // The labels start from the server's initial isSelected flags.
                    refreshTimeToTransferIn();
                    refreshInvestDuration();
                } else {
                    Toast.makeText(InvestByMonthPreferenceActivity.this,
                            response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                    // finish() runs before the dismiss below, and the dismiss is still reached.
                    finish();
                }
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(InvestByMonthPreferenceActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                finish();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).enqueue();
    }

    /**
     * Rejects only an empty field. Non-numeric or whitespace-only text passes here and fails at
     * the parse in onClick, where the catch shows the same prompt.
     */
    private boolean checkAmount() {
        String amountText = mAmountEditText.getText().toString();
        if (TextUtils.isEmpty(amountText)) {
            Toast.makeText(InvestByMonthPreferenceActivity.this, "\u8bf7\u586b\u5199\u91d1\u989d", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns true if at least one transfer-in item has isSelected == 1, and otherwise toasts a
     * prompt. An empty list counts as nothing selected.
     */
    private boolean checkInvestDay() {
        boolean hasCheckItem = false;
        for (Item item : mTimeToTransferInList) {
            if (item.getIsSelected() == 1) {
                hasCheckItem = true;
                break;
            }
        }

        if (!hasCheckItem) {
            Toast.makeText(InvestByMonthPreferenceActivity.this, "\u8bf7\u9009\u62e9\u60a8\u7684\u8f6c\u5165\u65f6\u95f4", Toast.LENGTH_SHORT).show();
        }

        return hasCheckItem;
    }

    /**
     * Same rule as checkInvestDay, applied to the duration list.
     */
    private boolean checkPreferences() {
        boolean hasCheckItem = false;
        for (Item item : mInvestDurationList) {
            if (item.getIsSelected() == 1) {
                hasCheckItem = true;
                break;
            }
        }

        if (!hasCheckItem) {
            Toast.makeText(InvestByMonthPreferenceActivity.this, "\u8bf7\u9009\u62e9\u60a8\u7684\u671f\u9650\u504f\u597d", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // The && chain short-circuits, so only the first failing check shows its prompt
                // and the user sees one message at a time.
                if (checkAmount() && checkInvestDay() && checkPreferences()) {
                    try {
                        String investDay = "";
                        // Whole units typed by the user go back to cents: "250" becomes 25000.
                        // trim() lets surrounding spaces through, but blank text still throws.
                        long monthAmount = Long.parseLong(mAmountEditText.getText().toString().trim()) * 100;
                        // There is no break here: if several transfer-in items are selected, the
                        // last one's codeValue is sent, while refreshTimeToTransferIn shows the
                        // first.
                        for (Item item : mTimeToTransferInList) {
                            if (item.getIsSelected() == 1) {
                                investDay = item.getCodeValue();
                            }
                        }
                        // Builds a comma-separated list of the selected codeValues, so values "3"
                        // and "6" give "3,6". checkPreferences has already ensured at least one is
                        // selected, so removing the trailing comma never runs on an empty builder.
                        StringBuilder sb = new StringBuilder();
                        for (Item item : mInvestDurationList) {
                            if (item.getIsSelected() == 1) {
                                sb.append(item.getCodeValue());
                                sb.append(",");
                            }
                        }
                        String preferences = sb.deleteCharAt(sb.length() - 1).toString();

                        saveInvestByMonthPreference(monthAmount, investDay, preferences);
                    } catch (Exception e) {
                        // Any exception is logged and the amount prompt is shown; no request
                        // goes out.
                        Log.e(TAG, "input: " + mAmountEditText.getText(), e);
                        Toast.makeText(InvestByMonthPreferenceActivity.this, "\u8bf7\u586b\u5199\u91d1\u989d", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.time_to_transfer_in:
                // Uses select mode 1 in two columns; the item names and initial positions come
                // from the list as it stands when the dialog opens.
                final BaseListDialog timeToTransferInDialog = new BaseListDialog(InvestByMonthPreferenceActivity.this);
                timeToTransferInDialog.setSelectMode(1);
                timeToTransferInDialog.setNumColumns(2);
                timeToTransferInDialog.setTitleText("\u9009\u62e9\u8f6c\u5165\u65f6\u95f4");
                timeToTransferInDialog.setSaveText("\u5b8c\u6210");

                // items1 is sized to the list at open time, and onSave indexes the list by the
                // same positions, so the list must not change while the dialog is open.
                final String[] items1 = new String[mTimeToTransferInList.size()];
                int[] poss1 = getSelectPos(mTimeToTransferInList, items1);
                timeToTransferInDialog.setItems(items1, poss1);

                timeToTransferInDialog.setOnSaveListener(new BaseListDialog.OnSaveListener() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onSave(long[] checkedPos) {
                        for (int i = 0; i < items1.length; i++) {
                            mTimeToTransferInList.get(i).setIsSelected(Arrays.binarySearch(checkedPos, i) >= 0 ? 1 : 0);
                        }
                        refreshTimeToTransferIn();
                    }
                });
                timeToTransferInDialog.show();

                break;

            case R.id.invest_duration_preference:
                final BaseListDialog investDurationDialog = new BaseListDialog(InvestByMonthPreferenceActivity.this);
                // Uses select mode 2 in one column. The title tip carries mPreferencesListDesc,
                // which is still null if this opens before the init request succeeds.
                investDurationDialog.setSelectMode(2);
                investDurationDialog.setNumColumns(1);
                investDurationDialog.setTitleText("\u9009\u62e9\u6295\u8d44\u504f\u597d\uff08\u53ef\u591a\u9009\uff09");
                investDurationDialog.setTitleTip(getString(R.string.investment_preference), mPreferencesListDesc);
                investDurationDialog.setSaveText("\u5b8c\u6210");

                final String[] items = new String[mInvestDurationList.size()];
                int[] poss = getSelectPos(mInvestDurationList, items);
                investDurationDialog.setItems(items, poss);

                investDurationDialog.setOnSaveListener(new BaseListDialog.OnSaveListener() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onSave(long[] checkedPos) {
                        for (int i = 0; i < items.length; i++) {
                            mInvestDurationList.get(i).setIsSelected(Arrays.binarySearch(checkedPos, i) >= 0 ? 1 : 0);
                        }
                        refreshInvestDuration();
                    }
                });
                investDurationDialog.show();

                break;

            default:
                break;
        }
    }

    /**
     * Copies each entry's codeName into items at the same index and returns, in ascending order,
     * the indices whose isSelected is 1; items must be at least as long as list. For flags [0,1,1]
     * it returns [1,2].
     */
    private int[] getSelectPos(List<Item> list, String[] items) {
        ArrayList<Integer> pos = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Item item = list.get(i);
            items[i] = item.getCodeName();
            if (item.getIsSelected() == 1) {
                pos.add(i);
            }
        }
        int[] poss = new int[pos.size()];
        for (int i = 0; i < pos.size(); i++) {
            poss[i] = pos.get(i);
        }
        return poss;
    }

    /**
     * Shows the codeName of the first selected transfer-in item, or clears the label when none is
     * selected; because of the break, the builder never holds more than one name.
     */
    private void refreshTimeToTransferIn() {
        boolean hasCheckItem = false;
        StringBuilder sb = new StringBuilder();

        for (Item item : mTimeToTransferInList) {
            if (item.getIsSelected() == 1) {
                hasCheckItem = true;
                sb.append(item.getCodeName());
                break;
            }
        }

        if (hasCheckItem) {
            mTimeToTransferInTextView.setText(sb);
        } else {
            mTimeToTransferInTextView.setText("");
        }
    }

    /**
     * Joins the selected codeNames with a separator after each, then drops the trailing one. When
     * every item is selected, the label shows all_invest_item instead: with three items all
     * flagged, checkItemSize 3 equals the list size. An empty list never reaches that case,
     * because zero selections clears the label first.
     */
    private void refreshInvestDuration() {
        StringBuilder sb = new StringBuilder();
        int checkItemSize = 0;
        for (Item item : mInvestDurationList) {
            if (item.getIsSelected() == 1) {
                sb.append(item.getCodeName());
                sb.append("\u3001");
                checkItemSize++;
            }
        }

        if (checkItemSize == 0) {
            mInvestDurationPreferenceTextView.setText("");
        } else {
            sb.deleteCharAt(sb.length() - 1);
            if (checkItemSize == mInvestDurationList.size()) {
                mInvestDurationPreferenceTextView.setText(R.string.all_invest_item);
            } else {
                mInvestDurationPreferenceTextView.setText(sb);
            }
        }
    }

    /**
     * Posts the validated values, with monthAmount in cents and preferences comma-separated. On
     * success the blocking dialog is dismissed before the result is handled; on a network error it
     * is dismissed after the toast.
     */
    private void saveInvestByMonthPreference(final long monthAmount, final String investDay, final String preferences) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "saveInvestByMonthPreference");
        String requestUrl = "https://mobile.lender.example/app/1.1/fixedmonth/preferences/save";
        new FastJsonRequest<JSONObject>(requestUrl, new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SydJsonResponseListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                mBlockedDialogFragment.dismissAllowingStateLoss();
                if (errorCode == 0) {
                    // First-time setup moves on to choosing a card without finishing, so this
                    // screen stays on the back stack. Edit mode reports RESULT_OK to the caller
                    // and closes.
                    if (!isEditPreference) {
                        Intent intent = new Intent(InvestByMonthPreferenceActivity.this, SelectOrAddMonthSalaryCardActivity.class);
                        startActivity(intent);
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    // A server-side rejection keeps the screen open, so the user can change the
                    // values and save again.
                    Toast.makeText(InvestByMonthPreferenceActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(InvestByMonthPreferenceActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("monthAmount", String.valueOf(monthAmount));
                params.put("investDay", investDay);
                params.put("preferences", preferences);
                Log.i(TAG, Arrays.toString(params.entrySet().toArray()));
                return params;
            }
        }.enqueue();
    }

    /**
     * Filled by fastjson from the init response's arrays. isSelected uses 1 for selected and
     * treats any other value as not selected, matching the == 1 checks throughout.
     */
    public static class Item {
        private String codeName;
        private String codeValue;
        private int isSelected;

        public Item() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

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

    @Override
    protected String getTag() {
        return TAG;
    }
}
