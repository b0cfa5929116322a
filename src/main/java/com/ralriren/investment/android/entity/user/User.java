package com.ralriren.investment.android.entity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The logged-in user. One instance per process, loaded lazily from the default preferences (the
 * SpHelper keys) and never null: while logged out its id is -1 and its token empty (the request
 * body always carries it, and Volley refuses a null value). save(Context)
 * persists a freshly signed-in user (e.g. one parsed from the login reply) and makes it current;
 * clearUser wipes it. The setters change the loaded instance only; callers keep their
 * preference mirrors themselves (SafeCenterData, SetNickNameActivity).
 */
public class User {

    /** Per-user preference keys wiped on logout, so the next user starts clean. */
    private static final String[] USER_KEYS = {SpHelper.SP_COLUMN_USER_ID, SpHelper.SP_COLUMN_USER_TOKEN,
            SpHelper.SP_COLUMN_USER_NAME, SpHelper.SP_COLUMN_USER_REAL_NAME, SpHelper.SP_COLUMN_USER_EXPIRE_TIME,
            SpHelper.SP_COLUMN_USER_LOGIN_TIME, SpHelper.SP_COLUMN_USER_PHONE_NUMBER,
            SpHelper.SP_COLUMN_USER_PHONE_EMAIL, SpHelper.SP_COLUMN_USER_PHONE_ID5,
            SpHelper.SP_COLUMN_USER_PHONE_NICKNAME, SpHelper.SP_COLUMN_SEX, SpHelper.SP_COLUMN_REAL_NAME,
            SpHelper.SP_COLUMN_X_AUTH_TOKEN, SpHelper.SP_COLUMN_REAL_NAME_AUTHENTICATION_STATUS,
            SpHelper.SP_COLUMN_NICKNAME_STATUS, SpHelper.SP_COLUMN_EMAIL_STATUS, SpHelper.SP_COLUMN_QUESTION_ID,
            SpHelper.SP_COLUMN_TRADE_PASSWORD_STATUS, SpHelper.SP_COLUMN_RISK_TYPE, SpHelper.SP_COLUMN_RISK_STATUS,
            SpHelper.SP_COLUMN_RISK_TIME, SpHelper.SP_COLUMN_USER_HULI_BANK_CARD_STATUS,
            SpHelper.SP_COLUMN_USER_P2P_BANK_CARD_STATUS};

    private static User sInstance;

    private long id = -1;
    private String token = "";
    private String name;
    private String realName;
    private String nickName;
    private long phoneNumber = -1;
    private String email;
    private int sex;
    /** Epoch ms after which the session no longer counts; 0 means no local expiry. */
    private long expireTime;
    private long loginTime;
    /** Register reward, in cents; kept in memory only. */
    private long couponAmount;

    public User() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Before SpHelper.initSharedPreferences has run, a logged-out instance is returned and not
     * kept, so the next call loads the stored user.
     */
    public static synchronized User getInstance() {
        if (sInstance == null) {
            SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
            if (sp == null) {
                return new User();
            }
            sInstance = load(sp);
        }
        return sInstance;
    }

    private static User load(SharedPreferences sp) {
        User user = new User();
        try {
            user.id = Long.parseLong(sp.getString(SpHelper.SP_COLUMN_USER_ID, "-1"));
        } catch (NumberFormatException e) {
            user.id = -1;
        }
        user.token = sp.getString(SpHelper.SP_COLUMN_USER_TOKEN, "");
        user.name = sp.getString(SpHelper.SP_COLUMN_USER_NAME, null);
        user.realName = sp.getString(SpHelper.SP_COLUMN_USER_REAL_NAME,
                sp.getString(SpHelper.SP_COLUMN_REAL_NAME, null));
        user.nickName = sp.getString(SpHelper.SP_COLUMN_USER_PHONE_NICKNAME, null);
        user.phoneNumber = sp.getLong(SpHelper.SP_COLUMN_USER_PHONE_NUMBER, -1);
        user.email = sp.getString(SpHelper.SP_COLUMN_USER_PHONE_EMAIL, null);
        user.sex = sp.getInt(SpHelper.SP_COLUMN_SEX, 0);
        user.expireTime = sp.getLong(SpHelper.SP_COLUMN_USER_EXPIRE_TIME, 0);
        user.loginTime = sp.getLong(SpHelper.SP_COLUMN_USER_LOGIN_TIME, 0);
        return user;
    }

    /** True while a user with an id and a token is stored and its session has not expired. */
    public static boolean isLogin() {
        User user = getInstance();
        return user.id > 0 && !TextUtils.isEmpty(user.token)
                && (user.expireTime <= 0 || user.expireTime > System.currentTimeMillis());
    }

    /**
     * Persists this user as the signed-in one and makes it the current instance.
     */
    public void save(Context context) {
        if (loginTime <= 0) {
            loginTime = System.currentTimeMillis();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SpHelper.SP_COLUMN_USER_ID, String.valueOf(id))
                .putString(SpHelper.SP_COLUMN_USER_TOKEN, token)
                .putString(SpHelper.SP_COLUMN_USER_NAME, name)
                .putString(SpHelper.SP_COLUMN_USER_REAL_NAME, realName)
                .putString(SpHelper.SP_COLUMN_USER_PHONE_NICKNAME, nickName)
                .putLong(SpHelper.SP_COLUMN_USER_PHONE_NUMBER, phoneNumber)
                .putString(SpHelper.SP_COLUMN_USER_PHONE_EMAIL, email)
                .putInt(SpHelper.SP_COLUMN_SEX, sex)
                .putLong(SpHelper.SP_COLUMN_USER_EXPIRE_TIME, expireTime)
                .putLong(SpHelper.SP_COLUMN_USER_LOGIN_TIME, loginTime)
                .commit();
        synchronized (User.class) {
            sInstance = this;
        }
    }

    /** Logs out: wipes the stored user and its mirrors; isLogin() is false afterwards. */
    public static synchronized void clearUser(Context context) {
        sInstance = null;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * The masked real name once known, else the nickname, the user name or the masked phone.
     */
    public static String getDisplayName() {
        User user = getInstance();
        if (!TextUtils.isEmpty(user.realName)) {
            return hideName(user.realName, 1, 0);
        }
        if (!TextUtils.isEmpty(user.nickName)) {
            return user.nickName;
        }
        if (!TextUtils.isEmpty(user.name)) {
            return user.name;
        }
        return user.phoneNumber > 0 ? hideName(String.valueOf(user.phoneNumber), 3, 3) : "";
    }

    /**
     * Keeps the first keepHead and last keepTail characters and stars the rest:
     * ("13812345678", 3, 3) gives "138*****678". Text too short to mask comes back unchanged.
     */
    public static String hideName(String s, int keepHead, int keepTail) {
        if (s == null) {
            return "";
        }
        int length = s.length();
        if (length <= keepHead + keepTail) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keepHead));
        for (int i = keepHead; i < length - keepTail; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(length - keepTail)).toString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** The token URL-encoded for a query string. */
    public String getEncodedToken() {
        try {
            return URLEncoder.encode(token == null ? "" : token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return token;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(long couponAmount) {
        this.couponAmount = couponAmount;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", name='" + name + "', login=" + (id > 0 && token != null) + '}';
    }
}
