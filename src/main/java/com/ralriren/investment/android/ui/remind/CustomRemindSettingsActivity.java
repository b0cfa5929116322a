/*
 * Lets the user view and change custom investment-reminder filters: project types, an annual-rate
 * range and an investment-period range. Once the view is set up, a refresh fetch loads a
 * CustomRemindEntity. Its selected values are copied into the activity's fields and rendered as
 * three summary texts. The selection dialogs edit those same fields by item key and redraw the
 * matching summary. The save button sends the fields back as request parameters and closes the
 * activity when the reply has error code 0. Every selection dialog does nothing until mItem has
 * been loaded.
 */
package com.ralriren.investment.android.ui.remind;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.CustomRemindEntity;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.MenuHelper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.OnRangeSelectDialogSelectListener;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own click listener, handling the save button and three selection-row ids, and as
 * the swipe layout's refresh listener, so each pull reloads the whole entity from the server.
 */
public class CustomRemindSettingsActivity extends CommonBaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Returned by getTag.
     */
    private static final String TAG = CustomRemindSettingsActivity.class.getSimpleName();
    /** 项目类型摘要 */
    private TextView mTypeSummary;
    /** 年化利率摘要 */
    private TextView mRateSummary;
    /** 投资期限摘要 */
    private TextView mPeriodSummary;
    /** 正在提交数据的阻塞框 */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    /** 接口返回的数据对象 */
    private CustomRemindEntity mItem;
    /** 选择的利率起始值 */
    private int rateStart = -1;
    /** 选择的利率结束值 */
    private int rateEnd = -1;
    /** 选择的期限起始值 */
    private int limitStart = -1;
    /** 选择的期限结束值 */
    private int limitEnd = -1;
    /** 选择的项目分类 */
    private Set<Integer> selectProjectKeys = new HashSet<>();

    public CustomRemindSettingsActivity() {
        // 仅在 PREVENT_VERIFY 开启时引用 Hack 类
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_custom_remind_settings);
        mTypeSummary = (TextView) findViewById(R.id.summary);
        mRateSummary = (TextView) findViewById(R.id.summary1);
        mPeriodSummary = (TextView) findViewById(R.id.summary2);
        // Only the save button is given this listener here.
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.custom_remind_settings);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The layout's message queue runs the runnable after the current setup pass, so the first
        // load starts once the view is in place.
        mSwipeRefreshLayout.post(new Runnable() {
            {
                // The anonymous class's instance initializer repeats the constructor's guarded
                // Hack reference, so it runs each time such an object is created; the other
                // anonymous classes in this activity do the same.
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void run() {
                // The spinner is switched on by hand because this fetch starts from a direct call
                // rather than a user pull; both fetch callbacks switch it off.
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        super.prepareOptionsMenu(menu);
        // After the base class prepares the menu, the investment-reminder action is hidden on this
        // screen.
        MenuHelper.showMenu(menu, R.id.action_investment_reminder, false);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // The direction is ignored; every refresh refetches the full entity.
        fetchCustomRemindEntitys();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private void fetchCustomRemindEntitys() {
        RequestHelper.getRequest("https://app.invest.example/app/1.1/remind/selfdom/list",
                new TypeReference<HttpResult<CustomRemindEntity>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                }
                , new SimpleCallback<HttpResult<CustomRemindEntity>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<CustomRemindEntity> response) {
                        // Only error code 0 replaces mItem and redraws; any other code shows an
                        // error toast and leaves the earlier data and selections as they were.
                        if (response.getErrorCode() == 0) {
                            mItem = response.getData();
                            refreshView();
                        } else {
                            toastErrorMessage();
                        }
                        // Runs on both success outcomes; onServerError clears the spinner too, so
                        // it never stays on after a reply.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).enqueue();
    }

    /**
     * Copies the server's selected values over the local ones, so a refresh discards any choices
     * that have not been saved.
     */
    private void refreshView() {
        if (mItem != null) {
            rateStart = mItem.getSelectedRateStart();
            rateEnd = mItem.getSelectedRateEnd();
            limitStart = mItem.getSelectedLimitStart();
            limitEnd = mItem.getSelectedLimitEnd();
            // Cleared first so that keys from an earlier load do not survive next to the new ones.
            selectProjectKeys.clear();
            selectProjectKeys.addAll(mItem.getSelectedProjectsKey());
            refreshTypeSummary();
            refreshRateSummary();
            refreshPeriodSummary();
        }
    }

    /**
     * Builds "name+unit" for the start key and "~name+unit" for the end key, in list order. For
     * example, keys 1 and 3 with names 1 and 6 and unit 个月 give "1个月~6个月". If neither key matches,
     * the text is empty.
     */
    private void refreshPeriodSummary() {
        StringBuilder rateBuilder = new StringBuilder();
        List<CustomRemindEntity.Item> limitList = mItem.getLimitList();
        for(CustomRemindEntity.Item item : limitList) {
            if(item.getKey() == limitStart) {
                rateBuilder.append(item.getName()).append(item.getUnit());
            }
            // When start and end are the same key, the name is shown once instead of as "x~x".
            if(item.getKey() == limitEnd && limitStart != limitEnd) {
                rateBuilder.append("~").append(item.getName()).append(item.getUnit());
            }
        }
        mPeriodSummary.setText(rateBuilder.toString());
    }

    /**
     * Same rule as the period summary, applied to the rate list and the rate fields.
     */
    private void refreshRateSummary() {
        StringBuilder rateBuilder = new StringBuilder();
        List<CustomRemindEntity.Item> limitList = mItem.getRateList();
        for(CustomRemindEntity.Item item : limitList) {
            if(item.getKey() == rateStart) {
                rateBuilder.append(item.getName()).append(item.getUnit());
            }
            if(item.getKey() == rateEnd && rateStart != rateEnd) {
                rateBuilder.append("~").append(item.getName()).append(item.getUnit());
            }
        }
        mRateSummary.setText(rateBuilder.toString());
    }

    /**
     * Lists the names of the selected projects in the order of projectsList, each preceded by two
     * space_x4 strings.
     */
    private void refreshTypeSummary() {
        StringBuilder builder = new StringBuilder();
        List<CustomRemindEntity.ProjectItem> projectsList = mItem.getProjectsList();
        for (CustomRemindEntity.ProjectItem item : projectsList) {
            if (selectProjectKeys.contains(item.getKey())) {
                builder.append(getString(R.string.space_x4)).append(getString(R.string.space_x4)).append(item.getName());
            }
        }
        // Trims the first eight characters of a non-empty result; an empty builder, meaning no
        // matching keys, stays empty.
        if (builder.length() > 0) {
            builder.delete(0, 8);
        }
        mTypeSummary.setText(builder.toString());
    }

    /**
     * Blocks the screen with the dialog, then sends the current keys and ranges; the dialog is
     * dismissed whichever callback fires.
     */
    private void saveSelectedSessions() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getString(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");

        StringBuilder builder = new StringBuilder();
        // Joins the keys with commas and drops the leading one: {3, 7} gives ",3,7" and then
        // "3,7". An empty set sends "". The order follows HashSet iteration.
        for (Integer integer : selectProjectKeys) {
            builder.append(",").append(integer);
        }
        if (builder.length() > 0) {
            builder.delete(0, 1);
        }
        Map<String, String> params = new HashMap<>();
        params.put("projects", builder.toString());
        // Unset values are sent as the string "-1".
        params.put("rateStart", String.valueOf(rateStart));
        params.put("rateEnd", String.valueOf(rateEnd));
        params.put("limitStart", String.valueOf(limitStart));
        params.put("limitEnd", String.valueOf(limitEnd));
        RequestHelper.getRequest("https://app.invest.example/app/1.1/remind/selfdom/select",
                new TypeReference<JSONObject>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                }
                , new SimpleCallback<JSONObject>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        // The reply is read as a raw JSONObject, so the error code and message are
                        // taken by field name.
                        int errorCode = response.getIntValue("errorCode");
                        if (errorCode == 0) {
                            Toast.makeText(CustomRemindSettingsActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                            // The activity closes only on success; otherwise the server's
                            // errorMessage is shown in a toast and the user stays on the screen.
                            finish();
                        } else {
                            Toast.makeText(CustomRemindSettingsActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                        // dismissAllowingStateLoss allows the dismissal even after the activity's
                        // state has been saved.
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }).addParameters(params).enqueue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // If all four range fields are still -1 (nothing loaded or chosen), the click does
                // nothing.
                if (rateStart != -1 || rateEnd != -1 || limitStart != -1 || limitEnd != -1) {
                    saveSelectedSessions();
                }
                break;
            case R.id.type_layout:
                selectProjectType();
                break;
            case R.id.rate_layout:
                selectYearRate();
                break;
            case R.id.period_layout:
                selectPeriod();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a two-wheel range dialog over the period items, with the same values on both sides,
     * and writes the chosen keys back into limitStart and limitEnd.
     */
    private void selectPeriod() {
        if (mItem != null) {
            final List<CustomRemindEntity.Item> limitLists = mItem.getLimitList();
            int defaultLeftIndex = 0;
            int defaultRightIndex = 0;
            int size = limitLists.size();
            String[] values = new String[size];
            for (int i = 0; i < size; i++) {
                // Only the names are shown; the unit label is passed separately as unit_per_month.
                values[i] = String.valueOf(limitLists.get(i).getName());
                if (limitStart == limitLists.get(i).getKey()) {
                    defaultLeftIndex = i;
                }
                if (limitEnd == limitLists.get(i).getKey()) {
                    defaultRightIndex = i;
                }
            }
            OnRangeSelectDialogSelectListener mTypeSelectListener = new OnRangeSelectDialogSelectListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onRangeSelected(int leftIndex, int rightIndex) {
                    // Positions are swapped when the left one is larger, so limitStart always
                    // takes the key at the lower position. For example, left 3 and right 1 store
                    // key[1] as start and key[3] as end.
                    if (leftIndex > rightIndex) {
                        // Stores the item keys at the chosen dialog positions.
                        limitStart = limitLists.get(rightIndex).getKey();
                        limitEnd = limitLists.get(leftIndex).getKey();
                    } else {
                        limitStart = limitLists.get(leftIndex).getKey();
                        limitEnd = limitLists.get(rightIndex).getKey();
                    }
                    refreshPeriodSummary();
                }
            };
            // The positions of the items whose keys match limitStart and limitEnd are passed as the
            // initial positions. If no key matches, position 0 is used.
            UiHelper.showRangeSelectDialog(this, getString(com.ralriren.investment.android.R.string.select_invest_period_scope),
                    R.string.confirm, values, values,
                    getString(R.string.unit_per_month), defaultLeftIndex, defaultRightIndex, mTypeSelectListener);
        }
    }

    /**
     * Opens a multi-choice dialog over all project types, with each box pre-checked if its key is
     * currently selected.
     */
    private void selectProjectType() {
        if (mItem != null) {
            List<CustomRemindEntity.ProjectItem> projectLists = mItem.getProjectsList();
            int typeSize = projectLists.size();
            final Map<String, Integer> typeMap = new HashMap<>();
            final String[] typeValues = new String[typeSize];
            // A working copy of the check states; ticking boxes changes only this array, so
            // cancelling the dialog leaves selectProjectKeys as it was.
            final Boolean[] selectValues = new Boolean[typeSize];
            for (int i = 0; i < typeSize; i++) {
                // Keys are later found through the shown name; if two projects share a name, the
                // later key overwrites the earlier one.
                typeMap.put(projectLists.get(i).getName(), projectLists.get(i).getKey());
                typeValues[i] = projectLists.get(i).getName();
                selectValues[i] = selectProjectKeys.contains(projectLists.get(i).getKey());
            }
            DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    selectValues[which] = isChecked;
                }
            };

            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On OK each type is added or removed by its checked state, so this pass fully
                    // syncs the set for every listed type.
                    for (int i = 0; i < selectValues.length; i++) {
                        if (selectValues[i]) {
                            selectProjectKeys.add(typeMap.get(typeValues[i]));
                        } else {
                            selectProjectKeys.remove(typeMap.get(typeValues[i]));
                        }
                    }
                    refreshTypeSummary();
                }
            };
            UiHelper.showMultiChoiceDialog(this,
                    getString(com.ralriren.investment.android.R.string.select_project_type_scope),
                    R.string.confirm, typeValues, selectValues, multiChoiceClickListener, okListener);
        }
    }

    /**
     * Same range dialog as for the period, over the rate list, using the percent sign as the unit
     * label.
     */
    private void selectYearRate() {
        if (mItem != null) {
            List<CustomRemindEntity.Item> rateLists = mItem.getRateList();
            int defaultLeftIndex = 0;
            int defaultRightIndex = 0;
            int rateSize = rateLists.size();
            final String[] rateValues = new String[rateSize];
            final Map<Integer, Integer> nameKeymap = new HashMap<>();
            for (int i = 0; i < rateSize; i++) {
                rateValues[i] = String.valueOf(rateLists.get(i).getName());
                if (rateStart == rateLists.get(i).getKey()) {
                    defaultLeftIndex = i;
                }
                if (rateEnd == rateLists.get(i).getKey()) {
                    defaultRightIndex = i;
                }

                // For rate items getName is used as an Integer map key, and the later item wins if
                // two items share a name.
                nameKeymap.put(rateLists.get(i).getName(), rateLists.get(i).getKey());
            }

            OnRangeSelectDialogSelectListener mRateSelectListener = new OnRangeSelectDialogSelectListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onRangeSelected(int leftIndex, int rightIndex) {
                    // The chosen strings are parsed back to integers to look up their keys, which
                    // is why the display values must stay plain numbers. The swap keeps rateStart
                    // at the lower position.
                    if (leftIndex > rightIndex) {
                        rateStart = nameKeymap.get(Integer.valueOf(rateValues[rightIndex]));
                        rateEnd = nameKeymap.get(Integer.valueOf(rateValues[leftIndex]));
                    } else {
                        rateStart = nameKeymap.get(Integer.valueOf(rateValues[leftIndex]));
                        rateEnd = nameKeymap.get(Integer.valueOf(rateValues[rightIndex]));
                    }
                    refreshRateSummary();
                }
            };
            UiHelper.showRangeSelectDialog(this,
                    getString(com.ralriren.investment.android.R.string.select_year_rate_scope),
                    R.string.confirm, rateValues,
                    rateValues, getString(R.string.percent_sign),
                    defaultLeftIndex, defaultRightIndex, mRateSelectListener);
        }
    }

}
