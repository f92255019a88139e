/*
 * Caller hook that receives the auth code and user id, or an error message.
 */
package com.transsion.gamecore.account;

public interface LoginCallBack {

    void onSuccess(String authCode, String userId);

    void onFail(String error);
}
