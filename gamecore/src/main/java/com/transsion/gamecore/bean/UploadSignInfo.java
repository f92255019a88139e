/*
 * Carries an app key, a SHA-256 value and a package name; @Keep keeps the class through shrinking.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

@Keep
public class UploadSignInfo {

    public String appKey;
    public String sha256;
    public String packageName;

}
