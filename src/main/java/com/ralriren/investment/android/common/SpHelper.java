/*
 * Wraps the app's default SharedPreferences in static getters and setters for login, risk, display
 * and authentication flags. It also keeps a per-version record of which one-time initializations
 * have run. initSharedPreferences must be called first, because every other method reads through
 * the static reference it sets. Version records are string sets stored under
 * SP_COLUMN_VERSION_INIT_PREFIX plus a version code. cleanUpAndUpdateInitializedKey prunes them to
 * one set and moves it to the current version; setCurrentVersionKeyInitialized and
 * isCurrentVersionKeyInitialized then mark and test keys in that set. Protocol acceptance is
 * stored as hashed user ids inside string sets, so it is tracked per user.
 */
package com.ralriren.investment.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.Md5Util;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static state and methods; the private constructor prevents instances.
 */
public final class SpHelper {

    private static final String TAG = SpHelper.class.getSimpleName();

    /**
     * Null until initSharedPreferences runs; the accessors below use it without a check, so
     * calling one earlier throws NullPointerException.
     */
    private static SharedPreferences sDefaultSharedPreferences;

    private SpHelper() {

    }

    /**
     * Gives other code direct access to the preferences, for the keys below that have no dedicated
     * accessor here.
     */
    public static SharedPreferences getDefaultSharedPreferences() {
        return sDefaultSharedPreferences;
    }

    /**
     * Keys shared with code that reads the preferences directly through
     * getDefaultSharedPreferences.
     */
    public static final String
            SP_COLUMN_MSG_PUSH = "msg_push",
            SP_COLUMN_HAS_NEW_MESSAGE = "has_new_message",
            SP_COLUMN_WIDGET_EYE_OPENED = "widget_eye_opened",
            SP_COLUMN_WIDGET_7_AMOUNT = "widget_7_amount",
            SP_COLUMN_AUTH_PROTOCOL = "auth_protocol",
            SP_COLUMN_HXB_AUTH_PROTOCOL = "hxb_auth_protocol",
            SP_COLUMN_USER_LOGIN_TIME = "user_login_time",
            SP_COLUMN_USER_BIND_JPUSH = "user_bind_jpush",
            SP_COLUMN_TEMP_USER_ID = "temp_user_id",
            SP_COLUMN_USER_PHONE_NUMBER = "user_phone_number",
            SP_COLUMN_USER_PHONE_EMAIL = "user_phone_email",
            SP_COLUMN_USER_PHONE_ID5 = "user_phone_id5",
            SP_COLUMN_USER_PHONE_NICKNAME = "user_phone_nickname",
            SP_COLUMN_LAST_LOGIN_NAME = "last_login_name",
            SP_COLUMN_WRONG_DATE = "wrong_date",
            SP_COLUMN_WRONG_TIMES = "wrong_times",
            SP_COLUMN_USER_TOKEN = "user_token",
            SP_COLUMN_X_AUTH_TOKEN = "x-auth-token",
            SP_COLUMN_RISK_TYPE = "risk_type",
            SP_COLUMN_RISK_TIME = "risk_time",
            SP_COLUMN_RISK_STATUS = "risk_status",
            SP_COLUMN_USER_HULI_BANK_CARD_STATUS = "huli_bank_card_status",
            SP_COLUMN_USER_P2P_BANK_CARD_STATUS = "p2p_bank_card_status",
            SP_COLUMN_USER_NAME = "user_name",
            SP_COLUMN_USER_REAL_NAME = "user_real_name",
            SP_COLUMN_USER_ID = "user_id",
            SP_COLUMN_USER_EXPIRE_TIME = "user_expire_time",
            SP_COLUMN_NICKNAME_STATUS = "nickname_status",
            SP_COLUMN_EMAIL_STATUS = "email_status",
            SP_COLUMN_QUESTION_ID = "question_id",
            SP_COLUMN_PATTERN_PASSWORD_ENABLE = "pattern_password_enable",
            SP_COLUMN_PATTERN_TRAIL_VISIBLE = "pattern_trail_visible",
            SP_COLUMN_EYE_STATUS = "eye_status",
            SP_COLUMN_RATING_APP_TIME = "rating_app_time",
            SP_COLUMN_FORCE_TO_UPDATE = "force_to_update",
            SP_COLUMN_NEED_TO_UPDATE = "need_to_update",
            SP_COLUMN_IGNORED_VERSION = "ignored_version",
            SP_COLUMN_NEW_VERSION = "new_version",
            SP_COLUMN_NEW_VERSION_TITLE = "new_version_title",
            SP_COLUMN_NEW_VERSION_DESCRIPTION = "new_version_description",
            SP_COLUMN_NEW_VERSION_URL = "new_version_url",
            SP_COLUMN_NEW_VERSION_APK_NAME = "new_version_apk_name",
            SP_COLUMN_SEX = "sex",
            SP_COLUMN_REAL_NAME = "real_name",
            SP_COLUMN_TRADE_PASSWORD_STATUS = "trade_password_status",
            SP_COLUMN_REAL_NAME_AUTHENTICATION_STATUS = "real_name_authentication_status";

