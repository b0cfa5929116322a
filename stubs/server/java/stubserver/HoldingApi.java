/*
 * Part of the stand-in backend (see StubServer): the user's holdings. My-invest lists, invest
 * detail and repayment plan, debt transfer, fixed deposits (dqb), the XJG current product and
 * the repayment calendar, all read from the investments in the Store.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import static stubserver.Store.o;

final class HoldingApi {
    private HoldingApi() {
    }

    private static final String[] STATUS = {"投标中", "回款中", "已结清", "已转让"};
    private static final String[] DQB_STATUS = {"持有中", "已到期", "退出中", "已退出"};

    static void register(StubServer s) {
        s.on("1.1/myinvest/newlist", true, r -> investList(r, v -> Store.account(v.getString("productType")) == 1));
        s.on("1.3/myjjs/list", true, r -> investList(r, v -> v.getString("productType").startsWith("jjs")));
        s.on("myaccount/invest/detail", true, HoldingApi::detail);
        s.on("1.1/myinvest/repay/list", true, r -> {
            JSONObject v = holding(r);
            List<JSONObject> out = new ArrayList<>();
            List<long[]> plan = Store.plan(v);
            for (int k = 0; k < plan.size(); k++) {
                out.add(period(v, plan, k));
            }
            return out;
        });
        s.on("myaccount/invest/transfer/info", true, r -> transferInfo(r, holding(r)));
        s.on("myaccount/invest/transfer", true, HoldingApi::transfer);

        s.on("myaccount/finance/newList", true, HoldingApi::depositList);
        s.on("myaccount/finance/detail", true, HoldingApi::depositDetail);
        s.on("myaccount/finance/isCancel", true, r -> {
            deposit(r);
            return o("isSetPayPassword", r.s.user().getString("tradePassword").isEmpty() ? 0 : 1);
        });
        s.on("myaccount/finance/makeSureCancel", true, r -> {
            JSONObject v = deposit(r);
            r.s.checkTradePassword(r.str("trade_password"));
            if (v.getIntValue("status") != 0) {
                throw new StubServer.Fail(1, "当前状态不可退出");
            }
            v.put("status", 2);
            v.put("quitTime", Store.now());
            return "退出申请已提交";
        });

        s.on("hqb/1.6/queryXjgTransList", true, HoldingApi::xjgList);
        s.on("hqb/1.6/transDetail", true, HoldingApi::xjgDetail);
        s.on("hqb/hqbCancel/cancelXjg", true, r -> {
            JSONObject t = xjg(r, r.lng("transId", 0));
            r.s.checkTradePassword(r.str("password"));
            if (xjgStatus(t) != 15) {
                throw new StubServer.Fail(1, "当前状态不可取消");
            }
            long left = xjgLeft(t);
            t.put("state", "cancelled");
            r.s.move(2, left, "小金罐取消转入");
            quota(r.s, t, left);
            return o("result", BidApi.result("已取消，" + Store.yuan(left) + "元已退回账户余额", "取消成功", Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"),
                    "资金退回", "已退回账户余额"));
        });
        s.on("hqb/1.6/prepareRedeem", true, r -> {
            long amount = Math.max(0, r.cents("applyAmount"));
            if (amount == 0 && r.lng("transId", 0) != 0) { // one holding is redeemed whole
                amount = redeemQuote(r, 0)[0];
            }
            long[] q = redeemQuote(r, amount);
            return o("profit", q[1], "totalAmount", amount + q[1], "availAmount", q[0],
                    "expectedTime", "预计" + Store.date(Store.now() + Store.DAY) + "到账", "incomeDateTip", "转出当日不计收益");
        });
        s.on("hqb/1.6/applyRedeem", true, r -> {
            r.s.checkTradePassword(r.str("payPasspord"));
            long amount = r.cents("applyAmount");
            long got = redeem(r, amount);
            return o("result", BidApi.result("转出" + Store.yuan(amount) + "元，到账" + Store.yuan(got) + "元", "转出申请成功",
                    Store.fmt(Store.now(), "yyyy-MM-dd HH:mm"), "资金到账", "已转入账户余额"));
        });
        hqbOld(s);

        s.on("bid/all_month_repay", true, r -> {
            Map<String, Long> m = new TreeMap<>();
            for (Object[] x : r.s.repayments()) {
                long[] p = (long[]) x[0];
                if (p[0] >= Store.now()) {
                    m.merge(Store.fmt(p[0], "yyyy-MM"), p[1] + p[2], Long::sum);
                }
            }
            return sums(m);
        });
        s.on("bid/all_day_repay", true, HoldingApi::daySums);
        s.on("bid/period_day_repay", true, HoldingApi::daySums);
        s.on("bid/repay_item", true, HoldingApi::repayItems);
    }

    // ---------------------------------------------------------------- investments

    static JSONObject holding(Req r) {
        long bidId = r.lng("bidId", 0);
        JSONObject v = r.s.first("invests", x -> x.getLongValue("bidId") == bidId
                && (!r.has("requestType") || r.str("requestType").equalsIgnoreCase(x.getString("productType"))));
        if (v == null) {
            throw new StubServer.Fail(1, "未找到该笔出借");
        }
        return v;
    }

    static String statusText(JSONObject v) {
        return v.getIntValue("transferStatus") == 2 && v.getIntValue("status") == 1 ? "转让中" : STATUS[v.getIntValue("status")];
    }

    static JSONObject kv(String key, String value, String unit) {
        return o("key", key, "value", value, "valueUnit", unit);
    }

    static long[] unpaid(JSONObject v) {
        long p = 0;
        long i = 0;
        if (v.getIntValue("status") <= 1) {
            for (long[] x : Store.plan(v)) {
                if (x[0] >= Store.now() || v.getIntValue("status") == 0) {
                    p += x[1];
                    i += x[2];
                }
            }
        }
        return new long[]{p, i};
    }

    private static Object investList(Req r, Predicate<JSONObject> kind) {
        String type = r.str("type", "ALL");
        List<JSONObject> all = r.s.all("invests", kind::test);
        long principal = 0;
        long interest = 0;
        long earned = 0;
        for (JSONObject v : all) {
            long[] u = unpaid(v);
            principal += u[0];
            interest += u[1];
            earned += Store.totalInterest(v) - (v.getIntValue("status") <= 1 ? u[1] : 0);
        }
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject v : all) {
            int st = v.getIntValue("status");
            if ("ALL".equals(type) || ("INVESTING".equals(type) && st == 0) || ("RECOVERING".equals(type) && st == 1)
                    || ("SETTLED".equals(type) && st >= 2)) {
                l.add(v);
            }
        }
        l.sort(Comparator.comparingLong((JSONObject v) -> v.getLongValue("time")).reversed());
        int pageNo = r.page("pageNo");
        JSONObject groups = new JSONObject(true);
        for (JSONObject v : Store.page(l, pageNo, 10)) {
            List<JSONObject> items = Arrays.asList(kv("约定年化利率", Store.pct(Store.rateOf(v)), "%"),
                    kv("期限", String.valueOf(v.getIntValue("periods")), "day".equals(v.getString("unit")) ? "天" : "个月"),
                    kv("出借金额", Store.yuan(v.getLongValue("amount")), "元"));
            JSONObject row = o("transId", v.getLongValue("id"), "title", v.getString("title"), "status", v.getIntValue("status"),
                    "statusText", statusText(v), "bidId", v.getLongValue("bidId"), "feature", "", "requestType", v.getString("productType"),
                    "items", items, "assetMode", v.getIntValue("assetMode"), "assetModeStr", "",
                    "assetChannel", v.getIntValue("assetChannel"), "assetChannelStr", "");
            String day = Store.date(v.getLongValue("time"));
            if (!groups.containsKey(day)) {
                groups.put(day, new ArrayList<JSONObject>());
            }
            groups.getJSONArray(day).add(row);
        }
        List<JSONObject> top = Arrays.asList(o("key", "待收本金(元)", "value", Store.yuan(principal)),
                o("key", "待收利息(元)", "value", Store.yuan(interest)),
                o("key", "已赚收益(元)", "value", Store.yuan(earned), "type", "hasTip", "keyTip", "已回款的利息合计"));
        return o("pageNo", pageNo, "size", l.size(), "isHasNext", pageNo * 10 < l.size(), "top", top, "list", groups);
    }

    static JSONObject period(JSONObject v, List<long[]> plan, int k) {
        long[] x = plan.get(k);
        boolean paid = v.getIntValue("status") >= 1 && x[0] < Store.now();
        int firstUnpaid = 0;
        while (firstUnpaid < plan.size() && v.getIntValue("status") >= 1 && plan.get(firstUnpaid)[0] < Store.now()) {
            firstUnpaid++;
        }
        return o("name", "第" + (k + 1) + "/" + plan.size() + "期", "time", Store.date(x[0]),
                "statusDesc", paid ? "已回款" : "待回款", "statusColor", paid ? "999999" : "FF6600",
                "currentPeriod", k == firstUnpaid ? 1 : 0,
                "bodyList", Arrays.asList(o("name", "本金", "val", Store.yuan(x[1]) + "元"),
                        o("name", "利息", "val", Store.yuan(x[2]) + "元"), o("name", "合计", "val", Store.yuan(x[1] + x[2]) + "元")));
    }

    static JSONObject item(String key, String value) {
        return o("key", key, "value", value);
    }

    private static Object detail(Req r) {
        JSONObject v = holding(r);
        JSONObject b = r.s.bid(v.getLongValue("bidId"));
        List<long[]> plan = Store.plan(v);
        int paid = 0;
        int current = -1;
        for (int k = 0; k < plan.size(); k++) {
            if (v.getIntValue("status") >= 1 && plan.get(k)[0] < Store.now()) {
                paid++;
            } else if (current < 0) {
                current = k;
            }
        }
        long interest = Store.totalInterest(v);
        long[] u = unpaid(v);
        boolean bought = b != null && b.getIntValue("isTransfer") == 1;
        int ts = v.getIntValue("status") == 1 && !bought && !v.getString("productType").equals("xmj") ? v.getIntValue("transferStatus") : 0;
        List<JSONObject> items = new ArrayList<>(Arrays.asList(item("出借金额", Store.yuan(v.getLongValue("amount")) + "元"),
                item("约定年化利率", Store.pct(v.getIntValue("rate")) + "%"), item("期限", Store.periodsText(v)),
                item("还款方式", Store.repayText(v.getIntValue("repayMode"))), item("出借时间", Store.fmt(v.getLongValue("time"), "yyyy-MM-dd HH:mm"))));
        if (v.getIntValue("raise") > 0) {
            items.add(o("key", "加息", "value", "+" + Store.pct(v.getIntValue("raise")) + "%", "valueColor", "FF6600"));
        }
        if (v.getLongValue("coupon") > 0) {
            items.add(item("红包抵扣", Store.yuan(v.getLongValue("coupon")) + "元"));
        }
        String title = v.getString("title");
        return o("bidId", v.getLongValue("bidId"), "bidType", Store.account(v.getString("productType")), "loanTypeStr", "个人借款",
                "bidTitle", title, "titleCopy", title, "detailUrl", "https://m.lendco.example/1.1/bid/detail/" + v.getLongValue("bidId"),
                "bidAmount", v.getLongValue("amount"), "interest", interest, "totalAmount", v.getLongValue("amount") + interest,
                "annualRate", Store.rateOf(v), "actualTotalPeriods", plan.size(), "alreadyRepayCount", paid, "isFixedRepay", 1,
                "isTransfer", bought ? 1 : 0, "lastBidTime", v.getLongValue("time"), "grantTime", v.getIntValue("status") >= 1 ? v.getLongValue("time") : 0,
                "postponeDays", 0, "receiptStatus", v.getIntValue("status") >= 2 ? 1 : 0, "statusStr", statusText(v),
                "repayTypeStr", Store.repayText(v.getIntValue("repayMode")), "transferStatus", ts, "assetMode", v.getIntValue("assetMode"),
                "currentRepayItem", current < 0 ? new ArrayList<>() : Arrays.asList(period(v, plan, current)),
                "transferItem", o("principal", u[0], "interest", u[1]), "detail", items, "extraContent", new ArrayList<>(),
                "agreement", bought ? "《债权转让协议》" : "《借款协议》",
                "url", "https://www.lendco.example/agreement/" + v.getLongValue("bidId"), "policyStr", "", "policyUrl", "");
    }

    /** {remaining principal, accrued interest of the running period, periods left} of a holding. */
    private static long[] transferBase(JSONObject v) {
        List<long[]> plan = Store.plan(v);
        long principal = 0;
        long accrued = 0;
        int left = 0;
        long prev = v.getLongValue("time");
        for (long[] x : plan) {
            if (x[0] >= Store.now()) {
                if (left == 0) {
                    double part = Math.min(1.0, Math.max(0, Store.now() - prev) / (double) Math.max(1, x[0] - prev));
                    accrued = Math.round(x[2] * part);
                }
                principal += x[1];
                left++;
            } else {
                prev = x[0];
            }
        }
        return new long[]{principal, accrued, left};
    }

    private static Object transferInfo(Req r, JSONObject v) {
        if (v.getIntValue("status") != 1 || v.getIntValue("transferStatus") != 1) {
            throw new StubServer.Fail(1, "该笔出借暂不可转让");
        }
        JSONObject rule = r.s.obj("transferRule");
        long discount = r.lng("discount", 10000);
        if (discount < rule.getLongValue("minRate") || discount > rule.getLongValue("maxRate")) {
            throw new StubServer.Fail(1, "转让价格需在本金的" + Store.pct(rule.getLongValue("minRate")) + "%至" + Store.pct(rule.getLongValue("maxRate")) + "%之间");
        }
        long[] t = transferBase(v);
        long actual = t[0] * discount / 10000;
        long fee = actual * rule.getLongValue("feeRate") / 10000;
        JSONObject d = o("transferDesc", "转让成功后，剩余本金及利息归受让人所有", "principal", Store.yuan(t[0]),
                "actualPrincipal", Store.yuan(actual), "actualYearRate", Store.pct(Store.rateOf(v)) + "%",
                "expectedReturn", Store.yuan(actual + t[1] - fee), "readjustPrices", Store.yuan(actual - t[0]),
                "discountRate", Store.pct(discount) + "%", "discountRateDesc", "转让价格/剩余本金", "interest", Store.yuan(t[1]),
                "transferFeeRate", Store.pct(rule.getLongValue("feeRate")) + "%", "transferFee", Store.yuan(fee),
                "transferFeeDesc", "按成交金额收取", "maxRate", rule.getLongValue("maxRate"), "minRate", rule.getLongValue("minRate"),
                "assetMode", v.getIntValue("assetMode"), "agreement", "《债权转让协议》", "url", "https://www.lendco.example/agreement/sample/transfer");
        return o("periods", (int) t[2], "periodsUnitText", "期", "principal", Store.yuan(t[0]), "interest", Store.yuan(t[1]),
                "handling", Store.yuan(fee), "total", Store.yuan(actual + t[1] - fee), "detail", d);
    }

    private static Object transfer(Req r) {
        JSONObject v = holding(r);
        transferInfo(r, v);
        long discount = r.lng("discount", 10000);
        long[] t = transferBase(v);
        JSONObject orig = r.s.bid(v.getLongValue("bidId"));
        v.put("transferStatus", 2);
        r.s.arr("bids").add(0, o("id", r.s.nextId(), "title", "转让-" + v.getString("title"), "detailTitle", v.getString("title"),
                "productType", v.getString("productType"), "category", orig == null ? "P2P" : orig.getString("category"),
                "project", r.s.obj("transferRule").getString("project"), "amount", t[0], "remainingAmounts", t[0],
                "rate", v.getIntValue("rate"), "raise", 0, "periods", (int) t[2], "unit", v.getString("unit"),
                "repayMode", v.getIntValue("repayMode"), "min", Math.min(t[0], 10000L), "status", 11, "openTime", Store.now(),
                "isTransfer", 1, "discount", discount, "accrued", t[1], "sellerInvestId", v.getLongValue("id"),
                "assetMode", v.getIntValue("assetMode"), "iconStyles", Arrays.asList(o("style", 2, "name", "转让"))));
        return o("result", 1);
    }

    // ---------------------------------------------------------------- fixed deposits (dqb)

    private static JSONObject deposit(Req r) {
        long bidId = r.lng("bidId", 0);
        JSONObject v = r.s.first("invests", x -> x.getLongValue("bidId") == bidId && "dqb".equals(x.getString("productType")));
        if (v == null) {
            throw new StubServer.Fail(1, "未找到该笔定期宝");
        }
        return v;
    }

    private static List<JSONObject> deposits(Req r, String type) {
        List<JSONObject> l = r.s.all("invests", v -> "dqb".equals(v.getString("productType"))
                && ("1".equals(type) ? v.getIntValue("status") % 2 == 0 : !"2".equals(type) || v.getIntValue("status") % 2 == 1));
        l.sort(Comparator.comparingLong((JSONObject v) -> v.getLongValue("time")).reversed());
        return l;
    }

    private static JSONObject depositRow(JSONObject v) {
        return o("bidId", v.getLongValue("bidId"), "time", Store.date(v.getLongValue("time")), "title", v.getString("title"),
                "status", v.getIntValue("status"), "statusText", DQB_STATUS[v.getIntValue("status")], "requestType", "dqb",
                "interestRate", Store.pct(Store.rateOf(v)) + "%", "periods", Store.periodsText(v), "amount", Store.yuan(v.getLongValue("amount")));
    }

    private static Object depositList(Req r) {
        List<JSONObject> l = deposits(r, r.str("type", "0"));
        long hold = 0;
        long expect = 0;
        for (JSONObject v : deposits(r, "1")) {
            hold += v.getLongValue("amount");
            expect += Store.totalInterest(v);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject v : Store.page(l, r.page("pageNo"), 10)) {
            rows.add(depositRow(v));
        }
        return o("itemSize", rows.size(), "total", l.size(), "top", Arrays.asList(o("key", "持有本金(元)", "value", Store.yuan(hold)),
                o("key", "预期收益(元)", "value", Store.yuan(expect))), "list", rows);
    }

    private static Object depositDetail(Req r) {
        JSONObject v = deposit(r);
        int st = v.getIntValue("status");
        long days = Math.max(0, (Store.now() - v.getLongValue("time")) / Store.DAY);
        long accrued = v.getLongValue("amount") * Store.rateOf(v) / 10000 * days / 365;
        long fee = v.getLongValue("amount") * r.s.obj("transferRule").getLongValue("quitFeeRate") / 10000;
        List<JSONObject> items = Arrays.asList(item("投资金额", Store.yuan(v.getLongValue("amount")) + "元"),
                item("预期年化收益率", Store.pct(Store.rateOf(v)) + "%"), item("期限", Store.periodsText(v)),
                item("起息日", Store.date(v.getLongValue("time"))), item("到期日", Store.date(Store.plan(v).get(0)[0])),
                item("状态", DQB_STATUS[st]));
        return o("bidId", v.getLongValue("bidId"), "title", v.getString("title"), "titleCopy", v.getString("title"),
                "detailUrl", "https://m.lendco.example/1.1/bid/detail/" + v.getLongValue("bidId"),
                "protocolUrl", "https://www.lendco.example/agreement/" + v.getLongValue("bidId"), "status", st, "statusText", DQB_STATUS[st],
                "operateStatus", st == 0 ? 1 : st == 2 ? 2 : 0, "operateStatusText", st == 0 ? "申请退出" : st == 2 ? "退出中" : DQB_STATUS[st],
                "detail", items, "interest", Store.yuan(accrued), "fee", Store.yuan(fee), "principal", Store.yuan(v.getLongValue("amount")),
                "dqbQuitText", "提前退出将收取本金的" + Store.pct(r.s.obj("transferRule").getLongValue("quitFeeRate")) + "%作为手续费");
    }

    // ---------------------------------------------------------------- XJG current product

    static long xjgLeft(JSONObject t) {
        return "cancelled".equals(t.getString("state")) ? 0 : t.getLongValue("amount") - t.getLongValue("redeemed");
    }

    static int xjgStatus(JSONObject t) {
        if ("cancelled".equals(t.getString("state"))) {
            return 64;
        }
        return xjgLeft(t) == 0 ? 32 : Store.now() < t.getLongValue("confirmAt") ? 15 : 16;
    }

    private static final Map<Integer, String> XJG_TEXT = new LinkedHashMap<>();

    static {
        XJG_TEXT.put(15, "确认中");
        XJG_TEXT.put(16, "收益中");
        XJG_TEXT.put(32, "已转出");
        XJG_TEXT.put(64, "已取消");
    }

    /** Daily profit of one holding in cents. */
    static long xjgDaily(JSONObject t) {
        return xjgStatus(t) == 16 ? xjgLeft(t) * t.getIntValue("rate") / 10000 / 365 : 0;
    }

    /** Profit of one holding so far (paid out plus accrued on what is left). */
    static long xjgProfit(JSONObject t) {
        long days = Math.max(0, (Store.now() - t.getLongValue("confirmAt")) / Store.DAY);
        return t.getLongValue("profitPaid") + (xjgStatus(t) == 16 ? xjgDaily(t) * days : 0);
    }

    private static JSONObject xjg(Req r, long transId) {
        JSONObject t = r.s.byField("xjg", "transId", transId);
        if (t == null) {
            throw new StubServer.Fail(1, "交易记录不存在");
        }
        return t;
    }

    private static void quota(Store s, JSONObject t, long amount) {
        JSONObject h = s.byField("hqbProducts", "subIndex", t.getString("subIndex"));
        if (h != null) {
            h.put("quota", h.getLongValue("quota") + amount);
        }
    }

    private static Object xjgList(Req r) {
        String st = r.str("transStatus", "127");
        List<JSONObject> l = r.s.all("xjg", t -> "127".equals(st) || st.equals(String.valueOf(xjgStatus(t)))
                || ("32".equals(st) && xjgStatus(t) == 64));
        int pageNo = r.page("pageNo");
        JSONObject groups = new JSONObject(true);
        for (JSONObject t : Store.page(l, pageNo, 10)) {
            int status = xjgStatus(t);
            JSONObject row = o("transId", t.getLongValue("transId"), "title", t.getString("title"), "status", status,
                    "statusText", XJG_TEXT.get(status), "bidId", 0, "requestType", "HQB",
                    "items", Arrays.asList(kv("转入金额", Store.yuan(t.getLongValue("amount")), "元"),
                            kv("持有金额", Store.yuan(xjgLeft(t)), "元"), kv("累计收益", Store.yuan(xjgProfit(t)), "元")));
            String day = Store.date(t.getLongValue("time"));
            if (!groups.containsKey(day)) {
                groups.put(day, new ArrayList<JSONObject>());
            }
            groups.getJSONArray(day).add(row);
        }
        long profit = 0;
        long daily = 0;
        for (JSONObject t : r.s.all("xjg", t -> true)) {
            profit += xjgProfit(t);
            daily += xjgDaily(t);
        }
        JSONObject h = r.s.first("hqbProducts", x -> true);
        return o("pageNo", pageNo, "size", l.size(), "isHasNext", pageNo * 10 < l.size(),
                "top", Arrays.asList(o("key", "持有金额(元)", "value", Store.yuan(BidApi.held(r.s))),
                        o("key", "累计收益(元)", "value", Store.yuan(profit)), o("key", "昨日收益(元)", "value", Store.yuan(daily))),
                "list", groups, "buyButton", h != null && h.getLongValue("quota") > 0 ? 2 : 1,
                "redeemButton", redeemable(r.s).isEmpty() ? 1 : 2);
    }

    private static List<JSONObject> redeemable(Store s) {
        List<JSONObject> l = s.all("xjg", t -> xjgStatus(t) == 16);
        l.sort(Comparator.comparingLong(t -> t.getLongValue("time")));
        return l;
    }

    private static Object xjgDetail(Req r) {
        JSONObject t = xjg(r, r.lng("transId", 0));
        int st = xjgStatus(t);
        List<Integer> profits = new ArrayList<>();
        long days = Math.min(31, Math.max(0, (Store.now() - t.getLongValue("confirmAt")) / Store.DAY));
        for (int i = 0; i < days; i++) {
            profits.add((int) xjgDaily(t));
        }
        JSONObject h = r.s.byField("hqbProducts", "subIndex", t.getString("subIndex"));
        List<JSONObject> items = Arrays.asList(item("转入金额", Store.yuan(t.getLongValue("amount")) + "元"),
                item("转入时间", Store.fmt(t.getLongValue("time"), "yyyy-MM-dd HH:mm")), item("开始计息", Store.date(t.getLongValue("confirmAt"))),
                item("预期年化收益率", Store.pct(t.getIntValue("rate")) + "%"), item("累计收益", Store.yuan(xjgProfit(t)) + "元"),
                o("key", "状态", "value", XJG_TEXT.get(st), "valueColor", st >= 32 ? "999999" : "FF6600"));
        return o("top", o("tooltip", "持有金额(元)", "title", t.getString("title"), "contractStr", "《小金罐服务协议》",
                        "contractUrl", h == null ? "" : h.getString("contractUrl")),
                "transAmount", String.valueOf(xjgLeft(t)), "detail", items,
                "bottom", o("showProfits", profits.isEmpty() ? 0 : 1, "profits", profits, "redeemButton", st == 16 ? 2 : 0,
                        "cancelButton", st == 15 ? 2 : 0, "profitsTip", "近" + profits.size() + "日收益"));
    }

    /** {redeemable principal, profit paid with amount} for transId (0 = all holdings). */
    private static long[] redeemQuote(Req r, long amount) {
        long transId = r.lng("transId", 0);
        List<JSONObject> from = transId == 0 ? redeemable(r.s) : new ArrayList<>(Arrays.asList(xjg(r, transId)));
        long avail = 0;
        long accrued = 0;
        for (JSONObject t : from) {
            if (xjgStatus(t) == 16) {
                avail += xjgLeft(t);
                accrued += xjgProfit(t) - t.getLongValue("profitPaid");
            }
        }
        if (amount > avail) {
            throw new StubServer.Fail(1, "最多可转出" + Store.yuan(avail) + "元");
        }
        return new long[]{avail, avail == 0 ? 0 : accrued * amount / avail};
    }

    /** Redeems amount of principal (oldest first), pays it and its profit to the balance. */
    private static long redeem(Req r, long amount) {
        if (amount <= 0) {
            throw new StubServer.Fail(1, "请输入转出金额");
        }
        long profit = redeemQuote(r, amount)[1];
        long transId = r.lng("transId", 0);
        List<JSONObject> from = transId == 0 ? redeemable(r.s) : Arrays.asList(xjg(r, transId));
        long rest = amount;
        for (JSONObject t : from) {
            long take = Math.min(rest, xjgLeft(t));
            long share = amount == 0 ? 0 : profit * take / amount;
            t.put("redeemed", t.getLongValue("redeemed") + take);
            t.put("profitPaid", t.getLongValue("profitPaid") + share);
            quota(r.s, t, take);
            rest -= take;
        }
        r.s.move(2, amount + profit, "小金罐转出");
        r.s.arr("xjgLog").add(0, o("type", 2, "amount", amount, "profit", profit, "time", Store.now()));
        return amount + profit;
    }

    /** The root copies' current-product and fund screens, read from the same XJG holdings. */
    private static void hqbOld(StubServer s) {
        s.on("1.1/hqb/info", true, r -> {
            JSONObject tips = r.s.obj("texts").getJSONObject("hqbTips");
            long profit = 0;
            long daily = 0;
            for (JSONObject t : r.s.all("xjg", t -> true)) {
                profit += xjgProfit(t);
                daily += xjgDaily(t);
            }
            return o("hqbTotalAmount", Store.yuan(BidApi.held(r.s)), "hqbTotalAmountTips", tips,
                    "accumulatedProfit", Store.yuan(profit), "accumulatedProfitTips", tips,
                    "collectProfit", Store.yuan(daily), "collectProfitTips", tips);
        });
        s.on("1.1/hqb/list", true, r -> {
            List<JSONObject> l = hqbRecords(r, r.num("type", 0));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : Store.page(l, r.page("pageNo"), 10)) {
                out.add(o("amount", Store.yuan(x.getLongValue("amount")), "time", Store.fmt(x.getLongValue("time"), "yyyy-MM-dd HH:mm"),
                        "status", x.getIntValue("type"), "statusDesc", x.getIntValue("type") == 1 ? "转入" : "转出", "name", "小金罐"));
            }
            return o("pagecount", (l.size() + 9) / 10, "count", l.size(), "list", out);
        });
        s.on("1.1/hqb/redeem", true, r -> {
            long avail = redeemQuote(r, 0)[0];
            return o("totalAmount", Store.yuan(avail), "inputHint", "最多可转出" + (avail / 100) + "元", "redeemHint", "转出资金T+1日到账");
        });
        s.on("1.1/hqb/confirmRedeem", true, r -> {
            long amount = r.lng("amount", 0);
            long profit = redeemQuote(r, amount)[1];
            return o("redeemAmount", Store.yuan(amount), "profitAmount", Store.yuan(profit), "totalAmount", Store.yuan(amount + profit));
        });
        s.on("1.1/hqb/doRedeem", true, r -> "转出成功，" + Store.yuan(redeem(r, r.lng("amount", 0))) + "元已转入账户余额");
        s.on("1.1/hqb/asset/list", true, r -> Store.page(r.s.all("hqbAssets", a -> true), r.page("pageNo"), 10));
        s.on("1.1/myfund/list/info", true, r -> {
            long held = BidApi.held(r.s);
            long profit = 0;
            long daily = 0;
            long in = 0;
            for (JSONObject t : r.s.all("xjg", t -> !"cancelled".equals(t.getString("state")))) {
                profit += xjgProfit(t);
                daily += xjgDaily(t);
                in += t.getLongValue("amount");
            }
            JSONObject h = r.s.first("hqbProducts", x -> true);
            return o("totalProfit", Store.yuan(profit), "yieldRate", Store.pct(h == null ? 0 : h.getLongValue("profitRate")) + "%",
                    "yesterdayProfit", Store.yuan(daily), "availableBalance", Store.yuan(held), "availableBalanceDesc", "可转出金额(元)",
                    "totalInvest", Store.yuan(in), "tenThousandProfit", Store.yuan(1000000L * (h == null ? 0 : h.getLongValue("profitRate")) / 10000 / 365),
                    "totalRedeem", Store.yuan(in - held));
        });
        s.on("1.1/myfund/list/item", true, r -> {
            List<JSONObject> l = hqbRecords(r, r.num("type", 0));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : Store.page(l, r.page("pageno"), 10)) {
                int type = x.getIntValue("type");
                // the fund's trade codes: 122 subscription, 198 redemption; status 0 = succeeded
                out.add(o("transType", type == 1 ? 122 : 198, "transStatus", 0, "transAmount", x.getLongValue("amount"),
                        "transTime", x.getLongValue("time")));
            }
            return o("pagecount", (l.size() + 9) / 10, "item", out);
        });
    }

    /** Buys (type 1) and redemptions (type 2) of XJG, newest first; type 0 = both. */
    private static List<JSONObject> hqbRecords(Req r, int type) {
        List<JSONObject> l = new ArrayList<>();
        if (type != 2) {
            for (JSONObject t : r.s.all("xjg", t -> true)) {
                l.add(o("type", 1, "amount", t.getLongValue("amount"), "time", t.getLongValue("time")));
            }
        }
        if (type != 1) {
            l.addAll(r.s.all("xjgLog", x -> true));
        }
        l.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("time")).reversed());
        return l;
    }

    // ---------------------------------------------------------------- calendar

    private static List<JSONObject> sums(Map<String, Long> m) {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : m.entrySet()) {
            out.add(o("amount", e.getValue(), "monthStr", e.getKey()));
        }
        return out;
    }

    private static Object daySums(Req r) {
        long from = Store.dayMs(r.need("beginDate", "开始日期"), false);
        long to = Store.dayMs(r.need("endDate", "结束日期"), true);
        Map<String, Long> m = new TreeMap<>();
        for (Object[] x : r.s.repayments()) {
            long[] p = (long[]) x[0];
            if (p[0] >= from && p[0] < to) {
                m.merge(Store.date(p[0]), p[1] + p[2], Long::sum);
            }
        }
        return sums(m);
    }

    private static Object repayItems(Req r) {
        long from = Store.dayMs(r.need("beginDate", "开始日期"), false);
        long to = Store.dayMs(r.need("endDate", "结束日期"), true);
        List<JSONObject> items = new ArrayList<>();
        for (Object[] x : r.s.repayments()) {
            long[] p = (long[]) x[0];
            JSONObject v = (JSONObject) x[1];
            if (p[0] >= from && p[0] < to) {
                boolean paid = v.getIntValue("status") >= 1 && p[0] < Store.now();
                boolean dqb = "dqb".equals(v.getString("productType"));
                items.add(o("title", v.getString("title"), "date", Store.date(p[0]), "amountStatus", paid ? "已回款" : "待回款",
                        "amount", Store.yuan(p[1] + p[2]), "amountDesc", "本金" + Store.yuan(p[1]) + "元 + 利息" + Store.yuan(p[2]) + "元",
                        "bidId", v.getLongValue("bidId"), "productType", dqb ? 1 : 0, "requestType", v.getString("productType")));
            }
        }
        return o("pagecount", (items.size() + 9) / 10, "item", Store.page(items, r.page("pageno"), 10));
    }
}
