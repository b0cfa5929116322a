/*
 * Runs the second step of setting a protect question: it loads the question list, lets the user
 * pick one in SimpleClickableListActivity, and saves it with an answer. The id5 value received
 * from the first step goes unchanged into the save request. mQuestionId starts from the last saved
 * preference and is replaced by a picked question or by restored state. It is written back to
 * preferences only after the server accepts the save. fetchQuestionList fills mAllList, which goes
 * whole to the picker, and a transport failure while loading closes the screen.
 */
package com.ralriren.investment.android;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class SetProtectQuestionStep2Activity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = SetProtectQuestionStep2Activity.class
            .getSimpleName();
    /**
     * Request code for the question picker; onActivityResult acts only on results that carry it.
     */
    public static final  int    CHOOSE_QUESTION     = 1;
    private Button              mQuestion;
    private ClearableEditText   mAnswer;
    /**
     * Value handed over by SetProtectQuestionActivity in the id5 extra and sent back as id5 when
     * saving.
     */
    private String              mID5;
    private String              mQuestionContent;
    /**
     * Chosen question id; empty or "-1" means nothing is chosen, and the save check refuses it.
     */
    private String              mQuestionId;
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment
            .newInstance();

    //用来展示列表的数据集合
    private ArrayList<SimpleClickableListActivity.Item> mAllList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_protect_question_step2);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.protect_question);
        mID5 = getIntent().getStringExtra("id5");
        mQuestion = (Button) findViewById(R.id.choose_question);
        mAnswer = (ClearableEditText) findViewById(R.id.input_answer);//答案
        findViewById(R.id.save).setOnClickListener(this);
        mQuestion.setOnClickListener(this);
        mAnswer.setOnClickListener(this);
        // Preselects the question stored by an earlier successful save; the list load then puts
        // its text on the button.
        mQuestionId = PreferenceManager.getDefaultSharedPreferences(this).getString("question_id",
                "-1");
        fetchQuestionList();
    }

    /**
     * Shows the blocking dialog and requests account/question; the callbacks rebuild mAllList or
     * close the screen on a transport error.
     */
    private void fetchQuestionList() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment
                .updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        String jsonDataUrl = SydApp.sHost + "account/question";

        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(jsonDataUrl,
                new TypeReference<JSONObject>() {
                },
                new SydJsonResponseListener<JSONObject>() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response,
                            int errorCode) {
                        // The questions object maps each id to its text, and each pair becomes one
                        // item in keySet order. A nonzero errorCode leaves mAllList as it was.
                        if (0 == errorCode) {
                            JSONObject map = response.getJSONObject("data").getJSONObject("questions");
                            Set<String> set = map.keySet();
                            mAllList.clear();
                            for(String key :set) {
                                SimpleClickableListActivity.Item item = new SimpleClickableListActivity.Item();
                                item.setId(key);
                                item.setName(map.getString(key));
                                mAllList.add(item);
                                // Only the button text changes here; mQuestionContent is not set
                                // by the load.
                                if(mQuestionId.equals(key)) {//安全问题初始化
                                    mQuestion.setText(map.getString(key));
                                }
                            }
                        }
                        // dismissAllowingStateLoss lets the callback close the dialog even when it
                        // arrives after the activity has saved its state.
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(SetProtectQuestionStep2Activity.this, R
                                .string.loading_error, Toast.LENGTH_SHORT)
                                .show();
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                        // Without a question list there is nothing to choose, so the screen
                        // closes.
                        finish();
                    }
                });
        request.enqueue();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //之前数据的恢复
        super.onRestoreInstanceState(savedInstanceState);
        mQuestionContent = savedInstanceState.getString("question");
        // onRestoreInstanceState runs after onCreate, so the restored id replaces the preference
        // value read there.
        mQuestionId = savedInstanceState.getString("question_id");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //存储之前的数据，为恢复数据做准备
        outState.putString("question_id", mQuestionId);
        outState.putString("question", mQuestionContent);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        final String mAnswerText = mAnswer.getText().toString().trim();
        switch (v.getId()) {
            case R.id.save://保存数据
                // Both an empty id and the "-1" default count as no choice.
                if (TextUtils.isEmpty(mQuestionId) || mQuestionId.equals("-1")) {
                    Toast.makeText(this, R.string.please_choose_question,
                            Toast.LENGTH_LONG
                    ).show();
                } else if (TextUtils.isEmpty(mAnswerText)) {
                    Toast.makeText(this, R.string.please_input_answer,
                            Toast.LENGTH_LONG
                    ).show();
                } else if(mAnswerText.length() < 2 || mAnswerText.length() > 20) {
                    // Answers must be 2 to 20 characters after trimming: "a" is refused, a
                    // 20-character answer passes, and 21 characters are refused.
                    Toast.makeText(this, R.string.input_answer_length_tips,
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    setSecretQuestion(mAnswerText);
                }
                break;
            case R.id.choose_question://选择问题
                Intent intent = new Intent(SetProtectQuestionStep2Activity.this, SimpleClickableListActivity.class);
                intent.putParcelableArrayListExtra("list",  mAllList);
                // Request code 1 equals CHOOSE_QUESTION; onActivityResult reads the picker's
                // "question" and "question_id" extras.
                startActivityForResult(intent, 1);
                break;
            // Clicks on the answer field also reach this listener and end here without effect.
            default:
                break;
        }
    }
    /**
     * 设置安全问题
     */
    private void setSecretQuestion(final String mAnswerText) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment
                .updateMessage(getText(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        String url = SydApp.sHost + "account/setsecretquestion";
        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
                url, new TypeReference<JSONObject>() {},
                new SydJsonResponseListener<JSONObject>() {

                    @Override
                    public void onSuccessfulResponse(
                            JSONObject response, int errorCode) {
                        if (0 == errorCode) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SetProtectQuestionStep2Activity.this);
                            // Stored only after the server accepts, so the next visit preselects
                            // this question in onCreate.
                            sp.edit().putString("question_id", mQuestionId).apply();
                            Toast.makeText(SetProtectQuestionStep2Activity.this, R.string
                                            .set_protect_question_success,
                                    Toast.LENGTH_LONG
                            ).show();
                            finish();
                        } else {
                            String errorMessage = response.getString("errorMessage");
                            Toast.makeText(SetProtectQuestionStep2Activity.this, errorMessage,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs on both branches; after finish() it still closes the dialog.
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                Toast.makeText(SetProtectQuestionStep2Activity.this, R
                        .string.loading_error, Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("qcode", mQuestionId);
                params.put("answer", mAnswerText);
                params.put("id5", mID5);
                return params;
            }
        };
        request.enqueue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            //选择问题列表
            if (requestCode == CHOOSE_QUESTION) {
                mQuestionContent = data.getStringExtra("question");
                mQuestionId = data.getStringExtra("question_id");
                // Sets the normal text colour on the button before showing the chosen question
                // text.
                mQuestion.setTextColor(getResources().getColor(R.color.normal_text));
                mQuestion.setText(mQuestionContent);
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
}
