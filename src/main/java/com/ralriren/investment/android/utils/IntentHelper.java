/*
 * Turns an IntentEntity into an Android Intent by checking, in a fixed order, whether an upgrade
 * is due, whether login is required and whether the target lives in another app; otherwise it
 * builds an in-app or WebView intent. getIntent is the entry point and hands off to
 * makeOtherAppIntent or makeInternalIntent, which uses makeWebViewIntent for URL-only targets.
 * isGotoMainActivity repeats most of the same checks to say whether the target resolves to the
 * main screen. Both it and makeInternalIntent overwrite the entity's package name with this app's,
 * so these calls change the entity they are given.
 */
package com.ralriren.investment.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;

public final class IntentHelper {

    private IntentHelper() {
        // for not to be instantiate
    }

    @Nullable
    public static Intent getIntent(Context context, IntentEntity intentEntity) {
        // Stays null when no branch builds an intent, for example an upgrade without download, or
        // an entity with no package, class or URL, so callers must handle null.
        Intent intent = null;

        // 如果需要更新应用版本
        if (AppHelper.hasNewVersion(GeneralInfoHelper.getVersionName(), intentEntity.getVersion())) {
            // 去下载最新版本的应用
            if (intentEntity.isDownload()) {
                // Points the market at this app's own package, so the user updates the current app
                // rather than the target; the toast below is shown whether or not this intent is
                // built.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GeneralInfoHelper.getPackageName()));
            }
            // 提示 有更新
            Toast.makeText(context,
                    context.getString(R.string.msg_push_upgrade_reminder_msg, GeneralInfoHelper.getApplicationLabel()),
                    Toast.LENGTH_LONG).show();
        }
        // 如果需要登录
        else if (intentEntity.isNeedLogin() && !User.isLogin()) {
            // 跳转到登录界面
            intent = new Intent(context, LoginActivity.class);
        }
        // 如果目标Activity属于其他应用
        else if (!TextUtils.isEmpty(intentEntity.getPackageName())
                && !TextUtils.equals(GeneralInfoHelper.getPackageName(), intentEntity.getPackageName())) {
            // Reached only when a package is given and it differs from this app's package.
            intent = makeOtherAppIntent(context, intentEntity);
        }
        // 如果目标Activity属于当前应用
        else if (!(TextUtils.isEmpty(intentEntity.getPackageName())
                && TextUtils.isEmpty(intentEntity.getClassName())
                && TextUtils.isEmpty(intentEntity.getUrl()))) {
            // Reached when the package is empty or equals this app's and at least one of package,
            // class or URL is set; a URL alone ends up in the WebView.
            intent = makeInternalIntent(context, intentEntity);
        }

        return intent;
    }

    /**
     * 判断是否直接跳转主页浏览
     */
    public static boolean isGotoMainActivity(IntentEntity intentEntity) {
        boolean isGotoMainActivity = false;
        // True only when no upgrade is due, login is not blocking, the package is empty or this
        // app's, and a package or class is set. Unlike getIntent, a URL alone does not pass, so an
        // entity with only a URL returns false.
        if (!(AppHelper.hasNewVersion(GeneralInfoHelper.getVersionName(), intentEntity.getVersion())   // 如果不需要更新
                || (intentEntity.isNeedLogin() && !User.isLogin())  //  且不需要登录
                || (!TextUtils.isEmpty(intentEntity.getPackageName())
                && !TextUtils.equals(GeneralInfoHelper.getPackageName(), intentEntity.getPackageName()))  // 且目标跟当前应用相同
                || (TextUtils.isEmpty(intentEntity.getPackageName())
                && TextUtils.isEmpty(intentEntity.getClassName())))) {  // 且目标有包名或类名
            // Side effect: the entity now carries this app's package even if it was empty before.
            intentEntity.setPackageName(GeneralInfoHelper.getPackageName());
            // 如果没有指定类名或目标是MainActivity，
            if (TextUtils.isEmpty(intentEntity.getClassName())
                    || MainActivity.class.getName().equals(intentEntity.getClassName())) {
                // Example: an empty class with this app's package gives true, while a class naming
                // another activity gives false.
                isGotoMainActivity = true;
            }
        }
        return isGotoMainActivity;
    }

    /**
     * 目标为其他应用
     */
    @Nullable
    private static Intent makeOtherAppIntent(Context context, IntentEntity intentEntity) {
        Intent intent = null;
        // 检测目标应用是否安装
        if (AppHelper.isAppInstalled(context, intentEntity.getPackageName())) {
            // Opens the other app at its launcher entry; entity extras such as tab codes are not
            // passed on.
            intent = context.getPackageManager().getLaunchIntentForPackage(intentEntity.getPackageName());
        } else {
            // 由于未找到指定应用，如果有URL就用ACTION_VIEW的方式打开URL
            if (!TextUtils.isEmpty(intentEntity.getUrl())) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(intentEntity.getUrl());
                intent.setData(uri);
            } else if (intentEntity.isDownload()) {
                // 去应用市场下载目标应用
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intentEntity.getPackageName()));
            }
            // The toast appears whenever the app is missing, whether the returned intent is the
            // URL fallback, the market fallback or null.
            if (TextUtils.isEmpty(intentEntity.getErrorHint())) {
                new ToastBuilder("未找到指定应用").setDuration(Toast.LENGTH_LONG).show();
            } else {
                new ToastBuilder(intentEntity.getErrorHint()).setDuration(Toast.LENGTH_LONG).show();
            }
        }
        return intent;
    }

    /**
     * 目标是应用内
     */
    @NonNull
    private static Intent makeInternalIntent(Context context, IntentEntity intentEntity) {
        Intent intent;
        // 如果没有指定包名和类名，或目标是一个WebView，
        if (TextUtils.isEmpty(intentEntity.getPackageName()) && TextUtils.isEmpty(intentEntity.getClassName())) {
            intent = makeWebViewIntent(context, intentEntity);
        } else {
            // Only an empty package or this app's package reaches here, so setting it to this
            // app's keeps the target inside the app.
            intentEntity.setPackageName(GeneralInfoHelper.getPackageName());
            // 如果有类名
            if (!TextUtils.isEmpty(intentEntity.getClassName())) {
                ComponentName componentName = new ComponentName(intentEntity.getPackageName(), intentEntity.getClassName());
                intent = new Intent();
                intent.setComponent(componentName);
                // 如果目标是MainActivity
                if (MainActivity.class.getName().equals(intentEntity.getClassName())) {
                    // Brings an existing MainActivity to the front and removes the activities
                    // above it, instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } else {
                // 如果用类名为空，
                // getLaunchIntentForPackage 将会跳转进包名下的默认 Activity （入口）
                intent = context.getPackageManager().getLaunchIntentForPackage(intentEntity.getPackageName());
            }
            // 给Intent添加额外信息，如跳转的tab
            intent.putExtra("tab_code", intentEntity.getTabCode());
            intent.putExtra("tab_sub_code", intentEntity.getTabSubCode());
            intent.putExtra("tab_sub_sub_code", intentEntity.getTabSubSubCode());
        }
        return intent;
    }

    @NonNull
    private static Intent makeWebViewIntent(Context context, IntentEntity intentEntity) {
        Intent intent;
        // Only the title and URL are carried; tab codes are not added on this path.
        intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", intentEntity.getTitle());
        intent.putExtra("url", intentEntity.getUrl());
        return intent;
    }
}
