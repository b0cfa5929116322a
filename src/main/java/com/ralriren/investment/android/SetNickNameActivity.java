/*
 * Lets the user set a nickname. Save checks the text against a pattern, shows a blocking dialog
 * and calls refresh, which sends the nickname with the user's id and token. On success the
 * nickname is written to default preferences and to the User instance, and a dialog that cannot be
 * cancelled finishes the activity when confirmed. A server or network error shows a toast and
 * leaves the user on the form.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

public class SetNickNameActivity extends CommonBaseActivity{
    private static final String TAG = SetNickNameActivity.class.getSimpleName();
    private ClearableEditText mNicknameView;

    /**
     * One dialog instance is shown before the request and dismissed by either callback.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.setting_nickname);
        mNicknameView = (ClearableEditText) findViewById(R.id.nickname);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is not trimmed, so leading or trailing spaces fail the pattern.
                String nickname = mNicknameView.getText().toString();
                // A letter, then 3 to 14 letters, digits, "_" or "-", for 4 to 15 characters in
                // all. For example, "a_bc" passes, while "ab1" and "1abc" fail.
                String pattern = "^[a-zA-Z][a-zA-Z0-9_-]{3,14}$";
                if(TextUtils.isEmpty(nickname)){
                    Toast.makeText(SetNickNameActivity.this, R.string.please_input_nickname, Toast.LENGTH_LONG).show();
                }else if(!nickname.matches(pattern)){
                    Toast.makeText(SetNickNameActivity.this, R.string.nickname_rules, Toast.LENGTH_LONG).show();
                }else{
                    FragmentTransaction ft = SetNickNameActivity.this.getFragmentManager().beginTransaction();
                    mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
                    mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                    refresh(nickname);
                }
            }
        });
    }

    /**
     * The nickname is final so that the success callback can store the value that was sent.
     */
    private void refresh(final String nickname){
        User user = User.getInstance(this);
        // The nickname is inserted without encoding; the pattern check in onCreate limits it to
        // letters, digits, "_" and "-".
        String url = SydApp.sHost + "account/nickname?nickname="+nickname+"&uid=" + user.getId() +"&sydaccesstoken=" + user.getEncodedToken();
        FastJsonRequest<JSONObject> fastJsonRequest = new FastJsonRequest<>(Request.Method.GET,
                url,
                new TypeReference<JSONObject>(){},
                new SydJsonResponseListener(){

                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        if (errorCode == 0) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SetNickNameActivity.this);
                            // Sets nickname_status and user_phone_nickname, then updates the User
                            // instance, so that both hold the new value.
                            sp.edit().putBoolean("nickname_status", true).putString("user_phone_nickname", nickname).apply();
                            User.getInstance(SetNickNameActivity.this).setNickName(nickname);
                            showDialog();
                        } else {
                            // A nonzero code shows the server's errorMessage and keeps the form
                            // open for another try.
                            String errorMessage = response.getString("errorMessage");
                            Toast.makeText(SetNickNameActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        mSimpleBlockedDialogFragment.dismiss();
                    }
                },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSimpleBlockedDialogFragment.dismiss();
                Toast.makeText(SetNickNameActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        }
        );

        fastJsonRequest.enqueue();

    }
    /**
     * Returns true without adding items, so the menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        return true;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
    /**
     * Because the dialog cannot be cancelled, only the confirm button closes it, and that button
     * also finishes the activity.
     */
    private void showDialog(){
        View view = View.inflate(this,R.layout.set_nickname_success,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }
}
