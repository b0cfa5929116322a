/*
 * Handles push broadcasts from the JPush SDK and from the app's own click action by turning their
 * payloads into NotificationEntity objects. Custom messages are parsed from JSON and shown as
 * local notifications. Opened notifications are handled too. Both depend on the "msg_push"
 * preference and, when needToLogin is 1, on the user being logged in. Opened notifications and
 * ACTION_ON_CLICK broadcasts both end in startActivity, which converts the entity to an Intent
 * through IntentHelper and launches it. Parse and launch failures are reported to MobclickAgent
 * with the bundle contents from printBundle.
 */
package com.ralriren.investment.android.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.hack.Hack;
import com.ralriren.investment.android.entity.NotificationEntity;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.money.MoneyDetailActivity;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.IntentHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = JPushReceiver.class.getSimpleName();
    private static final boolean DEBUG = false;

    //用户点击打开通知
    public static final String ACTION_ON_CLICK = "ralriren.investment.jpush.onClick";

    /**
     * The Hack reference runs only when PatchVerifier.PREVENT_VERIFY is set, and any Throwable
     * from it is swallowed so this step cannot stop construction.
     */
    public JPushReceiver() {
        // Reference Hack to prevent class pre-verification
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras carry the SDK payload; printBundle accepts a null bundle when building error
        // reports.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // EXTRA_MESSAGE holds the JSON form of a NotificationEntity.
            String json = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            boolean msgPushEnable = isMsgPushEnable(context); //消息推送是否开启
            if(msgPushEnable) {
                // Declared outside the try so the catch block can include whatever was parsed,
                // possibly still null, in the crash report.
                NotificationEntity ne = null;
                try {
                    ne = JSON.parseObject(json, NotificationEntity.class);
                    // Any value other than 1, for example 2, is treated as not requiring login, so
                    // the notification is shown regardless of login state.
                    if (ne.getNeedToLogin() == 1) {//是否需要登录 1: 需要 0: 不需要
                        if (User.isLogin()) {
                            NotificationEntity.sendNotification(context, ne);
                        }
                    } else {
                        NotificationEntity.sendNotification(context, ne);
                    }
                } catch (Exception e) {
                    //定位崩溃
                    String extraData = "[MyReceiver] ACTION_MESSAGE_RECEIVED: " + printBundle(bundle)
                            + "\nne == " + ne
                            + "\nisLogin = " + User.isLogin()
                            + GeneralInfoHelper.getVersionCode() + "|" + GeneralInfoHelper.getVersionName();
                    // The original exception is kept as the cause so its stack trace survives, and
                    // the message gains the bundle dump, login state and version info.
                    Throwable t = new Throwable(e.getMessage() + "\n" + extraData, e);
                    MobclickAgent.reportError(context, t);
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) { //收到通知
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

            // EXTRA_EXTRA holds the JSON extras of the opened notification; their type field
            // decides the target screen.
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

            boolean msgPushEnable = isMsgPushEnable(context);
            if(msgPushEnable) {
                try {
                    NotificationEntity ne = JSON.parseObject(extras, NotificationEntity.class);
                    // resolvePushMessage must run before startActivity, because it fills className
                    // and param, which toIntentEntity reads; it returns true in every case.
                    boolean success = resolvePushMessage(ne);
                    if(success) {
                        startActivity(context, ne);
                    }
                } catch (RuntimeException e) { //JSONException
                    MobclickAgent.reportError(context, new Throwable("[MyReceiver] ACTION_NOTIFICATION_OPENED: " + printBundle(bundle), e));
                }
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

        } else if(ACTION_ON_CLICK.equals(intent.getAction())) {
            // The entity arrives as a Parcelable under the key "ne".
            NotificationEntity ne = (NotificationEntity) intent.getParcelableExtra("ne");
            try {
                startActivity(context, ne);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "页面指向错误", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                // After a NullPointerException the entity is rebuilt from individual extras, with
                // showDialog defaulting to 1, and launched again. Runtime failures of that retry
                // other than ActivityNotFoundException are ignored.
                NotificationEntity ne2 = new NotificationEntity();
                ne2.setUrl(intent.getStringExtra("url"));
                ne2.setParam((HashMap) intent.getSerializableExtra("param"));
                ne2.setTabCode(intent.getStringExtra("tabCode"));
                ne2.setTabSubCode(intent.getStringExtra("tabSubCode"));
                ne2.setTabSubSubCode(intent.getStringExtra("tabSubSubCode"));
                ne2.setShowDialog(intent.getIntExtra("showDialog", 1));
                ne2.setMessage(intent.getStringExtra("message"));
                ne2.setTitle(intent.getStringExtra("title"));
                try {
                    startActivity(context, ne2);
                } catch (ActivityNotFoundException ae) {
                    Toast.makeText(context, "页面指向错误", Toast.LENGTH_SHORT).show();
                } catch (RuntimeException ex) {
                }

                //定位崩溃
                String extraData = "[MyReceiver] ACTION_ON_CLICK " + printBundle(bundle) + "\nne == " + ne
                        + "\nne2 == " + ne2 + "\n"
                        + GeneralInfoHelper.getVersionCode() + "|" + GeneralInfoHelper.getVersionName();
                // This report is sent whether or not the retry succeeded.
                MobclickAgent.reportError(context,
                        new NullPointerException(extraData) + Arrays.toString(e.getStackTrace()));

            }
            // The click event is counted after either the first launch or the rebuilt one.
            MobclickAgent.onEvent(context, "push_dj");

        }
    }

    /**
     * Builds the launch Intent from the entity and shows a toast when IntentHelper returns null.
     */
    private void startActivity(Context c, NotificationEntity ne) {
        IntentEntity intentEntity = NotificationEntity.toIntentEntity(ne);
        Intent intent = IntentHelper.getIntent(c, intentEntity);
        if (intent == null) {
            Toast.makeText(c, "intent获取失败!", Toast.LENGTH_SHORT).show();
        } else {
            // The Context of a BroadcastReceiver is not an Activity, so starting an activity from
            // it requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The launch is skipped silently only when needToLogin is 1 and the user is logged
            // out.
            if (ne.getNeedToLogin() == 1 && User.isLogin()
                    || ne.getNeedToLogin() != 1) {
                try {
                    // With clearItself set to 1, only the target is started. Otherwise
                    // TaskStackBuilder also creates the target's declared parent activities, so
                    // Back walks through them.
                    if (ne.getClearItself() == 1) {
                        c.startActivity(intent);
                    } else {
                        TaskStackBuilder.create(c)
                                .addNextIntentWithParentStack(intent).startActivities();
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(c, "路径错误,跳转失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private boolean isMsgPushEnable(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so push stays enabled until the user turns the setting off.
        boolean isOn = sharedPreferences.getBoolean("msg_push", true);
        return isOn;
    }

    // 打印所有的 intent extra 数据
    public static String printBundle(Bundle bundle) {
        if(bundle == null) {
            return "bundle = null";
        }
        StringBuilder sb = new StringBuilder();
        // Each extra becomes its own line, e.g. a key "a" with value 1 gives "\nkey:a, value:1".
        for (String key : bundle.keySet()) {
            sb.append("\nkey:" + key + ", value:" + bundle.get(key));
        }
        return sb.toString();
    }

    /**
     * 处理推的消息
     */
    private boolean resolvePushMessage(NotificationEntity ne) {

        String type = ne.getType();
        Map<String, String> param = ne.getParam();

        // Type "0" targets MainActivity and type "3" targets MoneyDetailActivity. Types "1" and
        // "2" clear className and copy url and title into param for IntentHelper. Any other type
        // leaves the entity unchanged.
        if ("0".equals(type)) { //首页
            ne.setClassName(MainActivity.class.getName());

        } else if ("1".equals(type)) {
            ne.setClassName(null);

            param.put("url", ne.getUrl());
            param.put("title", ne.getTitle());

        } else if ("2".equals(type)) {
            ne.setClassName(null);

            param.put("url", ne.getUrl());
            param.put("title", ne.getTitle());

        } else if ("3".equals(type)) { //我的收益
            ne.setClassName(MoneyDetailActivity.class.getName());
        }
        return true;
    }

}