    //记录最新已读消息id
    public static final String SP_COLUMN_MAX_UNREAD_MESSAGE_ID = "max_unread_message_id";
    //记录最新已读公告id
    public static final String SP_COLUMN_MAX_UNREAD_NOTICE_ID = "max_unread_notice_id";
    //新手指南初始化.
    public static final String SP_COLUMN_INVEST_REMIND_INITED_2 = "invest_remind_inited_2";

    /**
     * Binds the static reference to the default preferences of the given context; all later reads
     * and writes go through it.
     */
    public static void initSharedPreferences(Context context) {
        sDefaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
    }

    /**
     * Defaults to true, so the status counts as open until setEyeStatus stores false.
     */
    public static boolean isEyeOpen() {
        return sDefaultSharedPreferences.getBoolean(SP_COLUMN_EYE_STATUS, true);
    }

    public static void setEyeStatus(boolean open) {
        sDefaultSharedPreferences.edit().putBoolean(SP_COLUMN_EYE_STATUS, open).apply();
    }

    public static void setXAuthToken(String xAuthToken) {
        sDefaultSharedPreferences.edit().putString(SP_COLUMN_X_AUTH_TOKEN, xAuthToken).apply();
    }

    /**
     * Returns an empty string when no token has been stored.
     */
    public static String getXAuthToken() {
        return sDefaultSharedPreferences.getString(SP_COLUMN_X_AUTH_TOKEN, "");
    }

    public static void setRiskType(String riskType) {
        sDefaultSharedPreferences.edit().putString(SP_COLUMN_RISK_TYPE,
                riskType).apply();
    }

    public static String getRiskType() {
        String riskType = sDefaultSharedPreferences.getString(SP_COLUMN_RISK_TYPE, "");
        return riskType;
    }

    public static void setRiskStatus(int riskStatus) {
        sDefaultSharedPreferences.edit().putInt(SP_COLUMN_RISK_STATUS, riskStatus).apply();
    }

    /**
     * Returns 0 when no status has been stored.
     */
    public static int getRiskStatus() {
        return sDefaultSharedPreferences.getInt(SP_COLUMN_RISK_STATUS, 0);
    }

    public static void setInit(boolean init) {
        sDefaultSharedPreferences.edit().putBoolean(SP_COLUMN_INIT, init).apply();
    }

    /**
     * The id is stored as a string. When it is absent the result is -1, and stored non-numeric
     * text makes Long.parseLong throw NumberFormatException.
     */
    public static long getUserId() {
        String id = sDefaultSharedPreferences.getString(SpHelper.SP_COLUMN_USER_ID, "-1");
        return Long.parseLong(id);
    }

    /**
     * Defaults to true, so this stays true until setInit(false) is written.
     */
    public static boolean isInit() {
        return sDefaultSharedPreferences.getBoolean(SP_COLUMN_INIT, true);
    }

    public static final String SP_COLUMN_INIT = "init";

