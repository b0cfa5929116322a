/*
 * Shows one month of a pager-style calendar in a CalendarView, built from the position and month
 * date that newInstance stores in the arguments. The host must be a CalendarActivity, which
 * supplies the view's handler and per-month day summaries. A broadcast receiver registered in
 * onCreateView and unregistered in onDestroyView ties refresh and selection updates to the
 * lifetime of the view.
 */
package com.ralriren.investment.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.calendar.DaySummary;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.SimpleCalendar;
import com.ralriren.investment.android.widget.CalendarView;
import com.ralriren.investment.android.widget.MonthView;

import java.util.List;

public class CalendarFragment extends CommonFragment implements
		View.OnClickListener {

	private static final String TAG = CalendarFragment.class.getSimpleName();

	public static final String ACTION_REFRESH_SELECTED = "com.ralriren.investment.android.refresh_selected";
	public static final String ACTION_REFRESH_DATA = "com.ralriren.investment.android.refresh_cal_data";
	public static final String ACTION_CANCEL_SELECTED = "com.ralriren.investment.android.cancel_selected";

	private int mPosition;
	private SimpleCalendar mSimpleCalendar;

	private CalendarActivity mActivity;
	private CalendarView mCalendarView;

	public CalendarFragment() {
		// References Hack.class when PREVENT_VERIFY is set
		if (PatchVerifier.PREVENT_VERIFY) {
			try {
				System.out.println(Hack.class);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Arguments survive fragment recreation, unlike constructor parameters, which is why the
	 * position and month go into the Bundle.
	 */
	public static CalendarFragment newInstance(int position,
			SimpleCalendar calendar) {
		CalendarFragment f = new CalendarFragment();

		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putParcelable("date", calendar);

		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails if the fragment is attached to any activity other than CalendarActivity.
		mActivity = (CalendarActivity) getActivity();
		Bundle b = getArguments();
		mPosition = b.getInt("position");
		mSimpleCalendar = b.getParcelable("date");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_DATA);
		intentFilter.addAction(ACTION_REFRESH_SELECTED);
		intentFilter.addAction(ACTION_CANCEL_SELECTED);
		// Registering here and unregistering in onDestroyView keeps the receiver in step with
		// mCalendarView, so broadcasts never reach a destroyed view.
		mActivity.registerReceiver(mReceiver, intentFilter);

		mCalendarView = (CalendarView) inflater.inflate(
				R.layout.fragment_calendar, container, false);
		mCalendarView.setHandler(mActivity.getHandler());
		mCalendarView.setPosition(mPosition);
		mCalendarView.setShowDate(mSimpleCalendar);

		refreshMonthData();

		return mCalendarView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mActivity.unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		{
			if (PatchVerifier.PREVENT_VERIFY) {
				try {
					System.out.println(Hack.class);
				} catch (Throwable e) {
				}
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ACTION_REFRESH_DATA)) {
				refreshMonthData();
			} else if (action.equals(ACTION_REFRESH_SELECTED)) {
				SimpleCalendar selectedDay = intent.getParcelableExtra("day");
				refreshSelected(selectedDay);
			} else if (action.equals(ACTION_CANCEL_SELECTED)) {
				refreshSelected(null);
			}
		}
	};

	private void refreshMonthData() {
		String yearMonth = mSimpleCalendar.toMonth();

		// A null list means the activity has no data for this month yet, so the view keeps
		// whatever it already shows.
		List<DaySummary> daySummaryList = mActivity.getMonthData(yearMonth);
		if (daySummaryList != null) {
			mCalendarView.setDaySummaryList(daySummaryList);
		}
	}

	/**
	 * The selected day is set through a static MonthView method, so it is shared by every month
	 * view. Only this fragment's view is redrawn, and every registered fragment receives the same
	 * broadcast.
	 */
	private void refreshSelected(SimpleCalendar selectedDay) {
		MonthView.setSelectedDay(selectedDay);
		mCalendarView.invalidate();
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
}
