/*
 * Bridge for the tender detail page, adding three calls that open native screens. They open an
 * image viewer for the first entry of an images array, the bid screen (gated on login) and the
 * return calculator. Each call ignores a null payload and reads its fields from the JSON object.
 */
package com.ralriren.investment.android.entity;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralriren.investment.android.ui.BaseAppCompatActivity;
import com.ralriren.investment.android.ui.CalculatorActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.common.PhotoViewActivity;
import com.ralriren.investment.android.ui.invest.SnatchActivity;

public class JsTenderDetail extends JsCommunication {
    public JsTenderDetail(BaseAppCompatActivity activity) {
        super(activity);
    }

    @JavascriptInterface
    public void imageBrowser(String data) {
        if (data != null) {
            // Only element 0 of images is used, and an empty array opens nothing. The lowercase
            // keys guaranteename and guaranteedetail are forwarded as contentTitle and
            // contentDetail.
            JSONArray paras = JSON.parseObject(data).getJSONArray("images");
            if (paras.size() > 0) {
                JSONObject param = paras.getJSONObject(0);
                Log.i("JsTenderDetail", "data=" + data);
                String url = param.getString("url");
                String title = param.getString("title");
                String guaranteeName = param.getString("guaranteename");
                String guaranteeDetail = param.getString("guaranteedetail");
                Intent intent = new Intent(mActivity, PhotoViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title",title);
                intent.putExtra("contentTitle", guaranteeName);
                intent.putExtra("contentDetail",guaranteeDetail);
                mActivity.startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void doBid(String data) {
        if (data != null) {
            JSONObject param = JSON.parseObject(data);
            String bidId = param.getString("bidId");
            String bidType = param.getString("bidType");
            /*
                1.未登录——>登录页
                2.已登录——>投标页
             */
            User user = User.getInstance(mActivity);
            // No recorded login method means the user is not signed in. In that case the login
            // screen opens for a result, with request code 1 and just_finish set, and no bid
            // screen is started.
            if (user.getWayToLogin() == null) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("just_finish", true);
                mActivity.startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent();
                /** 设置组件 */
                ComponentName componentName = new ComponentName(mActivity, SnatchActivity.class);
                // bidId must be a decimal long string, because Long.parseLong throws
                // NumberFormatException otherwise; the extra is stored as a long.
                intent.putExtra("bid",Long.parseLong(bidId));
                // bidType selects the extras: gfb adds none, zrb adds isTransfer 1, and dqb adds
                // isDeposit 1. Any other value shows an upgrade toast and returns without
                // launching. For example, {"bidId":"123","bidType":"zrb"} starts the bid screen
                // with bid 123 and isTransfer 1.
                if("gfb".equals(bidType)){
                    // 无需额外参数
                } else if("zrb".equals(bidType)){
                    intent.putExtra("isTransfer", 1);
                } else if("dqb".equals(bidType)){
                    intent.putExtra("isDeposit", 1);
                } else {
                    Toast.makeText(mActivity,"您的版本过低，请升级应用！",Toast.LENGTH_LONG).show();
                    return;
                }
                // getLong returns null when the key is absent, so the ticket extra is added only
                // when the page sends one.
                if(param.getLong("interestTicketId") != null){
                    long interestTicketId = param.getLong("interestTicketId");
                    intent.putExtra("interestTicketId",interestTicketId);
                }
                intent.setComponent(componentName);
                mActivity.startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void calculate(String data) {
        // Unlike doBid, bidId and bidAmount are forwarded as unparsed strings.
        if (data != null) {
            JSONObject param = JSON.parseObject(data);
            String bidId = param.getString("bidId");
            String bidAmount = param.getString("bidAmount");
            Intent intent = new Intent(mActivity, CalculatorActivity.class);
            intent.putExtra("bid", bidId);
            intent.putExtra("amount", bidAmount);
            mActivity.startActivity(intent);
        }
    }
}
