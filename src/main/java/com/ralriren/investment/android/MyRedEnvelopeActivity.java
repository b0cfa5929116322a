/*
 * Shows the user's red envelopes in a pull-to-refresh list, filtered by a spinner in the toolbar,
 * with a header of balance totals and a button to redeem a code. A spinner selection or a pull
 * from the top goes to onSpinnerMenuItemClicked, which picks a query type and calls refresh.
 * refresh stores the response in mRedEnvelopePage, and refreshListView then copies its totals into
 * the header, points mRedEnvelopeList at its list for the adapter, and lets refreshFooter show or
 * hide the empty-state footer. Redeeming opens showExchangeDialog, refreshExchange posts the code,
 * and a successful redemption reloads the first spinner condition.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.RedEnvelope;
import com.ralriren.investment.android.entity.RedEnvelopePage;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyRedEnvelopeActivity extends CommonBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MyRedEnvelopeActivity.class.getSimpleName();

    private static final int SPINNER_MENU_ALL = 0;
    private static final int SPINNER_MENU_USED = 1;
    private static final int SPINNER_MENU_UNUSED = 2;
    private static final int SPINNER_MENU_EXPIRED = 3;

    /**
     * Values compared against RedEnvelope.getStatus() in the adapter; any status other than 0, 1
     * or 3 is drawn as used.
     */
    private static final int STATUS_RED_ENVELOPE_UNUSED = 0;
    private static final int STATUS_RED_ENVELOPE_FREEZE = 1;
    private static final int STATUS_RED_ENVELOPE_USED = 2;
    private static final int STATUS_RED_ENVELOPE_EXPIRED = 3;

    private Spinner mAccountSpinner;
    private ArrayAdapter<CharSequence> mConditionAdapter;
    private ListView mListView;
    private LinearLayout mHeaderLayout;
    private LinearLayout mEmptyFooterLayout;
    private TextView mFooterTextView;
    private View mPaddingFooterLayout;

    private TextView mAllRedEnvelopeBalanceTextView;
    private TextView mAvailableRedEnvelopeBalanceTextView;
    private TextView mFrozenRedEnvelopeBalanceTextView;
    private TextView mComingRedEnvelopeBalanceTextView;

    private LayoutInflater mInflater;
    private Resources mResources;

    /**
     * Replaced by each successful response and reset to a fresh page on failure, so the header and
     * the rules dialog always read from whichever page loaded last.
     */
    private RedEnvelopePage mRedEnvelopePage = new RedEnvelopePage();
    /**
     * Read by RedEnvelopeAdapter on every getCount and getView call, so it must be reassigned
     * before notifyDataSetChanged; refreshListView does both in that order.
     */
    private List<RedEnvelope> mRedEnvelopeList = new ArrayList<>();
    private RedEnvelopeAdapter mRedEnvelopeAdapter = new RedEnvelopeAdapter();
    private View mRedEnvelopeRulesLayout;
    /**
     * Incremented by each refresh call; responses carrying an older value are dropped.
     */
    private int mRefreshSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_pull_to_refresh_list);

        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupCustomTitleBar("");
        getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();

        // The action bar custom view inflated just above is the spinner itself, so it is cast
        // directly rather than looked up by id.
        mAccountSpinner = (Spinner) getSupportActionBar().getCustomView();
        mConditionAdapter = ArrayAdapter.createFromResource(this,
                R.array.red_envelope_condition, R.layout.action_bar_simple_spinner_item);
        mConditionAdapter.setDropDownViewResource(R.layout.action_bar_simple_spinner_dropdown_item);
        mAccountSpinner.setAdapter(mConditionAdapter);
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The indicator is switched on here because spinner changes do not go through the
                // swipe gesture; refresh switches it off again when a response or error arrives.
                mSwipeRefreshLayout.setRefreshing(true);
                onSpinnerMenuItemClicked(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        mListView = (ListView) findViewById(R.id.list);
        // The header and both footers are inflated with no parent because ListView attaches them
        // itself through addHeaderView and addFooterView.
        mHeaderLayout = (LinearLayout) mInflater.inflate(R.layout.header_my_envelope, null);
        mAllRedEnvelopeBalanceTextView = (TextView) mHeaderLayout.findViewById(R.id.all_red_envelope_balance);
        mAvailableRedEnvelopeBalanceTextView = (TextView) mHeaderLayout.findViewById(R.id.available_red_envelope_balance);
        mFrozenRedEnvelopeBalanceTextView = (TextView) mHeaderLayout.findViewById(R.id.frozen_red_envelope_balance);
        mComingRedEnvelopeBalanceTextView = (TextView) mHeaderLayout.findViewById(R.id.coming_red_envelope_balance);
        mRedEnvelopeRulesLayout = mHeaderLayout.findViewById(R.id.rules_layout);
        mRedEnvelopeRulesLayout.setOnClickListener(this);
        mHeaderLayout.findViewById(R.id.exchange_red_envelope).setOnClickListener(this);

        mEmptyFooterLayout = (LinearLayout) mInflater.inflate(R.layout.footer_no_data, null);
        ImageView emptyImageView = (ImageView) mEmptyFooterLayout.findViewById(R.id.pic);
        emptyImageView.setImageDrawable(mResources.getDrawable(R.drawable.no_red_envelope));
        mFooterTextView = (TextView) mEmptyFooterLayout.findViewById(R.id.text);
        mPaddingFooterLayout = mInflater.inflate(R.layout.footer_padding, null);
        mPaddingFooterLayout.findViewById(R.id.footer_timeline).setVisibility(View.GONE);

        mListView.addHeaderView(mHeaderLayout);
        mListView.addFooterView(mEmptyFooterLayout);
        mListView.addFooterView(mPaddingFooterLayout);
        mListView.setAdapter(mRedEnvelopeAdapter);

        // With an empty list this attaches the empty footer and fills its text before the first
        // load has returned.
        refreshFooter();
        // Choosing position 2 fires the spinner listener, which shows the refresh indicator and
        // requests the type=0 list, so the screen loads itself without a separate call.
        mAccountSpinner.setSelection(2);
        mPaddingFooterLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Pull-to-refresh callbacks reach onRefresh only from here on; before that, loads are
        // started only by the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Maps spinner position to the server's type parameter: 0 to type=9, 1 to type=1, 2 to type=0
     * and 3 to type=2, so the position is not the type value. For example, position 3 requests
     * account/coupon?type=2.
     */
    private void onSpinnerMenuItemClicked(int position) {
        User.getInstance(MyRedEnvelopeActivity.this);

        String url = "";
        if(position == 0) {
            url = SydApp.sHost + "account/coupon?type=9";
        } else if(position == 1) {
            url = SydApp.sHost + "account/coupon?type=1";
        } else if (position == 2) {
            url = SydApp.sHost + "account/coupon?type=0";
        } else if (position == 3) {
            url = SydApp.sHost + "account/coupon?type=2";
        }
        refresh(url);
    }

    public void refresh(String url) {
        // Earlier requests are not cancelled, but only the response to the latest request sets
        // the page; responses to older requests are ignored.
        final int serial = ++mRefreshSerial;
        new FastJsonRequest<HttpResult<RedEnvelopePage>>(url, new TypeReference<HttpResult<RedEnvelopePage>>() {}, new SydResponseListener<HttpResult<RedEnvelopePage>>() {
            @Override
            public void onSuccessfulResponse(HttpResult<RedEnvelopePage> response, int errorCode) {
                // A stale response must not hide the indicator or overwrite the page, because a
                // newer request is still running.
                if (serial != mRefreshSerial) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                // A non-zero errorCode clears the list and header and also shows a toast, while a
                // network failure below clears them without a toast.
                if(errorCode == 0) {
                    mRedEnvelopePage = response.getData();
                    refreshListView(false);
                } else {
                    refreshListView(true);
                    Toast.makeText(MyRedEnvelopeActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (serial != mRefreshSerial) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                refreshListView(true);
            }
        }).enqueue();
    }

    /**
     * With empty set, the page is replaced by a new RedEnvelopePage, so the list and all four
     * header texts come from that default page instead of keeping the previous filter's data.
     */
    private void refreshListView(boolean empty) {
        if(empty) {
            mRedEnvelopePage = new RedEnvelopePage();
        }
        mRedEnvelopeList = mRedEnvelopePage.getList();
        mAllRedEnvelopeBalanceTextView.setText(mRedEnvelopePage.getTotalAmountText());
        mAvailableRedEnvelopeBalanceTextView.setText(mRedEnvelopePage.getCanuseCouponText());
        mFrozenRedEnvelopeBalanceTextView.setText(mRedEnvelopePage.getLockAmountText());
        mComingRedEnvelopeBalanceTextView.setText(mRedEnvelopePage.getWillEffectCouponText());
        // Must follow the reassignment of mRedEnvelopeList so the adapter counts and draws the new
        // list.
        mRedEnvelopeAdapter.notifyDataSetChanged();

        refreshFooter();
    }

    private void refreshFooter() {
        // Removing before adding keeps the empty footer attached exactly once, whether or not it
        // was already present, so repeated empty loads do not stack footers.
        if (mRedEnvelopeList.size() == 0) {
            mListView.removeFooterView(mEmptyFooterLayout);
            mListView.addFooterView(mEmptyFooterLayout);
            mPaddingFooterLayout.setVisibility(View.GONE);
            int position = mAccountSpinner.getSelectedItemPosition();
            // The footer message is formatted with the name of the selected condition; position 0
            // uses the generic red envelope string instead of entry 0 of the condition array. For
            // example, an empty position 2 shows the message built with entry 2 of
            // red_envelope_condition.
            if (position == 0) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getString(R.string.red_envelope)));
            } else if (position == 1) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.red_envelope_condition)[1]));
            } else if (position == 2) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.red_envelope_condition)[2]));
            } else if (position == 3) {
                mFooterTextView.setText(mResources.getString(R.string.no_red_envelope_temporary,
                        mResources.getStringArray(R.array.red_envelope_condition)[3]));
            }
        } else {
            // With data present the padding footer is shown and the empty footer is detached, so
            // the two footers are never visible together.
            mPaddingFooterLayout.setVisibility(View.VISIBLE);
            mListView.removeFooterView(mEmptyFooterLayout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rules_layout:
                // The rules text comes from the last loaded page, so it reflects whatever the
                // server sent with the most recent list.
                IntroduceTipHelper.showInfo(this, R.string.red_envelope_rules, mRedEnvelopePage.getCouponRule().trim());
                break;
            case R.id.exchange_red_envelope:
                showExchangeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * A fresh view is inflated on every call, so reopening the dialog after an error starts with
     * an empty input field.
     */
    private void showExchangeDialog() {
        View view = mInflater.inflate(R.layout.red_envelope_key_input, null);
        final ClearableEditText inputKey = (ClearableEditText) view.findViewById(R.id.red_envelope_key_input);

        new AlertDialog.Builder(this).setTitle(R.string.input_red_envelope_key).setView(view).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Outer whitespace is trimmed, and whitespace left inside the code is
                        // rejected. For example, " AB CD " trims to "AB CD", which differs from
                        // "ABCD" once whitespace is removed, so the toast about spaces is shown
                        // and the dialog reopens; "ABCD" passes and is sent. An empty input passes
                        // this check and is still submitted.
                        String key = inputKey.getText().toString().trim();
                        if (!key.replaceAll("\\s", "").equals(key)) {
                            Toast.makeText(MyRedEnvelopeActivity.this,
                                    "兑换码中不应有空格，请重新输入", Toast.LENGTH_LONG).show();
                            showExchangeDialog();
                        } else {
                            refreshExchange(key);
                        }
                    }
                }).show();
    }

    public void refreshExchange(final String key) {
        String jsonDataUrl = SydApp.sHost + "jihuoma/doit";
        new FastJsonRequest<JSONObject>(jsonDataUrl, new TypeReference<JSONObject>() {}, new SydJsonResponseListener() {

            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                if(errorCode == 0) {
                    Toast.makeText(MyRedEnvelopeActivity.this, R.string.exchange_success, Toast.LENGTH_LONG).show();
                    // Reloads the all-condition list directly. If the spinner was not already at
                    // position 0, setSelection also fires its listener and sends a second
                    // identical request; the serial check in refresh applies only the later
                    // response.
                    onSpinnerMenuItemClicked(0);
                    mAccountSpinner.setSelection(0);
                } else {
                    // On a server-side rejection the message text comes from the response's
                    // errorMessage field, and the dialog reopens so the user can enter another
                    // code.
                    String errorMessage = response.getString("errorMessage");
                    Toast.makeText(MyRedEnvelopeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    showExchangeDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures show a generic loading error and reopen an empty dialog; no
                // list reload happens.
                Toast.makeText(
                        MyRedEnvelopeActivity.this, R.string.loading_error, Toast.LENGTH_LONG).show();
                showExchangeDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("code", key);
                return params;
            }
        }.enqueue();
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection swipeRefreshLayoutDirection) {
        // Only a pull from the top reloads, and it uses the spinner's current condition; other
        // directions do nothing.
        if(swipeRefreshLayoutDirection == SwipeRefreshLayoutDirection.TOP) {
            onSpinnerMenuItemClicked(mAccountSpinner.getSelectedItemPosition());
        }
    }

    /**
     * Backed by the activity's mRedEnvelopeList. ListView places header and footer views around
     * it, so the positions here index that list directly, and each item's id is simply its
     * position.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled. A new row caches its child views in a ViewHolder tag, and a
            // reused row reads them back, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_envelope, mListView, false);
                holder = new ViewHolder();
                holder.leftLayout = convertView.findViewById(R.id.item_left_layout);
                holder.rightLayout = convertView.findViewById(R.id.item_right_layout);
                holder.amountTextView = (TextView) convertView.findViewById(R.id.amount);
                holder.statusTextView = (TextView) convertView.findViewById(R.id.state);
                holder.typeTextView = (TextView) convertView.findViewById(R.id.spec);
                holder.usageTextView = (TextView) convertView.findViewById(R.id.using_conditions);
                holder.expiryDateTextView = (TextView) convertView.findViewById(R.id.expiry_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RedEnvelope redEnvelope = mRedEnvelopeList.get(position);
            holder.amountTextView.setText(redEnvelope.getAmountTextWithSign());
            holder.typeTextView.setText(redEnvelope.getType());
            holder.usageTextView.setText(redEnvelope.getUsage());
            // Shown as begin text, a hyphen, then expiry text, with no spacing added.
            holder.expiryDateTextView.setText(redEnvelope.getBeginTimeText() + "-"
                    + redEnvelope.getExpireTimeText());
            // Every branch sets the status text, all three text colors and both backgrounds. A
            // recycled row therefore never keeps the styling of the envelope it showed before.
            // Only unused envelopes get the enabled colors and drawables.
            if (redEnvelope.getStatus() == STATUS_RED_ENVELOPE_UNUSED) {
                holder.statusTextView.setText(R.string.unused);
                holder.typeTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_enable));
                holder.usageTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_enable));
                holder.expiryDateTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_enable));
                holder.leftLayout
                        .setBackgroundDrawable(mResources.getDrawable(R.drawable.red_envelope_item_left_enabled));
                holder.rightLayout
                        .setBackgroundDrawable(mResources.getDrawable(R.drawable.red_envelope_item_right_enabled));
            } else if (redEnvelope.getStatus() == STATUS_RED_ENVELOPE_FREEZE) {
                holder.statusTextView.setText(R.string.frozen);
                holder.typeTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_disable));
                holder.usageTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_disable));
                holder.expiryDateTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_disable));
                holder.leftLayout
                        .setBackgroundDrawable(mResources.getDrawable(R.drawable.red_envelope_item_left_disabled));
                holder.rightLayout
                        .setBackgroundDrawable(mResources.getDrawable(R.drawable.red_envelope_item_right_disabled));
            } else if (redEnvelope.getStatus() == STATUS_RED_ENVELOPE_EXPIRED) {
                holder.statusTextView.setText(R.string.expired);
                holder.typeTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_disable));
                holder.usageTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_disable));
                holder.expiryDateTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_disable));
                holder.leftLayout
                        .setBackgroundDrawable(mResources.getDrawable(R.drawable.red_envelope_item_left_disabled));
                holder.rightLayout
                        .setBackgroundDrawable(mResources.getDrawable(R.drawable.red_envelope_item_right_disabled));
            } else {
                holder.statusTextView.setText(R.string.used);
                holder.typeTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_disable));
                holder.usageTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_disable));
                holder.expiryDateTextView
                        .setTextColor(mResources.getColor(R.color.red_envelope_item_right_disable));
                holder.leftLayout
                        .setBackgroundDrawable(mResources.getDrawable(R.drawable.red_envelope_item_left_disabled));
                holder.rightLayout
                        .setBackgroundDrawable(mResources.getDrawable(R.drawable.red_envelope_item_right_disabled));
            }

            return convertView;
        }

    }

    /**
     * Holds the child views of one recycled row so getView can refill them without looking them up
     * again.
     */
    private static class ViewHolder {
        View leftLayout;
        View rightLayout;
        TextView amountTextView;
        TextView statusTextView;
        TextView typeTextView;
        TextView usageTextView;
        TextView expiryDateTextView;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
