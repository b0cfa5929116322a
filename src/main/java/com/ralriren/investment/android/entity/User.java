package com.ralriren.investment.android.entity;

import android.content.Context;

import com.hack.Hack;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * The older screens' view of the logged-in user. It keeps no state of its own: every call hands
 * on to entity.user.User, the one that loads, holds and clears the user.
 */
public class User {

    private static final User sInstance = new User();

    private User() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    private static com.ralriren.investment.android.entity.user.User current() {
        return com.ralriren.investment.android.entity.user.User.getInstance();
    }

    /** Makes sure the preferences the user is loaded from are open, then returns the view. */
    public static User getInstance(Context context) {
        if (SpHelper.getDefaultSharedPreferences() == null && context != null) {
            SpHelper.initSharedPreferences(context.getApplicationContext());
        }
        return sInstance;
    }

    public static String getDisplayName(Context context) {
        getInstance(context);
        return com.ralriren.investment.android.entity.user.User.getDisplayName();
    }

    public static String hideName(String s, int keepHead, int keepTail) {
        return com.ralriren.investment.android.entity.user.User.hideName(s, keepHead, keepTail);
    }

    public static void clearUser(Context context) {
        com.ralriren.investment.android.entity.user.User.clearUser(context);
    }

    /** The name the user signed in with while logged in; null while logged out. */
    public String getWayToLogin() {
        if (!com.ralriren.investment.android.entity.user.User.isLogin()) {
            return null;
        }
        String name = current().getName();
        return name != null ? name : String.valueOf(current().getId());
    }

    public long getId() {
        return current().getId();
    }

    public String getToken() {
        return current().getToken();
    }

    public String getEncodedToken() {
        return current().getEncodedToken();
    }

    public String getName() {
        return current().getName();
    }

    public String getNickName() {
        return current().getNickName();
    }

    public void setNickName(String nickName) {
        current().setNickName(nickName);
    }

    public long getPhoneNumber() {
        return current().getPhoneNumber();
    }

    public void setPhoneNumber(long phoneNumber) {
        current().setPhoneNumber(phoneNumber);
    }

    public void setEmail(String email) {
        current().setEmail(email);
    }

    public void setRealName(String realName) {
        current().setRealName(realName);
    }
}
