package com.transsion.gamecore.track;

public interface TrackerChannel {
    void channelSyncStart(String os);

    void channelSyncResult(boolean isSuccess, int code);
}
