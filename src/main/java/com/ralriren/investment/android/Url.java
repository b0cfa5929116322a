/*
 * Holds the network addresses the app requests, as string constants. Each one joins one of six
 * base hosts with a relative path. Every field is static final and set from string literals or
 * other such constants, so each is a compile-time constant. Java copies these values into the
 * classes that read them, so changing a value means recompiling those callers. A few values
 * already carry a query string or a "#" fragment, which affects how anything appended to them is
 * read. Nothing here changes at runtime, and no call order is needed.
 */
package com.ralriren.investment.android;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Final with a private constructor, so it cannot be subclassed or created outside itself, and
 * every member is read statically, as in Url.CITIES.
 */
public final class Url {

    /**
     * Base for most API endpoints. Like the other five hosts it ends in "/", so each path joined
     * to it starts without a slash: HOST_FOX + "citys" gives this host's address ending in
     * "/app/citys". Editing a host changes every constant built on it, but only once the dependent
     * classes are recompiled.
     */
    public static final String HOST_FOX = "https://app.lendco.example/app/";
    /**
     * Mobile-site base. M_MAIN_PAGE is set to this same value, so constants built from either name
     * resolve to the same host.
     */
    public static final String HOST_FOX_M = "https://m.lendco.example/";
    public static final String HOST_FOX_WWW = "https://www.lendco.example/";
    public static final String HOST_FOX_EVENTS = "https://events.lendco.example/";
    /**
     * Static JSON and HTML resources live here, such as the announcement, banner, recharge-notice
     * and media entries. Those constants are addresses of files rather than API verbs.
     */
    public static final String HOST_FOX_HELP = "https://help.lendco.example/";
    /**
     * The scan login, captcha image, password check, SMS register and login, voice code and
     * change-password endpoints near the end are all joined to this host, not HOST_FOX.
     */
    public static final String HOST_FOX_PASSPORT = "https://passport.lendco.example/";

    ///////// Guide //////////
    public static final String CONFIGURE_STARTUP_IMG = HOST_FOX + "1.2/configure/startupImg";
    /**
     * Has no version segment, unlike the startup-image constant above it, whose path begins with
     * "1.2/".
     */
    public static final String CITIES = HOST_FOX + "citys";
    public static final String PROVINCES = HOST_FOX + "provinces";
    public static final String VERSION_CHECK = HOST_FOX + "version/check";

    /**
     * Ends with a slash, so it names a directory on the events host rather than a single page.
     */
    public static final String APP_GUIDE = HOST_FOX_EVENTS + "static/app_guide/";
    public static final String ANNOUNCEMENT = HOST_FOX_HELP + "element/huliannounce/huli_androidannounce/index.json";
    public static final String ANNOUNCEMENT_RECHARGE = HOST_FOX_HELP + "text/android_recharge_announce.htm";
    public static final String ANNOUNCEMENT_TLPAY_RECHARGE = HOST_FOX_HELP + "text/android_tlpay_recharge.htm";
    /**
     * The leading "1.6/" is part of the server path, not a client setting. Neighbouring endpoints
     * use 1.1 through 1.7, so bump each constant's version on its own rather than across the file.
     */
    public static final String MAIN_GUIDE = HOST_FOX + "1.6/configure/hulihomepage/android";
    public static final String MAIN_HEADER_ACCOUNT = HOST_FOX + "1.6/bid/hulihomeaccount";
    /**
     * Joined to the mobile host, not the app host. HULI_BONUS_POINTS further down builds the
     * identical string from M_MAIN_PAGE + "1.1/mall", so the two constants are equal.
     */
    public static final String MAIN_MENU_SIGN = HOST_FOX_M + "1.1/mall";
    /**
     * Already contains "?version=1.1", so any parameter a caller appends must start with "&", not
     * "?".
     */
    public static final String MAIN_INVEST_CATEGORY = HOST_FOX + "platform/huliinfo?version=1.1";
    public static final String MAIN_BANNER = HOST_FOX_HELP + "element/androidbanner/index.json";
    public static final String MAIN_RECOMMEND_LIST = HOST_FOX + "1.7/bid/homelist";

