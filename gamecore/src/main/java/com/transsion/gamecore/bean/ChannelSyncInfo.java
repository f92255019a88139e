/*
 * Kept data holder pairing a game id with a platform name.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

@Keep
public class ChannelSyncInfo {

    public String gameId;
    public String platform;

}
