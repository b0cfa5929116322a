/*
 * Lets the user choose a nickname. The text is checked against a fixed pattern, then sent to the
 * account nickname endpoint behind a blocking dialog. On success, the nickname is written to the
 * default preferences and to the User singleton. A dialog that cannot be cancelled then closes the
 * activity only when the user confirms it.
 */
package com.ralriren.investment.android.ui.sc;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

public class SetNickNameActivity extends CommonBaseActivity {

    private static final String TAG = SetNickNameActivity.class.getSimpleName();
    private ClearableEditText mNicknameView;
    /**
     * Shown by the save click and dismissed by both callbacks in refresh.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    public SetNickNameActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);

        mNicknameView = (ClearableEditText) findViewById(R.id.nickname);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

        	// A letter first, then 3 to 14 letters, digits, "_" or "-", for 4 to 15 characters in
        	// all. For example, "a_b1" passes, while "abc" (too short) and "1abc" (starts with a
        	// digit) fail.
        	private String pattern = "^[a-zA-Z][a-zA-Z0-9_-]{3,14}$";
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a leading or trailing space fails the pattern check.
                String nickname = mNicknameView.getText().toString();
                // Empty input is checked before the pattern so that it gets its own message.
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(SetNickNameActivity.this, R.string.please_input_nickname, Toast.LENGTH_LONG).show();
                } else if(!nickname.matches(pattern)) {
                	Toast.makeText(SetNickNameActivity.this, R.string.nickname_rules, Toast.LENGTH_LONG).show();
                } else {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
                    mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                    refresh(nickname);
                }

            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.setting_nickname);
    }

    /**
     * Sends the new nickname, with the user id and encoded token, as a GET request. The outcome is
     * handled in the callback below.
     */
    private void refresh(final String nickname) {
        final User user = User.getInstance();
        String url = "https://app.example/app/account/nickname?nickname=" + nickname + "&uid=" + user.getId()
                + "&sydaccesstoken=" + user.getEncodedToken();

       RequestHelper.getRequest(url, "GET", new TypeReference<JSONObject>() {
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
           public void onResponseSuccessful(JSONObject response) {
               // On errorCode 0, nickname_status is set to true and the name is saved in
               // preferences and in the User singleton, before the success dialog opens. Any other
               // value falls back to toastErrorMessage.
               int errorCode = response.getIntValue("errorCode");
               if (errorCode == 0) {
                   SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SetNickNameActivity.this);
                   sp.edit().putBoolean("nickname_status", true).putString("user_phone_nickname", nickname).apply();
                   User.getInstance().setNickName(nickname);
                   showDialog();
               } else {
                   toastErrorMessage();
               }

               // Dismissed on both branches, and on a failed exchange below.
               mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
           }

           @Override
           public void onServerError() {
               // The base class's handling runs before the blocking dialog is dismissed.
               super.onServerError();
               mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
           }
       }).enqueue();
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * The dialog cannot be cancelled, so its confirm button is the only way it closes, and that
     * button also finishes the activity.
     */
    private void showDialog() {
        View view = View.inflate(this, R.layout.set_nickname_success, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SetNickNameActivity.this.finish();
            }
        });
        builder.show();
    }

}
