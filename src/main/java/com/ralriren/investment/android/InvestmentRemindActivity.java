/*
 * Shows a list of reminder switches fetched from the server. Each row has an icon, a name, a line
 * of sub-item names and an on/off switch. The first refresh starts on its own after creation. It
 * calls the init endpoint until the invest_remind_inited_2 preference is set, then calls the list
 * endpoint, whose result goes into mRemindItem for RemindAdapter to draw. Toggling a switch posts
 * the new state under a blocking dialog and then redraws from mRemindItem. Tapping a row with a
 * known code opens its settings screen, and returning here refetches the list.
 */
package com.ralriren.investment.android;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Map;

public class InvestmentRemindActivity extends CommonBaseActivity implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = InvestmentRemindActivity.class.getSimpleName();
    /**
     * Shared loader that getView uses to fill each row's icon from its URL.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private LayoutInflater mInflater;
    private RemindAdapter mRemindAdapter;
    private ListView mListView;
    /**
     * Last successfully fetched response. It is null until the first fetch succeeds, so the
     * adapter reports zero rows until then. Error responses leave it unchanged.
     */
    private RemindListItem mRemindItem;

    /**
     * Shows the hint from the last successful fetch.
     */
    private TextView mTipTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invest_remind);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);

        setupTitleBar(R.string.investment_remind);

        mInflater = getLayoutInflater();

        mTipTextView = (TextView) findViewById(R.id.tip);

        mListView = (ListView) findViewById(R.id.list);

        mRemindAdapter = new RemindAdapter();
        mListView.setAdapter(mRemindAdapter);
        // Row taps go to onItemClick. The switches inside rows get their own listeners in getView.
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mSwipeRefreshLayout comes from the base class. Pulling down calls onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting runs the first load after onPostCreate returns. It shows the spinner and then
        // takes the same path as a manual pull.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the action_investment_reminder entry, if the menu has one, while this screen is
        // shown.
        MenuItem item = menu.findItem(R.id.action_investment_reminder);
        if (item != null) {
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection swipeRefreshLayoutDirection) {
        // The flag is written only when init returns error code 0. A failed init is therefore
        // tried again on the next refresh.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean("invest_remind_inited_2", false)) {
            initInvestRemind();
        } else {
            fetchRemindItems();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches on return from another activity, such as the settings screens opened in
        // onItemClick, so changes made there show here. No spinner is shown for this fetch.
        fetchRemindItems();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Calls the init endpoint. On success it sets the preference and goes straight into
     * fetchRemindItems, leaving the spinner running until that fetch ends. On any failure it stops
     * the spinner and shows a toast.
     */
    private void initInvestRemind() {
        String url = SydApp.sHost + "1.2/remind/init";

        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(url,
                new TypeReference<JSONObject>() {
                }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject result, int errorCode) {
                if (errorCode == 0) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                            InvestmentRemindActivity.this);
                    // apply() writes in the background. The flag is read again only on the next
                    // refresh.
                    sp.edit()
                            .putBoolean("invest_remind_inited_2", true)
                            .apply();

                    fetchRemindItems();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(InvestmentRemindActivity.this,
                            result.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(InvestmentRemindActivity.this, R.string.loading_error,
                        Toast.LENGTH_SHORT).show();
            }
        });

        request.enqueue();
    }

    /**
     * Loads the reminder list. A nonzero error code and a network error both keep the previous
     * mRemindItem and only redraw. The spinner is stopped in every outcome.
     */
    private void fetchRemindItems() {
        String url = SydApp.sHost + "1.2/remind/sw/list";

        FastJsonRequest<HttpResult<RemindListItem>> request = new FastJsonRequest<HttpResult<RemindListItem>>(url,
                new TypeReference<HttpResult<RemindListItem>>() {
                }, new SydResponseListener<HttpResult<RemindListItem>>() {
            @Override
            public void onSuccessfulResponse(HttpResult<RemindListItem> result, int errorCode) {
                if (errorCode == 0) {
                    // Replaces mRemindItem as a whole. The adapter reads from it directly, so the
                    // redraw in refreshList is what makes the new rows appear.
                    mRemindItem = result.getData();
                    refreshList(false);
                } else {
                    refreshList(true);
                    Toast.makeText(InvestmentRemindActivity.this,
                            result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshList(true);
                Toast.makeText(InvestmentRemindActivity.this, R.string.loading_error,
                        Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        request.enqueue();
    }

    /**
     * Sends one item's switch state, with isSelected 1 for on and 0 for off. A blocking dialog
     * covers the screen until the request ends. The item's model changes only when the server
     * answers with error code 0. Otherwise refreshList redraws from the unchanged item, which puts
     * the switch back to its old position.
     */
    private void switchRemindStatus(final RemindListItem.Item item, final int isSelected) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();

        final SimpleBlockedDialogFragment dialogFragment = SimpleBlockedDialogFragment
                .newInstance();
        dialogFragment.show(ft, "block_dialog");

        String url = SydApp.sHost + "1.1/remind/sw/select";

        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(url,
                new TypeReference<JSONObject>() {
                }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject result, int errorCode) {
                // dismissAllowingStateLoss removes the dialog even if the activity has already
                // saved its state when the response arrives.
                dialogFragment.dismissAllowingStateLoss();
                if (errorCode == 0) {
                    item.setIsSelected(isSelected);
                } else {
                    Toast.makeText(InvestmentRemindActivity.this,
                            result.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
                refreshList(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialogFragment.dismissAllowingStateLoss();
                Toast.makeText(InvestmentRemindActivity.this, R.string.loading_error,
                        Toast.LENGTH_SHORT).show();
                refreshList(false);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds the item's code and the new state to the parameters the base request
                // already sends.
                Map<String, String> map = super.getParams();
                map.put("swCode", item.getSwCode());
                map.put("isSelected", String.valueOf(isSelected));

                return map;
            }
        };

        request.enqueue();
    }

    /**
     * isEmpty true means there is no new data. The hint is left as it is, and the adapter redraws
     * from whatever mRemindItem holds.
     */
    private void refreshList(boolean isEmpty) {
        if (!isEmpty) {
            mTipTextView.setText(mRemindItem.getHint());
        }
        mRemindAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent();
        RemindListItem.Item item = (RemindListItem.Item) adapterView.getAdapter().getItem(position);
        // Only the session and selfdom codes open a settings screen, and taps on other rows do
        // nothing. Comparing from the constant side lets a null code fall through.
        if ("session".equals(item.getSwCode())) {
            intent.setClass(this, ScreeningsRemindSettingsActivity.class);
            startActivity(intent);
        } else if ("selfdom".equals(item.getSwCode())) {
            intent.setClass(this, CustomRemindSettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Model for the list response, filled through its setters. It holds the hint for the tip text
     * and the rows for the adapter.
     */
    static class RemindListItem {

        private String hint;
        private ArrayList<Item> list;

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public ArrayList<Item> getList() {
            return list;
        }

        public void setList(ArrayList<Item> list) {
            this.list = list;
        }

        @Override
        public String toString() {
            return "RemindListItem{" +
                    "hint='" + hint + '\'' +
                    ", list=" + list +
                    '}';
        }

        /**
         * One reminder row. isSelected counts as on only when it equals 1, and switchRemindStatus
         * writes 1 or 0. defaultIcon is the URL shown in the row, and bodyList supplies the names
         * joined on the row's second line.
         */
        static class Item {
            private String editIcon;
            private String defaultIcon;
            private int isSelected;
            private String swCode;
            private String name;
            private ArrayList<SubItem> bodyList;

            public String getEditIcon() {
                return editIcon;
            }

            public void setEditIcon(String editIcon) {
                this.editIcon = editIcon;
            }

            public String getDefaultIcon() {
                return defaultIcon;
            }

            public void setDefaultIcon(String defaultIcon) {
                this.defaultIcon = defaultIcon;
            }

            public int getIsSelected() {
                return isSelected;
            }

            public void setIsSelected(int isSelected) {
                this.isSelected = isSelected;
            }

            public String getSwCode() {
                return swCode;
            }

            public void setSwCode(String swCode) {
                this.swCode = swCode;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public ArrayList<SubItem> getBodyList() {
                return bodyList;
            }

            public void setBodyList(ArrayList<SubItem> bodyList) {
                this.bodyList = bodyList;
            }

            @Override
            public String toString() {
                return "Item{" +
                        "isSelected=" + isSelected +
                        ", swCode='" + swCode + '\'' +
                        ", swCode='" + swCode + '\'' +
                        ", name='" + name + '\'' +
                        ", bodyList=" + bodyList +
                        '}';
            }

            /**
             * One named entry of a row's body list. Only its name is displayed.
             */
            static class SubItem {
                private String name;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                @Override
                public String toString() {
                    return "SubItem{" +
                            "name='" + name + '\'' +
                            '}';
                }
            }
        }
    }

    /**
     * Reads straight from mRemindItem and keeps no copy, so every change to mRemindItem needs
     * notifyDataSetChanged before it shows.
     */
    class RemindAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows until a fetch has succeeded.
            return mRemindItem == null ? 0 : mRemindItem.getList().size();
        }

        @Override
        public Object getItem(int i) {
            return mRemindItem == null ? null : mRemindItem.getList().get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // New rows look up their views once and keep them in a ViewHolder tag. Recycled rows
            // reuse that holder.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_invest_remind, null, false);
                holder = new ViewHolder();
                holder.mDivider = view.findViewById(R.id.divider);
                holder.mIcon = (ImageView) view.findViewById(R.id.icon);
                holder.mText = (TextView) view.findViewById(R.id.text);
                holder.mStatusSwitch = (SwitchCompat) view.findViewById(R.id.status_switch);
                holder.sessionText = (TextView) view.findViewById(R.id.session_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The first row hides its divider and every later row shows one. Both branches are
            // needed because a recycled view may carry either state.
            if (i == 0) {
                holder.mDivider.setVisibility(View.GONE);
            } else {
                holder.mDivider.setVisibility(View.VISIBLE);
            }

            final RemindListItem.Item item = mRemindItem.getList().get(i);
            imageLoader.displayImage(item.getDefaultIcon(), holder.mIcon);
            holder.mText.setText(item.getName());
            // Clearing the listener first stops setChecked on a recycled row from firing the
            // previous item's listener and sending a request for the wrong item.
            holder.mStatusSwitch.setOnCheckedChangeListener(null);
            holder.mStatusSwitch.setChecked(item.getIsSelected() == 1);
            // Builds the sub-item line by putting two space_x4 strings before each name.
            StringBuilder build = new StringBuilder();
            for (RemindListItem.Item.SubItem sub_item : item.getBodyList()) {
                build.append(getString(R.string.space_x4))
                        .append(getString(R.string.space_x4))
                        .append(sub_item.getName());
            }
            // Drops up to eight characters from the front, where the leading separator sits, and
            // trim clears whitespace at both ends. With an empty body list the builder is empty,
            // and delete clamps its end to the length, so the line is simply empty.
            build.delete(0, 8);
            holder.sessionText.setText(build.toString().trim());

            // Set after setChecked so that only user toggles reach switchRemindStatus. The final
            // item captured here is this row's own model.
            holder.mStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchRemindStatus(item, isChecked ? 1 : 0);
                }
            });
            return view;
        }

        /**
         * Holds a row's views so getView can skip findViewById on recycled rows.
         */
        class ViewHolder {
            private View mDivider;
            public ImageView mIcon;
            public TextView mText;
            public SwitchCompat mStatusSwitch;
            public TextView sessionText;
        }

    }

}
