/*
 * Shows the outcome of a bid as a vertical progress track built in code from the "list" intent
 * extra, with an optional share icon and tip line. For each item, makeViews adds an icon, two text
 * views and, except after the last item, a connector bar to mScheduleLayout. These views are
 * chained with RelativeLayout rules through ids derived from the item index, in separate ranges of
 * 1000, 2000, 3000 and 4000. onClick dispatches on those ids and on SHARE_ID. Back returns to
 * MainActivity, continue reopens SnatchActivity with the same bid and transfer flag, and close or
 * the back key finishes with a slide-down animation.
 */
package com.ralriren.investment.android;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralriren.investment.android.entity.DoBidResult;
import com.ralriren.investment.android.entity.Share;
import com.ralriren.investment.android.utils.UiHelper;

import java.util.ArrayList;

public class SnatchResultActivity extends CommonBaseActivity implements
		View.OnClickListener {
	private static final String TAG = SnatchResultActivity.class
			.getSimpleName();
	/**
	 * SHARE_ID lies above every index-derived id range. The index ranges themselves stay distinct
	 * only while the list has fewer than 1000 items.
	 */
	private static final int SHARE_ID = 10000;
	private Resources mResources;
	private ArrayList<DoBidResult.SnatchResultItem> mList;
	private RelativeLayout mScheduleLayout;
	private TextView mTipTextView;
	private Share mShare;
	private long mBid;
	private int mIsTransfer;
	private Button mBackButton;
	private Button mGoOnButton;
	private ImageView mCloseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snatch_result);
		mResources = getResources();
		Intent intent = getIntent();
		// makeViews calls size() on this list, so the launching intent must include it.
		mList = intent.getParcelableArrayListExtra("list");
		mShare = intent.getParcelableExtra("share");
		String tip = intent.getStringExtra("resultTip");
		// The bid defaults to 0 when absent, and it is forwarded unchanged to SnatchActivity.
		mBid = intent.getLongExtra("bid", 0L);
		mIsTransfer = intent.getIntExtra("isTransfer", 0);

		mScheduleLayout = (RelativeLayout) findViewById(R.id.schedule);
		// The share icon is added after the progress views, so it is drawn above them.
		makeViews();
		showShareWindow();
		mTipTextView = (TextView) findViewById(R.id.tip);
		// With a null or blank tip, the tip is hidden and the divider is given a 1px full-width
		// layout 36dip below the views above it.
		if (tip == null || "".equals(tip.trim())) {
			mTipTextView.setVisibility(View.GONE);
			View divider = findViewById(R.id.divider);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_36_dip);
			divider.setLayoutParams(lp);
		} else {
			mTipTextView.setText(tip);
		}

		mCloseButton = (ImageView) findViewById(R.id.close);
		mBackButton = (Button) findViewById(R.id.back);
		mGoOnButton = (Button) findViewById(R.id.go_on);
		mCloseButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mGoOnButton.setOnClickListener(this);
	}

	private void showShareWindow() {
		if (mShare != null) {
			ImageView iv = new ImageView(this);
			int w = mResources.getDimensionPixelOffset(R.dimen.dimen_45_dip);
			int h = mResources.getDimensionPixelOffset(R.dimen.dimen_54_dip);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,
					h);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(0, 0, mResources.getDimensionPixelOffset(R.dimen.dimen_9_dip), mResources.getDimensionPixelOffset(R.dimen.dimen_26_dip));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(R.drawable.share_for_red_envelope);
			iv.setId(SHARE_ID);
			iv.setOnClickListener(this);
			mScheduleLayout.addView(iv, lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case SHARE_ID:
				UiHelper.showShareDialog(this, mShare);
				break;

			case R.id.back:
				Intent mainIntent = new Intent(this, MainActivity.class);
				// CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
				// back returns straight to it.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
				break;

			case R.id.go_on:
				Intent intent = new Intent();
				ComponentName componentName = new ComponentName(this,
						SnatchActivity.class);
				intent.putExtra("bid", mBid);
				intent.putExtra("isTransfer", mIsTransfer);
				intent.setComponent(componentName);
				startActivity(intent);
				// The animation is overridden after startActivity so that the new screen slides in
				// from the bottom.
				overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.noaction);
				finish();
				break;

			case R.id.close:
				finish();
				// The animation is overridden after finish so that this screen slides out
				// downward.
				overridePendingTransition(R.anim.noaction,
						R.anim.slide_out_to_bottom);
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.noaction, R.anim.slide_out_to_bottom);
	}

	private void makeViews() {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			DoBidResult.SnatchResultItem item = mList.get(i);

			// Only an item whose status is "current" gets the highlighted icon; every other status
			// gets the plain one.
			ImageView iv = makeImageView(i, "current".equals(item.getStatus()));
			RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) iv
					.getLayoutParams();
			// The first icon is placed 36dip from the top. Each later icon hangs below the
			// previous item's bar; for example, item 2 sits below id 4001. That bar exists because
			// bars are made for every item except the last.
			if (i == 0) {
				ivLp.topMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_36_dip);
			} else {
				// below the bar of the previous item
				ivLp.addRule(RelativeLayout.BELOW, 4000 + i - 1);
			}
			mScheduleLayout.addView(iv, ivLp);

			TextView contentTv = makeContentTextView(i, item);
			RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The upper text sits to the right of the icon with its top aligned, and the lower
			// text is placed below it with the same left edge.
			contentLp.addRule(RelativeLayout.RIGHT_OF, iv.getId());
			contentLp.addRule(RelativeLayout.ALIGN_TOP, iv.getId());
			contentLp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_5_dip);
			mScheduleLayout.addView(contentTv, contentLp);

			TextView descTv = makeDescTextView(i, item);
			RelativeLayout.LayoutParams descLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			descLp.addRule(RelativeLayout.ALIGN_LEFT, contentTv.getId());
			descLp.addRule(RelativeLayout.BELOW, contentTv.getId());
			mScheduleLayout.addView(descTv, descLp);

			// The last item gets no connector bar. A bar takes the highlight color when the item
			// above it is current.
			if (i < size - 1) {
				View bar = makeBar(i, "current".equals(item.getStatus()));
				RelativeLayout.LayoutParams barLp = (RelativeLayout.LayoutParams) bar
						.getLayoutParams();
				barLp.addRule(RelativeLayout.BELOW, iv.getId());
				// A 46dip margin plus half of the 2dip bar width centers the bar at 47dip. That is
				// the center of the 26dip icon that starts at 34dip.
				barLp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_46_dip);
				mScheduleLayout.addView(bar, barLp);
			}
		}
	}

	/**
	 * Builds the 26dip-wide icon with its own layout params, which makeViews then extends with
	 * position rules.
	 */
	private ImageView makeImageView(int index, boolean isCurrent) {
		ImageView iv = new ImageView(this);
		if (isCurrent) {
			iv.setImageDrawable(mResources.getDrawable(R.drawable.current));
		} else {
			iv.setImageDrawable(mResources.getDrawable(R.drawable.non_current));
		}
		int h = mResources.getDimensionPixelOffset(R.dimen.dimen_26_dip);
		int w = h;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = mResources.getDimensionPixelOffset(R.dimen.dimen_34_dip);
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// makeViews chains later items to ids like this one, so the 1000 offset must stay in step
		// with the offsets used there.
		iv.setId(index + 1000);
		return iv;
	}

	/**
	 * Shows item.getDesc() at 15dip for the current item and 10dip otherwise. The size is passed
	 * in pixels, so it is not scaled a second time.
	 */
	private TextView makeContentTextView(int index,
			DoBidResult.SnatchResultItem item) {
		TextView tv = new TextView(this);
		tv.setText(item.getDesc());
		if ("current".equals(item.getStatus())) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mResources.getDimensionPixelOffset(R.dimen.dimen_15_dip));
		} else {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mResources.getDimensionPixelOffset(R.dimen.dimen_10_dip));
		}
		tv.setTextColor(mResources.getColor(R.color.normal_title_dark_gray));
		// Removing font padding lets the text's top line up with the icon under the ALIGN_TOP
		// rule.
		tv.setIncludeFontPadding(false);
		tv.setId(index + 2000);
		return tv;
	}

	/**
	 * Shows item.getContent(), sized the same way as the upper text. Its id, index + 3000, is not
	 * referenced by any rule.
	 */
	private TextView makeDescTextView(int index,
			DoBidResult.SnatchResultItem item) {
		TextView tv = new TextView(this);
		tv.setText(item.getContent());
		if ("current".equals(item.getStatus())) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mResources.getDimensionPixelOffset(R.dimen.dimen_15_dip));
		} else {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mResources.getDimensionPixelOffset(R.dimen.dimen_10_dip));
		}
		tv.setTextColor(mResources.getColor(R.color.normal_title_dark_gray));
		tv.setIncludeFontPadding(false);
		tv.setId(index + 3000);
		return tv;
	}

	/**
	 * The connector is a 2dip by 59dip vertical line. Its id, index + 4000, is what the next
	 * item's icon is placed below.
	 */
	private View makeBar(int index, boolean isCurrent) {
		View v = new View(this);
		int w = mResources.getDimensionPixelOffset(R.dimen.dimen_2_dip);
		int h = mResources.getDimensionPixelOffset(R.dimen.dimen_59_dip);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		v.setLayoutParams(lp);
		if (isCurrent) {
			v.setBackgroundColor(mResources.getColor(R.color.main_green_1st));
		} else {
			v.setBackgroundColor(mResources.getColor(R.color.divider_normal));
		}
		v.setId(index + 4000);
		return v;
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
