/*
 * Publishes four dynamic launcher shortcuts: repayment calendar, points check-in, red envelopes
 * and interest-rate coupons. addAllShortcuts clears the existing dynamic set and builds each
 * shortcut with the same id, labels and icon whether or not the user is logged in. Only the intent
 * differs: it opens the target screen when logged in and LoginActivity otherwise. The published
 * set reflects the login state at the moment of the call, so it has to be rebuilt when that state
 * changes. The private builders use ShortcutManager (API 25), so outside code reaches them through
 * public methods that check the SDK level first.
 */
package com.ralriren.investment.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.ui.CalendarActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.prize.MyInterestRateCouponActivity;
import com.ralriren.investment.android.ui.prize.MyRedEnvelopeActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 关于应用快捷方式的辅助工具类
 */
public final class ShortcutsHelper {

    private static final String SHORTCUT_LONG_LABEL_POINTS = "每日签到更快乐哦";

    /**
     * These ids identify a shortcut in both its logged-in and login variants, so removeShortcut
     * can target either one by the same id.
     */
    private static final String SHORTCUT_ID_POINTS = "points";

    private static final String SHORTCUT_ID_RED_ENVELOPE = "red_envelope";

    private static final String SHORTCUT_ID_CALENDAR = "calendar";

    private static final String SHORTCUT_SHORT_LABEL_CALENDAR = "待收回款日历";

    private static final String SHORTCUT_LONG_LABEL_CALENDAR = "显示您即将回款的日期";

    private static final String SHORTCUT_SHORT_LABEL_POINTS = "积分签到";

    private static final String SHORTCUT_SHORT_LABEL_RED_ENVELOPE = "可用红包";

    private static final String SHORTCUT_LONG_LABEL_RED_ENVELOPE = "有红包赶快用，小心过期哇";

    private static final String SHORTCUT_ID_INTEREST_RATE_COUPON = "interest_rate_coupon";

    private static final String SHORTCUT_SHORT_LABEL_INTEREST_RATE_COUPON = "可用加息券";

    private static final String SHORTCUT_LONG_LABEL_INTEREST_RATE_COUPON = "有加息券赶快用，小心过期哇";


    private ShortcutsHelper() {
    }

