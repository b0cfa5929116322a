/*
 * Holds a user's profile as set from outside: mobile as text and as a number, nickname, email,
 * real name, a sex code and a map of question entries. userQuestion starts as an empty HashMap and
 * getUserQuestion returns that same map, so changes a caller makes to it show up here.
 * SafeCenterData.save reads the map's first key and fills cellNumber from mobile.
 */
package com.ralriren.investment.android.entity.user;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.HashMap;
import java.util.Map;

public class Center {
    /**
     * Not derived from mobile inside this class; SafeCenterData.save parses mobile and stores the
     * result here, using -1 when parsing fails.
     */
    private long cellNumber;
    private String mobile;
    private String nickName;
    private String email;
    /**
     * setUserQuestion can replace this with null, after which SafeCenterData.save fails when it
     * calls keySet.
     */
    private Map<String, String> userQuestion = new HashMap<>();
    private String realName;
    /**
     * An int code stored with no range check.
     */
    private int sex;

    public Center() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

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
        // Returns the live map, not a copy.
        return userQuestion;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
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
                "cellNumber=" + cellNumber +
                ", mobile='" + mobile + '\'' +
                ", nickName='" + nickName + '\'' +
                ", email='" + email + '\'' +
                ", realName='" + realName + '\'' +
                ", sex=" + sex +
                ", userQuestion=" + userQuestion +
                '}';
    }
}
