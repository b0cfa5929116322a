/*
 * Stand-in for umeng's FeedbackAgent. There is no feedback service here: sync has no replies to
 * fetch, and the feedback screen says so in a toast.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
        Toast.makeText(mContext, "在线客服暂不可用", Toast.LENGTH_SHORT).show();
    }
}