    ///////// Account //////////
    public static final String ACCOUNT_SAFECENTER = HOST_FOX + "account/safecenter";
    public static final String ACCOUNT_NICKNAME = HOST_FOX + "account/nickname";
    public static final String ACCOUNT_DEAL_TYPE = HOST_FOX + "account/deal_type";
    public static final String ACCOUNT_SECURITY_SMS = HOST_FOX + "account/securitysms";
    public static final String ACCOUNT_CHECKID5 = HOST_FOX + "account/checkid5";
    public static final String ACCOUNT_CHECKSMSID5 = HOST_FOX + "account/checksmsid5";
    public static final String ACCOUNT_COMPLETE_PROFILE = HOST_FOX + "1.1/account/completeProfile";
    public static final String ACCOUNT_QUESTION = HOST_FOX + "account/question";
    public static final String ACCOUNT_SETSECRETQUESTION = HOST_FOX + "account/setsecretquestion";
    public static final String ACCOUNT_CHANGE_EMAIL = HOST_FOX + "account/change_email";
    public static final String ACCOUNT_SET_PAY_PASSWORD = HOST_FOX + "account/set_pay_password";
    public static final String ACCOUNT_SET_PAY_PASSWORD_SMS = HOST_FOX + "account/set_pay_password_sms";
    public static final String ACCOUNT_COUPON_AMOUNT = HOST_FOX + "account/coupon/amount";
    /**
     * The three coupon-list constants share one path and differ only in the type parameter: 0
     * here, 1 for used, 2 for expired. Each already holds a "?", so extra parameters need "&".
     */
    public static final String ACCOUNT_COUPON_UNUSED = HOST_FOX + "account/coupon?type=0";
    public static final String ACCOUNT_COUPON_USED = HOST_FOX + "account/coupon?type=1";
    public static final String ACCOUNT_COUPON_EXPIRED = HOST_FOX + "account/coupon?type=2";
    public static final String ACCOUNT_INTERESTTICKET_LIST = HOST_FOX + "1.1/account/interestticket/list";
    public static final String ACCOUNT_CHECK_CHANGE_PHONE_SMS = HOST_FOX + "account/check_change_phone_sms";
    public static final String ACCOUNT_SAVE_NEW_MOBILE = HOST_FOX + "account/save_new_mobile";
    public static final String ACCOUNT_SET_MAIL = HOST_FOX + "account/set_mail";
    public static final String ACCOUNT_CAPITAL_DETAIL = HOST_FOX + "1.4/mycapital/detail/list";

    ///////// Authenticate //////////
    ///////// Agreement //////////
    public static final String AUTHENTICATE_HONGKONG_MACAO = HOST_FOX_M + "account/authenticate/ga";
    public static final String AGREEMENT_STATUS = HOST_FOX + "agreement/status";
    public static final String AGREEMENT_AGREE = HOST_FOX + "agreement/agree";

    ///////// PAY //////////
    public static final String PAY_BANK_INFO = HOST_FOX + "pay/bankinfo";
    public static final String PAY_CARD_LIST = HOST_FOX + "pay/card_list";
    public static final String FINISH_RECHARGE = HOST_FOX + "pay/finish_recharge";
    public static final String PAY_TL_CHARGE = HOST_FOX + "pay/tl_charge";
    public static final String PAY_TL_VALIDATE = HOST_FOX + "pay/tl_validate";
    public static final String PAY_TL_SEND_SMS = HOST_FOX + "pay/tl_sendsms";
    public static final String PAY_PREPARE_BIND = HOST_FOX + "pay/prepareBind";
    public static final String PAY_UNBIND_USER_BANK_CARD = HOST_FOX + "pay/unbindUserBankCard";
    public static final String PAY_UNBIND_SEND_SMS = HOST_FOX + "pay/unbindSendSms";
    public static final String PAY_TL_BANK_LIST = HOST_FOX + "pay/tlbanklist";

