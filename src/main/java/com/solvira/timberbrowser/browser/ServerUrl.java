/*
 * Holds the client's server endpoints as string constants. Most are paths on one base URL, and
 * many are format patterns whose %s slots take values in order, such as a user or device id. The
 * host comes from a system property, so every URL built from it is fixed once, when the class
 * loads.
 */
package com.solvira.timberbrowser.browser;

public class ServerUrl {

    /**
     * The server's host, from the system property "timber.server"; without it, the address below.
     */
    public static final String SERVER_HOST = System.getProperty("timber.server", "203.0.113.10");

    /**
     * Base for most endpoints, on port 5459. Because SERVER_HOST comes from a method call, neither
     * it nor the URLs built on it are compile-time constants.
     */
    public static final String BASE_URL_AD = "http://" + SERVER_HOST + ":5459/";
    /**
     * Uses its own port and path instead of BASE_URL_AD; its single %s takes the token.
     */
    public static final String SEND_TOKEN = "http://" + SERVER_HOST + ":25110/member.jsp?COMMAND=UPD_TOKEN&MID=1&TOKEN=%s";

    /**
     * For example, String.format(GET_RETARGET_AD, "u1") ends in
     * "main/getRetargetAdList?MDID=1&UID=u1"; values are inserted as given, with no URL encoding
     * here.
     */
    public static final String GET_RETARGET_AD = BASE_URL_AD + "main/getRetargetAdList?MDID=1&UID=%s";

    public static final String GET_ADBLOCK_LIST = BASE_URL_AD + "system/getAdsBlockList";
    public static final String REPORT_AD = BASE_URL_AD + "system/insAdsBlockReq?&ADS_URL=%s&ADS_TX=%s";

    public static final String APP_INFO_URL = BASE_URL_AD + "main/getMainInfo?OS=1";
    public static final String GET_NEPKIN_LIST = BASE_URL_AD + "main/getNepAdList";
    /**
     * Plain literals, so unlike the URLs these are compile-time constants.
     */
    public static final String RESP_000 = "RESP_000";
    public static final String RESP_005 = "RESP_005";

    public static final String SEND_UID = BASE_URL_AD + "member/insNewUser";
    public static final String SEND_APP_EXECUTION = BASE_URL_AD + "statistics/insStaticExe?MDID=1&DEVICEID=%s";
    /**
     * Three slots, filled in order: UID, ST_DT, then TIME.
     */
    public static final String SEND_APP_EXECUTION_STATE = BASE_URL_AD + "member/insExeTime?MDID=1&UID=%s&ST_DT=%s&TIME=%s";

    /**
     * A compile-time constant, so its value is copied into every class that reads it; changing it
     * means rebuilding those classes.
     */
    public static final boolean TEST_VERSION = false;

    public static final String GET_SEARCH_KEYWORD = BASE_URL_AD + "main/getMainAdList?MDID=1&UID=%s&KEYWORD=%s&ENGINE=%s";
    public static final String GET_SEARCH_KEYWORD_CPP = BASE_URL_AD + "main/getCPPAdList?MDID=1&UID=%s&KEYWORD=%s&ENGINE=%s";
    public static final String SET_INC_CLICK = BASE_URL_AD+"main/insMainCpc?AID=%s&MDID=1&UID=%s";
    public static final String SET_INC_CLICK_CPP = BASE_URL_AD+"main/insMainCpp?idx=%s&MDID=1&UID=%s";

    public static final String SET_INC_CLICK_NEO = BASE_URL_AD+"main/insNeoCpc?NID=%s&MDID=1&UID=%s";
    public static final String SET_INC_CLICK_NEPKIN = BASE_URL_AD+"main/insNepCpc?MDID=1&UID=%s&ADID=%s";

    public static final String SEND_APP_EXECUTION_VERSION = BASE_URL_AD + "member/updUserClientVersion?MDID=1&DEVICEID=%s&VERSION=%s&PID=%s";
    public static final String SEND_FAVORITE = BASE_URL_AD + "statistics/insStaticFavor?MDID=1&SITE=%s";
    public static final String SEND_RSITE = BASE_URL_AD + "statistics/insStaticRsite?MDID=1&SITELIST=%s";

    public static final String DATA_NAME = "GET_SEARCH_KEYWORD";

    /**
     * The type codes are strings, not ints, so compare them with equals.
     */
    public static final String DATA_TYPE_IMAGE = "0";
    public static final String DATA_TYPE_TEXT = "1";

}
