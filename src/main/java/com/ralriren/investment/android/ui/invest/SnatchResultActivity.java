/*
 * Shows the outcome of a bid or transfer-in as a list of progress steps, with a tip, a result
 * title, three buttons and an ad banner. Its state comes from the launching intent on first
 * creation and from the saved bundle on re-creation. Both use the same keys that
 * onSaveInstanceState writes, and the fields must be restored before initScheduleView reads mList.
 * Clicks either close the screen, return to MainActivity, or relaunch the matching bidding screen
 * with the stored identifiers and finish this one.
 */
package com.ralriren.investment.android.ui.invest;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.DefaultProgressResult;
import com.ralriren.investment.android.entity.DoBidResult;
import com.ralriren.investment.android.entity.ProgressResult;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.ProgressResultAdapter;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.UiHelper;

import java.util.ArrayList;

public class SnatchResultActivity extends CommonBaseActivity
        implements View.OnClickListener {

    private static final String TAG = SnatchResultActivity.class.getSimpleName();
    private long mBid;
    private String mBidType;
    private String mTip;
    private RecyclerView mScheduleRecyclerView;
    /**
     * Starts empty but is replaced in onCreate by the list from the intent or the saved bundle;
     * initScheduleView and onSaveInstanceState both use the replaced value.
     */
    private ArrayList<DoBidResult.SnatchResultItem> mList = new ArrayList<>();
    private int mIsTransfer;
    private int mPlatform;

    private String mSnatchTitle;
    private String mProductType;
    private String mSubIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snatch_result);

        Resources res = getResources();

        // A null bundle means a fresh launch, so values come from the intent; otherwise they come
        // from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mList = intent.getParcelableArrayListExtra("list");
            mBidType = intent.getStringExtra("bid_type");
            mTip = intent.getStringExtra("result_tip");
            mBid = intent.getLongExtra("bid", 0L);
            mIsTransfer = intent.getIntExtra("is_transfer", 0);
            // The platform defaults to 2 when absent, and only the value 1 changes the title and
            // button text below.
            mPlatform = intent.getIntExtra("platform", 2);
            mSnatchTitle = intent.getStringExtra("snatchTitle");
            mProductType = intent.getStringExtra("productType");
            mSubIndex = intent.getStringExtra("subIndex");
        } else {
            mBid = savedInstanceState.getLong("bid", 0L);
            mTip = savedInstanceState.getString("result_tip");
            mBidType = savedInstanceState.getString("bid_type");
            mIsTransfer = savedInstanceState.getInt("is_transfer", 0);
            mList = savedInstanceState.getParcelableArrayList("list");
            mPlatform = savedInstanceState.getInt("platform", 2);
            mSnatchTitle = savedInstanceState.getString("snatchTitle");
            mProductType = savedInstanceState.getString("productType");
            mSubIndex = savedInstanceState.getString("subIndex");
        }

        mScheduleRecyclerView = (RecyclerView) findViewById(R.id.schedule);
        // This has to run after mList is restored above, because it builds the step list from it.
        initScheduleView();
        TextView tipTextView = (TextView) findViewById(R.id.tip);
        // A tip that is null, empty or only whitespace is hidden. The divider is then reset to a
        // full-width, 1-pixel line with a fixed top margin, so the spacing still works without the
        // tip text.
        if (mTip == null || mTip.trim().isEmpty()) {
            tipTextView.setVisibility(View.GONE);
            View divider = findViewById(R.id.divider);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.topMargin = res.getDimensionPixelOffset(R.dimen.dimen_36_dip);
            divider.setLayoutParams(lp);
        } else {
            tipTextView.setText(mTip);
        }

        ImageView closeButton = (ImageView) findViewById(R.id.close);
        Button backButton = (Button) findViewById(R.id.back);
        Button goOnButton = (Button) findViewById(R.id.go_on);
        // Checks run in order: product type "HQB" first, then any bid type starting with "jjs",
        // then platform 1. If none match, the layout's own title and button text stay. Only the
        // HQB branch also asks UiHelper to show the rating dialog.
        if (TextUtils.equals(mProductType, "HQB")) {
            ((TextView) findViewById(R.id.result_title)).setText("\u8f6c\u5165\u7ed3\u679c");
            goOnButton.setText("\u7ee7\u7eed\u8f6c\u5165");
            UiHelper.showRatingAppDialog(this);
        } else if (mBidType.startsWith("jjs")) {
            ((TextView) findViewById(R.id.result_title)).setText(R.string.subscribe_result);
            goOnButton.setText(R.string.go_on_to_subscribe);
            // The match ignores case, so "JJSZRB" also hides the go-on button while keeping the
            // subscribe title.
            if ("jjszrb".equalsIgnoreCase(mBidType)) {
                goOnButton.setVisibility(View.GONE);
            }
        } else {
            if (mPlatform == 1) {
                ((TextView) findViewById(R.id.result_title)).setText("\u6295\u6807\u7ed3\u679c");
                goOnButton.setText("\u7ee7\u7eed\u6295\u6807");
            }
        }
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        goOnButton.setOnClickListener(this);
        // HQB results request a different banner type, so the banner matches the same branch used
        // for the title.
        String bannerType = "investResult";
        if (TextUtils.equals(mProductType, "HQB")) {
            bannerType = "investResultXJG";
        }
        BusinessHelper.getAdBanner(this, (ImageView) findViewById(R.id.banner), bannerType);
    }

    /**
     * Turns each result item into a DefaultProgressResult in the same order and marks steps done.
     * For example, statuses [a, current, b] give done flags [true, true, false]. With no "current"
     * item, every step stays not done. With several, each one marks everything up to itself.
     */
    private void initScheduleView() {
        final ArrayList<ProgressResult> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            final DoBidResult.SnatchResultItem bean = mList.get(i);

            DefaultProgressResult result = new DefaultProgressResult();
            result.setTitle(bean.getDesc());
            result.setDesc(bean.getContent());
            result.setDone(false);

            list.add(result);

            // every step up to and including the current one counts as done
            if ("current".equals(bean.getStatus())) {
                // Walks back from the current index to 0, which also covers earlier entries that
                // were added as not done.
                for (int m = i; m >= 0; m--) {
                    ((DefaultProgressResult) list.get(m)).setDone(true);
                }
            }
        }

        ProgressResultAdapter.initRecyclerView(mScheduleRecyclerView, list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                // Pairs with the slide-in used when this screen is reached from go-on, so closing
                // slides it back down.
                overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
                break;
            case R.id.back:
                Intent mainIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                // above it; finish also drops this screen.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
                break;
            case R.id.go_on:
                Intent intent = new Intent();
                ComponentName componentName;

                // HQB results go back to SnatchCurrentActivity with the title, product type and
                // sub-index. All other results go to SnatchActivity with the bid id, bid type and
                // transfer flag, under key names that differ from the ones this screen reads.
                if (TextUtils.equals(mProductType, "HQB")) {
                    componentName = new ComponentName(this, SnatchCurrentActivity.class);
                    intent.putExtra("title", mSnatchTitle);
                    intent.putExtra("productType", mProductType);
                    intent.putExtra("subIndex", mSubIndex);
                } else {
                    componentName = new ComponentName(this, SnatchActivity.class);
                    intent.putExtra("bid", mBid);
                    intent.putExtra("bidType", mBidType);
                    intent.putExtra("isTransfer", mIsTransfer);
                }

                intent.setComponent(componentName);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noaction);
                // Finishing here keeps the result screen from staying in the back stack behind the
                // new bidding screen.
                finish();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in the saved-instance branch of onCreate, or
        // restored fields come back as defaults or null.
        outState.putInt("is_transfer", mIsTransfer);
        outState.putString("bid_type", mBidType);
        outState.putString("result_tip", mTip);
        outState.putParcelableArrayList("list", mList);
        outState.putLong("bid", mBid);
        outState.putInt("platform", mPlatform);
        outState.putString("snatchTitle", mSnatchTitle);
        outState.putString("productType", mProductType);
        outState.putString("subIndex", mSubIndex);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-down exit as the close button, so both ways of leaving look alike.
        overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
