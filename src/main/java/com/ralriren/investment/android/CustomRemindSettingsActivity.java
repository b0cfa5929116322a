/*
 * Loads the user's custom remind conditions from the server when the screen starts, with the swipe
 * refresh spinner shown. It then keeps the chosen project keys and the rate and period bounds in
 * fields. Dialogs for project type, yearly rate and investment period edit those fields and
 * rewrite the matching summary text. Save posts them to the server and closes the screen on
 * success. The bounds start at -1 and stay that way until a response fills them. Each dialog does
 * nothing while mItem is still null.
 */
package com.ralriren.investment.android;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.OnRangeSelectDialogSelectListener;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomRemindSettingsActivity extends CommonBaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = CustomRemindSettingsActivity.class.getSimpleName();
    private TextView mTypeSummary;
    private TextView mRateSummary;
    private TextView mPeriodSummary;
    /**
     * Created once with the activity and reused for every save, to block input while the request
     * runs.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment
            .newInstance();
    private Button mSaveButton;
    /**
     * Last response from the list request; it supplies the option lists and the server's current
     * selection.
     */
    private CustomRemindItem mItem;
    /**
     * Rate and period bounds hold item keys, not list positions. -1 means nothing is chosen yet.
     */
    private int rateStart = -1;
    private int rateEnd = -1;
    private int limitStart = -1;
    private int limitEnd = -1;
    /**
     * Keys of the selected project types. It is replaced from the server in refreshView and edited
     * by the project dialog.
     */
    private Set<Integer> selectProjectKeys = new HashSet<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_remind_settings);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.custom_remind_settings);
        mTypeSummary = (TextView) findViewById(R.id.summary);
        mRateSummary = (TextView) findViewById(R.id.summary1);
        mPeriodSummary = (TextView) findViewById(R.id.summary2);
        mSaveButton = (Button) findViewById(R.id.save);
        mSaveButton.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the layout's message queue, so the spinner turns on and the first load starts
        // once onPostCreate has returned.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        fetchCustomRemindItems();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private void fetchCustomRemindItems() {
        // The response is parsed by fastjson into HttpResult<CustomRemindItem> through the type
        // reference.
        String requestUrl = SydApp.sHost + "1.1/remind/selfdom/list";
        FastJsonRequest<HttpResult<CustomRemindItem>> request = new FastJsonRequest<HttpResult<CustomRemindItem>>(
                requestUrl,
                new TypeReference<HttpResult<CustomRemindItem>>() {},
                /* listener */
                new SydResponseListener<HttpResult<CustomRemindItem>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<CustomRemindItem> response,
                            int errorCode) {
                        // A zero errorCode means success: the data is kept and every summary is
                        // rebuilt. Any other code shows the server's message and leaves the
                        // earlier state as it was.
                        if (errorCode == 0) {
                            mItem = response.getData();
                            refreshView();
                        } else {
                            Toast.makeText(CustomRemindSettingsActivity.this,
                                    response.getErrorMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The spinner is stopped on both the success and the server-error path,
                        // and the network error listener below stops it too.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                },
                /* error listener */
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(CustomRemindSettingsActivity.this,
                                R.string.loading_error,
                                Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
        request.enqueue();
    }

    private void refreshView() {
        // A null payload leaves the fields and summaries untouched.
        if (null != mItem) {
            rateStart = mItem.getSelectedRateStart();
            rateEnd = mItem.getSelectedRateEnd();
            limitStart = mItem.getSelectedLimitStart();
            limitEnd = mItem.getSelectedLimitEnd();
            // The set is cleared first so the server's selection replaces the local one instead of
            // being merged into it.
            selectProjectKeys.clear();
            selectProjectKeys.addAll(mItem.getSelectedProjectsKey());
            refreshTypeSummary();
            refreshRateSummary();
            refreshPeriodSummary();
        }
    }

    /**
     * Builds text such as "3m~12m". The name and unit of the item whose key equals limitStart are
     * appended, then "~" and the item whose key equals limitEnd. Pieces are appended in list
     * order, not bound order.
     */
    private void refreshPeriodSummary() {
        StringBuilder rateBuilder = new StringBuilder();
        List<CustomRemindItem.Item> limitList = mItem.getLimitList();
        for (CustomRemindItem.Item item : limitList) {
            if (item.getKey() == limitStart) {
                rateBuilder.append(item.getName())
                        .append(item.getUnit());
            }
            // When both bounds point at the same key, only one value is shown. When neither key
            // matches, as with -1, the text is empty.
            if (item.getKey() == limitEnd && limitStart != limitEnd) {
                rateBuilder.append("~").append(item.getName()).append(item.getUnit());
            }
        }
        mPeriodSummary.setText(rateBuilder.toString());
    }

    /**
     * Works like refreshPeriodSummary, but over the rate list and the rate bounds.
     */
    private void refreshRateSummary() {
        StringBuilder rateBuilder = new StringBuilder();
        List<CustomRemindItem.Item> limitList = mItem.getRateList();
        for (CustomRemindItem.Item item : limitList) {
            if (item.getKey() == rateStart) {
                rateBuilder.append(item.getName())
                        .append(item.getUnit());
            }
            if (item.getKey() == rateEnd && rateStart != rateEnd) {
                rateBuilder.append("~").append(item.getName()).append(item.getUnit());
            }
        }
        mRateSummary.setText(rateBuilder.toString());
    }

    private void refreshTypeSummary() {
        StringBuilder builder = new StringBuilder();
        List<CustomRemindItem.ProjectItem> projectsList = mItem.getProjectsList();
        for (CustomRemindItem.ProjectItem item : projectsList) {
            // Projects come out in the order of the server list, not the order of the selected-key
            // set.
            if (selectProjectKeys.contains(item.getKey())) {
                builder.append(getString(R.string.space_x4)).append(getString(R.string.space_x4))
                        .append(item.getName());
            }
        }
        if (builder.length() > 0) {
            // Each name is preceded by two space_x4 strings. Deleting the first 8 characters drops
            // the leading separator when those two strings are 8 characters together.
            builder.delete(0, 8);
        }
        mTypeSummary.setText(builder.toString());
    }

    private void saveSelectedSessions() {
        // The blocking dialog is shown before the request is queued and dismissed in both
        // callbacks.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getString(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        String requestUrl = SydApp.sHost + "1.1/remind/selfdom/select";
        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
                requestUrl,
                new TypeReference<JSONObject>() {},
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        if (errorCode == 0) {
                            Toast.makeText(CustomRemindSettingsActivity.this,
                                    getString(R.string.save_success),
                                    Toast.LENGTH_SHORT).show();
                            // The screen closes only on a zero errorCode; otherwise the server's
                            // errorMessage field is shown and the user can try again.
                            finish();
                        } else {
                            Toast.makeText(CustomRemindSettingsActivity.this,
                                    response.getString("errorMessage"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Dismissing while allowing state loss avoids a failure when the activity
                        // has already saved its state or is finishing after finish().
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(CustomRemindSettingsActivity.this,
                                R.string.loading_error,
                                Toast.LENGTH_SHORT).show();
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                StringBuilder builder = new StringBuilder();
                for (Integer integer : selectProjectKeys) {
                    builder.append(",").append(integer);
                }
                if (builder.length() > 0) {
                    // Removes the leading comma. For example, keys {2, 5} give ",2,5" and then
                    // "2,5". An empty set sends an empty string.
                    builder.delete(0, 1);
                }
                Map<String, String> params = super.getParams();
                params.put("projects", builder.toString());
                // Unset bounds are sent as "-1".
                params.put("rateStart", String.valueOf(rateStart));
                params.put("rateEnd", String.valueOf(rateEnd));
                params.put("limitStart", String.valueOf(limitStart));
                params.put("limitEnd", String.valueOf(limitEnd));
                if (SydApp.DEBUG) {
                    Log.i(TAG, Arrays.toString(params.entrySet().toArray()));
                }
                return params;
            }
        };
        request.enqueue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                //至少满足选择一个条件
                if (rateStart == -1 && rateEnd == -1 && limitStart == -1 && limitEnd == -1) {
                    return;
                }
                saveSelectedSessions();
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

    private void selectPeriod() {
        if (null != mItem) {
            // Each default index is the list position whose key equals the current bound. It stays
            // 0 when no key matches, such as while a bound is still -1.
            List<CustomRemindItem.Item> limitLists = mItem.getLimitList();
            int size = limitLists.size();
            String[] values = new String[size];
            int defaultLeftIndex = 0;
            int defaultRightIndex = 0;
            for (int i = 0; i < size; i++) {
                values[i] = String.valueOf(limitLists.get(i).getName());
                if (limitStart == limitLists.get(i).getKey()) {
                    defaultLeftIndex = i;
                }
                if (limitEnd == limitLists.get(i).getKey()) {
                    defaultRightIndex = i;
                }
            }
            // Reads the list captured from mItem at the time the dialog opened, so the chosen
            // positions index that same list.
            OnRangeSelectDialogSelectListener mTypeSelectListener = new OnRangeSelectDialogSelectListener() {

                @Override
                public void onRangeSelected(int leftIndex, int rightIndex) {
                    // Positions are swapped so start is never after end. The item keys at
                    // those positions are stored here.
                    if (leftIndex > rightIndex) {
                        limitStart = limitLists.get(rightIndex).getKey();
                        limitEnd = limitLists.get(leftIndex).getKey();
                    } else {
                        limitStart = limitLists.get(leftIndex).getKey();
                        limitEnd = limitLists.get(rightIndex).getKey();
                    }
                    refreshPeriodSummary();
                }
            };
            // The positions of the current bounds are passed as the dialog's initial positions.
            UiHelper.showRangeSelectDialog(CustomRemindSettingsActivity.this,
                    getString(R.string.select_invest_period_scope),
                    R.string.confirm,
                    values,
                    values,
                    getString(R.string.unit_per_month),
                    defaultLeftIndex,
                    defaultRightIndex,
                    mTypeSelectListener);
        }
    }

    private void selectProjectType() {
        if (null != mItem) {
            List<CustomRemindItem.ProjectItem> projectLists = mItem.getProjectsList();
            int typeSize = projectLists.size();
            // Maps a display name back to its key. If two projects share a name, the later key
            // wins, and both rows resolve to it.
            final Map<String, Integer> typeMap = new HashMap<String, Integer>();
            String[] typeValues = new String[typeSize];
            // This array is shared by both listeners below. Ticking a box only changes this array;
            // the selected-key set changes only when the user confirms.
            Boolean[] selectValues = new Boolean[typeSize];
            for (int i = 0; i < typeSize; i++) {
                typeMap.put(projectLists.get(i).getName(), projectLists.get(i).getKey());
                typeValues[i] = projectLists.get(i).getName();
                selectValues[i] = selectProjectKeys.contains(projectLists.get(i).getKey());
            }
            DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    selectValues[which] = isChecked;
                }
            };
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each project is applied on confirm: ticked ones are added to the set and
                    // unticked ones removed. Closing the dialog without confirming leaves the set
                    // as it was, because the array is rebuilt on the next open.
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
                    getString(R.string.select_project_type_scope),
                    R.string.confirm,
                    typeValues,
                    selectValues,
                    multiChoiceClickListener,
                    okListener);
        }
    }

    private void selectYearRate() {
        if (null != mItem) {
            List<CustomRemindItem.Item> rateLists = mItem.getRateList();
            int defaultLeftIndex = 0;
            int defaultRightIndex = 0;
            int rateSize = rateLists.size();
            String[] rateValues = new String[rateSize];
            // Maps each rate's integer name to its key; a repeated name keeps the last key.
            final Map<Integer, Integer> nameKeymap = new HashMap<Integer, Integer>();
            for (int i = 0; i < rateSize; i++) {
                rateValues[i] = String.valueOf(rateLists.get(i).getName());
                if (rateStart == rateLists.get(i).getKey()) {
                    defaultLeftIndex = i;
                }
                if (rateEnd == rateLists.get(i).getKey()) {
                    defaultRightIndex = i;
                }
                // Example: names 8, 10, 12 with keys 1, 2, 3 give {8→1, 10→2, 12→3}.
                nameKeymap.put(rateLists.get(i).getName(), rateLists.get(i).getKey());
            }
            OnRangeSelectDialogSelectListener mRateSelectListener = new OnRangeSelectDialogSelectListener() {
                @Override
                public void onRangeSelected(int leftIndex, int rightIndex) {
                    // Chosen positions go position → name text → Integer → key. For the example
                    // above, choosing positions 2 and 0 swaps them, so rateStart becomes key 1
                    // (name 8) and rateEnd becomes key 3 (name 12).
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
                    getString(R.string.select_year_rate_scope),
                    R.string.confirm,
                    rateValues,
                    rateValues,
                    getString(R.string.percent_sign),
                    defaultLeftIndex,
                    defaultRightIndex,
                    mRateSelectListener);
        }
    }

    /**
     * Payload of the list request, filled by fastjson through the getters and setters. It holds
     * the option lists and the server's saved selection, and its selected fields use the same keys
     * as the items.
     */
    static class CustomRemindItem {
        /**
         * Period options; each item's key is what limitStart and limitEnd store.
         */
        private List<Item> limitList;
        private List<Item> rateList;
        /**
         * Project keys the server reports as already selected; they are copied into
         * selectProjectKeys.
         */
        private List<Integer> selectedProjectsKey;
        private List<ProjectItem> projectsList;
        private String hits;
        /**
         * Saved bounds, given as item keys; refreshView copies them into the activity's editable
         * fields.
         */
        private int selectedRateStart;
        private int selectedRateEnd;
        private int selectedLimitStart;
        private int selectedLimitEnd;

        public int getSelectedLimitEnd() {
            return selectedLimitEnd;
        }

        public void setSelectedLimitEnd(int selectedLimitEnd) {
            this.selectedLimitEnd = selectedLimitEnd;
        }

        public int getSelectedLimitStart() {
            return selectedLimitStart;
        }

        public void setSelectedLimitStart(int selectedLimitStart) {
            this.selectedLimitStart = selectedLimitStart;
        }

        public List<Item> getRateList() {
            return rateList;
        }

        public void setRateList(List<Item> rateList) {
            this.rateList = rateList;
        }

        public String getHits() {
            return hits;
        }

        public void setHits(String hits) {
            this.hits = hits;
        }

        public int getSelectedRateStart() {
            return selectedRateStart;
        }

        public void setSelectedRateStart(int selectedRateStart) {
            this.selectedRateStart = selectedRateStart;
        }

        public List<ProjectItem> getProjectsList() {
            return projectsList;
        }

        public void setProjectsList(List<ProjectItem> projectsList) {
            this.projectsList = projectsList;
        }

        public List<Item> getLimitList() {
            return limitList;
        }

        public void setLimitList(List<Item> limitList) {
            this.limitList = limitList;
        }

        public int getSelectedRateEnd() {
            return selectedRateEnd;
        }

        public void setSelectedRateEnd(int selectedRateEnd) {
            this.selectedRateEnd = selectedRateEnd;
        }

        public List<Integer> getSelectedProjectsKey() {
            return selectedProjectsKey;
        }

        public void setSelectedProjectsKey(List<Integer> selectedProjectsKey) {
            this.selectedProjectsKey = selectedProjectsKey;
        }

        /**
         * One option of a range list. The int name is shown with unit appended, and key identifies
         * it in the bounds and the request.
         */
        static class Item {
            private int name;

            private int key;

            private String unit;

            public int getName() {
                return name;
            }

            public void setName(int name) {
                this.name = name;
            }

            public int getKey() {
                return key;
            }

            public void setKey(int key) {
                this.key = key;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }
        }

        /**
         * One project type option: the text shown in the dialog and summary, and the key kept in
         * the selected set and sent in "projects".
         */
        static class ProjectItem {
            private String name;
            private int key;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getKey() {
                return key;
            }

            public void setKey(int key) {
                this.key = key;
            }
        }
    }

}
