/*
 * Shows a short holding screen, then either forwards to another activity or simply closes.
 * onCreate reads a target class name, two tab codes and a just-finish flag from the launching
 * intent, and schedules run after a fixed delay. run builds an explicit intent from those stored
 * fields, starts it unless just-finishing, and then finishes with a fade. makeIntent never sets
 * the just-finish flag, so a caller who wants that mode must add the extra itself.
 */
package com.ralriren.investment.android.ui.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.ToastBuilder;

/**
 * 过渡页面：停留片刻后跳转到指定页面，或直接结束
 */
public class TransitionActivity extends CommonBaseActivity implements Runnable {
    private static final String TAG = TransitionActivity.class.getSimpleName();

    private String mTabCode;
    private String mTabSubCode;
    private boolean mIsJustFinish;
    private String mClassName;

    /**
     * Loads Hack.class only when PatchVerifier.PREVENT_VERIFY is set; any Throwable from that is
     * swallowed.
     */
    public TransitionActivity() {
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
        setContentView(R.layout.activity_transition);
        // Extras are read on every creation, including when restored from saved state.
        Intent intent = getIntent();
        mTabCode = intent.getStringExtra("tab_code");
        mTabSubCode = intent.getStringExtra("tab_sub_code");
        mIsJustFinish = intent.getBooleanExtra("just_finish", false);
        mClassName = intent.getStringExtra("className");
        // A missing class name is rejected only when the screen is meant to forward somewhere;
        // just-finish mode needs no target.
        if (!mIsJustFinish && TextUtils.isEmpty(mClassName)) {
            new ToastBuilder("页面类型错误！").show();
            finish();
            return;
        }
        // The Handler binds to the looper of the thread running onCreate, so run executes there
        // after 1600 ms.
        new Handler().postDelayed(this, 1600);
    }

    @Override
    public void run() {
        if (!mIsJustFinish) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(this, mClassName);
            intent.setComponent(componentName);
            intent.putExtra("tab_code", mTabCode);
            intent.putExtra("tab_sub_code", mTabSubCode);
            if (MainActivity.class.getName().equals(mClassName)) {
                // CLEAR_TOP removes the activities above an existing MainActivity in the task
                // instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        }
        finish();
        // Called right after finish so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The empty body means the screen closes only through run or the class-name check in onCreate.
     */
    @Override
    public void onBackPressed() {
        /** 禁止返回键 */
    }

    public static Intent makeIntent(Context context, String className, String tabCode,
                                    String tabSubCode) {
        Intent intent = new Intent(context, TransitionActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("tab_code", tabCode);
        intent.putExtra("tab_sub_code", tabSubCode);
        return intent;
    }

    public static Intent makeIntent(Context context, String className) {
        // Empty tab codes are passed on to the target as empty strings, not as missing extras.
        return makeIntent(context, className, "", "");
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
