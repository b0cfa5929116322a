/*
 * Shows the investment reminder screen: a list of reminder switches under a header hint, loaded
 * from the server and toggled row by row. On each refresh, onRefresh checks a stored flag; the
 * first time it calls the init request, which sets the flag and then fetches the list, and later
 * refreshes fetch the list directly. Each fetch stores the result in mRemindItem, which
 * RemindAdapter reads to build the rows. Turning a switch sends a status request behind a blocking
 * dialog, and on success it updates the item in place. Tapping a row opens its settings screen,
 * and coming back refetches the list so subtitles reflect the changes.
 */
package com.ralriren.investment.android.ui.remind;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.MenuHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;

/**
 * <li>定 义：投资提醒界面</li>
 */
public class InvestmentRemindActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tag string returned by getTag for the base activity.
     */
    private static final String TAG = InvestmentRemindActivity.class.getSimpleName();

    private ListView mListView;
    private View mHeaderInvestRemind;
    private TextView mTipTextView;
    private LayoutInflater mInflater;

    /**
     * Last list payload from a successful fetch; it stays null until then, and the adapter shows
     * zero rows while it is null.
     */
    private RemindListItem mRemindItem;
    private RemindAdapter mRemindAdapter;

    /**
     * The PREVENT_VERIFY block only prints the Hack class reference when the flag is set and
     * ignores any Throwable; the same block recurs in the constructors and initializers below and
     * changes no screen state.
     */
    public InvestmentRemindActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invest_remind);
        mInflater = getLayoutInflater();

        mListView = (ListView) findViewById(R.id.list);

        // The header is inflated with the list as parent but not attached, so that its layout
        // params fit a ListView; addHeaderView then puts it at list position 0, which shifts every
        // adapter row down by one in click positions.
        mHeaderInvestRemind = getLayoutInflater().inflate(R.layout.header_invest_remind, mListView, false);
        mTipTextView = ((TextView) mHeaderInvestRemind.findViewById(R.id.tip));
        mListView.addHeaderView(mHeaderInvestRemind);

        mRemindAdapter = new RemindAdapter();

        mListView.setAdapter(mRemindAdapter);
        mListView.setOnItemClickListener(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.investment_remind);
        // mSwipeRefreshLayout is an inherited field, so this must run after the base activity has
        // set it up, which is why it is in onPostCreate rather than onCreate.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the layout is in the message queue, so the spinner
        // can be shown; run() turns the spinner on and calls the same refresh path that a pull
        // gesture uses.
        mSwipeRefreshLayout.post(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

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

        // Hides the action_investment_reminder menu entry on this screen.
        MenuHelper.showMenu(menu, R.id.action_investment_reminder, false);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {

        // The "invest_remind_inited_2" flag is only written true after a successful init response,
        // so a failed init leaves it false and the next refresh tries init again before fetching.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // 未初始化过投资提醒时先初始化，否则直接拉取列表
        boolean initInvestRemin = sp.getBoolean("invest_remind_inited_2", false);
        if (!initInvestRemin) {
            initInvestRemind();
        } else {
            fetchRemindItems();
        }
    }

    @Override
    protected void onRestart() {
        // After a settings screen closes, this refetch updates the session subtitles; it runs
        // without turning on the spinner.
        super.onRestart();
        //此处发请求 是为了在设置页面操作过后 刷新里面的副标题text
        fetchRemindItems();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 初始化投资提醒
     */
    private void initInvestRemind() {
        // On errorCode 0, the flag is saved with apply(), which returns at once, and the chain
        // goes on to fetchRemindItems, which stops the spinner itself; on any other code or a
        // server error, the spinner is stopped here and no list is fetched.
        RequestHelper.getRequest("https://app.lending.example/app/1.2/remind/init", new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(JSONObject response) {
                int errorCode = response.getIntValue("errorCode");
                if (errorCode == 0) {
                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InvestmentRemindActivity.this);
                    sp.edit().putBoolean("invest_remind_inited_2", true).apply();
                    fetchRemindItems();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onServerError() {
                super.onServerError();
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }).enqueue();
    }

    /**
     * 获取投资提醒列表
     */
    private void fetchRemindItems() {
        // Every outcome stops the spinner. On errorCode 0, the data replaces mRemindItem and the
        // header hint is shown. On a nonzero code or a server error, refreshList(true) only
        // redraws the previous rows, leaving the header as it was, and just the nonzero-code path
        // shows an error toast.
        RequestHelper.getRequest("https://app.lending.example/app/1.2/remind/sw/list", new TypeReference<HttpResult<RemindListItem>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<HttpResult<RemindListItem>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(HttpResult<RemindListItem> response) {

                if (response.getErrorCode() == 0) {
                    mRemindItem = response.getData();
                    refreshList(false);
                } else {
                    refreshList(true);
                    toastErrorMessage();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onServerError() {
                refreshList(true);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }).enqueue();
    }

    /**
     * 修改投资提醒栏目的状态
     *
     * @param item       投资提醒栏目实例
     * @param isSelected 栏目是否开启（1 开启，0 关闭）
     */
    private void switchRemindStatus(final RemindListItem.Item item, final int isSelected) {

        // The blocking dialog is shown before the request is queued and is dismissed in both
        // callbacks. dismissAllowingStateLoss lets the dismissal go through even if the activity
        // has saved its state by the time the response arrives.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        final SimpleBlockedDialogFragment dialogFragment = SimpleBlockedDialogFragment.newInstance();
        dialogFragment.show(ft, "block_dialog");

        // Sends swCode and isSelected as parameters. Only errorCode 0 writes the new state into
        // the item; otherwise the item keeps its old value.
        RequestHelper.getRequest("https://app.lending.example/app/1.1/remind/sw/select", new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(JSONObject response) {
                dialogFragment.dismissAllowingStateLoss();
                int errorCode = response.getIntValue("errorCode");
                if (0 == errorCode) {
                    item.setIsSelected(isSelected);
                } else {
                    // 展示错误信息
                    Toast.makeText(InvestmentRemindActivity.this,
                            response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
                // Redrawing re-binds each switch from item.getIsSelected(), so a rejected or
                // failed request flips the switch the user touched back to its stored state.
                refreshList(false);
            }

            @Override
            public void onServerError() {
                dialogFragment.dismissAllowingStateLoss();
                refreshList(false);

            }
        }).addParameter("swCode", item.getSwCode()).addParameter("isSelected", String.valueOf(isSelected)).enqueue();
    }

    /**
     * isEmpty true skips the header update and only redraws rows from the existing mRemindItem.
     * With false, mRemindItem must be non-null, since its hint is read.
     */
    private void refreshList(boolean isEmpty) {
        if (!isEmpty) {
            mHeaderInvestRemind.findViewById(R.id.tips).setVisibility(View.VISIBLE);
            mTipTextView.setText(mRemindItem.getHint());
        }
        mRemindAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header. With a header present, parent.getAdapter() is the ListView's
        // wrapping adapter, which subtracts the header, so position 1 maps to list index 0. Rows
        // with a swCode other than "session" or "selfdom" open nothing.
        if (position > 0) {
            Intent intent = new Intent();
            RemindListItem.Item item = (RemindListItem.Item) parent.getAdapter().getItem(position);
            if ("session".equals(item.getSwCode())) {
                intent.setClass(this, ScreeningsRemindSettingsActivity.class);
                startActivity(intent);
            } else if ("selfdom".equals(item.getSwCode())) {
                intent.setClass(this, CustomRemindSettingsActivity.class);
                startActivity(intent);
            }
        }

    }

    /*****************************************************************************
     * ListView的数据适配器
     ******************************************************************************/

    class RemindAdapter extends BaseAdapter {

        RemindAdapter() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public int getCount() {
            // Reads mRemindItem live, so notifyDataSetChanged after mRemindItem is replaced or an
            // item is changed is enough to redraw.
            return mRemindItem == null ? 0 : mRemindItem.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return mRemindItem == null ? null : mRemindItem.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the items have no stable id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_invest_remind, mListView, false);
                holder = new ViewHolder();
                holder.mDivider = convertView.findViewById(R.id.divider);
                holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.mText = (TextView) convertView.findViewById(R.id.text);
                holder.mStatusSwitch = (SwitchCompat) convertView.findViewById(R.id.status_switch);
                //副标题 展示哪些场次被打开了
                holder.sessionText = (TextView) convertView.findViewById(R.id.session_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The divider is hidden only on the first row, so dividers appear between rows but not
            // above the first one.
            if (position == 0) {
                holder.mDivider.setVisibility(View.GONE);
            } else {
                holder.mDivider.setVisibility(View.VISIBLE);
            }

            final RemindListItem.Item item = mRemindItem.getList().get(position);

            // 展示默认图标
            BitmapUtil.into(item.getDefaultIcon(), holder.mIcon);

            holder.mText.setText(item.getName());
            // The old listener is cleared before setChecked. On a recycled view it belongs to
            // another row, and setChecked would otherwise fire it and send a status request for
            // that row.
            holder.mStatusSwitch.setOnCheckedChangeListener(null);
            holder.mStatusSwitch.setChecked(item.getIsSelected() == 1);


            // For each sub item, two space_x4 strings and the name are appended. delete(0, 8) then
            // drops the first eight characters, and trim() removes leftover edge whitespace. With
            // an empty bodyList, the builder is empty and delete clamps its end to length 0,
            // giving an empty subtitle without an exception.
            StringBuilder build = new StringBuilder();
            for (RemindListItem.Item.SubItem subItem : item.getBodyList()) {
                build.append(getString(R.string.space_x4)).append(getString(R.string.space_x4)).append(subItem.getName());
            }
            build.delete(0, 8);
            holder.sessionText.setText(build.toString().trim());
            final ViewHolder finalHolder = holder;
            holder.mStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //场次提醒和个性化提醒的内容需在设置页面中选择 未选择任何内容时直接打开开关 则toast提示并恢复关闭
                    if (item.bodyList.isEmpty() && isChecked) {

                        if (position == 0) {
                            new ToastBuilder("请先设置场次提醒").show();
                        } else if (position == 1) {
                            new ToastBuilder("请先设置个性化提醒").show();
                        }
                        finalHolder.mStatusSwitch.setChecked(false);
                    } else {
                        // Maps the switch state to the server's 1 (on) or 0 (off).
                        switchRemindStatus(item, isChecked ? 1 : 0);
                    }

                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views in the view's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            private View mDivider;
            public ImageView mIcon;
            public TextView mText, sessionText;
            public SwitchCompat mStatusSwitch;

            ViewHolder() {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }

    }

    /*****************************************************************************
     * 通知的列表项
     ******************************************************************************/
    static class RemindListItem {

        /**
         * Text shown in the header's tip view after a successful fetch.
         */
        private String hint;

        /**
         * Rows in display order; adapter position n reads list index n.
         */
        private ArrayList<Item> list;

        RemindListItem() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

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

        static class Item {

            private String editIcon;

            private String defaultIcon;

            /**
             * 1 means the reminder is on, and the switch shows checked only for exactly 1, so any
             * other value shows as off.
             */
            private int isSelected;

            /**
             * Code the click handler matches ("session", "selfdom") and the status request sends
             * as swCode.
             */
            private String swCode;

            private String name;

            /**
             * Starts as an empty list, so the subtitle loop and the isEmpty check in the switch
             * listener work for an item whose body list is never set; setBodyList can replace it.
             */
            private ArrayList<SubItem> bodyList = new ArrayList<>();

            Item() {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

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

            static class SubItem {
                /**
                 * Name joined into the row's subtitle line.
                 */
                private String name;

                SubItem() {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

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


}
