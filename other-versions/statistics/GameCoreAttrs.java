/*
 * Attribute keys used both in Firebase bundles and in Athena TrackData. The keys for app key, sub
 * id, net, android id, uuid, uid and wlan0 are also filled in by AthenaHelper when the matching
 * builder flag is set.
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
    String RESULT_STATUS = "result_status";
    String RESULT_VALUE = "result_value";
    String RESULT_ERROR = "result_error";

    //    目前有如下几类：
    //            权限相关：android中敏感权限的名称（如"android.permission.CAMERA"）
    //            账号相关：account
    //            游戏配置相关：gameConfig
    //            全局基础配置相关：baseConfig
    //            广告相关：floatAd
    //            SDK相关：paySdk
    //            aries相关：aries
    //            订单相关：order
    //            商品相关：product
    String ELEMENT_TYPE = "element_type";
    /**
     * Paired with ELEMENT_TYPE to identify the specific element an event concerns.
     */
    String ELEMENT_ID = "element_id";
}
