/*
 * Login reply fields uid, token and code, kept under @Keep.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

@Keep
public class LoginResponse {
    @Keep
    public String uid;
    @Keep
    public String token;
    @Keep
    public String code;
}
