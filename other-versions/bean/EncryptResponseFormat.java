/*
 * Reply envelope that holds a numeric status code and the result as an undecoded string.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

@Keep
public class EncryptResponseFormat {
    @Keep
    public int code;
    @Keep
    public String result;
}