    ///////// Bid/Invest //////////
    public static final String BID_LIST = HOST_FOX_M + "1.1/bid/bidlist";
    /**
     * Versioned 1.6 on the app host, like BID_HULI_LIST below. BID_LIST just above instead sits on
     * the mobile host at 1.1, so the bid lists do not share one base.
     */
    public static final String BID_HQB_LIST = HOST_FOX + "1.6/bid/hqblist";
    public static final String BID_HULI_LIST = HOST_FOX + "1.6/bid/hulilist";
    public static final String BID_PROGRESS = HOST_FOX + "bid/progress";
    public static final String BID_INVEST_MONEY = HOST_FOX + "bid/invest/money";
    /**
     * Differs from BID_INVEST_MONEY only by the extra "new" segment. Both stay defined, so a
     * change must pick the constant that matches the flow being edited.
     */
    public static final String BID_INVEST_NEW_MONEY = HOST_FOX + "bid/invest/new/money";
    public static final String BID_ALL_MONTH_REPAY = HOST_FOX + "bid/all_month_repay";
    public static final String BID_ALL_DAY_REPAY = HOST_FOX + "bid/all_day_repay";
    public static final String PERIOD_DAY_REPAY = HOST_FOX + "bid/period_day_repay";
    public static final String BID_REPAY_ITEM = HOST_FOX + "bid/repay_item";
    public static final String BID_DO_BID = HOST_FOX + "bid/dobid";
    /**
     * Pairs with BID_DO_BID the same way, adding a "new" segment. The bidSet endpoints below use a
     * separate "bidSet/" path prefix.
     */
    public static final String BID_NEW_DO_BID = HOST_FOX + "bid/new/dobid";
    public static final String BID_SET_DO_BID = HOST_FOX + "bidSet/dobid";
    public static final String BID_SET_POLLING_BID_RES = HOST_FOX + "bidSet/pollingbidres";
    /**
     * Built on HOST_FOX_M with a "1.1/" segment, unlike the other bidSet endpoints on HOST_FOX, so
     * the two cannot share a host constant.
     */
    public static final String BID_SET_INVEST_LOG = HOST_FOX_M + "1.1/bid/bidSetInvestLog";

    ///////// Calculator //////////
    public static final String CALCULATOR_RECEIPT = HOST_FOX + "calculator/receipt";

    ///////// InviteFriends //////////
    public static final String INVITE_NEW_FRIEND = HOST_FOX_EVENTS + "static/invite_friend_new/";
    public static final String JIHUOMA_DOIT = HOST_FOX + "jihuoma/doit";

    ///////// Bank //////////
    public static final String BANK_BRANCH = HOST_FOX + "bank/branch";
    ///////// Withdraw //////////
    public static final String WITHDRAW_BANK_BALANCE = HOST_FOX + "withdraw/bankBalance";
    public static final String WITHDRAW_STATUS = HOST_FOX + "withdraw/status";
    public static final String WITHDRAW_BANK_LIST = HOST_FOX + "withdraw/bankList";
    public static final String WITHDRAW_DO_WITHDRAW = HOST_FOX + "withdraw/doWithdraw";
    public static final String WITHDRAW_BIND_WITHDRAW_CARD = HOST_FOX + "withdraw/bindWithdrawCard";

    ///////// Message //////////
    public static final String MESSAGE_HAS_UNREAD = HOST_FOX + "1.1/message/has_unread";
    public static final String MESSAGE_STATUS_UPDATE = HOST_FOX + "1.1/message/status/update";
    public static final String MESSAGE_BID_SET_LIST_INFO = HOST_FOX + "1.1/message/bidSetListInfo";
    /**
     * A JSON file on the help host, separate from the app-host message endpoints above it, so
     * changing HOST_FOX does not move it.
     */
    public static final String MESSAGE_ANNOUNCE = HOST_FOX_HELP + "huli/announ/subannoun/app/index.json";
    public static final String NEW_MESSAGE_LIST = HOST_FOX + "1.4/newmessage/list";
    /**
     * Written as a full literal instead of HOST_FOX_M + "help". Editing HOST_FOX_M therefore
     * leaves this address unchanged, and the two must be updated together.
     */
    public static final String HELP = "https://m.lendco.example/help";

    ///////// Remind //////////
    public static final String REMIND_INIT = HOST_FOX + "1.2/remind/init";
    public static final String REMIND_SELFDOM_LIST = HOST_FOX + "1.1/remind/selfdom/list";
    public static final String REMIND_SELFDOM_SELECT = HOST_FOX + "1.1/remind/selfdom/select";
    public static final String REMIND_SESSION_LIST = HOST_FOX + "1.1/remind/session/list";
    public static final String REMIND_SESSION_SELECT = HOST_FOX + "1.1/remind/session/select";
    /**
     * Listed at version 1.2, while its matching select endpoint REMIND_SW_SELECT stays at 1.1. The
     * other selfdom and session pairs are both at 1.1.
     */
    public static final String REMIND_SW_LIST = HOST_FOX + "1.2/remind/sw/list";
    public static final String REMIND_SW_SELECT = HOST_FOX + "1.1/remind/sw/select";

