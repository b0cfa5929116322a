/*
 * Shows a non-cancelable full-screen transition screen for 1600 ms, then either starts the
 * activity named in its arguments with the tab codes, or just closes when just_finish is set.
 * Arguments are built with makeBundle and attached through newInstance. onCreateView reads them
 * and posts this Runnable on mHandler. onPause cancels the pending run and onResume posts it again
 * while mPending is still set, and run clears the flag and dismisses.
 */
package com.ralriren.investment.android.ui.main.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.utils.ToastBuilder;

/**
 * Description：过度弹窗
 */
public class TransitionDialog extends DialogFragment implements Runnable {
    private Context mContext;
    private Bundle mBundle;
    private String mTabCode;
    private String mTabSubCode;
    private String mClassName;
    /**
     * Read from "just_finish"; makeBundle never sets it, so bundles from makeBundle always lead to
     * a launch.
     */
    private boolean mIsJustFinish;
    /**
     * Created with the Looper of the thread that constructs the fragment, so run executes on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * True from the moment the delayed launch is posted until run executes, so onResume restarts
     * the delay only if the launch has not happened; each restart waits the full 1600 ms again,
     * not the time left.
     */
    private boolean mPending;

    public TransitionDialog() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public static TransitionDialog newInstance(@NonNull Bundle bundle) {
        TransitionDialog fragment = new TransitionDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so a back press cannot close the dialog before run.
        setCancelable(false);
        setStyle(STYLE_NORMAL, R.style.DialogFullscreenWithTitle);
        mContext = getActivity();
        mBundle = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Arguments are read on every creation, including when recreated from saved state.
        if (null != mBundle) {
            mTabCode = mBundle.getString("tab_code");
            mTabSubCode = mBundle.getString("tab_sub_code");
            mIsJustFinish = mBundle.getBoolean("just_finish", false);
            mClassName = mBundle.getString("className");

            // Without a class name there is nothing to start, so the dialog closes, returns no
            // view and posts no launch, leaving mPending false.
            if (!mIsJustFinish && TextUtils.isEmpty(mClassName)) {
                new ToastBuilder("页面类型错误！").show();
                dismiss();
                return view;
            }
        }
        // 延时调用启动Activity
        mPending = true;
        mHandler.postDelayed(this, 1600);
        // Inflated with no parent, so the layout parameters on the layout's root are not applied.
        view = inflater.inflate(R.layout.activity_transition, null);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 添加动画
        attributes.windowAnimations = R.style.FadeInOutAnimation;
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPending) {
            // Removing the callback first keeps at most one copy queued when onResume follows the
            // post made in onCreateView.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 1600);
        }
    }

    @Override
    public void onPause() {
        // Stops the launch while the fragment is not resumed; mPending is left set so onResume can
        // post it again.
        mHandler.removeCallbacks(this);
        super.onPause();
    }

    @Override
    public void run() {
        mPending = false;
        if (!mIsJustFinish) {
            Intent intent = new Intent();
            // Builds an explicit intent: mClassName must be the fully qualified name of an
            // activity in this context's package.
            ComponentName componentName = new ComponentName(mContext, mClassName);
            intent.setComponent(componentName);
            intent.putExtra("tab_code", mTabCode);
            intent.putExtra("tab_sub_code", mTabSubCode);
            if (MainActivity.class.getName().equals(mClassName)) {
                // For MainActivity, FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
                // existing instance instead of stacking a new one; setFlags replaces any flags set
                // earlier.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            mContext.startActivity(intent);
        }
        dismiss();
    }

    public static Bundle makeBundle(String className, String tabCode, String tabSubCode) {
        Bundle bundle = new Bundle();
        bundle.putString("className", className);
        bundle.putString("tab_code", tabCode);
        bundle.putString("tab_sub_code", tabSubCode);
        return bundle;
    }

    public static Bundle makeBundle(String className) {
        // Passes empty tab codes, not null, to the target.
        return makeBundle(className, "", "");
    }
}
