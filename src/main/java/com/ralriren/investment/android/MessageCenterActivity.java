/*
 * Hosts a two-page pager whose page 0 is the message list and page 1 the announcement list, with a
 * tab indicator driving page changes. A spinner used as the action bar's custom view picks a
 * message condition, and each selection's position is forwarded to the page-0 fragment. The pager
 * adapter keeps that fragment in a field whenever it builds or restores page 0. On each page
 * change the spinner is shown only on page 0, and the action bar title is shown only on the other
 * page.
 */
package com.ralriren.investment.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.viewpagerindicator.TabPageIndicator;

public class MessageCenterActivity extends FragmentBaseActivity {
	private static final String TAG = MessageCenterActivity.class.getSimpleName();
	/**
	 * Offscreen page limit; with only two pages this keeps both fragments alive, so the message
	 * list and its filter survive tab switches.
	 */
	private static final int CACHE_SIZE = 2;

	private MessagePagerAdapter mMainPagerAdapter;
	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	private Spinner mAccountSpinner;
	private ArrayAdapter<CharSequence> mConditionAdapter;
	/**
	 * Live page-0 fragment, read by the spinner listener; it is written both in getItem and in
	 * instantiateItem.
	 */
	private MessageCenterFragment mMessageCenterFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
		setSupportActionBar(mToolbar);
		setupCustomTitleBar(R.string.message_center);
		getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);
		// The action bar's custom view is cast straight to a Spinner, so the root of that custom
		// layout must be a Spinner.
		mAccountSpinner = (Spinner) getSupportActionBar().getCustomView();
		mConditionAdapter = ArrayAdapter.createFromResource(this, R.array.message_center_condition,
						R.layout.action_bar_simple_spinner_item);
		mConditionAdapter.setDropDownViewResource(R.layout.action_bar_simple_spinner_dropdown_item);
		mAccountSpinner.setAdapter(mConditionAdapter);
		mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The fragment field is set only when the pager adapter creates or restores the
				// message fragment. Selections made before that are dropped.
				if (mMessageCenterFragment != null) {
					mMessageCenterFragment.onMessageTypeChanged(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		FragmentManager fragmentManager = getFragmentManager();
		mMainPagerAdapter = new MessagePagerAdapter(fragmentManager);
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mMainPagerAdapter);
		mPager.setOffscreenPageLimit(CACHE_SIZE);
		mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// Set on the indicator rather than the pager, because the indicator registers itself as
		// the pager's listener and forwards page events; setting one on the pager would replace
		// it.
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Rebuilds the options menu for the new page; the two menu callbacks here add no
				// items.
				invalidateOptionsMenu();
				mAccountSpinner.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
				if (position == 0) {
					// Page 0 omits DISPLAY_SHOW_TITLE so the spinner takes the title's place; the
					// other page adds the title back while the spinner is gone.
					getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
				} else {						
					getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
							| ActionBar.DISPLAY_HOME_AS_UP);
				}
			}
		});
		mIndicator.setCurrentItem(0);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	
	/**
	 * Fixed two-page adapter; fragments it creates are kept by the FragmentManager, so getItem
	 * runs only for a page that has none yet.
	 */
	private class MessagePagerAdapter extends FragmentPagerAdapter {

		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// The assignment records a freshly built page-0 fragment; any non-zero index yields
			// the announcement fragment.
			return i == 0 ? (mMessageCenterFragment = new MessageCenterFragment()) : new MessageCenterAnnouncementFragment();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either a new fragment from getItem or one the FragmentManager already
			// holds for this page, for example after recreation, in which case getItem is skipped;
			// capturing it here keeps the field pointing at the live fragment.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				mMessageCenterFragment = (MessageCenterFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			// Page 0 is messages and page 1 announcements; getPageTitle and the page listener
			// likewise treat any non-zero position as the announcement page.
			return 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getString(R.string.message) : getString(R.string.announcement);
		}

	}

}
