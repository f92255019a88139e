/*
 * Outgoing request envelope: a params string plus encrypt and decrypt Key entries. retryCount has
 * no @Keep and is left out of toString.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class RequestFormat {
    @Keep
    public String params;

    @Keep
    public Key encrypt;

    @Keep
    public Key decrypt;

    public Integer retryCount;

    @NonNull
    @Override
    public String toString() {
        return "RequestFormat{" +
                "params='" + params + '\'' +
                ", encrypt=" + encrypt +
                ", decrypt=" + decrypt +
                '}';
    }
}
