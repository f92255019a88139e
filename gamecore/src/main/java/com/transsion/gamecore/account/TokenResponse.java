/*
 * Gson-mapped auth-code reply: string code and message, plus nested authCode data.
 */
package com.transsion.gamecore.account;

public class TokenResponse {

    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {

        public String authCode;
    }
}
