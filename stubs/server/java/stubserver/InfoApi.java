/*
 * Part of the stand-in backend (see StubServer): start-up configuration, version check, banners
 * and hints, messages and announcements, investment reminders, coupons and interest tickets,
 * platform figures and reports, and the static files of the help host.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.o;

final class InfoApi {
    private InfoApi() {
    }

    private static StubServer.Fail fail(String msg) {
        return new StubServer.Fail(1, msg);
    }

    static void register(StubServer s) {
        s.on("1.2/configure/startupImg", false, r -> startupImg(r.s));
        s.on("version/check", false, InfoApi::versionCheck);
        s.on("patch/search.do", false, r -> r.s.all("patches", p -> r.str("version").equals(p.getString("version"))
                && (p.getString("channel") == null || p.getString("channel").isEmpty() || p.getString("channel").equals(r.str("channel")))
                && p.getIntValue("level") <= r.num("level", Integer.MAX_VALUE) && (!r.has("status") || p.getIntValue("status") == r.num("status", 1))));
        s.on("patch/file/", false, r -> {
            byte[] f = r.s.files.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            if (f == null) {
                throw fail("补丁不存在");
            }
            return StubServer.Raw.file(f, "application/java-archive");
        });
        s.on("banner/advertise", false, r -> r.s.obj("advertise"));
        s.on("banner", false, r -> {
            JSONObject b = r.s.obj("adBanners").getJSONObject(r.str("type"));
            return b == null ? o("open", false, "isOpen", false) : b;
        });
        s.on("hint", false, r -> {
            String h = r.s.obj("hints").getString(r.str("key"));
            if (h == null) {
                throw fail("暂无提示");
            }
            return h;
        });
        s.on("1.2/configure/key/android", false, r -> {
            if ("startPageImages".equals(r.str("key"))) {
                return Arrays.asList(startupImg(r.s));
            }
            if ("account".equals(r.str("key"))) {
                // the older account screen parses the whole reply: data is its list of rows
                return r.s.all("accountRows", x -> "detail".equals(x.getString("type")));
            }
            throw fail("配置不存在");
        });
        s.on("1.6/configure/homepage/android", false, InfoApi::homeGuide);

        s.on("1.1/message/has_unread", true, r -> {
            long msgId = r.lng("msgId", 0);
            long noticeId = r.lng("noticeId", 0);
            // noticeId 0: the client keeps no announcement mark, so only messages count.
            long n = r.s.all("messages", m -> m.getIntValue("status") == 0 && m.getLongValue("msgId") > msgId).size()
                    + (noticeId <= 0 ? 0 : r.s.all("announcements", a -> a.getLongValue("id") > noticeId).size());
            return o("msgUnRead", n);
        });
        s.on("1.4/newmessage/list", true, r -> messages(r, r.num("status", 0)));
        s.on("1.1/message/status/update", true, r -> {
            JSONObject m = message(r);
            int st = r.num("status", 1);
            if (st != 1 && st != 9) {
                throw fail("状态不正确");
            }
            m.put("status", st);
            return "ok";
        });
        s.on("1.1/message/bidSetListInfo", true, r -> {
            // The list reply carries the first BID_SET_PREVIEW links; these pages hold the rest.
            JSONArray l = message(r).getJSONArray("bidSetList");
            List<Object> rest = l == null ? new ArrayList<>() : l.subList(Math.min(l.size(), BID_SET_PREVIEW), l.size());
            return Store.page(rest, r.page("pageno"), 10);
        });

        s.on("1.2/remind/init", true, r -> {
            JSONObject rem = r.s.obj("reminders");
            if (rem.isEmpty()) {
                rem.putAll(JSONObject.parseObject(r.s.obj("remindDefaults").toJSONString()));
            }
            return "ok";
        });
        s.on("1.2/remind/sw/list", true, InfoApi::remindList);
        s.on("1.1/remind/sw/select", true, r -> {
            JSONObject sw = reminders(r).getJSONObject("switches");
            String code = r.need("swCode", "提醒类型");
            if (!sw.containsKey(code)) {
                throw fail("提醒类型不存在");
            }
            sw.put(code, "1".equals(r.str("isSelected")) ? 1 : 0);
            return "ok";
        });
        s.on("1.1/remind/session/list", true, r -> {
            JSONArray selected = reminders(r).getJSONArray("sessions");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : r.s.all("remindSessions", g -> true)) {
                List<JSONObject> body = new ArrayList<>();
                for (Object o : g.getJSONArray("sessions")) {
                    JSONObject x = (JSONObject) o;
                    body.add(o("title", "", "isSelected", selected.contains(x.getString("sessionCode")) ? 1 : 0,
                            "sessionCode", x.getString("sessionCode"), "name", x.getString("name")));
                }
                out.add(o("title", g.getString("title"), "bodyList", body));
            }
            return out;
        });
        s.on("1.1/remind/session/select", true, r -> {
            List<String> codes = new ArrayList<>();
            for (String c : r.str("sessionCode").split(",")) {
                if (!c.trim().isEmpty()) {
                    if (sessionName(r.s, c.trim()) == null) {
                        throw fail("场次不存在");
                    }
                    codes.add(c.trim());
                }
            }
            reminders(r).put("sessions", codes);
            return "ok";
        });
        s.on("1.1/remind/selfdom/list", true, r -> {
            JSONObject opt = r.s.obj("remindOptions");
            JSONObject c = reminders(r).getJSONObject("custom");
            return o("hits", opt.getString("hits"), "selectedLimitStart", c.getIntValue("limitStart"), "selectedLimitEnd", c.getIntValue("limitEnd"),
                    "selectedRateStart", c.getIntValue("rateStart"), "selectedRateEnd", c.getIntValue("rateEnd"),
                    "rateList", opt.getJSONArray("rateList"), "limitList", opt.getJSONArray("limitList"),
                    "projectsList", opt.getJSONArray("projectsList"), "selectedProjectsKey", c.getJSONArray("projects"));
        });
        s.on("1.1/remind/selfdom/select", true, InfoApi::customRemind);

        s.on("alert/coupon", true, InfoApi::prizes);
        s.on("account/coupon", true, InfoApi::coupons);
        s.on("jihuoma/doit", true, r -> {
            String code = r.need("code", "激活码").toUpperCase();
            JSONObject a = r.s.obj("activationCodes").getJSONObject(code);
            if (a == null) {
                throw fail("激活码无效");
            }
            if (a.getBooleanValue("used")) {
                throw fail("激活码已使用");
            }
            a.put("used", true);
            long now = Store.now();
            JSONObject c = o("id", r.s.nextId(), "amount", a.getLongValue("amount"), "couponName", a.getString("couponName"), "status", 0,
                    "type", "激活码红包", "usage", "投资时抵扣", "minBidAmount", a.getLongValue("minBidAmount"), "beginTime", now,
                    "expireTime", now + a.getLongValue("days") * Store.DAY, "source", "code", "announced", true);
            r.s.arr("coupons").add(0, c);
            return couponView(c);
        });
        s.on("1.1/account/interestticket/list", true, r -> {
            String type = r.str("type", "INIT");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : r.s.all("tickets", t -> ticketState(t) == ("USED".equals(type) ? 1 : "EXPIRED".equals(type) ? 2 : 0))) {
                out.add(ticketView(t));
            }
            return o("list", out, "useInstructions", r.s.obj("texts").getString("ticketRule"));
        });

        s.on("platform/quarterlyReport", false, r -> r.s.arr("quarterlyReports"));
        s.on("platform/bigevent", false, r -> r.s.arr("bigEvents"));
        s.on("platform/partner", false, r -> r.s.arr("partners"));
        s.on("platform/strength", false, r -> {
            JSONObject p = r.s.obj("platform");
            long invested = 0;
            for (JSONObject v : r.s.all("invests", v -> true)) {
                invested += v.getLongValue("amount");
            }
            return o("totalAmount", p.getLongValue("totalAmount") + invested,
                    "totalWillGain", p.getLongValue("totalWillGain") + MoneyApi.willGain(r.s)[1], "registerCount", p.getLongValue("registerCount"));
        });
        s.on("platform/info/totalwillgain_tail", false, r -> o("tail", "数据截至" + Store.date(Store.now()) + "，" + r.s.obj("platform").getString("tail")));

        s.on("element/androidbanner/index.json", false, r -> StubServer.Raw.json(r.s.arr("banners")));
        s.on("element/announce/androidannounce/index.json", false, r -> StubServer.Raw.json(r.s.arr("announcements")));
        // The announcement list file carries plain titles; the home-screen file keeps their markup.
        s.on("site/announ/subannoun/app/index.json", false, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : r.s.all("announcements", a -> true)) {
                out.add(o("id", a.getLongValue("id"), "title", a.getString("title").replaceAll("<[^>]*>", ""), "link", a.getString("link")));
            }
            return StubServer.Raw.json(out);
        });
        s.on("about/media/index.json", false, r -> StubServer.Raw.json(r.s.arr("media")));
        s.on("element/banner/", false, r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".json", "");
            JSONArray l = r.s.obj("bannerFiles").getJSONArray(name);
            return StubServer.Raw.json(l == null ? new JSONArray() : l);
        });
        s.on("text/", false, r -> {
            String html = r.s.obj("htmlTexts").getString(r.path.substring(5));
            if (html == null) {
                throw new StubServer.Fail(404, "not found");
            }
            return new StubServer.Raw(html, "text/html");
        });
    }

    private static Object startupImg(Store s) {
        JSONObject b = new JSONObject(true);
        b.putAll(s.obj("startupImg"));
        for (String k : new String[]{"startTime", "endTime"}) {
            if (b.get(k) instanceof Number) {
                b.put(k, Store.fmt(b.getLongValue(k), "yyyy-MM-dd HH:mm:ss"));
            }
        }
        return b;
    }

    private static Object versionCheck(Req r) {
        JSONObject v = r.s.obj("version");
        String code = r.has("versionCode") ? r.str("versionCode") : r.header("versionCode");
        int have = code == null ? 0 : Integer.parseInt(code.trim());
        boolean newer = have < v.getIntValue("versionCode");
        return o("newVersion", newer, "force", newer && have < v.getIntValue("minVersionCode"), "version", v.getString("version"),
                "url", v.getString("url"), "description", v.getString("description"), "title", v.getString("title"));
    }

    private static Object homeGuide(Req r) {
        JSONObject me = r.userOrNull();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : r.s.all("homeGuide", g -> true)) {
            JSONObject x = new JSONObject(true);
            x.putAll(g);
            if (me != null && "message".equals(g.getString("code"))) {
                x.put("bubble", r.s.all("messages", m -> m.getIntValue("status") == 0).size());
            } else if (me != null && "redEnvelope".equals(g.getString("code"))) {
                x.put("bubble", r.s.all("coupons", c -> BidApi.couponUsable(c, Long.MAX_VALUE)).size());
            }
            out.add(x);
        }
        return out;
    }

    // ---------------------------------------------------------------- messages

    private static final int BID_SET_PREVIEW = 10;

    private static JSONObject message(Req r) {
        JSONObject m = r.s.byField("messages", "msgId", r.lng("id", 0));
        if (m == null || m.getIntValue("status") == 9) {
            throw fail("消息不存在");
        }
        return m;
    }

    /** status: 0 all, 1 unread, 2 read; deleted messages never show. */
    private static Object messages(Req r, int status) {
        List<JSONObject> l = r.s.all("messages", m -> m.getIntValue("status") != 9
                && (status == 0 || (status == 1 && m.getIntValue("status") == 0) || (status == 2 && m.getIntValue("status") == 1)));
        l.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("receiveTime")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : Store.page(l, r.page("pageno"), 10)) {
            JSONObject x = new JSONObject(true);
            x.putAll(m);
            x.put("id", m.getLongValue("msgId"));
            JSONArray links = m.getJSONArray("bidSetList");
            if (links != null) {
                x.put("bidSetList", links.subList(0, Math.min(links.size(), BID_SET_PREVIEW)));
            }
            out.add(x);
        }
        return out;
    }

    // ---------------------------------------------------------------- reminders

    private static JSONObject reminders(Req r) {
        JSONObject rem = r.s.obj("reminders");
        if (rem.isEmpty()) {
            throw fail("请先开启出借提醒");
        }
        return rem;
    }

    private static String sessionName(Store s, String code) {
        for (JSONObject g : s.all("remindSessions", g -> true)) {
            for (Object o : g.getJSONArray("sessions")) {
                if (code.equals(((JSONObject) o).getString("sessionCode"))) {
                    return ((JSONObject) o).getString("name");
                }
            }
        }
        return null;
    }

    private static String optName(JSONArray l, int key) {
        for (Object o : l) {
            if (((JSONObject) o).getIntValue("key") == key) {
                JSONObject x = (JSONObject) o;
                return x.getString("name") + (x.getString("unit") == null ? "" : x.getString("unit"));
            }
        }
        return null;
    }

    private static Object remindList(Req r) {
        JSONObject rem = r.s.obj("reminders");
        List<JSONObject> out = new ArrayList<>();
        if (rem.isEmpty()) {
            return o("hint", r.s.obj("remindOptions").getString("hint"), "list", out);
        }
        JSONObject opt = r.s.obj("remindOptions");
        JSONObject c = rem.getJSONObject("custom");
        for (JSONObject t : r.s.all("remindTypes", t -> true)) {
            String code = t.getString("swCode");
            List<JSONObject> body = new ArrayList<>();
            if ("session".equals(code)) {
                for (Object sc : rem.getJSONArray("sessions")) {
                    body.add(o("name", sessionName(r.s, (String) sc)));
                }
            } else if ("selfdom".equals(code)) {
                List<String> names = new ArrayList<>();
                for (Object k : c.getJSONArray("projects")) {
                    names.add(optName(opt.getJSONArray("projectsList"), (Integer) k));
                }
                body.add(o("name", "项目：" + (names.isEmpty() ? "不限" : String.join("、", names))));
                body.add(o("name", "利率：" + range(opt.getJSONArray("rateList"), c.getIntValue("rateStart"), c.getIntValue("rateEnd"))));
                body.add(o("name", "期限：" + range(opt.getJSONArray("limitList"), c.getIntValue("limitStart"), c.getIntValue("limitEnd"))));
            }
            out.add(o("editIcon", t.getString("editIcon"), "defaultIcon", t.getString("defaultIcon"),
                    "isSelected", rem.getJSONObject("switches").getIntValue(code), "swCode", code, "name", t.getString("name"), "bodyList", body));
        }
        return o("hint", opt.getString("hint"), "list", out);
    }

    private static String range(JSONArray l, int from, int to) {
        String a = from < 0 ? null : optName(l, from);
        String b = to < 0 ? null : optName(l, to);
        return a == null && b == null ? "不限" : (a == null ? "不限" : a) + " - " + (b == null ? "不限" : b);
    }

    private static Object customRemind(Req r) {
        JSONObject opt = r.s.obj("remindOptions");
        int[] v = new int[4];
        String[] keys = {"rateStart", "rateEnd", "limitStart", "limitEnd"};
        for (int i = 0; i < 4; i++) {
            v[i] = r.num(keys[i], -1);
            if (v[i] >= 0 && optName(opt.getJSONArray(i < 2 ? "rateList" : "limitList"), v[i]) == null) {
                throw fail("选项不存在");
            }
        }
        if ((v[0] >= 0 && v[1] >= 0 && v[0] > v[1]) || (v[2] >= 0 && v[3] >= 0 && v[2] > v[3])) {
            throw fail("起始值不能大于结束值");
        }
        List<Integer> projects = new ArrayList<>();
        for (String p : r.str("projects").split(",")) {
            if (!p.trim().isEmpty()) {
                int k = Integer.parseInt(p.trim());
                if (optName(opt.getJSONArray("projectsList"), k) == null) {
                    throw fail("项目类型不存在");
                }
                projects.add(k);
            }
        }
        JSONObject c = reminders(r).getJSONObject("custom");
        for (int i = 0; i < 4; i++) {
            c.put(keys[i], v[i]);
        }
        c.put("projects", projects);
        return "ok";
    }

    // ---------------------------------------------------------------- coupons and tickets

    /** 0 unused, 1 frozen, 2 used, 3 expired. */
    static int couponState(JSONObject c) {
        int st = c.getIntValue("status");
        return st == 0 && c.getLongValue("expireTime") <= Store.now() ? 3 : st;
    }

    static JSONObject couponView(JSONObject c) {
        int st = couponState(c);
        return o("id", c.getLongValue("id"), "amount", c.getLongValue("amount"), "couponName", c.getString("couponName"), "status", st,
                "statusName", new String[]{"未使用", "冻结中", "已使用", "已过期"}[st], "type", c.getString("type"), "usage", c.getString("usage"),
                "minBidAmount", c.getLongValue("minBidAmount"), "beginTime", c.getLongValue("beginTime"),
                "expireTime", c.getLongValue("expireTime"), "expiredTime", c.getLongValue("expireTime"));
    }

    /** 0 usable, 1 used, 2 expired. */
    static int ticketState(JSONObject t) {
        return t.getIntValue("status") == 1 ? 1 : t.getLongValue("expireTime") <= Store.now() ? 2 : 0;
    }

    static JSONObject ticketView(JSONObject t) {
        int st = ticketState(t);
        return o("id", t.getLongValue("id"), "status", st, "statusText", new String[]{"可使用", "已使用", "已过期"}[st],
                "validityPeriod", Store.date(t.getLongValue("beginTime")) + "至" + Store.date(t.getLongValue("expireTime")),
                "type", t.getString("type"), "usage", t.getString("usage"), "raiseInterestRate", "+" + Store.pct(t.getIntValue("rate")) + "%",
                "rate", t.getIntValue("rate"));
    }

    private static Object coupons(Req r) {
        int type = r.num("type", 0);
        long now = Store.now();
        List<JSONObject> l = r.s.all("coupons", c -> type == 9 || couponState(c) == (type == 0 ? 0 : type == 1 ? 2 : 3));
        l.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("expireTime")));
        long sum = 0;
        long ineffective = 0;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : l) {
            sum += c.getLongValue("amount");
            if (couponState(c) == 0 && c.getLongValue("beginTime") > now) {
                ineffective += c.getLongValue("amount");
            }
            out.add(couponView(c));
        }
        return o("typeAmount", sum, "ineffectiveAmount", ineffective, "couponRule", r.s.obj("texts").getString("couponRule"), "list", out);
    }

    /** Coupons and tickets not yet announced; announcing marks them. */
    private static Object prizes(Req r) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject c : r.s.all("coupons", c -> !c.getBooleanValue("announced") && couponState(c) == 0)) {
            c.put("announced", true);
            items.add(o("type", 1, "name", c.getString("couponName"), "value", c.getLongValue("amount") / 100.0, "valueUnit", "元",
                    "usageDesc", "投资满" + Store.yuan(c.getLongValue("minBidAmount")) + "元可用", "expireText", Store.date(c.getLongValue("expireTime")) + "到期",
                    "appSkipUrlConfiguration", o("className", "com.ralriren.investment.android.ui.prize.MyRedEnvelopeActivity", "needLogin", true)));
        }
        for (JSONObject t : r.s.all("tickets", t -> !t.getBooleanValue("announced") && ticketState(t) == 0)) {
            t.put("announced", true);
            items.add(o("type", 2, "name", t.getString("type"), "value", t.getIntValue("rate") / 100.0, "valueUnit", "%",
                    "usageDesc", t.getString("usage"), "expireText", Store.date(t.getLongValue("expireTime")) + "到期",
                    "appSkipUrlConfiguration", o("className", "com.ralriren.investment.android.ui.prize.MyInterestRateCouponActivity", "needLogin", true)));
        }
        return o("title", "恭喜您获得以下奖励", "buttonText", "立即查看", "items", items);
    }
}
