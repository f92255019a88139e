/*
 * Values written under GameCoreAttrs.RESULT_STATUS and appended to permission event names.
 */
package com.transsion.gamecore.statistics;

public interface Results {

    String START = "start";
    String SUCCESS = "success";
    String FAIL = "fail";
    String UNKNOWN = "unknown";
//    支付中
    String PAYING = "paying";
}
