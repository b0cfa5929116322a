/*
 * Lets the user choose a bank from a list supplied by the server and returns the choice to the
 * caller. onCreate attaches an adapter backed by mBankList to the ListView, then fetches the list
 * right away behind a blocking progress dialog. The reply's data.bankList JSON array is parsed
 * into BankInfoEntity objects, which replace the list contents, and the adapter is notified.
 * Tapping a row puts that bank's icon, name and code into a result Intent with RESULT_OK and
 * finishes the Activity.
 */
package com.ralriren.investment.android;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.BankInfoEntity;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.ArrayList;

public class SelectBankActivity extends CommonBaseActivity
                            implements AdapterView.OnItemClickListener {

    private static final String TAG = SelectBankActivity.class.getSimpleName();
    private SimpleBlockedDialogFragment mBlockedDialogFragment;
    private ListView mBankListView;
    /**
     * This one list instance is shared by the adapter, the fetch callback and the item click. It
     * is changed in place with clear and addAll, never replaced, so the adapter always sees the
     * current data.
     */
    private ArrayList<BankInfoEntity> mBankList;
    private BankAdapter mBankAdapter;

    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        // Created before the adapter is attached, because getCount reads it as soon as the
        // ListView asks for rows.
        mBankList = new ArrayList<>();

        imageLoader = ImageLoader.getInstance();

        setContentView(R.layout.activity_select_bank);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.select_bank);

        mBankListView = (ListView) findViewById(R.id.list);
        mBankAdapter = new BankAdapter();
        mBankListView.setAdapter(mBankAdapter);
        mBankListView.setOnItemClickListener(this);

        fetchBankList();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Shows the blocking dialog, then requests the bank list. Every outcome, whether success,
     * server error or network error, dismisses the dialog again.
     */
    private void fetchBankList() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");

        String jsonDataUrl = SydApp.sHost + "1.1/fixedmonth/bank/list";

        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(jsonDataUrl,
                new TypeReference<JSONObject>() {},
                new SydJsonResponseListener() {

                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        // On success the old rows are cleared before the parsed ones are added, so
                        // fetching again does not duplicate banks. An empty bankList array simply
                        // leaves an empty list.
                        if (errorCode == 0) {

                            JSONObject jsonObject = response.getJSONObject("data");
                            String banks = jsonObject.getString("bankList");

                            mBankList.clear();
                            mBankList.addAll(JSON.parseArray(banks, BankInfoEntity.class));

                            mBankAdapter.notifyDataSetChanged();
                        } else {
                            // The response is an untyped JSONObject here, so the error text is
                            // read by its key instead of through a typed getter.
                            Toast.makeText(SelectBankActivity.this,
                                    response.getString("errorMessage"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // This sits after both branches so the dialog closes whether or not the
                        // call succeeded. The state-loss variant avoids an exception if the reply
                        // arrives after the Activity has saved its state.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SelectBankActivity.this, R.string.loading_error,
                                Toast.LENGTH_SHORT)
                                .show();
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                });


        request.enqueue();
    }

    /**
     * The position indexes straight into mBankList. That is valid because the adapter maps row n
     * to element n and no header views are added.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BankInfoEntity bankInfoEntity = mBankList.get(position);
        Intent result = new Intent();
        result.putExtra("bankIcon", bankInfoEntity.getBankIcon());
        result.putExtra("bankName", bankInfoEntity.getBankName());
        result.putExtra("bankCode", bankInfoEntity.getBankCode());
        // The caller receives the three extras only with RESULT_OK. Backing out without tapping a
        // row leaves the default cancelled result.
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Caches the two child views of a row so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        ImageView bankIconImageView;
        TextView bankTextTextView;
    }

    class BankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mBankList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position. The click handler relies on position, not on this
            // id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when no recycled view is offered. It is inflated with a null
            // parent, so the item layout's own root layout parameters are not applied.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_bank_info, null, false);
                holder = new ViewHolder();
                holder.bankIconImageView = (ImageView) convertView.findViewById(R.id.bank_icon);
                holder.bankTextTextView = (TextView) convertView.findViewById(R.id.bank_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BankInfoEntity bankInfoEntity = mBankList.get(position);
            // The image loader fetches the icon asynchronously into the holder's view. A recycled
            // row is re-pointed to the new URL for its current position.
            imageLoader.displayImage(bankInfoEntity.getBankIcon(), holder.bankIconImageView);
            holder.bankTextTextView.setText(bankInfoEntity.getBankName());

            return convertView;
        }
    }
}
