/*
 * Plain reply envelope: a status code plus a result that is already of type T.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

@Keep
public class ResponseFormat<T> {
    @Keep
    public int code;
    @Keep
    public T result;
}
