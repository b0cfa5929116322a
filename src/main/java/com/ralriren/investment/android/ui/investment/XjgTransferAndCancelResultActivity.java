/*
 * Shows the outcome of a transfer or a cancellation. It lists the progress steps and shows an
 * optional tip panel, with the title picked by the isTransfer flag. The steps, tip and flag come
 * from the launching intent on first creation and from saved state afterwards. Both the close
 * button and the main button simply finish the screen.
 */
package com.ralriren.investment.android.ui.investment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.ProgressResult;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.ProgressResultAdapter;

import java.util.ArrayList;

public class XjgTransferAndCancelResultActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = XjgTransferAndCancelResultActivity.class.getSimpleName();
    private ArrayList<ProgressResult> mDatas;
    private String mTip;
    private View mAnnouncementLayout;
    private TextView mAnnouncementView;
    /**
     * False gives the cancellation title, both by default and when the extra is absent.
     */
    private boolean isTransfer;

    public XjgTransferAndCancelResultActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjg_transfer_and_cancel_result);
        // The saved bundle wins over the intent, which keeps the same three values across
        // recreation.
        if (savedInstanceState != null){
            mDatas = savedInstanceState.getParcelableArrayList("data");
            mTip = savedInstanceState.getString("tip");
            isTransfer = savedInstanceState.getBoolean("isTransfer", false);
        }else {
            mDatas = getIntent().getParcelableArrayListExtra("data");
            mTip = getIntent().getStringExtra("tip");
            isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        }
        findViewById(R.id.close).setOnClickListener(this);
        Button resultMajor = (Button) findViewById(R.id.result_major);
        resultMajor.setOnClickListener(this);
        RecyclerView recycleView = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter is given the step list directly. It may be empty when the transfer screen
        // could not parse the result.
        ProgressResultAdapter.initRecyclerView(recycleView, mDatas);

        mAnnouncementLayout = findViewById(R.id.announcement_layout);
        mAnnouncementView = (TextView) findViewById(R.id.announcement);

        // The tip may be null when the server sent none, which hides the panel.
        if (TextUtils.isEmpty(mTip)){
            mAnnouncementLayout.setVisibility(View.GONE);
        }else {
            mAnnouncementLayout.setVisibility(View.VISIBLE);
            mAnnouncementView.setText(mTip);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isTransfer){
            setTitle("转出结果");
        }else {
            setTitle("撤销结果");
        }
    }

    @Override
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("data", mDatas);
        outState.putString("tip", mTip);
        outState.putBoolean("isTransfer", isTransfer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
            // Both buttons only close this screen; the transfer screen has already finished
            // itself.
            case R.id.result_major:
                finish();
                break;
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
