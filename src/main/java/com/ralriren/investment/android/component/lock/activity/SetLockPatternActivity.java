/*
 * Lets the user set a lock pattern by drawing it twice. The first valid drawing is kept in
 * mTempPattern as (row, column) pairs, and the second is compared with it cell by cell in order.
 * On a match the pattern is saved through LockPatternUtils, pattern_password_enable is set and the
 * flow goes on to mClazz, the registration success screen or the main screen. first_time,
 * just_register and clazz come from the intent and survive recreation through onSaveInstanceState.
 * The skip item and a login-password check cover exiting without a pattern and resetting a
 * forgotten one. The password check goes to the server behind a blocking dialog.
 */
package com.ralriren.investment.android.component.lock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.component.lock.LifecycleUtil;
import com.ralriren.investment.android.component.lock.LockPatternUtils;
import com.ralriren.investment.android.component.lock.LockPatternView;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.passport.RegisterSuccessfullyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetLockPatternActivity extends LockScreenActivity implements
        View.OnClickListener {
    private final static String TAG = SetLockPatternActivity.class.getSimpleName();

    protected Toolbar mToolbar;
    protected View mResetPatternView;
    protected View mSetPatternHint;
    protected TextView mHintTextView;
    /**
     * null means the screen is waiting for the first drawing; non-null means the next drawing is
     * the confirmation. The reset button and back key use this to step back.
     */
    protected List<Pair<Integer, Integer>> mTempPattern;
    protected MenuItem mSkipMenu;

    /**
     * Decides whether the skip item is visible and where a successful first-time setup goes. A
     * verified forget-password check also sets it.
     */
    protected boolean mFirstTime;
    /**
     * Chooses the registration success screen over the main screen after a first-time setup or a
     * skip.
     */
    protected boolean mJustRegister;

    /**
     * Optional activity to return to. When set, it takes precedence over the other targets after a
     * skip without registration or a successful setup.
     */
    protected Class<?> mClazz;

    protected LockPatternUtils mLockPatternUtils;

    public SetLockPatternActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock_pattern);

        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        AppHelper.setMainTitleBar(mToolbar);

        // Set mode to setup. Password dialogs shown again by onPasswordInvalid then cannot be
        // dismissed.
        mPatternStatus = PATTERN_STATUS_SET;
        // A recreated activity reads its own saved values instead of the intent, so the flow keeps
        // the same state after recreation.
        if (savedInstanceState != null) {
            mFirstTime = savedInstanceState.getBoolean("first_time", false);
            mJustRegister = savedInstanceState.getBoolean("just_register", false);
            mClazz = (Class<?>) savedInstanceState.getSerializable("clazz");
        } else {
            Intent intent = getIntent();
            mFirstTime = intent.getBooleanExtra("first_time", false);
            mJustRegister = intent.getBooleanExtra("just_register", false);
            mClazz = (Class<?>) intent.getSerializableExtra("clazz");
        }

        mSetPatternHint = findViewById(R.id.set_pattern_hint);
        mResetPatternView = findViewById(R.id.reset_pattern);
        mResetPatternView.setOnClickListener(this);
        mHintTextView = (TextView) findViewById(R.id.hint);

        // Hidden until a first valid pattern has been captured.
        mResetPatternView.setVisibility(View.GONE);
        mLockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        showTrail(true);
        mLockPatternUtils = new LockPatternUtils(SetLockPatternActivity.this);
        mLockPatternView.setOnPatternListener(new UnlockPatternListener());

        // When checkPattern returns false for an empty list, a dialog that cannot be dismissed
        // asks for the login password with action 0 before any pattern can be set.
        boolean init = LockPatternUtils.checkPattern(new ArrayList<Pair<Integer, Integer>>());
        if (!init) {
            showLoginPasswordDialog(false, 0);
        }
        // Runs after mFirstTime is read, because the skip item's visibility depends on it.
        createOptionsMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_pattern:
                // The reset button only matters during the confirmation step.
                if (mTempPattern != null) {
                    resetPattern();
                }
                break;
            default:
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("first_time", mFirstTime);
        outState.putBoolean("just_register", mJustRegister);
        outState.putSerializable("clazz", mClazz);
    }

    private void createOptionsMenu() {

        // Added with item id Menu.NONE. onOptionsItemSelected matches that id to treat a tap as
        // skip.
        mSkipMenu = mToolbar.getMenu().add(Menu.NONE, Menu.NONE, 0, R.string.skip);
        mSkipMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (!mFirstTime) {
            mSkipMenu.setVisible(false);
        } else {
            mSkipMenu.setVisible(true);
        }

        // Toolbar item clicks are sent to onOptionsItemSelected, so toolbar taps and options-menu
        // selections share one handler.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case Menu.NONE:
                // Skipping finishes this screen and then opens the next one. After registration
                // that is RegisterSuccessfullyActivity, with clazz passed along. Otherwise it is
                // mClazz brought to the top with CLEAR_TOP, or the main screen when mClazz is
                // null.
                Toast.makeText(SetLockPatternActivity.this, R.string.skip_setting_pattern_password_hint, Toast.LENGTH_LONG).show();
                finish();
                if (mJustRegister) {
                    Intent intent = new Intent(SetLockPatternActivity.this, RegisterSuccessfullyActivity.class);
                    intent.putExtra("clazz", mClazz);
                    startActivity(intent);
                } else {
                    if (mClazz != null) {
                        Intent intent = new Intent(SetLockPatternActivity.this, mClazz);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        startActivity(AppHelper.makeMainIntent(this));
                    }
                }
                break;
            default:
        }
        // Returns true for every item, so all items are consumed here.
        return true;
    }

    /**
     * Goes back to the first-drawing step. The kept pattern is dropped, the hint text is restored,
     * and clearing the drawn cells is posted to the view.
     */
    private void resetPattern() {
        mHintTextView.setText(R.string.set_pattern_password);
        mHintTextView.setTextColor(mResources.getColor(R.color.white));
        mTempPattern = null;
        mLockPatternView.post(mCancelPatternRunnable);
        mResetPatternView.setVisibility(View.GONE);
        mSetPatternHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // In the confirmation step, back only returns to the first drawing. Otherwise the user is
        // asked to confirm leaving without a pattern.
        if (mTempPattern != null) {
            resetPattern();
        } else {
            new AlertDialog.Builder(SetLockPatternActivity.this)
                    .setMessage(R.string.no_pattern_password_hint)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        {
                            if (PatchVerifier.PREVENT_VERIFY) {
                                try {
                                    System.out.println(Hack.class);
                                } catch (Throwable e) {}
                            }
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming turns the pattern off: the enable flag is cleared, the
                            // wrong count is reset to 0, gesture.key in the app's files directory
                            // is deleted, and the screen closes. The cancel button has no listener
                            // and only closes the dialog.
                            saveLockPatternState(false, 0);
                            File gestureFile = new File(getFilesDir(), "gesture.key");
                            gestureFile.delete();
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * Keeps the drawing in order as pairs: a cell at row r, column c becomes Pair(r, c). The
     * confirmation step compares against these pairs.
     */
    private void copyPattern(List<LockPatternView.Cell> pattern) {
        mTempPattern = new ArrayList<>();

        for (LockPatternView.Cell cell : pattern) {
            mTempPattern.add(new Pair<>(cell.getRow(), cell.getColumn()));
        }
    }

    @Override
    public void checkPassword(String password, final int action) {
        // The blocking dialog is shown before the request is queued. Both callbacks close it with
        // dismissAllowingStateLoss, so closing still works if the response arrives after the
        // activity saved its state.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.show(ft, "block_dialog");

        final String jsonDataUrl = "https://passport.service.example/app/checkPassword";

        RequestHelper.getRequest(jsonDataUrl, new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(final JSONObject response) {

                final int errorCode = response.getIntValue("errorCode");
                // errorCode 0 means the password was accepted. Only ACTION_FORGET_PASSWORD changes
                // the screen. With action 0 from onCreate, success just closes the blocking
                // dialog.
                if (errorCode == 0) {
                    // Restarts setup from scratch. The hint and views return to the first step,
                    // the stored gesture.key is deleted, the pattern is marked disabled with 0
                    // wrong attempts, and the toolbar and skip item are shown.
                    if (action == ACTION_FORGET_PASSWORD) {
                        mHintTextView.setText(R.string.set_pattern_password);
                        mHintTextView.setTextColor(mResources.getColor(R.color.white));
                        mSetPatternHint.setVisibility(View.VISIBLE);
                        mResetPatternView.setVisibility(View.GONE);
                        mFirstTime = true;
                        File gestureFile = new File(getFilesDir(), "gesture.key");
                        gestureFile.delete();
                        saveLockPatternState(false, 0);
                        LifecycleUtil.sAppIsInBackground = false;
                        mToolbar.setVisibility(View.VISIBLE);
                        mSkipMenu.setVisible(true);
                    }
                } else {
                    // Any nonzero code goes to onPasswordInvalid. In setup mode that means the
                    // user is logged out (code 3) or asked for the password again.
                    onPasswordInvalid(action, errorCode, response.getString("errorMessage"));
                }
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onServerError() {
                // A server error asks for the password again with the same action, in a dialog
                // that cannot be dismissed.
                showLoginPasswordDialog(false, action);
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameter("password", password).enqueue();

    }

    private class UnlockPatternListener implements LockPatternView.OnPatternListener {
        private UnlockPatternListener() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public void onPatternStart() {
            // Cancels a pending clear, so a timer started by the previous drawing does not wipe
            // the one being drawn.
            mLockPatternView.removeCallbacks(mCancelPatternRunnable);
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // Every finished drawing schedules a clear of the view after PATTERN_CLEAR_TIMEOUT_MS
            // (1000 ms), whether or not it is accepted.
            mLockPatternView.postDelayed(mCancelPatternRunnable, PATTERN_CLEAR_TIMEOUT_MS);

            // Fewer than four cells is rejected without touching mTempPattern, so the user stays
            // in the same step.
            if (pattern.size() < 4) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                Toast.makeText(SetLockPatternActivity.this, R.string.pattern_password_at_least_four_point_hint, Toast.LENGTH_LONG).show();
            } else if (mTempPattern != null) {
                boolean isSame = true;
                int size = mTempPattern.size();

                // Different lengths fail at once. For example, a first drawing of 5 cells against
                // a confirmation of 4 is a mismatch.
                if (size != pattern.size()) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    mLockPatternView.postDelayed(mCancelPatternRunnable, PATTERN_CLEAR_TIMEOUT_MS);
                    Toast.makeText(SetLockPatternActivity.this, R.string.different_from_last_pattern_hint, Toast.LENGTH_LONG).show();
                } else {
                    // Cells are compared by position, so the same cells drawn in another order do
                    // not match. For example, (0,0),(0,1),(0,2) against (0,2),(0,1),(0,0) fails at
                    // index 0.
                    for (int i = 0; i < size; i++) {
                        Pair<Integer, Integer> pair = mTempPattern.get(i);
                        LockPatternView.Cell cell = pattern.get(i);
                        if (pair.second != cell.getColumn() || pair.first != cell.getRow()) {
                            isSame = false;
                        }
                    }

                    // On a match the pattern is saved and enabled, then navigation follows. mClazz
                    // takes precedence. Otherwise a first-time setup goes to registration success
                    // or main, and a repeat setup just finishes. A pattern that cannot be saved is
                    // not enabled, and the user can draw it again.
                    if (isSame) {
                        if (!mLockPatternUtils.saveLockPattern(pattern)) {
                            Toast.makeText(SetLockPatternActivity.this, R.string.save_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SetLockPatternActivity.this);
                        sp.edit().putBoolean("pattern_password_enable", true).apply();
                        Toast.makeText(SetLockPatternActivity.this, R.string.set_pattern_password_successfully, Toast.LENGTH_LONG).show();
                        // Cleared before this screen finishes and the next one opens.
                        LifecycleUtil.sAppIsInBackground = false;
                        finish();
                        if (mClazz != null) {
                            Intent i = new Intent(SetLockPatternActivity.this, mClazz);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } else {
                            if (mFirstTime && mJustRegister) {
                                startActivity(new Intent(SetLockPatternActivity.this, RegisterSuccessfullyActivity.class));
                            } else if (mFirstTime && !mJustRegister) {
                                startActivity(AppHelper.makeMainIntent(SetLockPatternActivity.this));
                            }
                        }
                    } else {
                        // mTempPattern is kept, so the next drawing is compared with the same
                        // first pattern unless the user resets.
                        Toast.makeText(SetLockPatternActivity.this, R.string.different_from_last_pattern_hint, Toast.LENGTH_LONG).show();
                        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        mLockPatternView.postDelayed(mCancelPatternRunnable, PATTERN_CLEAR_TIMEOUT_MS);
                    }
                }
            } else {
                // First valid drawing: keep it, ask for confirmation, and show the reset button in
                // place of the setup hint.
                mHintTextView.setText(R.string.confirm_pattern_password);
                mHintTextView.setTextColor(mResources.getColor(R.color.white));

                copyPattern(pattern);

                mSetPatternHint.setVisibility(View.GONE);
                mResetPatternView.setVisibility(View.VISIBLE);
            }
        }
    }
}
