/*
 * Attribute keys for analytics events. AthenaHelper fills NET, APP_KEY, UUID and USER_ID from
 * DataBuild flags, and callers set the rest with add. UUID and USER_ID both receive the account
 * uid.
 */
package com.transsion.gamecore.statistics;

public interface GameCoreAttrs {

    String NET = "net";
    String APP_KEY = "app_key";
    String MCC = "mcc";
    String SUB_ID = "sub_id";

    String TRY_COUNT = "try_count";

    String ERROR = "error";
    String USER_ID = "uid";
    String GA_ID = "gaid";
    String UUID = "uuid";

    String ANDROID_ID = "aid";
    String WLAN0 = "w0";

    String ACTION_MODULE = "action_module";

    // 执行结果  start success fail
    String RESULT_STATUS = "result_status";
    String RESULT_VALUE = "result_value";
    String RESULT_ERROR = "result_error";
    String ELEMENT_TYPE = "element_type";
    String ELEMENT_ID = "element_id";

    String AD_VERSION = "ad_version";
    String PAY_VERSION = "pay_version";
    String ARIES_VERSION = "aries_version";
}
