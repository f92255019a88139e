/*
 * Immutable wrapper around one RequestFormat, whose toString embeds the request's own text form.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;

public class GcmEncryptResult {
    public final RequestFormat requestFormat;

    public GcmEncryptResult(RequestFormat requestFormat) {
        this.requestFormat = requestFormat;
    }

    @NonNull
    @Override
    public String toString() {
        return "GcmEncryptResult{" +
                "requestFormat=" + requestFormat +
                '}';
    }
}
