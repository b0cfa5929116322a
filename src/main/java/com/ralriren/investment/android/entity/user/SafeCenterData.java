/*
 * Combines a Center profile, a UserStatusMap and two bank card status codes. saveAndUpdateUser
 * writes them into the default SharedPreferences and then copies profile fields into the User
 * singleton. save must run first because it fills center's cellNumber from the mobile string,
 * which updateUser then passes on. center and userstatusmap start as new objects, so a fresh
 * instance can be saved unless a setter replaced them with null.
 */
package com.ralriren.investment.android.entity.user;

import android.content.SharedPreferences;

import com.hack.Hack;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.Map;
import java.util.Set;

public class SafeCenterData {
    private Center center = new Center();
    private UserStatusMap userstatusmap = new UserStatusMap();
    private int huliBankCardStatus;
    private int p2pBankCardStatus;

    public SafeCenterData() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getHuliBankCardStatus() {
        return huliBankCardStatus;
    }

    public void setHuliBankCardStatus(int huliBankCardStatus) {
        this.huliBankCardStatus = huliBankCardStatus;
    }

    public int getP2pBankCardStatus() {
        return p2pBankCardStatus;
    }

    public void setP2pBankCardStatus(int p2pBankCardStatus) {
        this.p2pBankCardStatus = p2pBankCardStatus;
    }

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

    public void saveAndUpdateUser() {
        // Reversing these calls would give User the old cellNumber, which is 0 on a new Center.
        save();
        updateUser();
    }

    private void save() {
        // 保存到sp
        SharedPreferences sp = SpHelper.getDefaultSharedPreferences();
        // commit writes synchronously, so this first batch is stored before the second edit
        // starts; the two batches are separate commits.
        sp.edit()
                .putInt("real_name_authentication_status", userstatusmap.getId5Status())
                .putString("real_name", center.getRealName())
                .commit();

        // 获取密保问题
        Map<String, String> questionMap = center.getUserQuestion();
        // Takes whatever key the map's iterator yields first; with several keys in a HashMap that
        // choice is not defined, and with an empty map questionId stays null.
        Set<String> keySet = questionMap.keySet();
        String questionId = null;
        for (String key : keySet) {
            questionId = key;
            break;
        }

        // -1 marks a mobile that is null or not a plain whole number, such as one with spaces or
        // dashes.
        long cellNumber = -1;
        try {
            cellNumber = Long.parseLong(center.getMobile());
        } catch (NumberFormatException ignored) {
        }
        // Stored back on center so updateUser passes User the same value saved under
        // user_phone_number.
        center.setCellNumber(cellNumber);
        // Second batch: contact details, question id, sex, password and risk status, and both bank
        // card codes.
        sp.edit()
                .putBoolean("nickname_status", userstatusmap.isSetNickName())
                .putInt("email_status", userstatusmap.getEmailStatus())
                .putString("user_phone_email", center.getEmail())
                .putLong("user_phone_number", cellNumber)
                .putString("user_phone_nickname", center.getNickName())
                .putString("question_id", questionId)
                .putInt("sex", center.getSex())
                .putBoolean("trade_password_status", userstatusmap.isSetPayPassword())
                .putString("risk_type", userstatusmap.getRiskType())
                .putInt("huli_bank_card_status", huliBankCardStatus)
                .putInt("p2p_bank_card_status", p2pBankCardStatus)
                .putInt("risk_status", userstatusmap.getRiskStatus())
                .putString("risk_time", userstatusmap.getRiskTime())
                .commit();
    }

    /**
     * Copies only nickname, phone number, email, real name and sex; the status codes reach
     * SharedPreferences only.
     */
    private void updateUser() {
        // 更新缓存
        User user = User.getInstance();
        user.setNickName(center.getNickName());
        user.setPhoneNumber(center.getCellNumber());
        user.setEmail(center.getEmail());
        user.setRealName(center.getRealName());
        user.setSex(center.getSex());
    }

    @Override
    public String toString() {
        return "SafeCenterData{" +
                "center=" + center +
                ", userstatusmap=" + userstatusmap +
                ", huliBankCardStatus=" + huliBankCardStatus +
                ", p2pBankCardStatus=" + p2pBankCardStatus +
                '}';
    }
}
