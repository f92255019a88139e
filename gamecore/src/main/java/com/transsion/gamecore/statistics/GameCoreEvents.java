/*
 * Event names passed to FirebaseHelper.logEvent; TRIGGER is also the single Athena event name the
 * tracker sends, with the step carried in attributes.
 */
package com.transsion.gamecore.statistics;

public interface GameCoreEvents {

    String CREATE_ACCOUNT_START = "create_account_start";
    String CREATE_ACCOUNT_SUCCESS = "create_account_success";
    String LOGIN_START = "login_start";
    String LOGIN_SUCCESS = "login_success";
    String LOGIN_FAIL = "login_fail";

    String SUCCESS = "success";
    String FAIL = "fail";
    String START = "start";

    String TRIGGER = "game_sdk_trigger";
    String GAME_PAY_TRIGGER = "game_pay_trigger";

    String ELEMENT_VIEW = "element_view";
    String ELEMENT_CLICK = "element_click";
}
