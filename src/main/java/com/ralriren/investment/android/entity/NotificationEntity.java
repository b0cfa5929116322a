/*
 * Models a push message and turns it into an Android notification and the intents it opens.
 * sendNotification posts the notification. If the message names a newer app version, it first
 * swaps in a local upgrade entity. Tapping the notification sends a broadcast whose extras include
 * the whole entity. makeIntent picks the screen to open. With no url, it builds an explicit intent
 * from packageName and className. With a url, it opens WebViewActivity. toIntentEntity copies the
 * navigation fields into an IntentEntity. The class is Parcelable, so writeToParcel and the Parcel
 * constructor must read and write fields in the same order.
 */
package com.ralriren.investment.android.entity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.common.SettingsActivity;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class NotificationEntity implements Parcelable {
    private String title;
    private String message;
    private String packageName;
    private String className;
    private String url;
    private String tabCode;
    private String tabSubCode;
    private String tabSubSubCode;
    /**
     * Defaults to 1, while every other int flag here defaults to 0.
     */
    private int clearItself = 1;
    /**
     * When this is 1, sendNotification makes the notification ongoing; any other value leaves it
     * as a normal notification.
     */
    private int clearable;
    /**
     * toIntentEntity turns the value 1 into needLogin true; any other value gives false.
     */
    private int needToLogin;
    /**
     * Used as both the notification id and the PendingIntent request code. Two messages with the
     * same id therefore replace each other's notification and pending intent.
     */
    private int id;
    /**
     * sendNotification compares this with the installed version name. A null or empty value skips
     * the check.
     */
    private String version;
    private int showDialog;//是否强制弹窗 1:是 其他：否
    /**
     * Kept as a HashMap so that the Serializable round trip through the parcel can cast it back to
     * HashMap. getParam returns this same map, not a copy.
     */
    private HashMap<String, String> param = new HashMap<>();
    private long bidId;
    private String type;

    /**
     * Leaves all fields at their declared defaults: clearItself 1, an empty param map, and zero or
     * null for everything else. It then runs the same PREVENT_VERIFY check used elsewhere, which
     * swallows any Throwable.
     */
    public NotificationEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getBidId() {
        return bidId;
    }

    public void setBidId(long bidId) {
        this.bidId = bidId;
    }

    public int getNeedToLogin() {
        return needToLogin;
    }

    public void setNeedToLogin(int needToLogin) {
        this.needToLogin = needToLogin;
    }

    public int getClearItself() {
        return clearItself;
    }

    public void setClearItself(int clearItself) {
        this.clearItself = clearItself;
    }

    public int getClearable() {
        return clearable;
    }

    public void setClearable(int clearable) {
        this.clearable = clearable;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTabCode() {
        return tabCode;
    }

    public void setTabCode(String tabCode) {
        this.tabCode = tabCode;
    }

    public String getTabSubCode() {
        return tabSubCode;
    }

    public void setTabSubCode(String tabSubCode) {
        this.tabSubCode = tabSubCode;
    }

    public String getTabSubSubCode() {
        return tabSubSubCode;
    }

    public void setTabSubSubCode(String tabSubSubCode) {
        this.tabSubSubCode = tabSubSubCode;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public void setParam(HashMap<String, String> param) {
        this.param = param;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getShowDialog() {
        return showDialog;
    }

    public void setShowDialog(int showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * Logs a "push_sd" analytics event through MobclickAgent. It then builds the notification and
     * posts it with NotificationManager.notify under ne.id.
     */
    public static void sendNotification(Context context, NotificationEntity ne) {
        MobclickAgent.onEvent(context, "push_sd");
        String version = ne.getVersion();
        // If the payload's version is not empty and AppHelper.hasNewVersion reports it as newer
        // than the installed version name, the whole payload is replaced by a local upgrade
        // entity. Its title, message, url, param and id are all dropped. The replacement has id 0,
        // no url and clearable 0.
        if (!TextUtils.isEmpty(version)
                && AppHelper.hasNewVersion(GeneralInfoHelper.getVersionName(), version)) {
            ne = makeUpgradeNotificationEntity(context);
        }
        // The tap target is a broadcast with this action, with the app's package name as its
        // category, rather than an activity. show_dialog goes in here as the raw int, whereas the
        // two make...Intent methods store a boolean. A receiver of this broadcast must therefore
        // read it with getIntExtra.
        Intent intent = new Intent("ralriren.investment.jpush.onClick");
        intent.addCategory(GeneralInfoHelper.getPackageName());
        intent.putExtra("url", ne.url);
        intent.putExtra("url_param", ne.param);
        intent.putExtra("tabCode", ne.tabCode);
        intent.putExtra("tabSubCode", ne.tabSubCode);
        intent.putExtra("tabSubSubCode", ne.tabSubSubCode);
        intent.putExtra("show_dialog", ne.showDialog);
        intent.putExtra("msg", ne.message);
        intent.putExtra("title", ne.title);
        // The whole entity is also added as a Parcelable extra, written through writeToParcel,
        // next to the single-field extras.
        intent.putExtra("ne", ne);
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // BigTextStyle shows the full message when the notification is expanded; the collapsed
        // view uses setContentText.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(ne.title).bigText(ne.message);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code ne.id,
        // so a tap always delivers the newest message's extras. DEFAULT_ALL turns on the default
        // sound, vibration and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setOngoing(ne.clearable == 1)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setTicker(ne.title)
                .setContentTitle(ne.title)
                .setContentText(ne.message)
                .setStyle(style)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(
                        PendingIntent.getBroadcast(context, ne.id, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        // Android 5.0 (API 21) and later get a separate small-icon resource; older versions keep
        // the original one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_small_icon_new);
        } else {
            builder.setSmallIcon(R.drawable.notification_small_icon);
        }
        Notification notification = builder.build();
        nm.notify(ne.id, notification);
    }

    /**
     * Picks the intent by url. A null or empty url gives an explicit intent to an app component.
     * Any other url opens WebViewActivity, and packageName, className, the tab codes and param are
     * then ignored.
     */
    public static Intent makeIntent(Context context, NotificationEntity ne) {
        if (TextUtils.isEmpty(ne.url)) {
            return makeInternalIntent(ne);
        } else {
            return makeExternalIntent(context, ne);
        }
    }

    private static Intent makeInternalIntent(NotificationEntity ne) {
        Intent intent = new Intent();
        // The component class name is built as packageName + "." + className, so className must be
        // relative to the package. For example, packageName "a.b" with className "MainActivity"
        // targets a.b.MainActivity.
        intent.setClassName(ne.packageName, ne.packageName + "." + ne.className);
        intent.putExtra("url_param", ne.param);
        intent.putExtra("push_notification", true);
        intent.putExtra("tabCode", ne.tabCode);
        intent.putExtra("tabSubCode", ne.tabSubCode);
        intent.putExtra("tabSubSubCode", ne.tabSubSubCode);
        intent.putExtra("from_push", true);
        // The boolean is true only when showDialog is exactly 1.
        intent.putExtra("show_dialog", ne.showDialog == 1);
        intent.putExtra("msg", ne.message);
        intent.putExtra("title", ne.title);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a Context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only when the target is this app's MainActivity, matched by simple class name, does it
        // add CLEAR_TOP. That flag closes activities stacked above an existing MainActivity. It
        // also marks MainActivity as NEED_TO_REFRESH in PageReferenceManager. The OR keeps
        // NEW_TASK set.
        if (GeneralInfoHelper.getPackageName().equals(ne.packageName)
                && MainActivity.class.getSimpleName().equals(ne.className)) {
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PageReferenceManager.setRefreshByClassName(MainActivity.class.getSimpleName(),
                    PageInfo.StateRefresh.NEED_TO_REFRESH);
        }
        return intent;
    }

    /**
     * Builds a fresh entity aimed at SettingsActivity, with a localized title and a message
     * formatted with the application label. Every other field keeps its default value: id 0,
     * clearItself 1, url null and an empty param map.
     */
    private static NotificationEntity makeUpgradeNotificationEntity(Context context) {
        NotificationEntity ne = new NotificationEntity();
        ne.packageName = GeneralInfoHelper.getPackageName();
        ne.className = SettingsActivity.class.getName();
        ne.title = context.getString(R.string.msg_push_upgrade_reminder_title);
        ne.message = context.getString(
                R.string.msg_push_upgrade_reminder_msg, GeneralInfoHelper.getApplicationLabel());
        return ne;
    }

    /**
     * Copies only the navigation fields. message, param, showDialog, id, clearable, bidId and type
     * are not copied, and needToLogin becomes needLogin true only when it is 1.
     */
    public static IntentEntity toIntentEntity(NotificationEntity notificationEntity) {
        IntentEntity intentEntity = new IntentEntity();
        intentEntity.setPackageName(notificationEntity.getPackageName());
        intentEntity.setClassName(notificationEntity.getClassName());
        intentEntity.setTitle(notificationEntity.getTitle());
        intentEntity.setUrl(notificationEntity.getUrl());
        intentEntity.setVersion(notificationEntity.getVersion());
        intentEntity.setNeedLogin(notificationEntity.getNeedToLogin() == 1);
        intentEntity.setTabCode(notificationEntity.getTabCode());
        intentEntity.setTabSubCode(notificationEntity.getTabSubCode());
        intentEntity.setTabSubSubCode(notificationEntity.getTabSubSubCode());
        return intentEntity;
    }

    /**
     * Builds an explicit intent to WebViewActivity from the given context. It carries the url, the
     * title, the message text and a from_push flag.
     */
    private static Intent makeExternalIntent(Context context, NotificationEntity ne) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", ne.url);
        intent.putExtra("title", ne.title);
        intent.putExtra("from_push", true);
        intent.putExtra("show_dialog", ne.showDialog == 1);
        intent.putExtra("msg", ne.message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    @Override
    public String toString() {
        return "NotificationEntity{" +
                "title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", packageName='" + packageName + '\'' +
                ", className='" + className + '\'' +
                ", url='" + url + '\'' +
                ", tabCode='" + tabCode + '\'' +
                ", tabSubCode='" + tabSubCode + '\'' +
                ", tabSubSubCode='" + tabSubSubCode + '\'' +
                ", clearItself=" + clearItself +
                ", clearable=" + clearable +
                ", needToLogin=" + needToLogin +
                ", id=" + id +
                ", version='" + version + '\'' +
                ", showDialog=" + showDialog +
                ", param=" + param +
                ", bidId=" + bidId +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the parcel format. The Parcel constructor reads in exactly this
     * order, so adding, removing or reordering a field must change both places together. Otherwise
     * later fields are read with the wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.packageName);
        dest.writeString(this.className);
        dest.writeString(this.url);
        dest.writeString(this.tabCode);
        dest.writeString(this.tabSubCode);
        dest.writeString(this.tabSubSubCode);
        dest.writeInt(this.clearItself);
        dest.writeInt(this.clearable);
        dest.writeInt(this.needToLogin);
        dest.writeInt(this.id);
        dest.writeString(this.version);
        dest.writeInt(this.showDialog);
        // param goes through Java serialization. A null map is written as null and read back as
        // null.
        dest.writeSerializable(this.param);
        dest.writeLong(this.bidId);
        dest.writeString(this.type);
    }

    /**
     * Called only through CREATOR. It fills the fields in writeToParcel order, and because the
     * no-arg constructor is not called, it repeats the PREVENT_VERIFY check at the end.
     */
    protected NotificationEntity(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.packageName = in.readString();
        this.className = in.readString();
        this.url = in.readString();
        this.tabCode = in.readString();
        this.tabSubCode = in.readString();
        this.tabSubSubCode = in.readString();
        this.clearItself = in.readInt();
        this.clearable = in.readInt();
        this.needToLogin = in.readInt();
        this.id = in.readInt();
        this.version = in.readString();
        this.showDialog = in.readInt();
        // Unchecked cast: it works because writeToParcel always writes param as a HashMap or null.
        this.param = (HashMap<String, String>) in.readSerializable();
        this.bidId = in.readLong();
        this.type = in.readString();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * The Parcelable contract needs this static CREATOR. Its instance initializer runs the
     * PREVENT_VERIFY check once, when the CREATOR object is built during class initialization.
     */
    public static final Parcelable.Creator<NotificationEntity> CREATOR = new Parcelable.Creator<NotificationEntity>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public NotificationEntity createFromParcel(Parcel source) {
            return new NotificationEntity(source);
        }

        @Override
        public NotificationEntity[] newArray(int size) {
            // Returns an array of the requested length with every slot null; the platform fills it
            // in.
            return new NotificationEntity[size];
        }
    };
}
