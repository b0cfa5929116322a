/*
 * Holds string constants that name analytics actions: widget, screenshot, numbered sign-up and bid
 * steps, push types and screen events. The class has no state or logic beyond these values and the
 * constructor.
 */
package com.ralriren.investment.android;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 常量
 */
public final class SydActions {
    /**
     * The constructor only references Hack.class when PatchVerifier.PREVENT_VERIFY is true, and
     * any Throwable from that is discarded.
     */
    public SydActions() {
        // 引用 Hack 类以避免类被预校验，便于打补丁
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public static final String UMENG_ACTION_WIDGET_CALENDAR_ENABLE = "widget_calendar_enable";
    public static final String UMENG_ACTION_WIDGET_CALENDAR_DISABLE = "widget_calendar_disable";
    public static final String UMENG_ACTION_SCREENSHOT_RESULT = "screenshot_result";

	/**
	 * Unlike the complete action names around them, these two are named as prefixes.
	 */
	public static final String UMENG_ACTION_BANNER_PREFIX = "banner";
	public static final String UMENG_ACTION_POPUP_BANNER_PREFIX = "popup_banner";

    //　注册
    public static final String UMENG_ACTION_SIGNUP1 = "signup1";
    /**
     * The steps signup1 to signup4 each need a distinct value so the steps stay apart from one
     * another.
     */
    public static final String UMENG_ACTION_SIGNUP2 = "signup2";
    public static final String UMENG_ACTION_SIGNUP3 = "signup3";
    public static final String UMENG_ACTION_SIGNUP4 = "signup4";

    //　散标
    public static final String UMENG_ACTION_BID1 = "bid1";
    /**
     * The bid steps follow the same numbering, from bid1 to bid3.
     */
    public static final String UMENG_ACTION_BID2 = "bid2";
    public static final String UMENG_ACTION_BID3 = "bid3";

    //　推送
    public static final String UMENG_ACTION_PUSH_DJ = "push_dj";
    public static final String UMENG_ACTION_PUSH_SD = "push_sd";

    /**
     * Changing any of these values changes the event name recorded under it, which splits it from
     * earlier data.
     */
    public static final String UMENG_ACTION_TOP_UP = "topup";
    public static final String UMENG_ACTION_SIGNIN = "signin";
    public static final String UMENG_ACTION_SIGN_POINTS = "sign_points";
    public static final String UMENG_ACTION_MY_ACCOUNT = "myacc";
    public static final String UMENG_ACTION_BIDLIST = "bidlist";
    public static final String UMENG_ACTION_MAIN_MSG_CENTER = "msg_center";
}
