/*
 * Part of the stand-in backend (see StubServer): passport (sign-in, register, passwords, QR login)
 * and the security center (profile, verification codes, trade password, phone, email, question).
 * Accounts are the seeded ones plus those registered; one is signed in at a time (Store.switchTo).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import static stubserver.Store.o;

final class AccountApi {
    private AccountApi() {
    }

    private static StubServer.Fail fail(String msg) {
        return new StubServer.Fail(1, msg);
    }

    static void register(StubServer s) {
        s.on("appLogin", false, AccountApi::login);
        s.on("appRegister", false, AccountApi::registerUser);
        s.on("appCheckMobile", false, r -> o("registered", r.s.holder(r.need("mobile", "手机号")) != null));
        s.on("appSendValidatorVoiceCode", false, r -> {
            String mobile = r.need("mobile", "手机号");
            r.s.sendCode("login", mobile);
            return o("needWaitTime", 60);
        });
        s.on("changePassword", true, AccountApi::changePassword);
        s.on("checkPassword", true, r -> {
            if (!r.str("password").equals(r.s.user().getString("password"))) {
                throw fail("登录密码错误");
            }
            return "ok";
        });
        s.on("connect/barcode/scan", true, r -> {
            JSONObject q = r.s.obj("qrLogins");
            String key = r.need("keycode", "二维码");
            if (!"shown".equals(q.getString(key))) {
                return o("stat", "expired", "type", "scan", "msg", "二维码已失效，请刷新后重新扫描");
            }
            q.put(key, "scanned");
            return o("stat", "ok", "type", "scan", "msg", "扫描成功");
        });
        s.on("connect/barcode/login", true, AccountApi::barcodeLogin);
        s.on("to/wap", true, r -> {
            String url = r.need("url", "url");
            String ticket = Store.randomHex(8);
            r.s.obj("wapTickets").put(ticket, url);
            return url + (url.contains("?") ? "&" : "?") + "ticket=" + ticket;
        });

        s.on("account/securitysms", true, AccountApi::securitySms);
        s.on("1.1/account/completeProfile", true, AccountApi::completeProfile);
        s.on("account/safecenter", true, r -> safeCenter(r.s));
        s.on("account/nickname", true, r -> {
            JSONObject u = r.s.user();
            String nick = r.need("nickname", "昵称");
            if (!nick.matches("[A-Za-z0-9_-]{2,20}")) {
                throw fail("昵称只能包含字母、数字、下划线和减号，长度2-20位");
            }
            if (!u.getString("nickName").isEmpty()) {
                throw fail("昵称只能设置一次");
            }
            u.put("nickName", nick);
            return nick;
        });
        s.on("account/set_mail", true, r -> {
            JSONObject u = r.s.user();
            if (u.getIntValue("emailStatus") != 0) {
                throw fail("已绑定邮箱");
            }
            String email = email(r.need("email", "邮箱"));
            r.s.useCode("set_mail", r.str("smscode"));
            u.put("email", email);
            u.put("emailStatus", 1);
            return email;
        });
        s.on("account/change_email", true, r -> {
            JSONObject u = r.s.user();
            if (!r.str("oldemail").equalsIgnoreCase(u.getString("email"))) {
                throw fail("原邮箱不正确");
            }
            String email = email(r.need("newemail", "新邮箱"));
            r.s.useCode("set_mail", r.str("smscode"));
            u.put("email", email);
            u.put("emailStatus", 1);
            return email;
        });
        s.on("account/question", true, r -> o("questions", r.s.obj("questions")));
        s.on("account/checksmsid5", true, r -> {
            checkId5(r);
            r.s.useCode("set_pay_password_sms", r.str("smscode"));
            r.s.user().put("questionVerified", true);
            return "ok";
        });
        s.on("account/setsecretquestion", true, r -> {
            JSONObject u = r.s.user();
            checkId5(r);
            String q = r.need("qcode", "密保问题");
            String answer = r.str("answer");
            if (!r.s.obj("questions").containsKey(q)) {
                throw fail("密保问题不存在");
            }
            if (answer.length() < 2 || answer.length() > 20 || answer.contains(" ")) {
                throw fail("答案为2-20个字符，不能包含空格");
            }
            u.put("questionId", q);
            u.put("answer", answer);
            u.remove("questionVerified");
            return "ok";
        });
        s.on("account/set_pay_password", true, r -> {
            JSONObject u = r.s.user();
            String pw = r.need("paypassword", "交易密码");
            if (!pw.equals(r.str("confirmpaypassword"))) {
                throw fail("两次输入的交易密码不一致");
            }
            if (pw.length() < 6 || pw.length() > 20) {
                throw fail("交易密码为6-20位");
            }
            if (!u.getString("tradePassword").isEmpty()) {
                checkId5(r);
            }
            r.s.useCode("set_pay_password", r.str("smscode"));
            u.put("tradePassword", pw);
            return "ok";
        });
        s.on("account/check_change_phone_sms", true, r -> {
            r.s.useCode("check_change_phone_sms", r.str("smscode"));
            r.s.user().put("phoneChangeVerified", true);
            return "ok";
        });
        s.on("account/checkid5", true, r -> {
            checkId5(r);
            return "ok";
        });
        s.on("account/save_new_mobile", true, r -> {
            JSONObject u = r.s.user();
            if (!u.getBooleanValue("phoneChangeVerified")) {
                throw fail("请先验证原手机号");
            }
            String mobile = r.need("newmobile", "新手机号");
            String[] sent = r.s.useCode("send_new_mobile_sms", r.str("smscode"));
            if (!sent[1].equals(mobile)) {
                throw fail("验证码与手机号不匹配");
            }
            u.put("mobile", mobile);
            u.remove("phoneChangeVerified");
            return mobile;
        });
        s.on("agreement/status", true, r -> o("status", r.s.obj("agreements").getBooleanValue(r.str("agreementType", "huli")) ? 1 : 0));
        s.on("agreement/agree", true, r -> {
            r.s.obj("agreements").put(r.str("agreementType", "huli"), true);
            return o("status", 1);
        });
        s.on("account/coupon/amount", true, r -> {
            long sum = 0;
            for (JSONObject c : r.s.all("coupons", c -> "register".equals(c.getString("source")))) {
                sum += c.getLongValue("amount");
            }
            return o("amount", sum / 100);
        });
    }

    private static String email(String e) {
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw fail("邮箱格式不正确");
        }
        return e;
    }

    private static void checkId5(Req r) {
        if (!r.str("id5").equalsIgnoreCase(r.s.user().getString("id5"))) {
            throw fail("身份证号码不正确");
        }
    }

    /** The sign-in reply: what the client keeps of its user. */
    static JSONObject userInfo(Req r) {
        JSONObject u = r.s.user();
        r.s.session = Store.randomHex(16);
        r.startSession(r.s.session);
        long now = Store.now();
        return o("id", u.getLongValue("id"), "uid", u.getLongValue("id"), "token", u.getString("token"),
                "name", u.getString("name"), "username", u.getString("name"), "mobile", u.getString("mobile"),
                "phoneNumber", u.getLongValue("mobile"), "realName", u.getString("realName"),
                "nickName", u.getString("nickName"), "email", u.getString("email"), "sex", u.getIntValue("sex"),
                "loginTime", now, "expireTime", now + 30 * Store.DAY);
    }

    private static String firstOf(Req r, String... keys) {
        for (String k : keys) {
            if (r.has(k)) {
                return r.str(k);
            }
        }
        return "";
    }

    private static boolean credentialsOk(Req r, JSONObject u) {
        if (u == null) {
            return false;
        }
        String code = firstOf(r, "smscode", "validCode", "code");
        if (!r.has("password") && !code.isEmpty()) {
            String[] sent = r.s.codes.get("login");
            if (sent != null && sent[0].equals(code) && sent[1].equals(u.getString("mobile"))) {
                r.s.codes.remove("login");
                return true;
            }
            return false;
        }
        return firstOf(r, "password", "pwd").equals(u.getString("password"));
    }

    private static Object login(Req r) {
        JSONObject u = r.s.holder(firstOf(r, "username", "name", "mobile", "loginName", "account"));
        if (!credentialsOk(r, u)) {
            throw fail("用户名或密码错误");
        }
        r.s.switchTo(u);
        return userInfo(r);
    }

    /** A new mobile with the voice code sent to it and a login password becomes a signed-in account. */
    private static Object registerUser(Req r) {
        String mobile = r.need("mobile", "手机号");
        String pw = r.need("password", "登录密码");
        if (r.s.holder(mobile) != null) {
            throw fail("该手机号已注册，请直接登录");
        }
        if (pw.length() < 6 || pw.length() > 20) {
            throw fail("登录密码为6-20位");
        }
        String[] sent = r.s.codes.get("login");
        if (sent == null || !sent[1].equals(mobile)) {
            throw fail("验证码错误");
        }
        r.s.useCode("login", r.str("smscode"));
        r.s.newAccount(mobile, pw);
        JSONObject t = r.s.obj("registerCoupon");
        if (t.getLongValue("amount") > 0) {
            long now = Store.now();
            r.s.arr("coupons").add(o("id", r.s.nextId(), "amount", t.getLongValue("amount"), "couponName",
                    t.getString("couponName"), "status", 0, "type", t.getString("type"), "usage", t.getString("usage"),
                    "minBidAmount", t.getLongValue("minBidAmount"), "beginTime", now,
                    "expireTime", now + t.getLongValue("days") * Store.DAY, "source", "register", "announced", false));
        }
        return userInfo(r);
    }

    private static Object changePassword(Req r) {
        JSONObject u = r.s.user();
        String old = firstOf(r, "oldPassword", "oldpassword", "password");
        String neu = firstOf(r, "newPassword", "newpassword");
        if (!old.equals(u.getString("password"))) {
            throw fail("原密码错误");
        }
        if (neu.length() < 6 || neu.length() > 20) {
            throw fail("新密码为6-20位");
        }
        u.put("password", neu);
        return "ok";
    }

    private static Object barcodeLogin(Req r) {
        String key = URLDecoder.decode(r.str("keycode"), StandardCharsets.UTF_8);
        JSONObject q = r.s.obj("qrLogins");
        if (!"scanned".equals(q.getString(key))) {
            return o("stat", "expired", "type", "login", "msg", "二维码已失效，请刷新后重新扫描");
        }
        q.put(key, r.user().getString("id"));
        return o("stat", "ok", "type", "login", "msg", "登录成功");
    }

    private static Object securitySms(Req r) {
        JSONObject u = r.s.user();
        String method = r.need("method", "method");
        String mobile = r.str("mobile");
        if ("send_new_mobile_sms".equals(method)) {
            if (!mobile.matches("1\\d{10}")) {
                throw new StubServer.Fail(2, "手机号码无效");
            }
            if (mobile.equals(u.getString("mobile"))) {
                throw new StubServer.Fail(2, "新手机号不能与原手机号相同");
            }
        } else {
            mobile = u.getString("mobile");
        }
        r.s.sendCode(method, mobile);
        String shown = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
        return StubServer.Raw.json(o("errorCode", 0, "errorMessage", "",
                "message", ("1".equals(r.str("forvoice")) ? "语音验证码将致电" : "验证码已发送至") + shown, "needWaitTime", 60));
    }

    private static Object completeProfile(Req r) {
        JSONObject u = r.s.user();
        if (u.getIntValue("id5Status") == 3) {
            throw fail("您已完成实名认证");
        }
        String name = r.need("realname", "真实姓名");
        String id5 = r.need("id5", "证件号码");
        String pw = r.need("paypassword", "交易密码");
        if (pw.length() < 6 || pw.length() > 20) {
            throw new StubServer.Fail(3, "交易密码为6-20位");
        }
        boolean mainland = id5.matches("\\d{17}[\\dXx]") && !id5.matches("(71|81|82|83).*");
        if (!mainland) {
            if (!r.has("smscode")) {
                throw new StubServer.Fail(2, "港澳台证件需要短信验证");
            }
            r.s.useCode("authenticate_hongkong_macao", r.str("smscode"));
        }
        int sex = mainland ? ((id5.charAt(16) - '0') % 2 == 1 ? 1 : 2) : 0;
        u.put("realName", name);
        u.put("id5", id5);
        u.put("id5Status", 3);
        u.put("tradePassword", pw);
        u.put("sex", sex);
        return o("sex", sex);
    }

    static JSONObject safeCenter(Store s) {
        JSONObject u = s.user();
        String qid = u.getString("questionId");
        JSONObject question = new JSONObject(true);
        if (qid != null && !qid.isEmpty()) {
            question.put(qid, s.obj("questions").getString(qid));
        }
        boolean nick = !u.getString("nickName").isEmpty();
        boolean pay = !u.getString("tradePassword").isEmpty();
        boolean secret = !question.isEmpty();
        int email = u.getIntValue("emailStatus");
        int level = 1 + (nick ? 1 : 0) + (pay ? 1 : 0) + (secret ? 1 : 0) + (email != 0 ? 1 : 0)
                + (u.getIntValue("id5Status") == 3 ? 1 : 0);
        JSONObject center = o("mobile", u.getString("mobile"), "cellNumber", u.getLongValue("mobile"),
                "nickName", u.getString("nickName"), "email", u.getString("email"), "realName", u.getString("realName"),
                "sex", u.getIntValue("sex"), "userQuestion", question);
        JSONObject status = o("emailStatus", email, "id5RetryCount", u.getIntValue("id5RetryCount"),
                "id5Status", u.getIntValue("id5Status"), "isMobileActive", true, "isSetNickName", nick,
                "isSetPayPassword", pay, "isSetSecret", secret, "secretLevel", level,
                "riskType", u.getString("riskType"), "riskStatus", u.getIntValue("riskStatus"),
                "riskTime", u.getString("riskTime"), "riskCount", u.getIntValue("riskCount"));
        return o("center", center, "userstatusmap", status,
                "huliBankCardStatus", MoneyApi.cardBound(s, 2) ? 1 : 0, "p2pBankCardStatus", MoneyApi.cardBound(s, 1) ? 1 : 0);
    }
}
