/*
 * Kept request body with a param string and a boxed retryCount that stays null when unset;
 * toString shows only param.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class RequestFormat {

    public String param;
    public Integer retryCount;

    @NonNull
    @Override
    public String toString() {
        return "RequestFormat{" +
                "params='" + param + '\'' +
                '}';
    }
}
