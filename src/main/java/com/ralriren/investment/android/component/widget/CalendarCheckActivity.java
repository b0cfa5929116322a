package com.ralriren.investment.android.component.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.lock.LifecycleUtil;
import com.ralriren.investment.android.component.lock.activity.UnlockPatternActivity;

public class CalendarCheckActivity extends WidgetCheckActivity {
    private static final String TAG = CalendarCheckActivity.class.getSimpleName();
    private static final int REQUEST_UNLOCK = 0x01;

    @Override
    protected void onAvailable() {
        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        // A missing preference counts as disabled.
        if (mLogged && sp.getBoolean("pattern_password_enable", false)) {
            Intent i = new Intent(this, UnlockPatternActivity.class);
            startActivityForResult(i, REQUEST_UNLOCK);
        } else {
            finishThis();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result code, including a cancelled unlock, leads to the same finish.
            case REQUEST_UNLOCK:
                finishThis();
                break;
        }
    }

    private void finishThis() {
        // Broadcasts the INIT action and returns mAppWidgetId under EXTRA_APPWIDGET_ID with
        // RESULT_OK. This is the result shape a widget host expects from a configuration activity.
        LifecycleUtil.sAppIsInBackground = true;
        sendBroadcast(new Intent("huli.investment.appwidget.action.INIT"));
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
