/*
 * Request body carrying an author code and a platform name set by its constructor; @Keep keeps the
 * field names from being renamed by shrinking.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

@Keep
public class AccountSyncRequest {
    public String authorCode;
    public String platform;

    public AccountSyncRequest(String authorCode, String platform) {
        this.authorCode = authorCode;
        this.platform = platform;
    }

}
