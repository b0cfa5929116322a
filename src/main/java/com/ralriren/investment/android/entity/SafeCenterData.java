/*
 * Holds a user's account-security snapshot in two nested parts: Center for profile fields and
 * UserStatusMap for status flags and counters, each with plain getters and setters.
 * saveAndUpdateUser is the one path that moves this data out. It first writes a chosen subset of
 * both parts into the app's default SharedPreferences, deriving a numeric cell number from the
 * mobile string on the way. It then copies four profile fields into the User instance, and because
 * that step reads the cell number the first one sets, the two must run in that order.
 */
package com.ralriren.investment.android.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class SafeCenterData {

    /**
     * Both parts start as fresh objects, so save and updateUser can dereference them without null
     * checks unless a setter has put null here.
     */
    private Center center = new Center();
    private UserStatusMap userstatusmap = new UserStatusMap();

    public Center getCenter() {
        return center;
    }

    public void setCenter(Center center) {
        this.center = center;
    }

    public UserStatusMap getUserstatusmap() {
        return userstatusmap;
    }

    public void setUserstatusmap(UserStatusMap userstatusmap) {
        this.userstatusmap = userstatusmap;
    }

    /**
     * Order matters: save stores the parsed cell number into center, and updateUser then reads it
     * back through getCellNumber, so reversing the calls would hand User the previous or default
     * value.
     */
    public void saveAndUpdateUser(Context context) {
        save(context);
        updateUser(context);
    }

    /**
     * Only some fields are persisted: id5RetryCount, isMobileActive, isSetSecret, secretLevel and
     * the mobile string itself are never written, only the number derived from mobile.
     */
    private void save(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> questionMap = center.getUserQuestion();
        String questionId = null;
        // only the first question id is kept
        for (String key : questionMap.keySet()) {
            // The map is a HashMap by default, whose iteration order is unspecified, so with
            // several entries the kept key is not predictable; with an empty map questionId stays
            // null.
            questionId = key;
            break;
        }
        // -1 marks a mobile value that is not a plain number: "12345" gives 12345, while "abc",
        // null or a value too long for a long makes parseLong throw NumberFormatException, which
        // is swallowed and leaves -1.
        long cellNumber = -1;
        try {
            cellNumber = Long.parseLong(center.getMobile());
        } catch (NumberFormatException e) {
        }
        center.setCellNumber(cellNumber);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a disk failure is not reported here; a null passed to putString, such as questionId
        // from an empty map, removes that key instead of storing a value.
        sp.edit()
                .putBoolean("nickname_status", userstatusmap.isSetNickName())
                .putInt("email_status", userstatusmap.getEmailStatus())
                .putString("user_phone_email", center.getEmail())
                .putLong("user_phone_number", cellNumber)
                .putString("user_phone_nickname", center.getNickName())
                .putString("question_id", questionId)
                .putInt("real_name_authentication_status", userstatusmap.getId5Status())
                .putString("real_name", center.getRealName())
                .putBoolean("trade_password_status", userstatusmap.isSetPayPassword())
                .putInt("risk_count", userstatusmap.getRiskCount())
                .putString("risk_type", userstatusmap.getRiskType())
                .putString("risk_time", userstatusmap.getRiskTime())
                .apply();
    }

    /**
     * Copies the profile fields into the shared User object; the phone number is the value save
     * just derived, so -1 reaches User when the mobile string did not parse.
     */
    private void updateUser(Context context) {
        User user = User.getInstance(context);
        user.setNickName(center.getNickName());
        user.setPhoneNumber(center.getCellNumber());
        user.setEmail(center.getEmail());
        user.setRealName(center.getRealName());
    }

    @Override
    public String toString() {
        return "SafeCenterData{" +
                "center=" + center +
                ", userstatusmap=" + userstatusmap +
                '}';
    }

    /**
     * Status flags and counters kept alongside Center; save persists most of them under fixed
     * preference keys.
     */
    public static class UserStatusMap {
        private int emailStatus;
        private int id5RetryCount;
        /**
         * Starts at -1 rather than Java's default 0, so an object whose value was never set stores
         * -1 under real_name_authentication_status.
         */
        private int id5Status = -1;
        private boolean isMobileActive;
        private boolean isSetNickName;
        private boolean isSetPayPassword;
        private boolean isSetSecret;
        private int secretLevel;
        private int riskCount;
        private String riskType;
        private String riskTime;

        public int getEmailStatus() {
            return emailStatus;
        }

        public void setEmailStatus(int emailStatus) {
            this.emailStatus = emailStatus;
        }

        public int getId5RetryCount() {
            return id5RetryCount;
        }

        public void setId5RetryCount(int id5RetryCount) {
            this.id5RetryCount = id5RetryCount;
        }

        public int getId5Status() {
            return id5Status;
        }

        public void setId5Status(int id5Status) {
            this.id5Status = id5Status;
        }

        public boolean isMobileActive() {
            return isMobileActive;
        }

        public void setIsMobileActive(boolean isMobileActive) {
            this.isMobileActive = isMobileActive;
        }

        public boolean isSetNickName() {
            return isSetNickName;
        }

        public void setIsSetNickName(boolean isSetNickName) {
            this.isSetNickName = isSetNickName;
        }

        public boolean isSetPayPassword() {
            return isSetPayPassword;
        }

        public void setIsSetPayPassword(boolean isSetPayPassword) {
            this.isSetPayPassword = isSetPayPassword;
        }

        public boolean isSetSecret() {
            return isSetSecret;
        }

        public void setIsSetSecret(boolean isSetSecret) {
            this.isSetSecret = isSetSecret;
        }

        public int getSecretLevel() {
            return secretLevel;
        }

        public void setSecretLevel(int secretLevel) {
            this.secretLevel = secretLevel;
        }

        public int getRiskCount() {
            return riskCount;
        }

        public void setRiskCount(int riskCount) {
            this.riskCount = riskCount;
        }

        public String getRiskTime() {
            return riskTime;
        }

        public void setRiskTime(String riskTime) {
            this.riskTime = riskTime;
        }

        public String getRiskType() {
            return riskType;
        }

        public void setRiskType(String riskType) {
            this.riskType = riskType;
        }

        @Override
        public String toString() {
            return "UserStatusMap{" +
                    "emailStatus=" + emailStatus +
                    ", id5RetryCount=" + id5RetryCount +
                    ", id5Status=" + id5Status +
                    ", isMobileActive=" + isMobileActive +
                    ", isSetNickName=" + isSetNickName +
                    ", isSetPayPassword=" + isSetPayPassword +
                    ", isSetSecret=" + isSetSecret +
                    ", secretLevel=" + secretLevel +
                    ", riskCount='" + riskCount + '\'' +
                    ", riskType='" + riskType + '\'' +
                    ", riskTime='" + riskTime + '\'' +
                    '}';
        }
    }

    /**
     * Profile fields; cellNumber is not filled from the other fields by any setter here, but
     * derived by SafeCenterData.save from mobile.
     */
    public static class Center {
        private String email; // 邮箱
        private String mobile; // 手机号
        private String nickName; // 昵称
        private String realName; // 真实姓名
        /**
         * 0 until save runs, then either the parsed mobile number or -1.
         */
        private long cellNumber;
        /**
         * save reads only the keys, as question ids; starting empty means the loop there finds
         * nothing rather than failing, unless setUserQuestion has passed null.
         */
        private Map<String, String> userQuestion = new HashMap<>(); // 安全问题

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public Map<String, String> getUserQuestion() {
            return userQuestion;
        }

        public long getCellNumber() {
            return cellNumber;
        }

        public void setCellNumber(long cellNumber) {
            this.cellNumber = cellNumber;
        }

        public void setUserQuestion(Map<String, String> userQuestion) {
            this.userQuestion = userQuestion;
        }

        @Override
        public String toString() {
            return "Center{" +
                    "mobile='" + mobile + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", email='" + email + '\'' +
                    ", realName='" + realName + '\'' +
                    ", cellNumber=" + cellNumber +
                    ", userQuestion=" + userQuestion +
                    '}';
        }
    }
}
