/*
 * Part of the stand-in backend (see StubServer): one request's merged parameters and the user
 * it is made for, known from uid + sydaccesstoken (params or headers) or the x-auth-token header.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.util.Map;

final class Req {
    final String path;
    final Store s;
    final Map<String, String> p;
    private final HttpExchange ex;
    private String session;

    Req(String path, HttpExchange ex, Store s, Map<String, String> p) {
        this.path = path;
        this.ex = ex;
        this.s = s;
        this.p = p;
        this.session = header("x-auth-token");
        if (session != null && !session.equals(s.session)) {
            session = null;
        }
    }

    String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null || v.isEmpty() ? null : v;
    }

    /** The x-auth-token to send back, or null. */
    String session() {
        return session;
    }

    void startSession(String token) {
        session = token;
    }

    /** The signed-in user, or null. */
    JSONObject userOrNull() {
        String uid = p.containsKey("uid") ? p.get("uid") : header("uid");
        String token = p.containsKey("sydaccesstoken") ? p.get("sydaccesstoken") : header("sydaccesstoken");
        if (uid == null) {
            uid = p.get("userid");
        }
        if (token == null) {
            token = p.get("syd_token");
        }
        JSONObject a = uid == null ? null : s.holder(uid);
        if (a != null && uid.equals(a.getString("id")) && a.getString("token").equals(token)) {
            if (a != s.user()) {
                s.switchTo(a);
                session = null;
            }
            return a;
        }
        JSONObject u = s.user();
        boolean uidOk = u.getString("id").equals(uid);
        if (session != null && (uid == null || uidOk) && (token == null || token.isEmpty())) {
            return u;
        }
        return null;
    }

    /** The signed-in user; errorCode 302 when the credentials are missing or wrong. */
    JSONObject user() {
        JSONObject u = userOrNull();
        if (u == null) {
            throw new StubServer.Fail(302, "您的登录状态已经过期，请重新登录");
        }
        if (session == null) {
            session = s.session;
        }
        return u;
    }

    boolean has(String k) {
        String v = p.get(k);
        return v != null && !v.isEmpty();
    }

    String str(String k) {
        return str(k, "");
    }

    String str(String k, String def) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? def : v.trim();
    }

    /** A required parameter; errorCode 1 when it is missing. */
    String need(String k, String what) {
        if (!has(k)) {
            throw new StubServer.Fail(1, "请输入" + what);
        }
        return str(k);
    }

    long lng(String k, long def) {
        try {
            return has(k) ? new BigDecimal(str(k)).longValue() : def;
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(1, "参数格式错误: " + k);
        }
    }

    int num(String k, int def) {
        return (int) lng(k, def);
    }

    /** A yuan amount as the client sends it ("100.0", "100") in cents; -1 when missing. */
    long cents(String k) {
        if (!has(k)) {
            return -1;
        }
        try {
            return new BigDecimal(str(k)).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValue();
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(1, "金额格式错误");
        }
    }

    int page(String k) {
        return Math.max(1, num(k, 1));
    }
}
