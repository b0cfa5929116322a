/*
 * Loads reminder sessions grouped under titles, flattens them into one list of header rows and
 * selectable session rows, lets the user toggle session rows, and sends the chosen session codes
 * to the server. onPostCreate starts the first load, fetchScreeningRemindItems rebuilds
 * mBodyItems, and the inner adapter renders that list. mBodyItems is shared state read by the
 * adapter, by onItemClick (which toggles a row) and by saveSelectedSessions (which sends the
 * selection). The inherited mSwipeRefreshLayout shows progress for each load.
 */
package com.ralriren.investment.android.ui.remind;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.MenuHelper;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class ScreeningsRemindSettingsActivity extends CommonBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;
    private ScreeningsRemindAdapter mRemindAdapter;
    /**
     * Flattened rows in display order: a BodyList with a non-empty title is a group header, and
     * one with an empty title is a selectable session.
     */
    private List<ScreeningsRemindItem.BodyList> mBodyItems = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Created once per activity and reused on every save, so the same dialog is shown before each
     * request and dismissed in its callbacks.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenings_remind_settings);
        mInflater = getLayoutInflater();
        mListView = (ListView) findViewById(R.id.list);
        mRemindAdapter = new ScreeningsRemindAdapter();
        mListView.setAdapter(mRemindAdapter);
        // The selection that gets saved is read from each item's isSelected field, which
        // onItemClick toggles, not from the ListView's checked state.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.screening_select);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting runs the first load after the current message, once the layout is set up, and
        // shows the spinner as if the user had pulled from the top.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        super.prepareOptionsMenu(menu);
        // The investment reminder action is hidden on this screen.
        MenuHelper.showMenu(menu, R.id.action_investment_reminder, false);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        fetchScreeningRemindItems();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private void fetchScreeningRemindItems() {
        RequestHelper.getRequest("https://app.lending.example/app/1.1/remind/session/list",
                new TypeReference<HttpResult<List<ScreeningsRemindItem>>>() {},
                new SimpleCallback<HttpResult<List<ScreeningsRemindItem>>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<List<ScreeningsRemindItem>> response) {
                        // Only errorCode 0 counts as success; any other code keeps the old rows
                        // and shows an error toast.
                        if (response.getErrorCode() == 0) {
                            // Clearing first makes a reload replace the rows instead of appending
                            // duplicates.
                            mBodyItems.clear();
                            List<ScreeningsRemindItem> mItems = response.getData();
                            for (ScreeningsRemindItem item : mItems) {
                                // A synthetic header row carries the group title, so the adapter
                                // treats it as a disabled row of view type 0. Example: group A
                                // with sessions s1 and s2 and group B with s3 give five rows: A,
                                // s1, s2, B, s3.
                                ScreeningsRemindItem.BodyList header = new ScreeningsRemindItem.BodyList();
                                header.setTitle(item.getTitle());
                                mBodyItems.add(header);

                                // Inserting at size() appends this group's sessions right after
                                // its header.
                                mBodyItems.addAll(mBodyItems.size(), item.getBodyList());
                            }
                            refreshList();
                        } else {
                            // On a non-zero code mBodyItems is left as it was, so the redraw keeps
                            // the previous rows.
                            refreshList();
                            toastErrorMessage();
                        }
                        // Both response branches stop the spinner here; onServerError stops it
                        // separately.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        refreshList();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).enqueue();
    }

    private void saveSelectedSessions() {
        StringBuilder sb = new StringBuilder();
        // Collects the codes of selected session rows, each prefixed by a comma; the empty-title
        // check skips header rows. Example: selected codes a and c build ",a,c".
        for (ScreeningsRemindItem.BodyList item : mBodyItems) {
            if (TextUtils.isEmpty(item.getTitle()) && 1 == item.isSelected) {
                // Title is empty and it is selected.
                sb.append(",").append(item.getSessionCode());
            }
        }
        // Drops the leading comma (",a,c" becomes "a,c"); the guard keeps deleteCharAt from
        // throwing when nothing is selected, in which case an empty string is sent.
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The blocking dialog is up for the whole request and is dismissed in both callbacks.
        mSimpleBlockedDialogFragment.updateMessage(getString(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        RequestHelper.getRequest("https://app.lending.example/app/1.1/remind/session/select",
                new TypeReference<JSONObject>() {},
                new SimpleCallback<JSONObject>() {
                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        int errorCode = response.getIntValue("errorCode");
                        // On success the screen closes; otherwise the server's errorMessage is
                        // shown and the user stays on the screen to try again.
                        if (0 == errorCode) {
                            Toast.makeText(ScreeningsRemindSettingsActivity.this,
                                    getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ScreeningsRemindSettingsActivity.this,
                                    response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                        // dismissAllowingStateLoss avoids an exception if the response arrives
                        // after the activity has saved its state.
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }).addParameter("sessionCode", sb.toString()).enqueue();
    }

    private void refreshList() {
        mRemindAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                // Saving does nothing until a load has filled the list.
                if (!mBodyItems.isEmpty()) {
                    saveSelectedSessions();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only session rows arrive here, because the adapter disables header rows. The toggle maps
        // 1 to 0 and any other value to 1.
        ScreeningsRemindItem.BodyList item = (ScreeningsRemindItem.BodyList) parent.getAdapter().getItem(position);
        item.setIsSelected(1 == item.isSelected ? 0 : 1);
        // Redraws so the row's mark icon follows the new value.
        refreshList();
    }

    class ScreeningsRemindAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBodyItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mBodyItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Header rows are disabled, so they take no clicks and onItemClick never casts a header.
         */
        @Override
        public boolean isEnabled(int position) {
            ScreeningsRemindItem.BodyList item = mBodyItems.get(position);
            return TextUtils.isEmpty(item.getTitle());
        }

        @Override
        public int getViewTypeCount() {
            // The two layouts are recycled separately, so a header view is never reused for a
            // session row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks session rows and type 0 headers; ListView passes back only a
            // convertView of the same type, which keeps the getTag casts in getView matching the
            // layout.
            return TextUtils.isEmpty(mBodyItems.get(position).getTitle()) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScreeningsRemindItem.BodyList item = mBodyItems.get(position);
            // This branch test uses the same empty-title rule as getItemViewType.
            if (!TextUtils.isEmpty(item.getTitle())) {
                GroupViewHolder mGroupHolder;
                if (convertView == null) {
                    // Header
                    convertView = mInflater.inflate(R.layout.item_category, mListView, false);
                    mGroupHolder = new GroupViewHolder();
                    mGroupHolder.mHeaderView = (TextView) convertView.findViewById(R.id.header);
                    convertView.setTag(mGroupHolder);
                } else {
                    mGroupHolder = (GroupViewHolder) convertView.getTag();
                }
                mGroupHolder.mHeaderView.setText(item.getTitle());
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_screening_remind, mListView, false);
                    holder = new ViewHolder();
                    holder.checkedTextView = (TextView) convertView.findViewById(R.id.checkedTextView);
                    holder.mMarkImageView = (ImageView) convertView.findViewById(R.id.mark);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.checkedTextView.setText(item.getName());
                // The mark shows only when isSelected is exactly 1.
                holder.mMarkImageView.setVisibility(1 == item.getIsSelected() ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }

    }

    static class GroupViewHolder {
        private TextView mHeaderView;
    }

    static class ViewHolder {
        private TextView checkedTextView;
        private ImageView mMarkImageView;
    }

    /**
     * Shape of one group in the list response, deserialized by fastjson through the TypeReference
     * in fetchScreeningRemindItems.
     */
    static class ScreeningsRemindItem {

        private String title;

        private List<BodyList> bodyList;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        public void setBodyList(List<BodyList> bodyList) {
            this.bodyList = bodyList;
        }

        public List<BodyList> getBodyList() {
            return this.bodyList;
        }

        static class BodyList {
            /**
             * Defaults to "" so server session rows without a title count as selectable; only
             * header rows built in fetchScreeningRemindItems set a title.
             */
            private String title = "";
            /**
             * 1 means selected; any other value is treated as unselected by the adapter and by
             * saving.
             */
            private int isSelected;
            private String sessionCode;
            private String name;

            public void setSessionCode(String sessionCode) {
                this.sessionCode = sessionCode;
            }

            public String getSessionCode() {
                return this.sessionCode;
            }

            public void setIsSelected(int isSelected) {
                this.isSelected = isSelected;
            }

            public int getIsSelected() {
                return this.isSelected;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return this.name;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }

    /**
     * Returned by getTag for the base activity.
     */
    private static final String TAG = ScreeningsRemindSettingsActivity.class.getSimpleName();
}
