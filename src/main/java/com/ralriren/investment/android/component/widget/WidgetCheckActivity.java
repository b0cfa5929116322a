/*
 * Base activity for widget screens that calls the subclass's onAvailable only once a user is
 * logged in. onCreate takes the widget id from the launching intent or from saved state. If logged
 * in, it calls onAvailable at once; otherwise it opens LoginActivity for a result and marks a
 * login as pending. The pending flag is saved across recreation, so a restored activity waits for
 * the existing login result instead of opening a second login screen.
 */
package com.ralriren.investment.android.component.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.hack.Hack;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.utils.ToastBuilder;

/**
 * Widget相关的操作, 一定要先确保当前用户处于登录状态下, 否则将无法使用相关功能
 */
public abstract class WidgetCheckActivity extends CommonBaseActivity {

    private static final int REQUEST_LOGIN = 0;
    /**
     * Starts true and is set false whenever a login is needed; nothing here sets it back to true.
     */
    boolean mLogged = true;
    private boolean mLoginPending;
    protected int mAppWidgetId;

    public WidgetCheckActivity() {
        if(PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable t) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Falls back to INVALID_APPWIDGET_ID when the launching intent carries no widget id.
            mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        } else {
            mAppWidgetId = savedInstanceState.getInt("widgetId");
            mLoginPending = savedInstanceState.getBoolean("loginPending", false);
        }
        if (mLoginPending) {
            // The login screen is still open; its result arrives in onActivityResult.
            mLogged = false;
        } else if (User.isLogin()) {
            onAvailable();
        } else {
            mLogged = false;
            mLoginPending = true;
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("just_finish", true);
            intent.putExtra("back_to_main", false);
            // 登陆完成后再调用onAvailable
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("widgetId", mAppWidgetId);
        outState.putBoolean("loginPending", mLoginPending);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; the outcome is judged only by User.isLogin. A failed login
        // cancels and finishes the activity.
        if (requestCode == REQUEST_LOGIN) {
            mLoginPending = false;
            if (User.isLogin()) {
                onAvailable();
            } else {
                new ToastBuilder("未登录用户无法使用").setDuration(1).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * 当前用户处于登录状态, 可以继续接下来相关的操作
     */
    protected abstract void onAvailable();

}
