/*
 * Shows the user's red envelopes in a pull-to-refresh list, filtered by a spinner placed in the
 * toolbar, and lets the user redeem a new envelope with a code. A spinner selection or a pull from
 * the top goes through onSpinnerMenuItemClicked, which picks the query type. refresh then sends a
 * tagged request, and its reply is stored in mRedEnvelopePage. refreshListView redraws the header
 * totals, the adapter rows and the empty-state footer from that page. The header, adapter and
 * footer all read the shared mRedEnvelopePage and mRedEnvelopeList fields. onCreate must build the
 * views before onPostCreate creates the spinner, which refreshHeader and refreshFooter then read.
 */
package com.ralriren.investment.android.ui.prize;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.RedEnvelope;
import com.ralriren.investment.android.entity.RedEnvelopePage;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class MyRedEnvelopeActivity extends CommonBaseActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used as the network tag that refresh cancels by, and returned from getTag.
     */
    private static final String TAG = MyRedEnvelopeActivity.class.getSimpleName();

    /**
     * Compared with RedEnvelope.getStatus() in the adapter: status 0 enables a row and status 1
     * shows the stamp.
     */
    private static final int STATUS_RED_ENVELOPE_UNUSED = 0;
    private static final int STATUS_RED_ENVELOPE_FREEZE = 1;
    private static final int STATUS_RED_ENVELOPE_USED = 2;
    private static final int STATUS_RED_ENVELOPE_EXPIRED = 3;
    /**
     * Spinner positions, which must follow the entry order of the red_envelope_condition array,
     * because refreshFooter indexes that array with the same 0, 1 and 2.
     */
    private static final int SPINNER_MENU_UNUSED = 0;
    private static final int SPINNER_MENU_USED = 1;
    private static final int SPINNER_MENU_EXPIRED = 2;

    private ListView mListView;
    private LayoutInflater mInflater;
    private RedEnvelopeAdapter mRedEnvelopeAdapter;
    private View mSecondLayoutView;
    private TextView mFirstTitleView;
    private TextView mFirstValueView;
    private TextView mSecondValueView;
    private View mEmptyFooterLayout;
    private TextView mFooterTextView;
    private Spinner mAccountSpinner;
    private Resources mResources;

    private ArrayAdapter<CharSequence> mConditionAdapter;
    /**
     * Starts as an empty page so that the header, footer and rules click have a page to read
     * before the first reply arrives.
     */
    private RedEnvelopePage mRedEnvelopePage = new RedEnvelopePage();
    /**
     * Backing list read directly by the adapter. It is replaced with the page's list rather than
     * filled, and starts empty so the first footer pass shows the empty state.
     */
    private List<RedEnvelope> mRedEnvelopeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_pull_to_refresh_list);
        mRedEnvelopeAdapter = new RedEnvelopeAdapter();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();
        // Spinner entries come from the same array that refreshFooter uses for its labels. The
        // adapter is built here but attached to the spinner only in onPostCreate.
        mConditionAdapter = ArrayAdapter.createFromResource(this,
                R.array.red_envelope_condition, R.layout.action_bar_simple_spinner_item);
        mConditionAdapter.setDropDownViewResource(R.layout.action_bar_simple_spinner_dropdown_item);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setBackgroundColor(mResources.getColor(R.color.gray_bg));
        LinearLayout headerLayout =
                (LinearLayout) mInflater.inflate(R.layout.header_my_envelope, mListView, false);
        mFirstTitleView = (TextView) headerLayout.findViewById(R.id.first_title);
        mFirstValueView = (TextView) headerLayout.findViewById(R.id.first_value);
        mSecondLayoutView = headerLayout.findViewById(R.id.second_layout);
        mSecondValueView = (TextView) headerLayout.findViewById(R.id.second_value);
        headerLayout.findViewById(R.id.rules_layout).setOnClickListener(this);
        headerLayout.findViewById(R.id.exchange_red_envelope_layout).setOnClickListener(this);

        // The 1px footer stays in the list permanently, so a footer count of 1 means the
        // empty-state footer has been removed; refreshFooter relies on this.
        View emptyFooterView = mInflater.inflate(R.layout.empty_1px_header_footer, mListView, false);
        mEmptyFooterLayout = mInflater.inflate(R.layout.footer_no_data, mListView, false);
        final ImageView imageView =
                (ImageView) mEmptyFooterLayout.findViewById(R.id.pic);
        imageView.setImageDrawable(mResources.getDrawable(R.drawable.no_red_envelope));
        mFooterTextView = (TextView) mEmptyFooterLayout.findViewById(R.id.text);

        mListView.setDividerHeight(mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip));
        // Header and footers are added before setAdapter, so the ListView wraps the adapter with
        // them from the start.
        mListView.addHeaderView(headerLayout);
        // The empty-state footer is added before the 1px footer, so it sits directly under the
        // rows.
        mListView.addFooterView(mEmptyFooterLayout);
        mListView.addFooterView(emptyFooterView);
        mListView.setAdapter(mRedEnvelopeAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Clears the toolbar title so the spinner added below takes its place.
        setTitle("");
        // Inflated without a parent and then attached to the toolbar provided by the base
        // activity.
        mAccountSpinner = (Spinner) getLayoutInflater().inflate(R.layout.action_bar_custom_view,
                null);
        mToolbar.addView(mAccountSpinner);
        mAccountSpinner.setAdapter(mConditionAdapter);
        // Each selection shows the refresh indicator right away and loads that filter's page.
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSwipeRefreshLayout.setRefreshing(true);
                onSpinnerMenuItemClicked(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selects the unused filter; loads start from the selection listener above, not from this
        // call.
        mAccountSpinner.setSelection(SPINNER_MENU_UNUSED);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Draws the header and footer from the empty starting page before any reply. This must
        // follow the spinner's creation because both methods read its selected position.
        refreshHeader();
        refreshFooter();
    }

    /**
     * Maps a spinner position to the query type: position 0 gives type=0, 1 gives type=1, and 2
     * gives type=2.
     */
    private void onSpinnerMenuItemClicked(int position) {
        String url = "";
        if (position == SPINNER_MENU_USED) {
            url = "https://app.lender.example/app/account/coupon?type=1";
        } else if (position == SPINNER_MENU_UNUSED) {
            url = "https://app.lender.example/app/account/coupon?type=0";
        } else if (position == SPINNER_MENU_EXPIRED) {
            url = "https://app.lender.example/app/account/coupon?type=2";
        }
        refresh(url);
    }

    public void refresh(String url) {
        // A filter switch cancels the earlier list request, so its late reply cannot overwrite
        // the newer filter's page.
        RequestHelper.cancel(TAG);
        RequestHelper.getRequest(url,
                new TypeReference<HttpResult<RedEnvelopePage>>() {
                },
                new SimpleCallback<HttpResult<RedEnvelopePage>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<RedEnvelopePage> response) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // An error code of 0 means success: the new page replaces the old one, and
                        // the list scrolls to the top so a new filter starts at its first row.
                        if (response.getErrorCode() == 0) {
                            mRedEnvelopePage = response.getData();
                            mListView.smoothScrollToPosition(0);
                            refreshListView(false);
                        } else {
                            // Any non-zero code empties the list and shows the error through the
                            // base activity's toastErrorMessage.
                            refreshListView(true);
                            toastErrorMessage();
                        }
                    }

                    @Override
                    public void onServerError() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A server error also empties the list, but shows no toast here.
                        refreshListView(true);
                    }
                }).setTag(TAG).enqueue();
    }

    /**
     * With empty true, the stored page is replaced by a fresh RedEnvelopePage before the rows and
     * footer are rebuilt. The header is refreshed before that reset.
     */
    private void refreshListView(boolean empty) {
        refreshHeader();
        if (empty) {
            mRedEnvelopePage = new RedEnvelopePage();
        }
        // The adapter reads this field on every call, so reassigning it and then notifying is
        // enough to show the new rows.
        mRedEnvelopeList = mRedEnvelopePage.getList();
        mRedEnvelopeAdapter.notifyDataSetChanged();
        refreshFooter();
    }

    /**
     * The second value block appears only for the unused filter, and its text is updated only in
     * that branch.
     */
    private void refreshHeader() {
        int position = mAccountSpinner.getSelectedItemPosition();
        mSecondLayoutView.setVisibility(
                position == SPINNER_MENU_UNUSED ? View.VISIBLE : View.GONE);
        mFirstValueView.setText(mRedEnvelopePage.getTypeAmountText());
        if (position == SPINNER_MENU_USED) {
            mFirstTitleView.setText("已用红包（元）");
        } else if (position == SPINNER_MENU_UNUSED) {
            mFirstTitleView.setText("当前可用红包（元）");
            mSecondValueView.setText(mRedEnvelopePage.getIneffectiveAmountText());
        } else if (position == SPINNER_MENU_EXPIRED) {
            mFirstTitleView.setText("已过期红包（元）");
        }
    }

    /**
     * The empty footer is removed when rows exist and added back when they don't. For example, a
     * loaded list drops the footer count from 2 to 1. A later empty result sees 1, re-adds the
     * footer and returns to 2, which also keeps it from being added twice.
     */
    private void refreshFooter() {
        mEmptyFooterLayout.setVisibility(mRedEnvelopeList.isEmpty() ? View.VISIBLE : View.GONE);
        if (mRedEnvelopeList.isEmpty()) {
            if (mListView.getFooterViewsCount() == 1) {
                mListView.addFooterView(mEmptyFooterLayout);
            }
            int position = mAccountSpinner.getSelectedItemPosition();
            if (position == SPINNER_MENU_USED) {
                // The message is formatted with the spinner's own label for the current filter,
                // read at the same index as the position.
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.red_envelope_condition)[1]));
            } else if (position == SPINNER_MENU_UNUSED) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.red_envelope_condition)[0]));
            } else if (position == SPINNER_MENU_EXPIRED) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.red_envelope_condition)[2]));
            }
        } else {
            // Removing the footer, instead of only hiding it, leaves no blank row under the items.
            mListView.removeFooterView(mEmptyFooterLayout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rules_layout:
                // Shows the rule text from the most recently stored page, trimmed.
                IntroduceTipHelper.showInfo(
                        this,
                        R.string.red_envelope_rules,
                        mRedEnvelopePage.getCouponRule().trim());
                break;

            case R.id.exchange_red_envelope_layout:
                showExchangeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog on every call; invalid input reopens a fresh dialog, so the typed text
     * is not kept.
     */
    private void showExchangeDialog() {
        View view = mInflater.inflate(R.layout.red_envelope_key_input, null);
        final ClearableEditText inputKey = (ClearableEditText)view.findViewById(R.id.red_envelope_key_input);
        new AlertDialog.Builder(this)
                .setTitle(R.string.input_red_envelope_key)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String key = inputKey.getText().toString().trim();
                        // trim has already removed spaces at the ends, so only inner whitespace
                        // can make the stripped string differ. For example, "AB 12" becomes
                        // "AB12", which does not match, so the code is rejected. An empty key
                        // passes this check and is caught by the next branch.
                        if (!key.replaceAll("\\s", "").equals(key)) {
                            Toast.makeText(MyRedEnvelopeActivity.this,
                                    "兑换码中不应有空格，请重新输入",
                                    Toast.LENGTH_LONG).show();
                            showExchangeDialog();
                        } else if (TextUtils.isEmpty(key)) {
                            new ToastBuilder("请输入红包兑换码").setDuration(Toast.LENGTH_LONG).show();
                            showExchangeDialog();
                        } else {
                            refreshExchange(key);
                        }
                    }
                }).show();
    }

    /**
     * Sends the key as the "code" parameter and reads the reply as plain JSON rather than an
     * HttpResult.
     */
    private void refreshExchange(String key) {
        RequestHelper.getRequest("https://app.lender.example/app/jihuoma/doit",
                new TypeReference<JSONObject>() {
                },
                new SimpleCallback<JSONObject>() {
                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        final int errorCode = response.getIntValue("errorCode");
                        if (errorCode == 0) {
                            Toast.makeText(MyRedEnvelopeActivity.this,
                                    R.string.exchange_success,
                                    Toast.LENGTH_LONG).show();
                            // Reloads the unused list explicitly, because setSelection on an
                            // already selected position does not fire the listener. From another
                            // filter, the listener fires as well, and its refresh cancels this one
                            // through TAG.
                            onSpinnerMenuItemClicked(SPINNER_MENU_UNUSED);
                            mAccountSpinner.setSelection(SPINNER_MENU_UNUSED);
                        } else {
                            toastErrorMessage();
                            // A failed redemption shows the error and reopens the dialog so the
                            // user can try again.
                            showExchangeDialog();
                        }
                    }

                    @Override
                    public void onServerError() {
                        // A server error reopens the dialog without a message.
                        showExchangeDialog();
                    }
                }).addParameter("code", key).enqueue();
    }

    /**
     * Reads the activity's list directly. Positions here count data rows only, because the
     * ListView offsets them past the header.
     */
    private class RedEnvelopeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRedEnvelopeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRedEnvelopeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only envelopes with status 0 are enabled. getView reuses this value for the left
         * layout's enabled state.
         */
        @Override
        public boolean isEnabled(int position) {
            RedEnvelope redEnvelope = mRedEnvelopeList.get(position);
            return redEnvelope.getStatus() == STATUS_RED_ENVELOPE_UNUSED;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The first inflation caches the child views in a ViewHolder stored as the tag;
            // recycled views reuse that holder.
            if (convertView == null) {
                convertView =
                        mInflater.inflate(R.layout.item_my_envelope, mListView, false);
                holder = new ViewHolder();
                holder.leftLayout = convertView.findViewById(R.id.item_left_layout);
                holder.amountTextView = (TextView) convertView.findViewById(R.id.amount);
                holder.stampView = convertView.findViewById(R.id.stamp);
                holder.typeTextView = (TextView) convertView.findViewById(R.id.type);
                holder.usageView = (TextView) convertView.findViewById(R.id.usage);
                holder.expiryDateTextView = (TextView) convertView.findViewById(R.id.expiry_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RedEnvelope redEnvelope = mRedEnvelopeList.get(position);
            holder.amountTextView.setText(redEnvelope.getAmountText());
            holder.typeTextView.setText(redEnvelope.getType());
            holder.usageView.setText(
                    "使用条件：" + redEnvelope.getUsage());
            holder.expiryDateTextView.setText(
                    "有效期：" + redEnvelope.getBeginTimeText() + "-"
                            + redEnvelope.getExpireTimeText());
            // The stamp is shown only for frozen envelopes (status 1) and is hidden otherwise, so
            // recycled rows don't keep a stale stamp.
            holder.stampView.setVisibility(redEnvelope.getStatus() == STATUS_RED_ENVELOPE_FREEZE ?
                                View.VISIBLE : View.GONE);
            holder.leftLayout.setEnabled(isEnabled(position));
            if (position == mRedEnvelopeList.size()) {
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            }

            return convertView;
        }
    }

    /**
     * Cached child views of one row, so getView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        View leftLayout;
        TextView amountTextView;
        View stampView;
        TextView typeTextView;
        TextView usageView;
        TextView expiryDateTextView;
    }

    /**
     * Only a pull from the top reloads the current filter; other directions do nothing.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            onSpinnerMenuItemClicked(mAccountSpinner.getSelectedItemPosition());
        }
    }

    /**
     * Gives the base activity the same tag that this activity's list requests use.
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
