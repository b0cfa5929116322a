/*
 * Collects an ID number as the first step of phone authentication and checks it with the server
 * before moving on. The verify button shows a blocking dialog and calls checkIdNumber. On success,
 * checkIdNumber hides the fragment tagged "step1" and adds the step-two fragment on the back
 * stack. When the stored real-name status is not 3, a non-cancelable dialog asks the user to
 * complete their profile, and it appears again whenever that screen returns without RESULT_OK. The
 * host must be a PhoneAuthenticationActivity, since onCreate casts to it.
 */
package com.ralriren.investment.android.ui.sc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.huli.keyboard.KeyboardUtil;
import com.huli.keyboard.OnKeyboardFocusChangeListener;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.utils.BPUtil;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

public class PhoneAuthenticStep1Fragment extends CommonFragment {

    private static final String TAG = PhoneAuthenticStep1Fragment.class.getSimpleName();
    /**
     * Request code for the profile screen; onActivityResult does not compare it.
     */
    private static final int GET_AUTHENTIC_STATUS_CODE = 1;

    private ClearableEditText mIdNum;
    private Button mVerify;
    private Resources mResources;
    private BPUtil mBPUtil;
    /**
     * Host activity, set in onCreate and used as the context for toasts, dialogs and the keyboard.
     */
    private PhoneAuthenticationActivity mActivity;
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    /**
     * Created in onCreateView and null before that, which hideKeyboard checks for.
     */
    private KeyboardUtil mKeyboardUtil;

    public static PhoneAuthenticStep1Fragment create() {
        return new PhoneAuthenticStep1Fragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id_number", mIdNum.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException when the fragment is attached to any other activity type.
        mActivity = (PhoneAuthenticationActivity) getActivity();
        mResources = getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads mResources, which onCreate has already set because it always runs before
        // onCreateView.
        initBPUtil();
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_phone_authentication_step1, null);
        mIdNum = (ClearableEditText) layout.findViewById(R.id.phone_authentication_id_num);
        mKeyboardUtil = new KeyboardUtil(mActivity, mActivity.getWindow(), 32);
        // Focus changes on the inner edit text are passed to mKeyboardUtil.
        mIdNum.setEditTextOnFocusChangeListener(OnKeyboardFocusChangeListener.getSpecialListener(mKeyboardUtil, mIdNum.getInputEditText(), 4));
        mVerify = (Button) layout.findViewById(R.id.verify);
        mVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mIdNumText = mIdNum.getText().toString().trim();
                // Whitespace-only input counts as empty and only shows a toast. Otherwise the
                // blocking dialog is shown here and later dismissed by checkIdNumber's callbacks.
                if(!"".equals(mIdNumText)) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    mSimpleBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
                    mSimpleBlockedDialogFragment.show(ft, "block_dialog");
                    checkIdNumber(mIdNumText);
                } else {
                    Toast.makeText(mActivity, R.string.please_input_id_num, Toast.LENGTH_LONG).show();
                }
            }
        });

        // ask to complete the profile unless the stored status is 3
        if (PreferenceManager.getDefaultSharedPreferences(mActivity).getInt(
                "real_name_authentication_status", -1) != 3) {
            showDialog();
        }
        return layout;
    }


    /**
     * Posts the number as id5. Both callbacks dismiss the dialog that the verify handler showed
     * before calling this.
     */
    public void checkIdNumber(final String IDNumber) {
        String url = SydApp.sHost + "account/checkid5";
        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(url, new TypeReference<JSONObject>(){}
                , new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(final JSONObject response, final int errorCode) {
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                if(errorCode==0) {
                    Fragment newFragment = PhoneAuthenticStep2Fragment.create(IDNumber);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Requires this fragment to have been added under the tag "step1". It is
                    // hidden rather than removed, so pressing back from step two shows it again
                    // with its input intact.
                    Fragment step1Fragment = getFragmentManager().findFragmentByTag("step1");
                    ft.hide(step1Fragment);
                    ft.add(R.id.layout, newFragment, "step2");
                    ft.addToBackStack("step2");
                    // Allows state loss because the reply can arrive after the activity has saved
                    // its state, when a plain commit would throw.
                    ft.commitAllowingStateLoss();

                    Toast.makeText(mActivity, R.string.id_num_fit_real_name_success, Toast.LENGTH_LONG).show();
                } else {
                    String errorMessage = response.getString("errorMessage");
                    Toast.makeText(mActivity, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                Toast.makeText(mActivity, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("id5", IDNumber);
                return params;
            }
        };
        request.enqueue();
    }

    private void initBPUtil() {
        mBPUtil = new BPUtil();
        mBPUtil.setWidth(
                mResources.getDimensionPixelOffset(R.dimen.dimen_60_dip));
        mBPUtil.setHeight(
                mResources.getDimensionPixelOffset(R.dimen.dimen_40_dip));
        mBPUtil.setFontSize(UiHelper.sp2px(22,
                mResources.getDisplayMetrics()));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Closes the ID-number keyboard; true when it was showing, so the back key is used up.
     */
    public boolean hideKeyboard() {
        return mKeyboardUtil != null && mKeyboardUtil.hideKeyboard();
    }

    /**
     * Cannot be cancelled, so only a button closes it: "later" finishes the host activity, and
     * "fill now" opens the profile screen for a result.
     */
    private void showDialog() {
        View view = View.inflate(mActivity, R.layout.dialog_complete_profile_for_phone, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.talk_to_me_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                mActivity.finish();
            }
        });

        builder.setPositiveButton(R.string.fill_user_data_right_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivityForResult(new Intent(mActivity,
                        FillUserDataActivity.class), GET_AUTHENTIC_STATUS_CODE);
            }
        });
        builder.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK shows the profile dialog again, whatever the request
        // code.
        if (resultCode != Activity.RESULT_OK) {
            showDialog();
        }
    }

}
