/*
 * Callbacks for the start and the outcome of a channel sync.
 */
package com.transsion.gamecore.track;

public interface TrackerChannel {
    void channelSyncStart(String platform);

    void channelSyncResult(boolean isSuccess, int code);
}
