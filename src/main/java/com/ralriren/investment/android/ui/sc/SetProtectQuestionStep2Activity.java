/*
 * Handles the second step of setting a protect question: the user picks a question from a
 * server-provided list and enters an answer. The question list is fetched when the activity is
 * created into mAllList, and any question id saved earlier in preferences is shown as preselected.
 * Choosing a question passes mAllList to ProtectQuestionListActivity, and its result sets
 * mQuestionId and mQuestionContent. Saving validates the answer and sends it with the question id
 * and the "id5" value received from step 1. On success the chosen id is written back to
 * preferences.
 */
package com.ralriren.investment.android.ui.sc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.ArrayList;
import java.util.Set;

public class SetProtectQuestionStep2Activity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = SetProtectQuestionStep2Activity.class.getSimpleName();

    private TextView mQuestionView;
    private ClearableEditText mAnswerView;

    /**
     * "-1" means no question has been chosen. This is the preference default and is rejected on
     * save.
     */
    private String mQuestionId;
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    /**
     * Request code for ProtectQuestionListActivity. onActivityResult acts only when it matches.
     */
    public static final int CHOOSE_QUESTION = 1;

    /**
     * Holds the server's question list as parcelable items, so it can be passed whole to the
     * chooser screen.
     */
    private ArrayList<ProtectQuestionListActivity.Item> mAllList = new ArrayList<>();

    private String mQuestionContent;

    /**
     * The identity number carried over from step 1. It is sent unchanged with the answer.
     */
    private String mID5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_protect_question_step2);
        SimpleBlockedDialogFragment.dismissRestored(getSupportFragmentManager());
        mID5 = getIntent().getStringExtra("id5");
        mQuestionView = (TextView) findViewById(R.id.choose_question);
        mAnswerView = (ClearableEditText) findViewById(R.id.input_answer);
        findViewById(R.id.save).setOnClickListener(this);
        mQuestionView.setOnClickListener(this);
        mAnswerView.setOnClickListener(this);
        // The id saved by a previous successful save. fetchQuestionList uses it to show that
        // question's text once the list arrives.
        mQuestionId = SpHelper.getDefaultSharedPreferences().getString("question_id", "-1");
        fetchQuestionList();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.protect_question);
    }

    private void fetchQuestionList() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        RequestHelper.getRequest("https://app.investment.example/app/account/question",
                new TypeReference<JSONObject>() {
                },
                new SimpleCallback<JSONObject>() {

                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        int errorCode = response.getIntValue("errorCode");
                        if (errorCode == 0) {
                            // The questions arrive as an object whose keys are ids and whose
                            // values are question texts. Each pair becomes one Item.
                            JSONObject map = response.getJSONObject("data").getJSONObject("questions");
                            Set<String> set = map.keySet();
                            ProtectQuestionListActivity.Item item;
                            // Cleared before refilling so that a repeated fetch does not duplicate
                            // entries.
                            mAllList.clear();
                            for (String key : set) {
                                item = new ProtectQuestionListActivity.Item();
                                item.setId(key);
                                item.setName(map.getString(key));
                                mAllList.add(item);
                                // A matching id fills the question view. With the "-1" default, no
                                // key matches and the view keeps its placeholder.
                                if (mQuestionId.equals(key)) {
                                    mQuestionView.setText(map.getString(key));
                                }
                            }
                        }
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                        // Without the list nothing can be chosen, so a server error closes the
                        // screen. A non-zero errorCode instead leaves the list empty and the
                        // screen open.
                        finish();
                    }

                }
        ).enqueue();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mQuestionContent = savedInstanceState.getString("question");
        // This runs after onCreate, so it replaces the id that onCreate read from preferences.
        mQuestionId = savedInstanceState.getString("question_id");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("question_id", mQuestionId);
        outState.putString("question", mQuestionContent);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        String answer;
        switch (v.getId()) {
            case R.id.save:
                answer = mAnswerView.getText().toString().trim();
                // The checks run in order: a question must be chosen, the trimmed answer must be
                // non-empty, 2 to 20 characters, and free of spaces. For example, "a" fails on
                // length, and "a b" passes length but is rejected for its inner space.
                if (TextUtils.isEmpty(mQuestionId) || "-1".equals(mQuestionId)) {
                    new ToastBuilder(R.string.please_choose_question).setDuration(Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(answer)) {
                    new ToastBuilder(R.string.please_input_answer).setDuration(Toast.LENGTH_LONG).show();
                } else if (answer.length() < 2 || answer.length() > 20) {
                    new ToastBuilder(R.string.input_answer_length_tips).setDuration(Toast.LENGTH_LONG).show();
                } else if (answer.contains(" ")) {
                    new ToastBuilder("请勿输入空格").setDuration(Toast.LENGTH_LONG).show();
                } else {
                    setSecretQuestion(answer);
                }
                break;
            case R.id.choose_question:
                Intent intent = new Intent(this, ProtectQuestionListActivity.class);
                // The whole fetched list is handed over, and the chooser returns its pick under
                // "data".
                intent.putParcelableArrayListExtra("list", mAllList);
                startActivityForResult(intent, CHOOSE_QUESTION);
                break;
            default:
                break;
        }
    }

    private void setSecretQuestion(final String mAnswerText) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        RequestHelper.getRequest("https://app.investment.example/app/account/setsecretquestion",
                new TypeReference<JSONObject>() {
                },
                new SimpleCallback<JSONObject>() {

                    @Override
                    public void onResponseSuccessful(JSONObject response) {
                        int errorCode = response.getIntValue("errorCode");
                        if (errorCode == 0) {
                            SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
                            // Persisting the id lets the next visit preselect this question.
                            sp.edit().putString("question_id", mQuestionId).apply();
                            new ToastBuilder(R.string.set_protect_question_success).setDuration(Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            toastErrorMessage();
                        }
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                }
        ).addParameter("qcode", mQuestionId)
                .addParameter("answer", mAnswerText)
                .addParameter("id5", mID5)
                .enqueue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled choice or any other request code leaves the current selection as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_QUESTION) {
            ProtectQuestionListActivity.Item item = data.getParcelableExtra("data");
            mQuestionContent = item.getName();
            mQuestionId = item.getId();
            // Switches the view from its placeholder look to normal text once a real question is
            // chosen.
            mQuestionView.setTextColor(getResources().getColor(R.color.normal_text));
            mQuestionView.setText(mQuestionContent);
        }
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clearing the menu leaves this screen without options-menu items.
        menu.clear();
    }
}
