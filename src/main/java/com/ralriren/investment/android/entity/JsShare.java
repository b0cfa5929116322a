/*
 * Bridge for sharing pages: showShareDialog parses the payload directly into a Share and hands it
 * to UiHelper's share dialog; a null payload is ignored.
 */
package com.ralriren.investment.android.entity;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.ralriren.investment.android.ui.BaseAppCompatActivity;
import com.ralriren.investment.android.utils.UiHelper;

public class JsShare extends JsCommunication {
    public JsShare(BaseAppCompatActivity activity) {
        super(activity);
    }

    @JavascriptInterface
    public void showShareDialog(String data) {
        if (data != null) {
            Share share = JSON.parseObject(data, Share.class);
            UiHelper.showShareDialog(mActivity, share);
        }
    }
}
