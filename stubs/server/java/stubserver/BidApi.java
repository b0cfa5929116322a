/*
 * Part of the stand-in backend (see StubServer): bid categories and lists, the bid quote and
 * purchase (dobid, bid sets, the HQB current product) and the return calculator.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.o;

final class BidApi {
    private BidApi() {
    }

    static void register(StubServer s) {
        s.on("1.7/bid/homelist", false, BidApi::homeList);
        s.on("1.6/bid/homeaccount", true, BidApi::homeAccount);
        s.on("platform/platforminfo", false, r -> r.s.arr("categories"));
        s.on("1.6/bid/list", false, BidApi::bidList);
        s.on("1.6/bid/hqblist", false, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject h : r.s.all("hqbProducts", h -> !r.has("subType") || r.str("subType").equals(h.getString("project")))) {
                out.add(o("productName", h.getString("productName"), "imageUrl", h.getString("imageUrl"),
                        "toolTips", h.getString("toolTips"), "featureIcon", h.getString("featureIcon"),
                        "confirmTime", h.getString("confirmTime"), "firstInvestAmountTip", Store.yuan(h.getLongValue("firstMin")) + "元起投",
                        "investAmountTip", Store.yuan(h.getLongValue("min")) + "元起投", "profileRate", Store.pct(h.getLongValue("profitRate")),
                        "accountType", 2, "creditTip", "剩余额度" + Store.yuan(h.getLongValue("quota")) + "元",
                        "annualInterestRateTip", "预期年化收益率", "raiseInterestRate", h.getIntValue("raise"),
                        "reachCredit", h.getLongValue("quota") > 0 ? 0 : 1));
            }
            return out;
        });
        s.on("1.1/bid/bidlist/", false, r -> {
            long setId = Long.parseLong(r.path.substring(r.path.lastIndexOf('/') + 1));
            r.s.bidOrFail(setId);
            List<JSONObject> subs = r.s.all("bids", b -> b.getLongValue("parentId") == setId);
            subs.sort(order(r.str("orderBy", "DEFAULT")));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : Store.page(subs, r.page("pageNo"), 10)) {
                out.add(tender(r.s, b));
            }
            return o("data", out, "totalPage", (subs.size() + 9) / 10);
        });
        s.on("1.1/bid/bidSetInvestLog/", false, r -> {
            long setId = Long.parseLong(r.path.substring(r.path.lastIndexOf('/') + 1));
            r.s.bidOrFail(setId);
            JSONObject me = r.userOrNull();
            List<JSONObject> logs = new ArrayList<>();
            for (JSONObject v : r.s.all("invests", v -> v.getLongValue("bidId") == setId)) {
                logs.add(o("mark", "myinvest", "username", hide(r.s.user().getString("name")),
                        "amount", Store.yuan(v.getLongValue("amount")), "t", v.getLongValue("time")));
            }
            for (JSONObject l : r.s.all("bidLogs", l -> l.getLongValue("bidId") == setId)) {
                logs.add(o("mark", "touziren", "username", hide(l.getString("username")),
                        "amount", Store.yuan(l.getLongValue("amount")), "t", l.getLongValue("time")));
            }
            logs.sort(Comparator.comparingLong((JSONObject l) -> l.getLongValue("t")).reversed());
            for (JSONObject l : logs) {
                l.put("time", Store.fmt((Long) l.remove("t"), "yyyy-MM-dd HH:mm"));
                if (me == null) {
                    l.put("mark", "touziren");
                }
            }
            return o("data", Store.page(logs, r.page("pageNo"), 10), "totalPage", (logs.size() + 9) / 10);
        });

        s.on("bid/progress", true, BidApi::progress);
        s.on("bid/invest/money", true, BidApi::quote);
        s.on("bid/invest/new/money", true, BidApi::quote);
        s.on("bid/dobid", true, BidApi::doBid);
        s.on("bid/new/dobid", true, BidApi::doBid);
        s.on("bidSet/dobid", true, BidApi::doBidSet);
        s.on("bidSet/pollingbidres", true, BidApi::pollBidSet);
        s.on("hqb/1.6/prepareBuy", true, BidApi::prepareBuy);
        s.on("hqb/1.6/couponAllowed", true, r -> {
            JSONObject h = hqb(r);
            long amount = r.cents("applyAmount");
            checkHqbAmount(r, h, amount);
            if (amount > r.s.balance(2)) {
                throw new StubServer.Fail(3, "账户余额不足，请先充值");
            }
            return o("ischangeAmount", "0", "canBidAmount", h.getLongValue("quota"), "amount", 0, "couponUserId", 0,
                    "isCanUseCoupon", 0, "isCanUseInterestTicket", 0, "interestTicketValue", 0, "investAmount", amount,
                    "principalAmount", amount, "couponList", new JSONArray(), "raiseInterestCouponList", new JSONArray());
        });
        s.on("hqb/1.6/applyBuy", true, BidApi::applyBuy);
        s.on("bid/interesttickets", true, r -> {
            if (r.s.bid(r.lng("bidId", 0)) == null) { // this reply names its error text errMessage
                return StubServer.Raw.json(o("errorCode", 1, "errMessage", "项目不存在"));
            }
            return StubServer.Raw.json(o("errorCode", 0, "errMessage", "", "data",
                    o("list", usableTickets(r.s), "useInstructions", r.s.obj("texts").getString("ticketRule"))));
        });
        s.on("calculator/receipt", false, BidApi::calculator);
    }

    static String hide(String name) {
        return name == null || name.length() < 2 ? "*" : name.charAt(0) + "***" + name.charAt(name.length() - 1);
    }

    // ---------------------------------------------------------------- lists

    /** Status 11 once a pre-open (16) bid reaches its open time. */
    static int status(JSONObject b) {
        if (b.getIntValue("status") == 16 && b.getLongValue("openTime") <= Store.now()) {
            b.put("status", 11);
        }
        return b.getIntValue("status");
    }

    static boolean open(JSONObject b) {
        int st = status(b);
        return (st == 11 || st == 16) && b.getLongValue("remainingAmounts") > 0;
    }

    static int percent(JSONObject b) {
        long a = b.getLongValue("amount");
        return a == 0 ? 0 : (int) ((a - b.getLongValue("remainingAmounts")) * 10000 / a);
    }

    static String statusText(JSONObject b) {
        int st = status(b);
        if (open(b)) {
            return st == 16 ? "预约" : "抢";
        }
        return st == 11 || st == 12 || st == 13 ? "满标" : st >= 21 && st <= 24 ? "还款中" : st == 32 ? "已结清" : "已结束";
    }

    static String detailUrl(JSONObject b) {
        return "https://m.lendco.example/1.1/bid/detail/" + b.getLongValue("id");
    }

    static JSONObject bidRow(Store s, JSONObject b) {
        return o("id", b.getLongValue("id"), "title", b.getString("title"), "detailTitle", b.getString("detailTitle"),
                "slogan", b.getString("slogan"), "subType", b.getIntValue("subType"), "recommendImgUrl", b.getString("recommendImgUrl"),
                "amount", b.getLongValue("amount"), "remainingAmounts", b.getLongValue("remainingAmounts"),
                "canBidAmount", b.getLongValue("remainingAmounts"), "interestType", "约定年化利率",
                "interestRate", b.getIntValue("rate"), "raiseInterestRate", b.getIntValue("raise"), "percent", percent(b),
                "isTransfer", b.getIntValue("isTransfer"), "repayMode", Store.repayText(b.getIntValue("repayMode")),
                "repayModeInt", b.getIntValue("repayMode"), "assetMode", b.getIntValue("assetMode"),
                "status", open(b) ? 1 : 2, "statusText", statusText(b), "detailUrl", detailUrl(b),
                "feature", b.getString("feature"), "periods", Store.periodsText(b), "productType", b.getString("productType"),
                "accountType", Store.account(b.getString("productType")), "iconStyles", b.getJSONArray("iconStyles"));
    }

    static JSONObject tender(Store s, JSONObject b) {
        int raise = b.getIntValue("raise");
        return o("id", b.getLongValue("id"), "productType", b.getString("productType"), "title", b.getString("title"),
                "titleCopy", b.getString("title"), "detailTitle", b.getString("detailTitle"), "detailUrl", detailUrl(b),
                "interestRate", Store.pct(b.getIntValue("rate")) + "%", "raiseInterestRate", raise > 0 ? "+" + Store.pct(raise) + "%" : "",
                "amount", Store.yuan(b.getLongValue("amount")), "guaranteeText", b.getString("guaranteeText"),
                "guaranteeIcon", b.getString("guaranteeIcon"), "periods", Store.periodsText(b), "feature", b.getString("feature"),
                "mortgageFeature", b.getString("mortgageFeature"), "accountType", Store.account(b.getString("productType")),
                "type", b.getIntValue("isTransfer"), "percent", percent(b) / 100, "assetMode", b.getIntValue("assetMode"),
                "assetChannel", b.getIntValue("assetChannel"), "repayMode", Store.repayText(b.getIntValue("repayMode")),
                "status", open(b) ? 1 : 2, "statusText", statusText(b));
    }

    static long days(JSONObject b) {
        return b.getLongValue("periods") * ("day".equals(b.getString("unit")) ? 1 : 30);
    }

    static Comparator<JSONObject> order(String by) {
        Comparator<JSONObject> c;
        switch (by) {
            case "RATEASC":
            case "RATEDESC":
                c = Comparator.comparingInt(b -> b.getIntValue("rate") + b.getIntValue("raise"));
                break;
            case "PERIODASC":
            case "PERIODDESC":
                c = Comparator.comparingLong(BidApi::days);
                break;
            case "AMOUNTASC":
            case "AMOUNTDESC":
                c = Comparator.comparingLong(b -> b.getLongValue("amount"));
                break;
            default:
                return Comparator.comparing((JSONObject b) -> !open(b)).thenComparing(b -> -b.getLongValue("id"));
        }
        return by.endsWith("DESC") ? c.reversed() : c;
    }

    /** The bids of a category and project (params huliProductType, subIndex), sorted and paged. */
    static List<JSONObject> listed(Req r) {
        String cat = r.str("huliProductType");
        String sub = r.str("subIndex");
        List<JSONObject> l = r.s.all("bids", b -> b.getLongValue("parentId") == 0
                && (cat.isEmpty() || cat.equalsIgnoreCase(b.getString("category")))
                && (sub.isEmpty() || "all".equalsIgnoreCase(sub) || sub.equals(b.getString("project"))));
        l.sort(order(r.str("orderBy", "DEFAULT")));
        return Store.page(l, r.page("pageNo"), 10);
    }

    private static Object bidList(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : listed(r)) {
            out.add(bidRow(r.s, b));
        }
        return out;
    }

    private static Object homeList(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : r.s.all("homeCategories", c -> true)) {
            JSONObject m = new JSONObject(true);
            m.putAll(c);
            m.remove("max");
            List<JSONObject> bids = r.s.all("bids", b -> b.getLongValue("parentId") == 0
                    && c.getString("listTypeKey").equalsIgnoreCase(b.getString("category"))
                    && (c.getString("listProductTypeKey") == null || c.getString("listProductTypeKey").equals(b.getString("project"))));
            bids.sort(order("DEFAULT"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject b : Store.page(bids, 1, c.getIntValue("max") > 0 ? c.getIntValue("max") : 2)) {
                rows.add(bidRow(r.s, b));
            }
            m.put("bidListItems", rows);
            out.add(m);
        }
        return out;
    }

    private static Object homeAccount(Req r) {
        return o("availableBalance", r.s.balance(1) + r.s.balance(2), "currentCapital", MoneyApi.totalAssets(r.s));
    }

    // ---------------------------------------------------------------- buying

    /** Amount already invested by the user in a bid. */
    static long mine(Store s, long bidId) {
        long sum = 0;
        for (JSONObject v : s.all("invests", v -> v.getLongValue("bidId") == bidId)) {
            sum += v.getLongValue("amount");
        }
        return sum;
    }

    /** The most this user may still put into a bid. */
    static long cap(Store s, JSONObject b) {
        long left = b.getLongValue("remainingAmounts");
        long per = b.getLongValue("maxPerUser");
        return per > 0 ? Math.max(0, Math.min(left, per - mine(s, b.getLongValue("id")))) : left;
    }

    /** {price paid, principal, price adjustment, accrued interest} of buying principal p of a transfer bid. */
    static long[] transferCost(JSONObject b, long p) {
        long total = Math.max(1, b.getLongValue("amount"));
        long adjust = p * (b.getLongValue("discount") - 10000) / 10000;
        long interest = b.getLongValue("accrued") * p / total;
        return new long[]{p + adjust + interest, p, adjust, interest};
    }

    private static Object progress(Req r) {
        JSONObject b = r.s.bidOrFail(r.lng("bidId", 0));
        int acct = Store.account(b.getString("productType"));
        long left = Math.max(0, b.getLongValue("openTime") - Store.now());
        long min = b.getLongValue("min");
        JSONObject vo = o("status", status(b), "curUserBiddingAmount", mine(r.s, b.getLongValue("id")),
                "biddingPercent", percent(b), "openTime", b.getLongValue("openTime"), "isTransfer", b.getIntValue("isTransfer"),
                "isDeposit", b.getIntValue("isDeposit"), "isCurrent", 0, "isForFresh", b.getIntValue("isForFresh"),
                "assetMode", b.getIntValue("assetMode"), "assetChannel", b.getIntValue("assetChannel"));
        JSONObject d = o("amount", b.getLongValue("amount"), "maxAmountPerUser", cap(r.s, b), "maxPercent", 10000,
                "couponAmount", bestCoupon(r.s, cap(r.s, b)) == null ? 0 : bestCoupon(r.s, cap(r.s, b)).getLongValue("amount"),
                "totalAmountBid", b.getLongValue("amount") - b.getLongValue("remainingAmounts"), "blockedBalance", r.s.blocked(acct),
                "amountBidAval", b.getLongValue("remainingAmounts"), "biddingLimitMin", min, "currentBalance", r.s.balance(acct),
                "leftTimeBeforeOpen", left, "leftTimeBeforeOpenReal", left, "isForFresh", b.getIntValue("isForFresh"),
                "status", status(b), "amountTip1", Store.yuan(min) + "元起投", "amountTip2", "剩余可投" + Store.yuan(b.getLongValue("remainingAmounts")) + "元",
                "currentBalanceTip", "可用余额", "amountBidAvalTip", "剩余可投", "transferAmountTip", "可购买本金",
                "aIcon", b.getString("feature"), "placeholder", Store.yuan(min) + "元起投，剩余金额不足时需全部投完",
                "agreementName", b.getIntValue("isTransfer") == 1 ? "《债权转让协议》" : "《借款协议》",
                "agreementUrl", "https://www.lendco.example/agreement/sample/" + b.getLongValue("id"), "agreementDesc", "",
                "ischange", "0", "mustAmount", 0, "platform", acct, "bidVo", vo);
        if (b.getIntValue("isTransfer") == 1) {
            long[] c = transferCost(b, b.getLongValue("remainingAmounts"));
            d.put("transferPrincipal", c[1]);
            d.put("transferPrincipalDiscount", c[2]);
            d.put("transferInterest", c[3]);
        }
        return d;
    }

    static boolean couponUsable(JSONObject c, long amount) {
        return c.getIntValue("status") == 0 && c.getLongValue("expireTime") > Store.now()
                && c.getLongValue("beginTime") <= Store.now() && c.getLongValue("minBidAmount") <= amount;
    }

    static List<JSONObject> usableCoupons(Store s, long amount) {
        List<JSONObject> l = s.all("coupons", c -> couponUsable(c, amount));
        l.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("amount")).reversed());
        return l;
    }

    static JSONObject bestCoupon(Store s, long amount) {
        List<JSONObject> l = usableCoupons(s, amount);
        return l.isEmpty() ? null : l.get(0);
    }

    static boolean ticketUsable(JSONObject t) {
        return t.getIntValue("status") == 0 && t.getLongValue("expireTime") > Store.now();
    }

    static List<JSONObject> usableTickets(Store s) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.all("tickets", BidApi::ticketUsable)) {
            out.add(InfoApi.ticketView(t));
        }
        return out;
    }

    /** Checks an amount against a bid; errorCode 1 with the reason. */
    private static void checkAmount(Store s, JSONObject b, long amount) {
        long left = cap(s, b);
        if (amount <= 0) {
            throw new StubServer.Fail(1, "请输入投资金额");
        }
        if (!open(b)) {
            throw new StubServer.Fail(1, "项目状态发生变化，已不可投");
        }
        if (amount > left) {
            throw new StubServer.Fail(1, "当前最多可投" + Store.yuan(left) + "元");
        }
        if (amount < b.getLongValue("min") && amount != left) {
            throw new StubServer.Fail(1, "起投金额为" + Store.yuan(b.getLongValue("min")) + "元");
        }
    }

    private static Object quote(Req r) {
        JSONObject b = r.s.bidOrFail(r.lng("bidId", 0));
        long amount = r.cents("inputAmount");
        checkAmount(r.s, b, amount);
        int acct = Store.account(b.getString("productType"));
        boolean transfer = b.getIntValue("isTransfer") == 1;
        // bidSet/dobid takes no coupon or ticket, so a bid set is offered none
        boolean noCoupons = transfer || "xmj".equals(b.getString("productType"));
        long[] c = transfer ? transferCost(b, amount) : new long[]{amount, amount, 0, 0};
        JSONObject coupon = noCoupons ? null : bestCoupon(r.s, amount);
        long pay = c[0] - (coupon == null ? 0 : coupon.getLongValue("amount"));
        if (pay > r.s.balance(acct)) {
            throw new StubServer.Fail(2, "账户余额不足，请先充值");
        }
        List<JSONObject> coupons = new ArrayList<>();
        for (JSONObject x : noCoupons ? new ArrayList<JSONObject>() : usableCoupons(r.s, amount)) {
            coupons.add(InfoApi.couponView(x));
        }
        List<JSONObject> tickets = noCoupons ? new ArrayList<>() : usableTickets(r.s);
        for (JSONObject t : tickets) {
            // the confirm sheet reads the picked ticket's rate as a number
            t.put("raiseInterestRate", Store.pct(t.getIntValue("rate")));
        }
        return o("ischangeAmount", "0", "canChangeAmount", 0, "amountTip3", "", "changeAmount", "",
                "canBidAmount", cap(r.s, b), "percent", percent(b),
                "amount", coupon == null ? 0 : coupon.getLongValue("amount"), "couponUserId", coupon == null ? 0 : coupon.getLongValue("id"),
                "expiredTime", coupon == null ? 0 : coupon.getLongValue("expireTime"),
                "minBidAmount", coupon == null ? 0 : coupon.getLongValue("minBidAmount"),
                "isCanUseCoupon", noCoupons ? 0 : 1, "isCanUseInterestTicket", noCoupons ? 0 : 1,
                "interestTicketValue", 0,
                "leftTimeBeforeOpen", Math.max(0, b.getLongValue("openTime") - Store.now()),
                "principalAmount", c[1], "discountAmount", c[2], "interestAmount", c[3], "investAmount", c[0],
                "couponList", coupons, "raiseInterestCouponList", tickets);
    }

    static JSONObject result(String tip, String... steps) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i + 1 < steps.length; i += 2) {
            items.add(o("desc", steps[i], "content", steps[i + 1], "status", i == 0 ? "current" : ""));
        }
        return o("resultTip", tip, "processItem", items);
    }

    private static JSONObject retFail(int code, String msg) {
        return o("retCode", code, "retMessage", msg);
    }

    /** Records an investment of amount (principal) in bid b, merged with an open one on the same bid. */
    static JSONObject invest(Store s, JSONObject b, long amount, int raise, long couponAmount) {
        long id = b.getLongValue("id");
        boolean transfer = b.getIntValue("isTransfer") == 1;
        JSONObject v = transfer ? null : s.first("invests", x -> x.getLongValue("bidId") == id && x.getIntValue("status") == 0);
        if (v == null) {
            v = o("id", s.nextId(), "bidId", id, "productType", b.getString("productType"), "title", b.getString("title"),
                    "amount", 0L, "rate", b.getIntValue("rate"), "raise", raise, "periods", b.getIntValue("periods"),
                    "unit", b.getString("unit"), "repayMode", b.getIntValue("repayMode"), "status", transfer ? 1 : 0, "transferStatus", 1,
                    "assetMode", b.getIntValue("assetMode"), "assetChannel", b.getIntValue("assetChannel"), "coupon", 0L);
            s.arr("invests").add(0, v);
        }
        v.put("amount", v.getLongValue("amount") + amount);
        v.put("raise", Math.max(raise, v.getIntValue("raise")));
        v.put("coupon", v.getLongValue("coupon") + couponAmount);
        v.put("time", Store.now());
        b.put("remainingAmounts", b.getLongValue("remainingAmounts") - amount);
        if (b.getLongValue("remainingAmounts") <= 0) {
            b.put("status", 12);
            for (JSONObject x : s.all("invests", x -> x.getLongValue("bidId") == id && x.getIntValue("status") == 0)) {
                if (!"dqb".equals(x.getString("productType"))) {
                    x.put("status", 1);
                }
            }
        }
        return v;
    }

    private static Object doBid(Req r) {
        JSONObject b = r.s.bidOrFail(r.lng("bidId", 0));
        long amount = r.cents("bidAmount");
        if (amount <= 0) {
            throw new StubServer.Fail(1, "请输入投资金额");
        }
        int acct = Store.account(b.getString("productType"));
        int st = status(b);
        if (st == 16) {
            return retFail(15, "项目尚未开始，请稍候");
        }
        if (!open(b)) {
            return retFail(1, "项目已满标或已结束");
        }
        if (b.getIntValue("isTransfer") == 1 && b.getLongValue("sellerInvestId") != 0) {
            return retFail(1, "不能购买自己转让的项目");
        }
        long left = cap(r.s, b);
        if (amount > left) {
            return retFail(-1, "剩余可投金额不足，当前最多可投" + Store.yuan(left) + "元");
        }
        if (amount < b.getLongValue("min") && amount != left) {
            return retFail(-2, "起投金额为" + Store.yuan(b.getLongValue("min")) + "元");
        }
        JSONObject coupon = null;
        if ("true".equals(r.str("isUseCoupon")) && r.lng("couponsId", 0) > 0) {
            coupon = r.s.byField("coupons", "id", r.lng("couponsId", 0));
            if (coupon == null || !couponUsable(coupon, amount)) {
                return retFail(-3, "所选红包不可用");
            }
        }
        JSONObject ticket = null;
        if (r.lng("interestTicketId", 0) > 0) {
            ticket = r.s.byField("tickets", "id", r.lng("interestTicketId", 0));
            if (ticket == null || !ticketUsable(ticket)) {
                return retFail(-4, "所选加息券不可用");
            }
        }
        boolean transfer = b.getIntValue("isTransfer") == 1;
        long[] c = transfer ? transferCost(b, amount) : new long[]{amount, amount, 0, 0};
        long couponAmount = coupon == null ? 0 : coupon.getLongValue("amount");
        long pay = c[0] - couponAmount;
        if (pay > r.s.balance(acct)) {
            throw new StubServer.Fail(2, "账户余额不足，请先充值");
        }
        r.s.move(acct, -pay, transfer ? "购买债权" : "投资");
        if (coupon != null) {
            coupon.put("status", 2);
            coupon.put("usedTime", Store.now());
        }
        if (ticket != null) {
            ticket.put("status", 1);
        }
        invest(r.s, b, amount, b.getIntValue("raise") + (ticket == null ? 0 : ticket.getIntValue("rate")), couponAmount);
        return doBidResult(r.s, b, amount, couponAmount, pay, acct);
    }

    static JSONObject doBidResult(Store s, JSONObject b, long amount, long coupon, long pay, int acct) {
        long mine = mine(s, b.getLongValue("id"));
        boolean dqb = "dqb".equals(b.getString("productType"));
        return o("retCode", 0, "retMessage", "投资成功", "amountFixed", amount, "coupon", coupon, "realAmount", pay,
                "userBalance", s.balance(acct), "remainingAmounts", b.getLongValue("remainingAmounts"),
                "allInvestedAmount", mine, "curUserBiddingAmount", mine,
                "result", result("成功投资" + Store.yuan(amount) + "元", "投资成功", Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"),
                        "开始计息", dqb ? "投资次日起计息" : "项目满标并放款后", "回款", "按还款计划回款至账户余额"));
    }

    private static Object doBidSet(Req r) {
        JSONObject b = r.s.bidOrFail(r.lng("bidId", 0));
        if (!"xmj".equals(b.getString("productType"))) {
            throw new StubServer.Fail(1, "该项目不是项目集");
        }
        long amount = r.cents("bidAmount");
        checkAmount(r.s, b, amount);
        if (amount > r.s.balance(1)) {
            throw new StubServer.Fail(2, "账户余额不足，请先充值");
        }
        long subId = r.s.nextId();
        r.s.arr("bidSetJobs").add(o("subId", subId, "bidId", b.getLongValue("id"), "amount", amount, "polls", 0));
        return o("retCode", 0, "retMessage", "已提交，正在投标", "subId", subId);
    }

    private static Object pollBidSet(Req r) {
        JSONObject job = r.s.byField("bidSetJobs", "subId", r.lng("subId", 0));
        if (job == null) {
            throw new StubServer.Fail(1, "投标记录不存在");
        }
        if (job.containsKey("result")) {
            return job.getJSONObject("result");
        }
        job.put("polls", job.getIntValue("polls") + 1);
        if (job.getIntValue("polls") < 2) {
            return o("retCode", 1, "retMessage", "投标处理中");
        }
        JSONObject set = r.s.bidOrFail(job.getLongValue("bidId"));
        long amount = job.getLongValue("amount");
        JSONObject res;
        if (!open(set) || amount > cap(r.s, set)) {
            res = retFail(99, "项目集剩余可投金额不足，投标失败");
        } else if (amount > r.s.balance(1)) {
            res = retFail(99, "账户余额不足，投标失败");
        } else {
            r.s.move(1, -amount, "投资");
            long rest = amount;
            for (JSONObject sub : r.s.all("bids", x -> x.getLongValue("parentId") == set.getLongValue("id") && open(x))) {
                long take = Math.min(rest, sub.getLongValue("remainingAmounts"));
                sub.put("remainingAmounts", sub.getLongValue("remainingAmounts") - take);
                if (sub.getLongValue("remainingAmounts") == 0) {
                    sub.put("status", 12);
                }
                rest -= take;
            }
            invest(r.s, set, amount, set.getIntValue("raise"), 0);
            res = doBidResult(r.s, set, amount, 0, amount, 1);
        }
        job.put("result", res);
        return res;
    }

    // ---------------------------------------------------------------- HQB current product

    static JSONObject hqb(Req r) {
        JSONObject h = r.s.first("hqbProducts", x -> x.getString("subIndex").equals(r.str("subIndex", x.getString("subIndex"))));
        if (h == null) {
            throw new StubServer.Fail(1, "产品不存在");
        }
        return h;
    }

    static long held(Store s) {
        long sum = 0;
        for (JSONObject t : s.all("xjg", t -> true)) {
            sum += HoldingApi.xjgLeft(t);
        }
        return sum;
    }

    private static boolean firstBuy(Store s) {
        return s.arr("xjg").isEmpty();
    }

    private static void checkHqbAmount(Req r, JSONObject h, long amount) {
        long min = firstBuy(r.s) ? h.getLongValue("firstMin") : h.getLongValue("min");
        long max = Math.min(h.getLongValue("quota"), h.getLongValue("max") - held(r.s));
        if (amount <= 0) {
            throw new StubServer.Fail(1, "请输入转入金额");
        }
        if (amount < min) {
            throw new StubServer.Fail(1, "最低转入" + Store.yuan(min) + "元");
        }
        if (amount > max) {
            throw new StubServer.Fail(1, "最多可转入" + Store.yuan(Math.max(0, max)) + "元");
        }
    }

    private static Object prepareBuy(Req r) {
        JSONObject h = hqb(r);
        long max = Math.max(0, Math.min(h.getLongValue("quota"), h.getLongValue("max") - held(r.s)));
        // the screen adds what is already held to the input before comparing with "max"
        return o("productType", "HQB", "subIndex", h.getString("subIndex"), "contractUrl", h.getString("contractUrl"),
                "currentBalance", r.s.balance(2), "profitRate", h.getLongValue("profitRate"), "raiseInterestRate", h.getIntValue("raise"),
                "expectedTime", Store.date(Store.dayStart(Store.now()) + Store.DAY) + "开始计算收益", "xjgTotalAmount", held(r.s),
                "placeHolderTip", Store.yuan(firstBuy(r.s) ? h.getLongValue("firstMin") : h.getLongValue("min")) + "元起投",
                "currentBalanceTip", "账户可用余额", "min", h.getLongValue("min"), "firstMin", h.getLongValue("firstMin"),
                "max", max + held(r.s), "isFirst", firstBuy(r.s) ? 1 : 0, "platform", 2,
                "minTip", "最低转入" + Store.yuan(h.getLongValue("min")) + "元", "firstMinTip", "首次最低转入" + Store.yuan(h.getLongValue("firstMin")) + "元",
                "limitTips", "您最多还可转入" + Store.yuan(max) + "元");
    }

    private static Object applyBuy(Req r) {
        JSONObject h = hqb(r);
        long amount = r.cents("applyAmount");
        checkHqbAmount(r, h, amount);
        if (amount > r.s.balance(2)) {
            throw new StubServer.Fail(2, "账户余额不足，请先充值");
        }
        r.s.move(2, -amount, "小金罐转入");
        h.put("quota", h.getLongValue("quota") - amount);
        long now = Store.now();
        r.s.arr("xjg").add(0, o("transId", r.s.nextId(), "subIndex", h.getString("subIndex"), "title", h.getString("productName"),
                "amount", amount, "redeemed", 0L, "rate", h.getIntValue("profitRate") + h.getIntValue("raise"),
                "time", now, "confirmAt", Store.dayStart(now) + Store.DAY, "state", ""));
        return o("retCode", 0, "retMessage", "转入成功", "amountFixed", amount, "coupon", 0, "realAmount", amount,
                "userBalance", r.s.balance(2), "remainingAmounts", h.getLongValue("quota"), "allInvestedAmount", held(r.s),
                "curUserBiddingAmount", held(r.s),
                "result", result("成功转入" + Store.yuan(amount) + "元", "转入成功", Store.fmt(now, "yyyy-MM-dd HH:mm"),
                        "确认份额", Store.date(now + Store.DAY), "开始计算收益", Store.date(now + Store.DAY)));
    }

    // ---------------------------------------------------------------- calculator

    private static Object calculator(Req r) {
        long amount = r.cents("amount");
        if (amount <= 0) {
            throw new StubServer.Fail(1, "请输入金额");
        }
        JSONObject inv;
        if ("HQB".equalsIgnoreCase(r.str("productType"))) {
            JSONObject h = hqb(r);
            inv = o("rate", h.getIntValue("profitRate"), "raise", h.getIntValue("raise"), "periods", 12, "unit", "month", "repayMode", 3);
        } else {
            JSONObject b = r.s.bidOrFail(r.lng("bidId", 0));
            inv = o("rate", b.getIntValue("rate"), "raise", b.getIntValue("raise"), "periods", b.getIntValue("periods"),
                    "unit", b.getString("unit"), "repayMode", b.getIntValue("repayMode"));
        }
        inv.put("amount", amount);
        inv.put("time", Store.now());
        List<long[]> plan = Store.plan(inv);
        long interest = Store.totalInterest(inv);
        double years = days(inv) / 360.0;
        JSONObject calc = r.s.obj("calculator");
        long bank = Math.round(amount * calc.getIntValue("bankRate") / 10000.0 * years);
        long fund = Math.round(amount * calc.getIntValue("fundRate") / 10000.0 * years);
        List<JSONObject> list = new ArrayList<>();
        long raise = 0;
        for (long[] x : plan) {
            long ri = inv.getIntValue("raise") == 0 ? 0 : x[2] * inv.getIntValue("raise") / Store.rateOf(inv);
            raise += ri;
            list.add(o("time", Store.date(x[0]), "amount", Store.yuan(x[1] + x[2]), "raiseInterest", ri > 0 ? Store.yuan(ri) : ""));
        }
        long last = plan.get(plan.size() - 1)[0];
        return o("investRate", Store.pct(Store.rateOf(inv)) + "%", "ratio", interest + ":" + fund + ":" + bank,
                "periodsText", Store.periodsText(inv), "repayModeText", Store.repayText(inv.getIntValue("repayMode")),
                "calcPayDayTip", "预计最后回款日：" + Store.date(last), "totalInterest", Store.yuan(interest),
                "bankInterest", Store.yuan(bank), "fundInterest", Store.yuan(fund), "investAmount", Store.yuan(amount),
                "calcPayMoneyTip", "到期可得本息" + Store.yuan(amount + interest) + "元" + (raise > 0 ? "（含加息" + Store.yuan(raise) + "元）" : ""),
                "list", list);
    }
}
