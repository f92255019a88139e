/*
 * Kept generic reply envelope: numeric code, message text and a typed result.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

@Keep
public class ResponseFormat<T> {
    public int code;
    public String msg;
    public T result;
}
