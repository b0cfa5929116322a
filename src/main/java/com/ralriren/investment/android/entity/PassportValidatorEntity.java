/*
 * Holds the result of checking a user's loan-account credentials: a message, a numeric code and a
 * wait time in seconds or similar units as set. Each value has a separate boolean flag
 * (setMessage, setCode, setNeedWaitTime). No setter links a value to its flag, so the caller must
 * set both.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 用户网贷相关账号密码验证实体
 */
public class PassportValidatorEntity {

    private String message;
    /**
     * setSetMessage writes this flag, while setMessage(String) writes the message. The two similar
     * setters change different fields.
     */
    private boolean setMessage;
    private boolean setCode;

    /**
     * Flag for needWaitTime. setSetNeedWaitTime writes it; setNeedWaitTime(long) does not.
     */
    private boolean setNeedWaitTime;
    /** 验证码倒计时时间 (验证码发送) */
    private long needWaitTime;
    /** 错误码 */
    private long code;


    public PassportValidatorEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSetMessage() {
        return setMessage;
    }

    public void setSetMessage(boolean setMessage) {
        this.setMessage = setMessage;
    }

    public boolean isSetCode() {
        return setCode;
    }

    public void setSetCode(boolean setCode) {
        this.setCode = setCode;
    }

    public boolean isSetNeedWaitTime() {
        return setNeedWaitTime;
    }

    public void setSetNeedWaitTime(boolean setNeedWaitTime) {
        this.setNeedWaitTime = setNeedWaitTime;
    }

    public long getNeedWaitTime() {
        return needWaitTime;
    }

    /**
     * Writes the countdown value only; the matching flag stays as it was until setSetNeedWaitTime
     * is called.
     */
    public void setNeedWaitTime(long needWaitTime) {
        this.needWaitTime = needWaitTime;
    }

    public long getCode() {
        return code;
    }

    /**
     * Writes the numeric code only; setSetCode(boolean) is the method that changes the setCode
     * flag.
     */
    public void setCode(long code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "PassportValidatorEntity{" +
                "message='" + message + '\'' +
                ", setMessage=" + setMessage +
                ", setCode=" + setCode +
                ", setNeedWaitTime=" + setNeedWaitTime +
                ", needWaitTime=" + needWaitTime +
                ", code=" + code +
                '}';
    }
}
