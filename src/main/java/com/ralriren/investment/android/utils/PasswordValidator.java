/*
 * Checks login and trade passwords against a shared set of allowed characters and reports the
 * result. setupValidator attaches a watcher that, on every edit, updates a hint text and a
 * strength label and icon. checkPassword and checkTradePassword validate a final value and show a
 * confirm dialog naming the first rule it fails. Login passwords need 8 to 20 allowed characters
 * with at least one letter, one digit and one sign; trade passwords need 6 to 20 allowed
 * characters with no mix required.
 */
package com.ralriren.investment.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.PasswordSecurity;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleTextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PasswordValidator {
    /**
     * Pattern.quote wraps the signs in \Q...\E, so characters such as ], \ and - stay literal when
     * inserted into the character classes below.
     */
    private static final String VALID_SIGNS = Pattern.quote("~`!@#$%^&*()-_=+;:|'\",./?><{}\\[]");

    private PasswordValidator() {
        // for not to be instantiate
    }

    public static void setupValidator(Context context, View container) {
        final ClearableEditText passwordEditText = (ClearableEditText) container.findViewById(R.id.new_password);
        final TextView passwordHintView = (TextView) container.findViewById(R.id.password_hint);
        final TextView levelTextView = (TextView) container.findViewById(R.id.level_text);
        final View levelIconView = container.findViewById(R.id.level_icon);
        passwordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                // Strength is computed from the raw text on each change, independent of which hint
                // is chosen below.
                PasswordSecurity level = getLoginPasswordSecurityLevel(password);

                // Checked before the character rule because a space is outside the allowed set and
                // would otherwise get the generic character message.
                if (password.contains(" ")) {
                    passwordHintView.setText("请勿输入空格");
                } else if (!isAllCharacterInvalid(password)) {
                    passwordHintView.setText("请勿输入英文符号、字母、数字以外的字符");
                } else if (password.length() > 20) {
                    passwordHintView.setText("密码长度不能超过20位");
                } else {
                    // Shown for any text that passes the three checks, including text shorter than
                    // 8 characters; that case shows only through the strength icon.
                    passwordHintView.setText("密码长度8-20位，要包含英文字母、英文符号和数字。");
                }

                setLevelStatus(level, levelTextView, levelIconView);
            }
        });
    }

    private static void setLevelStatus(PasswordSecurity level, TextView levelTextView, View levelIconView) {
        Resources resources = levelIconView.getResources();
        switch (level) {
            case HIGH:
                levelTextView.setText("高");
                levelIconView.setBackground(resources.getDrawable(R.drawable.strong));
                break;

            case MID:
                levelTextView.setText("中");
                levelIconView.setBackground(resources.getDrawable(R.drawable.mid));
                break;

            case LOW:
                levelTextView.setText("低");
                levelIconView.setBackground(resources.getDrawable(R.drawable.weak));
                break;

            // NONE and INVALID both land here, clearing the label and restoring the neutral hint
            // icon.
            default:
                levelTextView.setText("");
                levelIconView.setBackground(resources.getDrawable(R.drawable.password_hint));
                break;
        }
    }

    public static boolean checkPassword(Context context, String newPassword) {
        if (TextUtils.isEmpty(newPassword)) {
            UiHelper.showConfirm(context, "请输入密码");
        } else if (!Pattern.matches(".{8,20}", newPassword)) {
            UiHelper.showConfirm(context, context.getString(R.string.password_length_error));
        } else if (newPassword.contains(" ")) {
            UiHelper.showConfirm(context, "请勿输入空格");
        } else if (!checkLoginPasswordCharacter(newPassword)) {
            UiHelper.showConfirm(context, "密码不符合规范");
        } else {
            return true;
        }
        return false;
    }

    public static boolean isAllCharacterInvalid(CharSequence charSequence) {
        // The * quantifier lets an empty string match, so empty input returns true.
        Pattern pattern = Pattern.compile("^[a-zA-Z\\d"
                + VALID_SIGNS + "]*$");
        Matcher matcher = pattern.matcher(charSequence);
        return matcher.find();
    }

    private static boolean checkLoginPasswordCharacter(CharSequence charSequence) {
        // The three lookaheads each require one letter, one digit and one sign somewhere in the
        // string; the anchors make find() act as a whole-string match.
        Pattern pattern = Pattern.compile("^(?=.*[a-zA-Z])(?=.*\\d)(?=.*["
                + VALID_SIGNS + "])[a-zA-Z\\d"
                + VALID_SIGNS + "]{8,20}$");
        Matcher matcher = pattern.matcher(charSequence);
        return matcher.find();
    }

    private static boolean checkTradePasswordCharacter(CharSequence charSequence) {
        // Uses the same character set as login passwords with a length of 6 to 20 and no
        // lookaheads, so "123456" passes.
        Pattern pattern = Pattern.compile("^[a-zA-Z\\d"
                + VALID_SIGNS + "]{6,20}$");
        Matcher matcher = pattern.matcher(charSequence);
        return matcher.find();
    }

    public static PasswordSecurity getLoginPasswordSecurityLevel(CharSequence charSequence) {
        int length = charSequence.length();
        if (length == 0) {
            return PasswordSecurity.NONE;
        } else if (checkLoginPasswordCharacter(charSequence)) {
            // Example: "abc123!@" (8 characters) gives LOW, "abc123!@xy" (10) gives MID, and 12 to
            // 20 characters give HIGH.
            if (length < 10) {
                return PasswordSecurity.LOW;
            } else if (length < 12) {
                return PasswordSecurity.MID;
            } else if (length <= 20) {
                return PasswordSecurity.HIGH;
            }
        }
        // Any non-empty text that fails the login rule, such as "abcdefgh" with no digit or sign,
        // is INVALID.
        return PasswordSecurity.INVALID;
    }

    public static boolean checkTradePassword(Context context, String tradePassword) {
        if (TextUtils.isEmpty(tradePassword)) {
            UiHelper.showConfirm(context, "请输入密码");
        } else if (!Pattern.matches(".{6,20}", tradePassword)) {
            UiHelper.showConfirm(context, context.getString(R.string.trade_password_length_error));
        } else if (tradePassword.contains(" ")) {
            UiHelper.showConfirm(context, "请勿输入空格");
        } else if (!checkTradePasswordCharacter(tradePassword)) {
            UiHelper.showConfirm(context, "密码不符合规范");
        } else {
            return true;
        }
        return false;
    }
}
