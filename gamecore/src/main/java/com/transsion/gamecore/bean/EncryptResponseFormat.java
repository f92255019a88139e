/*
 * Kept reply envelope: a status string and a data string for DataParse.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

@Keep
public class EncryptResponseFormat {
    public String status;
    public String data;
}
