/*
 * Stand-in for the Weibo share target. The Weibo app and its SDK are absent here, so this screen
 * only takes the share that ShareDialog/SharePopupWindow hand over (the "share" extra), says what
 * would have been posted, and finishes.
 */
package com.ralriren.investment.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.hack.Hack;
import com.ralriren.investment.android.entity.app.Share;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.ToastBuilder;

public class WBShareActivity extends Activity {

    private static final String TAG = WBShareActivity.class.getSimpleName();

    public WBShareActivity() {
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
        Share share = getIntent().getParcelableExtra("share");
        if (share == null) {
            new ToastBuilder("分享内容为空").show();
        } else {
            Log.i(TAG, "weibo share: " + share.getTitle() + " " + share.getUrl());
            new ToastBuilder("新浪微博不可用，未能分享" + (TextUtils.isEmpty(share.getTitle()) ? ""
                    : "“" + share.getTitle() + "”")).show();
        }
        finish();
    }
}