    ///////// About //////////
    public static final String PLATFORM_QUARTERLY_REPORT = HOST_FOX + "platform/quarterlyReport";
    public static final String PLATFORM_BIG_EVENT = HOST_FOX + "platform/bigevent";
    public static final String PLATFORM_STRENGTH = HOST_FOX + "platform/strength";
    public static final String PLATFORM_PARTNER = HOST_FOX + "platform/partner";
    /**
     * Another JSON resource on the help host, unlike the platform/ constants above it, which are
     * app-host paths.
     */
    public static final String PLATFORM_ABOUT_MEDIA = HOST_FOX_HELP + "about/media/index.json";
    public static final String PLATFORM_INFO_TOTAL_WILL_GAIN_TAIL = HOST_FOX + "platform/info/totalwillgain_tail";


    ///////// Home Screen //////////
    public static final String M_MAIN_PAGE = HOST_FOX_M;

    /**
     * Served from the app host at "banner", which is distinct from MAIN_BANNER, a JSON file on the
     * help host. The two are separate sources, and changing one does not affect the other.
     */
    public static final String BANNER = HOST_FOX + "banner";
    public static final String BANNER_ADVERTISE = HOST_FOX + "banner/advertise";

    ///////// Account //////////
    public static final String FIND_PASSWORD = HOST_FOX_M + "#/forget";

    public static final String HINT = HOST_FOX + "hint";

