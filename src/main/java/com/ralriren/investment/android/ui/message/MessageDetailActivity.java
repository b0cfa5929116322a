/*
 * Shows one message received as a parcelable under `MessageCenterFragment.KEY_MESSAGE`, and keeps
 * it in saved state so the screen can be recreated without the intent. The detail button appears
 * only when `hasDetailButton()` is true. A click on it opens a web view when a URL is present.
 * Otherwise it builds an intent from the skip configuration, passing the bid id and product type.
 */
package com.ralriren.investment.android.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.ralriren.investment.android.Constants;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.MessageItem;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.IntentHelper;
import com.ralriren.investment.android.utils.ToastBuilder;

public class MessageDetailActivity extends CommonBaseActivity implements View.OnClickListener {
	private static final String TAG = MessageDetailActivity.class.getSimpleName();

	private MessageItem mMessageItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);

		TextView titleTextView = (TextView) findViewById(R.id.title);
		TextView contentTextView = (TextView) findViewById(R.id.content);
		TextView timeTextView = (TextView) findViewById(R.id.time);
		TextView btnDetail = (TextView) findViewById(R.id.detail);
		btnDetail.setOnClickListener(this);

		if (savedInstanceState == null) {
			// A first creation reads the intent; a recreation reads the bundle written in
			// `onSaveInstanceState`.
			mMessageItem = getIntent().getParcelableExtra(MessageCenterFragment.KEY_MESSAGE);
		} else {
			mMessageItem = savedInstanceState.getParcelable(MessageCenterFragment.KEY_MESSAGE);
		}

		titleTextView.setText(mMessageItem.getHead());
		// `receiveTime` is boxed as epoch milliseconds, which the date format accepts.
		timeTextView.setText(Constants.SDF_YYYY_MM_DD_HH_MM_SS.format(Long.valueOf(mMessageItem.getReceiveTime())));
		contentTextView.setText(mMessageItem.getContent());

		btnDetail.setVisibility(mMessageItem.hasDetailButton() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setTitle(R.string.message_detail);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(MessageCenterFragment.KEY_MESSAGE, mMessageItem);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.detail:
				// The item and button flag are checked again because the click handler cannot
				// assume the layout state.
				if (mMessageItem != null && mMessageItem.hasDetailButton()) {
					if (!TextUtils.isEmpty(mMessageItem.getUrl())) {
						AppHelper.startWebView(this, mMessageItem.getTitle(), mMessageItem.getUrl());
					} else {
						Intent intent = IntentHelper.getIntent(this, mMessageItem.getAppSkipUrlConfiguration());
						if (intent == null) {
							// A null intent means the skip configuration could not be resolved;
							// the toast replaces navigation and the break skips the extras.
							new ToastBuilder("跳转路径错误").show();
							break;
						}
						intent.putExtra("bid", mMessageItem.getEncryptBidId());
						intent.putExtra("bidType", mMessageItem.getProductType());
						AppHelper.startActivity(this, intent);
					}
				}
				break;
			default:
				Log.e(TAG, "error id = " + v.getId());
		}
	}

	@Override
	public void prepareOptionsMenu(Menu menu) {
		// Clearing the menu keeps this screen free of option items.
		menu.clear();
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