    public static final String SP_COLUMN_VERSION_INIT_PREFIX = "init_syd_version_";

    /**
     * 更新标记.
     */
    private static void updateInitializedKey(int lastVersion, int currentVersion,
                                             @NonNull Set<String> newKeySet) {
        // Does nothing when the versions match. Otherwise it keeps only the keys that are both in
        // newKeySet and already marked under lastVersion. For example, last {a, b} with newKeySet
        // {b, c} gives {b}: c stays unmarked, so its one-time work runs again, and a is dropped.
        // The result replaces anything already stored under currentVersion.
        if (lastVersion != currentVersion) {
            Set<String> lastSet = sDefaultSharedPreferences.getStringSet(SP_COLUMN_VERSION_INIT_PREFIX
                            + lastVersion,
                    new HashSet<String>());
            Set<String> currentSet = new HashSet<>();
            for (String key : newKeySet) {
                if (lastSet.contains(key)) {
                    currentSet.add(key);
                }
            }
            // A single edit writes the new set and removes the old key; commit makes both changes
            // land before the method returns.
            sDefaultSharedPreferences.edit()
                    .putStringSet(SP_COLUMN_VERSION_INIT_PREFIX + currentVersion, currentSet)
                    .remove(SP_COLUMN_VERSION_INIT_PREFIX + lastVersion)
                    .commit();
        }
    }

    /**
     * Clean the old sp keys, and migrate the initialized key to current version.
     */
    public static void cleanUpAndUpdateInitializedKey(int currentVersion,
                                                      @NonNull Set<String> newKeySet) {
        // Keys named with the version prefix and a positive numeric suffix count as versions; a
        // non-numeric suffix is removed, and so is every version below the highest one. Suffix 0
        // or negative is always removed because maxVersion starts at 0.
        SharedPreferences.Editor editor = sDefaultSharedPreferences.edit();
        //clean up
        Map<String, ?> map = sDefaultSharedPreferences.getAll();
        // Removals are only queued on editor until commit, so they do not disturb this iteration
        // over the keys.
        Set<String> keySet = map.keySet();
        int maxVersion = 0;
        for (String key : keySet) {
            if (key.startsWith(SP_COLUMN_VERSION_INIT_PREFIX)) {
                String oldVersion = key.substring(SP_COLUMN_VERSION_INIT_PREFIX.length());
                try {
                    Integer version = Integer.parseInt(oldVersion);
                    // Trace for keys with suffixes 5 and 7: if 5 comes first it becomes the max
                    // and is removed when 7 arrives; if 7 comes first, 5 fails this test and is
                    // removed. Either way only 7 survives.
                    if (version > maxVersion) {
                        // A maxVersion of 0 means no valid version has been seen yet, so there is
                        // no earlier key to remove.
                        if (maxVersion > 0) {
                            editor.remove(SP_COLUMN_VERSION_INIT_PREFIX + maxVersion);
                        }
                        maxVersion = version;
                    } else {
                        // Covers older versions and a suffix that parses to the current max
                        // through different text, such as a leading zero.
                        editor.remove(key);
                    }
                } catch (NumberFormatException e) {
                    editor.remove(key);
                }
            }
        }
        // Commits synchronously so the pruning is stored before updateInitializedKey reads and
        // rewrites the surviving set.
        editor.commit();
        //update current key
        if (maxVersion > 0) {
            // Skipped when no version key exists, as on a first run;
            // setCurrentVersionKeyInitialized then creates the set when the first key is marked.
            updateInitializedKey(maxVersion, currentVersion, newKeySet);
        }
    }

    /**
     * Marks initKey under the running version code. The stored set is copied before adding,
     * because a set returned by SharedPreferences must not be changed in place. A key already
     * present causes no write, and apply writes asynchronously.
     */
    public static void setCurrentVersionKeyInitialized(String initKey) {
        int currentVersion = GeneralInfoHelper.getVersionCode();
        Set<String> set = sDefaultSharedPreferences.getStringSet(SP_COLUMN_VERSION_INIT_PREFIX
                        + currentVersion, new HashSet<String>());
        Set<String> newSet = new HashSet<>(set);
        if (!set.contains(initKey)) {
            newSet.add(initKey);
            sDefaultSharedPreferences.edit()
                    .putStringSet(SP_COLUMN_VERSION_INIT_PREFIX + currentVersion, newSet)
                    .apply();
        }
    }