    /**
     * 将所有需要添加的快捷方式添加
     */
    public static void addAllShortcuts() {
        // Runs before the SDK check because removeAllShortcut does its own. On older devices this
        // call and the rest of the method do nothing.
        removeAllShortcut();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Context context = GeneralInfoHelper.getContext();
            ShortcutInfo calendar;
            ShortcutInfo points;
            ShortcutInfo redEnvelope;
            ShortcutInfo interestRateCoupon;
            // User.isLogin() picks the variant for all four shortcuts together. A logged-out user
            // gets four entries that each open the login screen.
            if (User.isLogin()) {
                calendar = makeCalendarShortcut(context);
                points = makePointsShortcut(context);
                redEnvelope = makeRedEnvelopeShortcut(context);
                interestRateCoupon = makeInterestRateCouponShortcut(context);
            } else {
                calendar = makeLoginShortcut(context, SHORTCUT_ID_CALENDAR, R.drawable.shortcut_calendar,
                        SHORTCUT_SHORT_LABEL_CALENDAR, SHORTCUT_LONG_LABEL_CALENDAR);
                points = makeLoginShortcut(context, SHORTCUT_ID_POINTS, R.drawable.shortcut_points,
                        SHORTCUT_SHORT_LABEL_POINTS, SHORTCUT_LONG_LABEL_POINTS);
                redEnvelope = makeLoginShortcut(context, SHORTCUT_ID_RED_ENVELOPE, R.drawable.shortcut_red_envelope,
                        SHORTCUT_SHORT_LABEL_RED_ENVELOPE, SHORTCUT_LONG_LABEL_RED_ENVELOPE);
                interestRateCoupon = makeLoginShortcut(context, SHORTCUT_ID_INTEREST_RATE_COUPON, R.drawable.shortcut_interest_rate_coupon,
                        SHORTCUT_SHORT_LABEL_INTEREST_RATE_COUPON, SHORTCUT_LONG_LABEL_INTEREST_RATE_COUPON);
            }
            // setDynamicShortcuts replaces the whole dynamic set with these four.
            List<ShortcutInfo> shortcuts = Arrays.asList(interestRateCoupon, redEnvelope, points, calendar);
            addAll(shortcuts);
        }
    }

    /**
     * create shortcut, which will launch login activity
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo makeLoginShortcut(Context context, String shortcutId, int drawable,
                                                  CharSequence shortLabel, CharSequence longLabel) {
        // Every login variant uses the same LoginActivity intent with no extras, so the target of
        // the tapped shortcut is not passed on.
        Intent login = new Intent(context, LoginActivity.class);
        // ShortcutInfo requires each shortcut intent to carry an action, so every builder here
        // sets ACTION_VIEW.
        login.setAction(Intent.ACTION_VIEW);
        return new ShortcutInfo.Builder(context, shortcutId)
                .setShortLabel(shortLabel)
                .setLongLabel(longLabel)
                .setIcon(Icon.createWithResource(context, drawable))
                .setIntent(login)
                .build();
    }

    /**
     * 待收回款日历的快速入口
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo makeCalendarShortcut(Context context) {
        Intent calendar = new Intent(context, CalendarActivity.class);
        calendar.setAction(Intent.ACTION_VIEW);
        return new ShortcutInfo.Builder(context, SHORTCUT_ID_CALENDAR)
                .setShortLabel(SHORTCUT_SHORT_LABEL_CALENDAR)
                .setLongLabel(SHORTCUT_LONG_LABEL_CALENDAR)
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_calendar))
                .setIntent(calendar)
                .build();
    }

    /**
     * 积分签到的快速入口
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo makePointsShortcut(Context context) {
        Intent points = new Intent(context, WebViewActivity.class);
        points.setAction(Intent.ACTION_VIEW);
        // The points shortcut opens WebViewActivity. It passes a page title from string resources
        // and the mall page address in the title and url extras.
        points.putExtra("title", context.getString(R.string.title_huli_bonus_points));
        points.putExtra("url", "https://m.investment.example/1.1/mall");
        return new ShortcutInfo.Builder(context, SHORTCUT_ID_POINTS)
                .setShortLabel(SHORTCUT_SHORT_LABEL_POINTS)
                .setLongLabel(SHORTCUT_LONG_LABEL_POINTS)
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_points))
                .setIntent(points)
                .build();
    }

    /**
     * 红包快捷入口
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo makeRedEnvelopeShortcut(Context context) {
        // Opens the red-envelope list directly, with no extras.
        Intent intent = new Intent(context, MyRedEnvelopeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return new ShortcutInfo.Builder(context, SHORTCUT_ID_RED_ENVELOPE)
                .setShortLabel(SHORTCUT_SHORT_LABEL_RED_ENVELOPE)
                .setLongLabel(SHORTCUT_LONG_LABEL_RED_ENVELOPE)
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_red_envelope))
                .setIntent(intent)
                .build();
    }

    /**
     * 加息券快捷入口
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo makeInterestRateCouponShortcut(Context context) {
        Intent intent = new Intent(context, MyInterestRateCouponActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return new ShortcutInfo.Builder(context, SHORTCUT_ID_INTEREST_RATE_COUPON)
                .setShortLabel(SHORTCUT_SHORT_LABEL_INTEREST_RATE_COUPON)
                .setLongLabel(SHORTCUT_LONG_LABEL_INTEREST_RATE_COUPON)
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_interest_rate_coupon))
                .setIntent(intent)
                .build();
    }

    /**
     * add a list of shortcuts
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static void addAll(List<ShortcutInfo> shortcuts) {
        // Uses the context from GeneralInfoHelper, so no caller context is needed. Of the shown
        // methods, only remove takes one from the caller.
        ShortcutManager shortcutManager = GeneralInfoHelper.getContext().getSystemService(ShortcutManager.class);
        shortcutManager.setDynamicShortcuts(shortcuts);
    }

    /**
     * remove shortcut by shortcutId
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static void remove(Context context, String shortcutId) {
        // Removes a single dynamic shortcut, wrapped in the one-element list that
        // removeDynamicShortcuts takes.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        shortcutManager.removeDynamicShortcuts(Arrays.asList(shortcutId));
    }

    /**
     * remove all shortcuts
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static void removeAll() {
        // Clears every dynamic shortcut the app has published. Pinned shortcuts are not dynamic,
        // so this call does not remove them.
        ShortcutManager shortcutManager = GeneralInfoHelper.getContext().getSystemService(ShortcutManager.class);
        shortcutManager.removeAllDynamicShortcuts();
    }

    /**
     * public access method for remove(context, shortcutId)
     */
    public static void removeShortcut(Context context, String shortcutId) {
        // @TargetApi only quiets lint. This runtime check is what keeps ShortcutManager from being
        // touched below API 25, where the class does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            remove(context, shortcutId);
        }
    }

    /**
     * public access method for removeAll()
     */
    public static void removeAllShortcut() {
        // Same guard for removeAll. On older devices the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            removeAll();
        }
    }

}
