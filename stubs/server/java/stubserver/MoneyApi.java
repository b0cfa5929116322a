/*
 * Part of the stand-in backend (see StubServer): capital figures and statements, frozen funds,
 * the my-account rows, recharge (payment answers unpaid: nothing is credited), bank cards,
 * withdrawal, areas and branches, and the month-salary (fixedmonth) plan.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stubserver.Store.o;

final class MoneyApi {
    private MoneyApi() {
    }

    private static StubServer.Fail fail(int code, String msg) {
        return new StubServer.Fail(code, msg);
    }

    static void register(StubServer s) {
        s.on("1.4/mycapital/chart", true, r -> capital(r.s));
        s.on("1.4/mycapital/detail/list", true, r -> {
            int acct = r.num("accountMode", 1);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : Store.page(r.s.all("capital", c -> c.getIntValue("accountMode") == acct), r.page("pageNo"), r.num("pageSize", 10))) {
                long t = c.getLongValue("balanceTime");
                out.add(o("balanceMonthStr", Store.fmt(t, "yyyy年MM月"), "businessType", c.getString("businessType"),
                        "currentTotalBalance", c.getLongValue("currentTotalBalance"), "balanceTime", t,
                        "balanceTimeStr", Store.fmt(t, "MM-dd HH:mm"), "outAmount", c.getLongValue("outAmount"), "inAmount", c.getLongValue("inAmount")));
            }
            return out;
        });
        for (String p : new String[]{"1.4/mycapital/blocked/list", "1.1/mycapital/blocked/list"}) {
            s.on(p, true, r -> {
                int acct = r.num("accountMode", 1);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject b : Store.page(r.s.all("blocked", b -> b.getIntValue("accountMode") == acct), r.page("pageNo"), 10)) {
                    JSONObject x = new JSONObject(true);
                    x.putAll(b);
                    long t = b.getLongValue("blockedTime");
                    x.put("amountStr", Store.yuan(b.getLongValue("amount")));
                    x.put("blockedTimeStr", Store.fmt(t, "MM-dd HH:mm"));
                    x.put("blockMonthStr", Store.fmt(t, "yyyy年MM月"));
                    x.put("blockedTypeStr", b.getIntValue("blockedType") == 1 ? "冻结" : "解冻");
                    out.add(x);
                }
                return o("item", out);
            });
        }
        s.on("1.1/mycapital/blocked/list/op", true, MoneyApi::blockedOp);
        s.on("1.4/account/myAccountList", false, MoneyApi::accountRows); // rows for everyone, figures only signed in
        s.on("1.4/account/earning/chart", true, r -> {
            long assets = totalAssets(r.s);
            long bal = r.s.balance(1) + r.s.balance(2);
            return o("currentCapital", Store.yuan(assets), "availableBalance", bal, "allGainAmount", Store.yuan(gained(r.s)),
                    "willGainInterest", Store.yuan(willGain(r.s)[1]), "assetUseRatio", assets == 0 ? 0.0 : (assets - bal) * 100.0 / assets);
        });
        s.on("1.1/myaccount/earning/chart", true, MoneyApi::earningChartOld);

        s.on("account/deal_type", true, MoneyApi::dealType);
        s.on("pay/do_recharge", true, r -> {
            long amount = r.cents("amount");
            if (amount < 10000 || amount % 100 != 0) {
                throw fail(1, "充值金额须为不少于100元的整数");
            }
            String no = "LL" + r.s.nextId();
            r.s.arr("orders").add(o("orderNo", no, "amount", amount, "accountType", 1, "status", "unpaid", "time", Store.now()));
            // The sign is random hex rather than an MD5 digest computed over these request fields,
            // even though sign_type says MD5, so nothing can check it against the order number,
            // amount or card it is sent with.
            JSONObject req = o("no_order", no, "money_order", Store.plain(amount), "user_id", r.s.user().getString("id"),
                    "card_no", r.str("cardNo"), "dt_order", Store.fmt(Store.now(), "yyyyMMddHHmmss"), "sign_type", "MD5",
                    "sign", Store.randomHex(16));
            return o("post_url", "https://pay.lendco.example/llpay/" + no, "req_data", req.toJSONString());
        });
        s.on("pay/finish_recharge", true, r -> {
            JSONObject order = r.s.byField("orders", "orderNo", r.str("orderNo"));
            if (order == null) {
                throw fail(1, "订单不存在");
            }
            order.put("reported", r.str("status"));
            return o("orderNo", order.getString("orderNo"), "status", order.getString("status"));
        });
        s.on("pay/jd_verify_pay", true, r -> {
            if (r.cents("amount") < 10000) {
                throw fail(2, "充值金额不能少于100元");
            }
            r.s.sendCode("jd_pay", r.need("cardBindMobile", "预留手机号"));
            return "验证码已发送";
        });
        s.on("pay/jd_confirm_pay", true, r -> {
            r.s.useCode("jd_pay", r.str("validCode"));
            throw fail(2, "支付未完成，充值未到账");
        });
        s.on("pay/card_list", true, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : r.s.all("banks", b -> true)) {
                out.add(o("bankName", b.getString("bankName"), "icon", b.getString("icon"), "bankCode", b.getString("bankCode"),
                        "jdbankCode", b.getString("bankCode"), "useType", b.getIntValue("useType")));
            }
            return out;
        });
        s.on("pay/bankinfo", true, r -> bankInfo(r.s, r.num("accountType", 2)));
        s.on("pay/prepareBind", true, r -> {
            JSONObject e = bankInfo(r.s, r.num("accountType", 2));
            JSONObject pending = r.s.obj("pendingCard");
            if (!pending.isEmpty()) {
                e.putAll(pending);
            }
            return e;
        });
        s.on("pay/tl_charge", true, r -> {
            JSONObject card = card(r.s, 2);
            r.s.checkTradePassword(r.str("payPassword"));
            if (!"2".equals(card.getString("bindType")) || !r.str("bankCardNo").equals(card.getString("bankCardNo"))) {
                throw fail(1, "请先绑定银行卡");
            }
            long amount = r.cents("amount");
            if (amount < 10000) {
                throw fail(1, "充值金额不能少于100元");
            }
            if (amount > Long.parseLong(card.getString("limitAmount")) * 100) {
                throw fail(1, "超出单笔充值限额");
            }
            throw fail(2, "支付未完成，充值未到账");
        });
        s.on("pay/tl_sendsms", true, r -> {
            if (r.s.user().getIntValue("id5Status") != 3) {
                throw fail(1, "请先完成实名认证");
            }
            String mobile = r.need("cardBindMobile", "预留手机号");
            String no = r.need("bankCardNo", "银行卡号");
            JSONObject bank = r.s.byField("banks", "bankCode", r.str("bankCode"));
            if (bank == null) {
                throw fail(1, "不支持该银行");
            }
            if (!no.matches("\\d{16,19}") || !mobile.matches("1\\d{10}")) {
                throw fail(1, "银行卡号或手机号格式不正确");
            }
            r.s.db.put("pendingCard", o("bankCode", bank.getString("bankCode"), "bankName", bank.getString("bankName"),
                    "icon", bank.getString("icon"), "bankCardNo", no, "cardBindMobile", mobile, "limitAmount", String.valueOf(bank.getLongValue("limitAmount") / 100)));
            r.s.sendCode("tl_bind", mobile);
            return "验证码已发送";
        });
        s.on("pay/tl_validate", true, r -> {
            JSONObject pending = r.s.obj("pendingCard");
            String[] c = r.s.codes.get("tl_bind");
            if (pending.isEmpty() || c == null || !c[0].equals(r.str("validCode"))) {
                throw fail(2, "验证码错误，绑卡失败");
            }
            r.s.codes.remove("tl_bind");
            JSONObject card = card(r.s, 2);
            card.putAll(pending);
            card.put("bindType", "2");
            card.put("bankCardId", r.s.nextId());
            r.s.db.remove("pendingCard");
            return "绑卡成功";
        });
        for (String p : new String[]{"pay/tlbanklist", "withdraw/bankList"}) {
            s.on(p, true, r -> {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject b : r.s.all("banks", b -> true)) {
                    out.add(o("bankCardId", b.getLongValue("id"), "bankName", b.getString("bankName"), "bankCode", b.getString("bankCode"),
                            "cardNumber", "", "limitAmount", b.getLongValue("limitAmount"), "startTime", "00:00", "endTime", "23:59",
                            "useType", b.getIntValue("useType"), "icon", b.getString("icon"), "hint", "单笔限额" + Store.yuan(b.getLongValue("limitAmount")) + "元"));
                }
                return out;
            });
        }
        s.on("pay/unbindSendSms", true, r -> {
            int acct = r.num("accountType", 2);
            if (!cardBound(r.s, acct)) {
                throw fail(1, "尚未绑定银行卡");
            }
            r.s.sendCode("unbind_" + acct, r.s.user().getString("mobile"));
            return "验证码已发送";
        });
        s.on("pay/unbindUserBankCard", true, MoneyApi::unbind);
        s.on("bank/branch", true, r -> r.s.all("branches", b -> (!r.has("pCode") || r.str("pCode").equals(b.getString("provinceCode")))
                && (!r.has("cCode") || r.str("cCode").equals(b.getString("cityCode"))
                        || r.str("cCode").equals(b.getString("provinceCode"))) // a municipality is its own city
                && (!r.has("bCode") || r.str("bCode").equals(b.getString("bankCode")))));
        s.on("provinces", false, r -> r.s.arr("provinces"));
        s.on("citys", false, r -> {
            JSONArray l = r.s.obj("cities").getJSONArray(r.need("pCode", "省份"));
            return l == null ? new JSONArray() : l;
        });
        s.on("withdraw/status", true, r -> {
            JSONObject u = r.s.user();
            return o("hint", r.s.obj("texts").getString("withdrawHint"), "realName", u.getString("realName"), "id5", u.getString("id5"),
                    "huliCurrentBalance", r.s.balance(2), "p2pCurrentBalance", r.s.balance(1),
                    "huliBankStatus", cardBound(r.s, 2), "p2pBankStatus", cardBound(r.s, 1),
                    "huliBindTimes", card(r.s, 2).getIntValue("bindTimes"), "p2pBindTimes", card(r.s, 1).getIntValue("bindTimes"),
                    "huliBankInfo", withdrawCard(r.s, 2), "p2pBankInfo", withdrawCard(r.s, 1));
        });
        s.on("withdraw/bankBalance", true, r -> o("fee", r.s.obj("texts").getLongValue("withdrawFee"),
                "huliCurrentBalance", r.s.balance(2), "huliBankInfo", withdrawCard(r.s, 2),
                "p2pCurrentBalance", r.s.balance(1), "p2pBankInfo", withdrawCard(r.s, 1)));
        s.on("withdraw/doWithdraw", true, MoneyApi::withdraw);
        s.on("withdraw/bindWithdrawCard", true, MoneyApi::bindWithdrawCard);
        monthSalary(s);
    }

    // ---------------------------------------------------------------- figures

    /** {unpaid principal, unpaid interest} of one account's active investments (0 = both). */
    static long[] willGain(Store s, int acct) {
        long p = 0;
        long i = 0;
        for (JSONObject v : s.activeInvests()) {
            if (acct == 0 || Store.account(v.getString("productType")) == acct) {
                long[] u = HoldingApi.unpaid(v);
                p += u[0];
                i += u[1];
            }
        }
        return new long[]{p, i};
    }

    static long[] willGain(Store s) {
        return willGain(s, 0);
    }

    /** Interest already earned plus XJG profit. */
    static long gained(Store s) {
        long sum = 0;
        for (JSONObject v : s.all("invests", v -> true)) {
            sum += Store.totalInterest(v) - (v.getIntValue("status") <= 1 ? HoldingApi.unpaid(v)[1] : 0);
        }
        for (JSONObject t : s.all("xjg", t -> true)) {
            sum += HoldingApi.xjgProfit(t);
        }
        return sum;
    }

    static long totalAssets(Store s) {
        return s.balance(1) + s.balance(2) + s.blocked(1) + s.blocked(2) + willGain(s)[0] + BidApi.held(s);
    }

    private static Object capital(Store s) {
        long[] p2p = willGain(s, 1);
        long[] huli = willGain(s, 2);
        long xjg = BidApi.held(s);
        long p2pAll = s.balance(1) + s.blocked(1) + p2p[0];
        long huliAll = s.balance(2) + s.blocked(2) + huli[0];
        long redeeming = 0;
        return o("currentCapital", Store.yuan(totalAssets(s)), "amount", Store.yuan(totalAssets(s)),
                "amountHuli", Store.yuan(huliAll), "willGainPrincipalForHuli", Store.yuan(huli[0]),
                "blockedBalanceHuli", Store.yuan(s.blocked(2)), "currentBalanceHuli", Store.yuan(s.balance(2)),
                "amountP2P", Store.yuan(p2pAll), "willGainPrincipalForP2P", Store.yuan(p2p[0]),
                "blockedBalanceP2P", Store.yuan(s.blocked(1)), "currentBalanceP2P", Store.yuan(s.balance(1)),
                "amountXjg", Store.yuan(xjg), "willGainPrincipalForXjg", Store.yuan(xjg), "blockedBalanceXjg", Store.yuan(0),
                "redeemingBalanceXjg", Store.yuan(redeeming), "allGainAmount", gained(s), "allGainAmountDesc", "历史已赚取的利息收益",
                "willGainInterest", p2p[1] + huli[1], "willGainInterestDesc", "在投项目未来可收取的利息",
                "availableBalance", s.balance(1) + s.balance(2), "blockedBalance", s.blocked(1) + s.blocked(2),
                "willGainPrincipal", p2p[0] + huli[0], "fundAccount", xjg, "blockedBalanceDesc", "提现等冻结中的资金",
                "investAmount", p2p[0] + huli[0] + xjg, "investAmountDesc", "在投本金", "rechargeAmount", sumCapital(s, true),
                "withdrawAmount", sumCapital(s, false));
    }

    private static long sumCapital(Store s, boolean recharge) {
        long sum = 0;
        for (JSONObject c : s.all("capital", c -> c.getString("businessType").equals(recharge ? "充值" : "提现"))) {
            sum += recharge ? c.getLongValue("inAmount") : c.getLongValue("outAmount");
        }
        return sum;
    }

    private static Object earningChartOld(Req r) {
        Store s = r.s;
        long assets = totalAssets(s);
        long bal = s.balance(1) + s.balance(2);
        long[] will = willGain(s);
        List<JSONObject> days = new ArrayList<>();
        long month = 0;
        for (Object[] x : s.repayments()) {
            long[] p = (long[]) x[0];
            if (p[0] >= Store.now() && p[0] < Store.addMonths(Store.now(), 1)) {
                month += p[1] + p[2];
            }
        }
        long invested = will[0] + BidApi.held(s);
        for (int i = 6; i >= 0; i--) {
            long t = Store.dayStart(Store.now() - i * Store.DAY);
            long e = earned(s, t, t + Store.DAY);
            days.add(o("day", Store.fmt(t, "MM-dd"), "dayEarned", e, "name", Store.fmt(t, "MM-dd"),
                    "ratio", invested == 0 ? 0.0 : Math.round(e * 3650000.0 / invested) / 100.0));
        }
        return Arrays.asList(o("code", "currentAsset", "title", "当前资产", "assetUseRatio", assets == 0 ? 0.0 : (assets - bal) * 100.0 / assets,
                        "availableBalance", bal, "currentAsset", assets),
                o("code", "willInterestPrincipal", "title", "待收本息", "allInterestPrincipal", will[0] + will[1], "monthInterestPrincipal", month),
                o("code", "sumEarned", "title", "累计收益", "sumEarned", gained(s),
                        "days30Earned", earned(s, Store.now() - 30 * Store.DAY, Store.now()), "chartData", days),
                o("code", "annualEarned", "title", "年化收益率", "chartData", days),
                o("code", "incomeRatio", "title", "收益率对比", "chartData", incomeRatio(s)));
    }

    /** Interest repaid and XJG profit accrued from from until to (at most until now). */
    private static long earned(Store s, long from, long to) {
        long end = Math.min(to, Store.now());
        long sum = 0;
        for (JSONObject v : s.all("invests", v -> v.getIntValue("status") >= 1)) {
            for (long[] x : Store.plan(v)) {
                sum += x[0] >= from && x[0] < end ? x[2] : 0;
            }
        }
        for (JSONObject t : s.all("xjg", t -> true)) {
            sum += HoldingApi.xjgDaily(t) * Math.max(0, (end - Math.max(from, t.getLongValue("confirmAt"))) / Store.DAY);
        }
        return sum;
    }

    /** The user's amount-weighted yield on active investments beside reference market yields, in %. */
    private static List<JSONObject> incomeRatio(Store s) {
        long amount = 0;
        long weighted = 0;
        for (JSONObject v : s.activeInvests()) {
            amount += v.getLongValue("amount");
            weighted += v.getLongValue("amount") * (v.getLongValue("rate") + v.getLongValue("raise"));
        }
        List<JSONObject> out = new ArrayList<>();
        out.add(o("name", "我的", "ratio", amount == 0 ? 0.0 : Math.round(weighted / (double) amount) / 100.0));
        String[] names = {"货币基金", "银行定期", "银行活期"};
        double[] refs = {2.50, 1.50, 0.35};
        for (int i = 0; i < names.length; i++) {
            out.add(o("name", names[i], "ratio", refs[i]));
        }
        return out;
    }

    private static Object accountRows(Req r) {
        Store s = r.s;
        int unread = s.all("messages", m -> m.getIntValue("status") == 0).size();
        int coupons = s.all("coupons", c -> BidApi.couponUsable(c, Long.MAX_VALUE)).size();
        int tickets = s.all("tickets", BidApi::ticketUsable).size();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : s.all("accountRows", x -> true)) {
            JSONObject x = new JSONObject(true);
            x.putAll(row);
            String code = row.getString("code");
            if ("monthSalary".equals(code) && Arrays.asList("1", "2", "3").contains(plan(s).getString("status"))) {
                x.put("className", "com.ralriren.investment.android.ui.investment.MyMonthSalarySettingsInfoActivity"); // a signed plan
            }
            String desc = r.userOrNull() == null ? row.getString("displayedDesc") : "myMoney".equals(code) ? Store.yuan(totalAssets(s)) + "元"
                    : "myInvest".equals(code) ? Store.yuan(willGain(s, 1)[0]) + "元在投"
                    : "myXjg".equals(code) ? Store.yuan(BidApi.held(s)) + "元"
                    : "redEnvelope".equals(code) ? coupons + "个可用"
                    : "interestTicket".equals(code) ? tickets + "张可用"
                    : "message".equals(code) && unread > 0 ? unread + "条未读" : row.getString("displayedDesc");
            x.put("displayedDesc", desc);
            out.add(x);
        }
        return out;
    }

    // ---------------------------------------------------------------- cards

    static JSONObject card(Store s, int acct) {
        JSONObject cards = s.obj("cards");
        if (!cards.containsKey(String.valueOf(acct))) {
            cards.put(String.valueOf(acct), o("bindType", "0"));
        }
        return cards.getJSONObject(String.valueOf(acct));
    }

    static boolean cardBound(Store s, int acct) {
        String t = card(s, acct).getString("bindType");
        return "2".equals(t) || "3".equals(t);
    }

    private static JSONObject bankInfo(Store s, int acct) {
        JSONObject u = s.user();
        JSONObject c = card(s, acct);
        boolean bound = cardBound(s, acct);
        JSONObject e = o("id5", u.getString("id5"), "id5status", String.valueOf(u.getIntValue("id5Status")), "realName", u.getString("realName"),
                "bindType", c.getString("bindType"), "unbindButton", bound ? 2 : 0, "convenientButton", "3".equals(c.getString("bindType")) ? 2 : 0,
                "subBranchButton", bound ? 2 : 0);
        if (bound) {
            for (String k : new String[]{"bankName", "bankCode", "bankCardId", "cardBindMobile", "bankCardNo", "icon", "limitAmount",
                    "provinceId", "province", "cityId", "city", "branchId", "branchName"}) {
                e.put(k, c.get(k));
            }
        }
        return e;
    }

    private static JSONObject withdrawCard(Store s, int acct) {
        JSONObject c = card(s, acct);
        if (!cardBound(s, acct)) {
            return null;
        }
        return o("id", c.getLongValue("bankCardId"), "bankCardNo", c.getString("bankCardNo"), "bankCode", c.getString("bankCode"),
                "bankName", c.getString("bankName"), "branchId", c.getString("branchId"), "branchName", c.getString("branchName"),
                "city", c.getString("city"), "cityId", c.getIntValue("cityId"), "province", c.getString("province"),
                "provinceId", c.getIntValue("provinceId"), "icon", c.getString("icon"));
    }

    private static Object dealType(Req r) {
        JSONObject u = r.s.user();
        JSONObject c = card(r.s, 1);
        String t = c.getString("bindType");
        boolean first = r.s.all("capital", x -> "充值".equals(x.getString("businessType"))).isEmpty();
        return o("bandType", "2".equals(t) ? 1 : 0, "userType", "2".equals(t) ? 4 : "3".equals(t) ? 2 : 1, "isfirstCharge", first ? 1 : 0,
                "realName", u.getString("realName"), "rechargeBankcardNo", "2".equals(t) ? c.getString("bankCardNo") : "",
                "withdrawBankcardNo", cardBound(r.s, 1) ? c.getString("bankCardNo") : "",
                "rechargeBankName", "2".equals(t) ? c.getString("bankName") : "", "withdrawBankName", cardBound(r.s, 1) ? c.getString("bankName") : "",
                "currentUseType", 0, "llbankCode", c.getString("bankCode"), "jdbankCode", c.getString("bankCode"),
                "icon", c.getString("icon"), "jdmobile", c.getString("cardBindMobile"));
    }

    private static Object unbind(Req r) {
        int acct = r.num("accountType", 2);
        JSONObject u = r.s.user();
        JSONObject c = card(r.s, acct);
        if (!cardBound(r.s, acct)) {
            throw fail(1, "尚未绑定银行卡");
        }
        r.s.useCode("unbind_" + acct, r.str("smsCode"));
        r.s.checkTradePassword(r.str("payPassword"));
        if (!r.str("realName").equals(u.getString("realName")) || !r.str("id5").equalsIgnoreCase(u.getString("id5"))
                || !r.str("oldCardNo").equals(c.getString("bankCardNo"))) {
            throw fail(2, "填写的信息与绑定的银行卡不符，请核对后重试");
        }
        int times = c.getIntValue("bindTimes");
        c.clear();
        c.put("bindType", "0");
        c.put("bindTimes", times);
        return "解绑成功";
    }

    private static Object withdraw(Req r) {
        int acct = r.num("accountType", 1);
        JSONObject c = card(r.s, acct);
        if (!cardBound(r.s, acct) || c.getString("branchName") == null || c.getString("branchName").isEmpty()) {
            throw fail(1, "请先绑定提现银行卡并填写开户支行");
        }
        r.s.checkTradePassword(r.str("payPassword"));
        long amount = r.cents("amount");
        long fee = r.s.obj("texts").getLongValue("withdrawFee");
        if (amount <= 100 || amount <= fee) {
            throw fail(1, "提现金额须大于1元且大于手续费");
        }
        if (amount > r.s.balance(acct)) {
            throw fail(2, "可用余额不足");
        }
        r.s.move(acct, -amount, "提现");
        r.s.block(acct, amount);
        long now = Store.now();
        r.s.arr("blocked").add(0, o("logId", r.s.nextId(), "accountMode", acct, "amount", amount, "blockedTime", now, "blockedType", 1,
                "op", "cancelWithdraw", "opDesc", "取消提现", "opPromptTitle", "取消提现",
                "opPromptContent", "确定取消这笔" + Store.yuan(amount) + "元的提现吗？"));
        return o("withdrawTime", Store.fmt(now, "yyyy-MM-dd HH:mm"), "arriveTime", "预计" + Store.date(now + Store.DAY) + "到账",
                "realAmount", (amount - fee) / 100.0);
    }

    private static Object blockedOp(Req r) {
        JSONObject b = r.s.first("blocked", x -> x.getLongValue("logId") == r.lng("logId", 0)
                && x.getIntValue("accountMode") == r.num("accountMode", x.getIntValue("accountMode")));
        if (b == null || !"cancelWithdraw".equals(r.str("op")) || !r.str("op").equals(b.getString("op"))) {
            throw fail(1, "取消失败");
        }
        int acct = b.getIntValue("accountMode");
        long amount = b.getLongValue("amount");
        b.put("op", "");
        b.put("opDesc", "已取消");
        r.s.block(acct, -amount);
        r.s.move(acct, amount, "取消提现");
        r.s.arr("blocked").add(0, o("logId", r.s.nextId(), "accountMode", acct, "amount", amount, "blockedTime", Store.now(), "blockedType", 2,
                "op", "", "opDesc", "", "opPromptTitle", "", "opPromptContent", ""));
        return "取消成功";
    }

    private static Object bindWithdrawCard(Req r) {
        int acct = r.num("accountType", 1);
        JSONObject c = card(r.s, acct);
        String pCode = r.need("provinceId", "省份");
        String cCode = r.need("cityId", "城市");
        JSONObject province = r.s.byField("provinces", "code", pCode);
        JSONArray cities = r.s.obj("cities").getJSONArray(pCode);
        JSONObject city = null;
        for (int i = 0; cities != null && i < cities.size(); i++) {
            if (cCode.equals(cities.getJSONObject(i).getString("code"))) {
                city = cities.getJSONObject(i);
            }
        }
        if (city == null && province != null && province.getIntValue("isZxs") == 1 && cCode.equals(pCode)) {
            city = province; // a municipality is its own city: the app sends the province code for both
        }
        if (province == null || city == null) {
            throw fail(1, "请选择开户省份和城市");
        }
        if (!cardBound(r.s, acct)) {
            String no = r.need("cardNo", "银行卡号");
            JSONObject bank = r.s.byField("banks", "bankName", r.str("bankName"));
            if (!no.matches("\\d{16,19}") || bank == null) {
                throw fail(1, "银行卡信息不正确");
            }
            c.put("bindType", "3");
            c.put("bankCardId", r.lng("id", 0) > 0 ? r.lng("id", 0) : r.s.nextId());
            c.put("bankCardNo", no);
            c.put("bankName", bank.getString("bankName"));
            c.put("bankCode", bank.getString("bankCode"));
            c.put("icon", bank.getString("icon"));
            c.put("bindTimes", c.getIntValue("bindTimes") + 1);
        }
        c.put("provinceId", Integer.parseInt(pCode));
        c.put("province", province.getString("name"));
        c.put("cityId", Integer.parseInt(cCode));
        c.put("city", city.getString("name"));
        c.put("branchId", r.need("branchId", "开户支行"));
        c.put("branchName", r.need("branchName", "开户支行"));
        return "保存成功";
    }

    // ---------------------------------------------------------------- month salary plan

    private static JSONObject plan(Store s) {
        return s.obj("monthSalary");
    }

    private static List<JSONObject> options(Store s, String list, List<String> selected) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.obj("monthSalaryOptions").getJSONArray(list)) {
            JSONObject x = (JSONObject) o;
            out.add(o("codeName", x.getString("codeName"), "codeValue", x.getString("codeValue"),
                    "isSelected", selected.contains(x.getString("codeValue")) ? 1 : 0));
        }
        return out;
    }

    private static String optionName(Store s, String list, String code) {
        for (Object o : s.obj("monthSalaryOptions").getJSONArray(list)) {
            if (((JSONObject) o).getString("codeValue").equals(code)) {
                return ((JSONObject) o).getString("codeName");
            }
        }
        return null;
    }

    private static void monthSalary(StubServer s) {
        s.on("1.1/fixedmonth/init", true, r -> o("status", plan(r.s).getString("status"), "id5Status", r.s.user().getIntValue("id5Status") == 3 ? 3 : 0,
                "rules", r.s.obj("monthSalaryOptions").getString("rules"), "hint", r.s.obj("monthSalaryOptions").getString("hint")));
        s.on("1.1/fixedmonth/preferences/init", true, r -> {
            JSONObject p = plan(r.s);
            JSONObject opt = r.s.obj("monthSalaryOptions");
            return o("monthAmount", p.getLongValue("monthAmount"), "monthAmountHint", "每月不少于" + Store.yuan(opt.getLongValue("minAmount")) + "元",
                    "preferencesListDesc", "可多选", "preferencesList", options(r.s, "preferences", p.getJSONArray("preferences").toJavaList(String.class)),
                    "investDayList", options(r.s, "investDays", Arrays.asList(p.getString("investDay"))));
        });
        s.on("1.1/fixedmonth/preferences/save", true, r -> {
            long amount = r.lng("monthAmount", 0);
            if (amount < r.s.obj("monthSalaryOptions").getLongValue("minAmount")) {
                throw fail(1, "每月金额不能少于" + Store.yuan(r.s.obj("monthSalaryOptions").getLongValue("minAmount")) + "元");
            }
            String day = r.need("investDay", "出借日");
            if (optionName(r.s, "investDays", day) == null) {
                throw fail(1, "出借日不正确");
            }
            List<String> prefs = new ArrayList<>();
            for (String p : r.need("preferences", "出借偏好").split(",")) {
                if (optionName(r.s, "preferences", p.trim()) == null) {
                    throw fail(1, "出借偏好不正确");
                }
                prefs.add(p.trim());
            }
            JSONObject p = plan(r.s);
            p.put("monthAmount", amount);
            p.put("investDay", day);
            p.put("preferences", prefs);
            return "保存成功";
        });
        s.on("1.1/fixedmonth/status/update", true, r -> {
            JSONObject p = plan(r.s);
            String st = r.need("status", "状态");
            if (!"2".equals(st) && !"3".equals(st)) {
                throw fail(1, "状态不正确");
            }
            if (p.getJSONObject("bank") == null) {
                throw fail(1, "请先签约代扣银行卡");
            }
            p.put("status", st);
            return "2".equals(st) ? "月薪宝已开启" : "月薪宝已关闭";
        });
        s.on("1.1/fixedmonth/detail", true, r -> {
            JSONObject p = plan(r.s);
            JSONObject bank = p.getJSONObject("bank") == null ? new JSONObject() : p.getJSONObject("bank");
            List<String> names = new ArrayList<>();
            for (Object code : p.getJSONArray("preferences")) {
                names.add(optionName(r.s, "preferences", (String) code));
            }
            return o("preferencesList", names, "monthAmount", p.getLongValue("monthAmount"), "rules", r.s.obj("monthSalaryOptions").getString("rules"),
                    "investDay", optionName(r.s, "investDays", p.getString("investDay")), "bankCode", bank.getString("bankCode"),
                    "bankIcon", bank.getString("bankIcon"), "bankNo", bank.getString("bankNo"), "bankName", bank.getString("bankName"),
                    "status", p.getString("status"));
        });
        s.on("1.1/fixedmonth/unbind", true, r -> {
            JSONObject p = plan(r.s);
            if (p.getJSONObject("bank") == null) {
                throw fail(1, "尚未签约代扣银行卡");
            }
            p.remove("bank");
            r.s.db.remove("monthSalaryLastBank");
            p.put("status", "0");
            return "代扣银行卡已解绑";
        });
        s.on("1.1/fixedmonth/bankbind/check", true, r -> {
            JSONObject u = r.s.user();
            if (u.getIntValue("id5Status") != 3) {
                throw fail(1, "请先完成实名认证");
            }
            return o("hint", r.s.obj("monthSalaryOptions").getString("hint"), "realName", u.getString("realName"), "id5", u.getString("id5"));
        });
        s.on("1.1/fixedmonth/bankbind/sms/validate", true, r -> {
            String mobile = r.need("mobile", "预留手机号");
            String no = r.need("bankNo", "银行卡号");
            JSONObject bank = r.s.byField("banks", "bankCode", r.str("bankCode"));
            if (bank == null || !no.matches("\\d{16,19}") || !mobile.matches("1\\d{10}")) {
                throw fail(1, "银行卡信息不正确");
            }
            plan(r.s).put("pendingBank", o("bankNo", no, "bankCode", bank.getString("bankCode"), "bankName", bank.getString("bankName"),
                    "bankIcon", bank.getString("icon"), "realName", r.s.user().getString("realName")));
            r.s.sendCode("fixedmonth", mobile);
            return "验证码已发送";
        });
        s.on("1.1/fixedmonth/open", true, r -> {
            JSONObject p = plan(r.s);
            JSONObject pending = p.getJSONObject("pendingBank");
            if (pending == null || !pending.getString("bankNo").equals(r.str("bankNo"))) {
                throw fail(1, "请先获取验证码");
            }
            r.s.useCode("fixedmonth", r.str("smsCode"));
            p.remove("pendingBank");
            p.put("bank", pending);
            r.s.db.put("monthSalaryLastBank", pending);
            p.put("status", "1");
            return o("hint", "签约申请已提交，银行验证通过后月薪宝将自动开启");
        });
        s.on("1.1/fixedmonth/bank/list", true, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : r.s.all("banks", b -> true)) {
                out.add(o("bankIcon", b.getString("icon"), "bankName", b.getString("bankName"), "bankCode", b.getString("bankCode")));
            }
            return o("bankList", out);
        });
        s.on("1.1/fixedmonth/bank/select", true, r -> {
            JSONObject last = r.s.db.getJSONObject("monthSalaryLastBank");
            return last == null ? o("realName", r.s.user().getString("realName"), "bankNo", "") : last;
        });
    }
}
