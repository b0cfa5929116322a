/*
 * Holds options-menu logic shared by the app's activities. prepareOptionsMenu and showMenu set
 * item visibility from login state, hideAllMenus hides every item, and onOptionsItemSelected maps
 * each menu id to an activity, a web page, the share dialog or an analytics event.
 * popStackIfNeeded handles back navigation: it pops a fragment first and leaves the activity only
 * when no fragment is stacked. Login-dependent items send a logged-out user to LoginActivity,
 * except the message center, which falls back to announcements.
 */
package com.ralriren.investment.android.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.view.Menu;
import android.view.MenuItem;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.ui.BaseAppCompatActivity;
import com.ralriren.investment.android.ui.about.AboutAppActivity;
import com.ralriren.investment.android.ui.common.SettingsActivity;
import com.ralriren.investment.android.ui.message.MessageAnnouncementActivity;
import com.ralriren.investment.android.ui.message.MessageCenterActivity;
import com.ralriren.investment.android.ui.money.MoneyDetailActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.passport.RegisterActivity;
import com.ralriren.investment.android.ui.remind.InvestmentRemindActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

public final class MenuHelper {
    private MenuHelper() {
        // for not to be instantiate
    }

    public static void popStackIfNeeded(BaseAppCompatActivity activity) {
        // Fragment回退栈是否为空
        int backStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
        // With nothing stacked the activity itself goes back; a WebViewActivity is finished
        // directly, which skips its own onBackPressed.
        if (backStackEntryCount == 0) {
            if (activity instanceof WebViewActivity) {
                activity.finish();
            } else {
                activity.onBackPressed();
            }
        } else {
            // Pops only the top fragment entry, so an activity with two stacked fragments needs
            // two calls before it goes back.
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    public static void prepareOptionsMenu(Menu menu) {
        // Runs on each menu preparation, so the reminder item follows login changes and is hidden
        // when the user is logged out.
        showMenu(menu, R.id.action_investment_reminder, User.isLogin());
    }

    public static void hideAllMenus(Menu menu) {
        // The size is read once; the loop only changes visibility, so the count stays valid
        // throughout.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    public static void showMenu(Menu menu, @IdRes int itemId, boolean isLogin) {
        MenuItem item = menu.findItem(itemId);
        // Ids absent from this menu are ignored rather than throwing; the flag sets visibility
        // whatever it is named.
        if (item != null) {
            item.setVisible(isLogin);
        }
    }

    public static boolean onOptionsItemSelected(BaseAppCompatActivity activity, MenuItem item) {
        SharedPreferences sp;
        switch (item.getItemId()) {
            case R.id.action_login:
                activity.startActivity(new Intent(activity, LoginActivity.class));
                break;
            case R.id.action_register:
                activity.startActivity(new Intent(activity, RegisterActivity.class));
                break;
            case R.id.action_settings:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case R.id.action_about_us:
                activity.startActivity(new Intent(activity, AboutAppActivity.class));
                break;
            case R.id.action_help:
                AppHelper.startWebView(activity, activity.getString(R.string.title_help), "https://m.app.example/help");
                break;
            case R.id.action_sign:
                // The event is logged before the login check, so taps by logged-out users are
                // counted too.
                MobclickAgent.onEvent(activity, "sign_points");
                if (User.isLogin()) {
                    AppHelper.startWebView(activity,
                            activity.getString(R.string.title_huli_bonus_points),
                            "https://m.app.example/1.1/mall");
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.action_share:
                UiHelper.showShareDialog(activity);
                break;
            case R.id.action_investment_reminder:
                if (User.isLogin()) {
                    activity.startActivity(new Intent(activity, InvestmentRemindActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.action_message_center:
                MobclickAgent.onEvent(activity, "msg_center");
                if (User.isLogin()) {
                    activity.startActivity(new Intent(activity, MessageCenterActivity.class));
                    // The new-message flag is cleared only when a logged-in user opens the message
                    // center; the announcement path leaves it set.
                    sp = PreferenceManager.getDefaultSharedPreferences(activity);
                    sp.edit().putBoolean("has_new_message", false).apply();
                } else {
                    activity.startActivity(new Intent(activity, MessageAnnouncementActivity.class));
                }
                break;
            case R.id.action_money_statement:
                activity.startActivity(new Intent(activity, MoneyDetailActivity.class));
                break;
            default:
                break;
        }
        // Returns false for every id, handled or not, so the calling activity or fragment can
        // still run its own handling.
        return false;
    }
}