    /**
     * True only if initKey was marked under this exact version code; after an upgrade that depends
     * on cleanUpAndUpdateInitializedKey having carried the key forward.
     */
    public static boolean isCurrentVersionKeyInitialized(String initKey) {
        int currentVersion = GeneralInfoHelper.getVersionCode();
        return sDefaultSharedPreferences.getStringSet(SP_COLUMN_VERSION_INIT_PREFIX
                + currentVersion, new HashSet<String>()).contains(initKey);
    }

    /**
     * Records that the current user accepted this protocol; see setAdd.
     */
    public static void authenticateProtocol() {
        setAdd(SP_COLUMN_AUTH_PROTOCOL);
    }

    public static void authenticateHxbProtocol() {
        setAdd(SP_COLUMN_HXB_AUTH_PROTOCOL);
    }

    /**
     * Adds a digest of the current user's id string to the set stored under key, copying the set
     * first. A repeat call for the same user writes nothing, and commit makes the write
     * synchronous.
     */
    private static void setAdd(@NonNull String key) {
        Set<String> lastSet = sDefaultSharedPreferences.getStringSet(key,
                new HashSet<String>());
        String md51Id = Md5Util.md5Hex(String.valueOf(User.getInstance().getId()));

        if (!lastSet.contains(md51Id)) {
            Set<String> newSet = new HashSet<>(lastSet);
            newSet.add(md51Id);
            sDefaultSharedPreferences.edit().putStringSet(key, newSet)
                    .commit();
        }
    }

    public static boolean isProtocolAuthenticated(){
        return isSetContains(SP_COLUMN_AUTH_PROTOCOL);
    }

    public static boolean isHxbProtocolAuthenticated(){
        return isSetContains(SP_COLUMN_HXB_AUTH_PROTOCOL);
    }

    /**
     * Computes the same per-user digest as setAdd, so the answer follows whichever user
     * User.getInstance() holds, and is false when nothing is stored.
     */
    private static boolean isSetContains(@NonNull String key){
        Set<String> set = sDefaultSharedPreferences.getStringSet(key, new HashSet<String>());
        String md51Id = Md5Util.md5Hex(String.valueOf(User.getInstance().getId()));
        return set.contains(md51Id);
    }

    public static void setRealNameAuthenticationStatus(int realNameAuthenticationStatus) {
        sDefaultSharedPreferences.edit().putInt(SP_COLUMN_REAL_NAME_AUTHENTICATION_STATUS, realNameAuthenticationStatus).apply();
    }

    /**
     * Only a stored status of exactly 3 counts; the default 0 and every other value return false.
     */
    public static boolean isRealNameAuthenticated() {
        return sDefaultSharedPreferences.getInt(SP_COLUMN_REAL_NAME_AUTHENTICATION_STATUS, 0) == 3;
    }

    /**
     * Defaults to false when no status has been stored.
     */
    public static boolean hasTradePassword() {
        return sDefaultSharedPreferences.getBoolean(SP_COLUMN_TRADE_PASSWORD_STATUS, false);
    }

    public static void setTradePasswordStatus(boolean status) {
        sDefaultSharedPreferences.edit().putBoolean(SP_COLUMN_TRADE_PASSWORD_STATUS, status).apply();
    }

    /**
     * Returns the stored set for the given version code, or a new empty set. Callers should copy
     * it before changing it, as setCurrentVersionKeyInitialized does.
     */
    public static Set<String> getInitializedSet(int versionCode) {
        return sDefaultSharedPreferences.getStringSet(SpHelper.SP_COLUMN_VERSION_INIT_PREFIX
                + versionCode, new HashSet<String>());
    }
}
