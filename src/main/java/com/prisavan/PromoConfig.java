/*
 * Holds mutable static settings: a title, hint, text colour and URL for a follow prompt, empty
 * share texts, a default tab id of -1, three page paths that each end in a question mark, and
 * empty banner fields. ENABLED starts false, the Java default.
 */
package com.prisavan;

public class PromoConfig {

    public static boolean ENABLED;

    public static String FOLLOW_TITLE = "\u5173\u6ce8\u5b66\u4e60\u5b9d\u516c\u4f17\u53f7";
    public static String FOLLOW_HINT = "点击，关注公众号免费领取考试通关资料";
    public static String FOLLOW_TEXT_COLOR = "#000";
    public static String FOLLOW_URL = "http://wap.promo.example/page/activity/guanzhu.html?";

    public static String SHARE_TITLE = "";
    public static String SHARE_DESC = "";

    public static int DEFAULT_TAB_ID = -1;

    public static String SIGN_PAGE_PATH = "/group_sign/pages/signTotal/signTotal?";
    public static String FREE_LESSON_PAGE_PATH = "/group_assemble/pages/freelesson/freelesson?";
    public static String SERVICE_PAGE_PATH = "/group_admin/pages/toService/toService?";

    public static String BANNER_IMG = "";
    public static String BANNER_PATH = "";
    public static String NOT_IN_USE_LINK = "";
    public static String BLOCK2_PATH = "";
}
