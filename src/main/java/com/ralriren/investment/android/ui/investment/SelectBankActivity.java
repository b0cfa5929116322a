/*
 * Downloads the bank list, shows each bank's icon and name in a list, and returns the tapped bank
 * as a result. fetchBankList fills mBankList and notifies BankAdapter, which reads the same list
 * for every row. A tap puts the chosen bank's icon, name and code into the result Intent and
 * finishes the activity. These are the same extra keys that OpenMonthSalaryActivity reads.
 */
package com.ralriren.investment.android.ui.investment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.BankInfoEntity;
import com.ralriren.investment.android.net.FastJsonRequest;
import com.ralriren.investment.android.net.SydJsonResponseListener;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.ArrayList;

public class SelectBankActivity extends CommonBaseActivity implements
        AdapterView.OnItemClickListener {

    private static final String TAG = SelectBankActivity.class
            .getSimpleName();
    private ListView mListView;
    private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment
            .newInstance();
    /**
     * The single data source for both the adapter and onItemClick, so positions in the list view
     * always index into it.
     */
    private ArrayList<BankInfoEntity> mBankList = new ArrayList<>();
    private BankAdapter mBankAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);
        mListView = (ListView) findViewById(R.id.list);
        mBankAdapter = new BankAdapter();
        mListView.setAdapter(mBankAdapter);
        mListView.setOnItemClickListener(this);

        fetchBankList();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.select_bank);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * A non-zero result code shows the server's errorMessage and leaves the current list as it
     * was. The blocked dialog is dismissed on every outcome.
     */
    private void fetchBankList() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment
                .updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");

        String jsonDataUrl = "https://app.finance.example/app/1.1/fixedmonth/bank/list";
        new FastJsonRequest<JSONObject>(jsonDataUrl,
                new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject jsonObject,
                    int resultCode) {
                if (resultCode == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String bankListStr = data.getString("bankList");
                    // Cleared before adding so that a repeated fetch replaces the banks instead of
                    // appending duplicates.
                    mBankList.clear();
                    mBankList.addAll(JSON.parseArray(bankListStr,
                            BankInfoEntity.class));

                    // Must follow the list update, otherwise the ListView keeps drawing the old
                    // count.
                    mBankAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(SelectBankActivity.this,
                            jsonObject.getString("errorMessage"),
                            Toast.LENGTH_SHORT).show();
                }

                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SelectBankActivity.this,
                        R.string.loading_error, Toast.LENGTH_SHORT).show();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).enqueue();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position comes from the same mBankList the adapter renders, so it is a valid index
        // here.
        BankInfoEntity bankInfoEntity = mBankList.get(position);
        Intent data = new Intent();
        data.putExtra("bankIcon", bankInfoEntity.getBankIcon());
        data.putExtra("bankName", bankInfoEntity.getBankName());
        data.putExtra("bankCode", bankInfoEntity.getBankCode());
        // The card number is not included; only the icon, name and code go back to the caller.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Caches the two row views on each recycled row so getView skips findViewById when reusing a
     * row.
     */
    private static class ViewHolder {
        ImageView bankIconImageView;
        TextView bankTextTextView;
    }

    /**
     * An inner class, not static, because it reads the activity's mBankList, mListView and
     * getSystemService.
     */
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
            // The row position doubles as the id, because the entities provide no id of their own
            // here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A null convertView means there is no recycled row, so a row is inflated and its
            // holder is stored as the view tag. Otherwise the tag is reused.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the list as parent with attachToRoot false applies the row layout's
                // parameters without adding the row; the ListView adds it itself.
                convertView = layoutInflater.inflate(R.layout.item_bank_info,
                        mListView, false);
                vh = new ViewHolder();
                vh.bankIconImageView = (ImageView) convertView
                        .findViewById(R.id.bank_icon);
                vh.bankTextTextView = (TextView) convertView
                        .findViewById(R.id.bank_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            BankInfoEntity bankInfoEntity = mBankList.get(position);

            // Runs for both new and recycled rows, so a reused row always shows the icon for its
            // current position.
            BitmapUtil
                    .into(bankInfoEntity.getBankIcon(), vh.bankIconImageView);
            vh.bankTextTextView.setText(bankInfoEntity.getBankName());

            return convertView;
        }

    }
}