    /**
     * Private, so no class but Url can call it. When PatchVerifier.PREVENT_VERIFY is true, it
     * prints the Hack class object to standard output. The empty catch of Throwable swallows any
     * error raised while resolving Hack, so that step cannot make construction throw.
     */
    private Url() {
        if (PatchVerifier.PREVENT_VERIFY) {
            // Reference the Hack class when patch verification is prevented
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    //资产定期宝-预读
    public static final String HQB_PREPARE_BUY = HOST_FOX + "hqb/1.6/prepareBuy";
    //资产定期宝-申请购买
    public static final String HQB_APPLY_BUY = HOST_FOX + "hqb/1.6/applyBuy";
    //资产定期宝-查询用户定期宝交易记录
    public static final String HQB_QUERY_XJG_TRANS_LIST = HOST_FOX + "hqb/1.6/queryXjgTransList";
    //定期宝-取消
    public static final String HQB_HQB_CANCEL_CANCEL_XJG = HOST_FOX+"hqb/hqbCancel/cancelXjg";
    //资产定期宝-单个定期宝详情
    public static final String HQB_DETAIL_XJG = M_MAIN_PAGE + "hqb/1.6/detail/XJG";
    //定期宝-预读取红包信息
    public static final String HQB_COUPON_ALLOWED = HOST_FOX + "hqb/1.6/couponAllowed";
    //定期宝-预读取定期宝转让信息
    public static final String HQB_PREPARE_REDEEM = HOST_FOX + "hqb/1.6/prepareRedeem";
    //定期宝-申请转让
    public static final String HQB_APPLY_REDEEM = HOST_FOX + "hqb/1.6/applyRedeem";
    //定期宝-交易详情
    public static final String HQB_TRANS_DETAIL = HOST_FOX + "hqb/1.6/transDetail";

    /**
     * Belongs with the pay/ endpoints grouped earlier, such as FINISH_RECHARGE and PAY_TL_CHARGE,
     * though it is declared here. Its value is the app host followed by "pay/do_recharge", joined
     * the same way despite the missing spaces.
     */
    public static final String DO_RECHARGE = HOST_FOX+"pay/do_recharge";
    //************************ 我出借的相关URL ****************************
    //我出借-我出借的列表、
    public static final String MYINVEST_REPAY_LIST = HOST_FOX + "1.1/myinvest/repay/list";
    /**
     * Shares the "1.1/myinvest/" prefix with MYINVEST_REPAY_LIST above. The myaccount/ constants
     * that follow have no version segment, so a version bump there is a separate edit.
     */
    public static final String MY_INVEST_NEW_LIST = HOST_FOX + "1.1/myinvest/newlist";
    //我出借-我出借的-交易
    public static final String MYACCOUNT_FINANCE_NEW_LIST = HOST_FOX + ("myaccount/finance/newList");
    //我出借-我出借的-交易详情
    public static final String MYACCOUNT_FINANCE_DETAIL = HOST_FOX + "myaccount/finance/detail";
    //我出借-我出借的-交易是否可取消
    public static final String MYACCOUNT_FINANCE_IS_CANCEL = HOST_FOX + "myaccount/finance/isCancel";
    //我出借-我出借的-确认取消交易
    public static final String MYACCOUNT_FINANCE_MAKE_SURE_CANCEL = HOST_FOX + "myaccount/finance/makeSureCancel";
    //我出借-我出借的-项目详情
    public static final String MYACCOUNT_INVEST_DETAIL = HOST_FOX + "myaccount/invest/detail";
    //我出借-我出借的-债权转让
    public static final String MYACCOUNT_INVEST_TRANSFER = HOST_FOX + "myaccount/invest/transfer";
    //我出借-我出借的-债权转让-预读取信息
    public static final String MYACCOUNT_INVEST_TRANSFER_INFO = HOST_FOX + "myaccount/invest/transfer/info";
    //************************ 我的资产的相关URL ****************************
    //我的资产-我出借的/我的经商商 列表
    public static final String MY_JJS_LIST = HOST_FOX + "1.3/myjjs/list";
    //我的资产-我的资产及代收
    public static final String MYCAPITAL_BLOCKED_LIST = HOST_FOX + "1.4/mycapital/blocked/list";
    //我的资产-我的资产及代收对应的具体状态
    public static final String MYCAPITAL_BLOCKED_LIST_OP = HOST_FOX + "1.1/mycapital/blocked/list/op";
    //***************************** 我的账户相关URL *******************
    //我的账户-获取可配置列表
    public static final String MY_ACCOUNT_CONFIG = HOST_FOX + "1.4/account/myAccountList";
    //我的账户-收益图
    public static final String MY_ACCOUNT_EARNING_CHART = HOST_FOX + "1.4/account/earning/chart";
    //我的账户-我的资产图
    public static final String MY_CAPITAL_CHART = HOST_FOX + "1.4/mycapital/chart";
    //*******************补丁相关URL*******************
    public static final String PATCH_SEARCH = HOST_FOX + "patch/search.do";

    //扫码登陆-新-扫码
    public static final String PASSPORT_SCAN = HOST_FOX_PASSPORT + "connect/barcode/scan";
    //扫码登陆-新-登陆
    public static final String PASSPORT_SECURE_LOGIN = HOST_FOX_PASSPORT + "connect/barcode/login";
    //获取图片验证码
    public static final String PASSPORT_AUTH_IMAGE = HOST_FOX_PASSPORT + "authimage.jpg";
    //校验密码
    public static final String PASSPORT_CHECK_PASSWORD = HOST_FOX_PASSPORT + "app/checkPassword";

    //短信一键注册，校验手机号
    public static final String PASSPORT_APPCHECKMOBILE = HOST_FOX_PASSPORT + "appCheckMobile";
    //短信一键注册，注册接口
    public static final String PASSPORT_APPREGISTER = HOST_FOX_PASSPORT + "appRegister";
    //短信一键登录接口
    public static final String PASSPORT_APPLOGIN = HOST_FOX_PASSPORT + "appLogin";
    //语音验证码
    public static final String PASSPORT_APPSENDVALIDATORVOICECODE = HOST_FOX_PASSPORT + "appSendValidatorVoiceCode";
    //修改密码接口
    public static final String PASSPORT_CHANGEPASSWORD = HOST_FOX_PASSPORT + "changePassword";

    //注册登陆协议
    public static final String STATIC_WEB_AGREE_REGIST_SERVICE = HOST_FOX_EVENTS + "static/web/agree/regist-service.html";
    //注册登陆协议-特别提示
    public static final String STATIC_WEB_AGREE_PARTICULARLY = HOST_FOX_EVENTS + "static/web/agree/particularly-items.html";
    //风险测评
    public static final String RISK_INDEX = HOST_FOX_EVENTS + "static/risk/index.html#safecenter";
    //风险测评，我的出借
    public static final String RISK_INDEX_FROM_DETAIL = HOST_FOX_EVENTS + "static/risk/index.html";
    //风险测评结果页面
    public static final String RISK_RESULT = HOST_FOX_EVENTS + "static/risk/result.html#safecenter";
    //红包中心、优惠券
    public static final String ALERT_COUPON = HOST_FOX + "alert/coupon";
    //我的积分
    public static final String HULI_BONUS_POINTS = M_MAIN_PAGE + "1.1/mall";
    //邀请好朋友
    public static final String INVITE = M_MAIN_PAGE + "i/";
    /**
     * Extends INVITE's "i/" path with "gd" and a fixed query string on the mobile host. It already
     * contains "?", so any further parameter must be appended with "&".
     */
    public static final String INVITE_DOWNLOAD = M_MAIN_PAGE + "i/gd?suc=200200100";
}
