/*
 * Stand-in for JPush's BasicPushNotificationBuilder: the icon, flags and defaults that push
 * notifications are shown with.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    /** Drawable resource of the status bar icon. */
    public int statusBarDrawable;
    /** Notification.flags of a shown push. */
    public int notificationFlags;
    /** Notification.defaults of a shown push. */
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
