/*
 * Shows one month page of the calendar. The position and month come in through the arguments
 * bundle, and the inflated CalendarView gets the host activity's handler. Day summaries are read
 * from the activity's per-month data. While its view exists, the fragment listens for three
 * broadcasts that reload its month data, or change or clear the selected day.
 */
package com.ralriren.investment.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriren.investment.android.utils.SimpleCalendar;
import com.ralriren.investment.android.widget.CalendarView;
import com.ralriren.investment.android.widget.MonthView;

import java.util.List;

public class CalendarFragment extends CommonFragment implements View.OnClickListener {

    /**
     * Broadcast actions handled by the receiver below; ACTION_REFRESH_SELECTED carries the chosen
     * day in the "day" extra.
     */
    public static final String ACTION_REFRESH_DATA = "com.ralriren.investment.android.refresh_cal_data";
    public static final String ACTION_REFRESH_SELECTED = "com.ralriren.investment.android.refresh_selected";
    public static final String ACTION_CANCEL_SELECTED = "com.ralriren.investment.android.cancel_selected";

    private static final String TAG = CalendarFragment.class.getSimpleName();
    private CalendarView mCalendarView;
    private CalendarActivity mActivity;
    private int mPosition;
    private SimpleCalendar mSimpleCalendar;

    /**
     * Keeping the values in the arguments lets onCreate read them back after the system recreates
     * the fragment.
     */
    public static CalendarFragment newInstance(int position, SimpleCalendar simpleCalendar) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        arguments.putParcelable("date", simpleCalendar);
        fragment.setArguments(arguments);
        return fragment;
    }

    public CalendarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a CalendarActivity; the cast throws for any other activity.
        mActivity = (CalendarActivity) getActivity();
        Bundle argument = getArguments();
        mPosition = argument.getInt("position");
        mSimpleCalendar = argument.getParcelable("date");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_DATA);
        intentFilter.addAction(ACTION_REFRESH_SELECTED);
        intentFilter.addAction(ACTION_CANCEL_SELECTED);
        // Registered here and unregistered in onDestroyView, so each created view is paired with
        // exactly one registration.
        mActivity.registerReceiver(mReceiver, intentFilter);

        mCalendarView = (CalendarView) inflater.inflate(R.layout.fragment_calendar, container, false);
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
        default:
            break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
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
        // The month key from toMonth selects this page's data. A null result leaves the view
        // unchanged, and a later ACTION_REFRESH_DATA broadcast tries again.
        String key = mSimpleCalendar.toMonth();
        List<CalendarActivity.DaySummary> dataList = mActivity.getMonthData(key);
        if (dataList != null) {
            mCalendarView.setDaySummaryList(dataList);
        }
    }

    private void refreshSelected(SimpleCalendar selectedDay) {
        // The selection is set through a static MonthView method, so every month page shares it,
        // and each fragment that receives the broadcast redraws its own view. Passing null clears
        // the selection.
        MonthView.setSelectedDay(selectedDay);
        mCalendarView.invalidate();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
