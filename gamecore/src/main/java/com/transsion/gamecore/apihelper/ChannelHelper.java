/*
 * Keeps a channel string in memory and in EncryptSP under a single key. Reads fill the in-memory
 * copy from storage only while it is empty. getChannel with a TrackerChannel falls back to the
 * initializer's channel when nothing is stored, without saving that default, and writeChannel
 * updates both copies. Every method that reads or writes the cache holds the class lock.
 */
package com.transsion.gamecore.apihelper;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.util.EncryptSP;
import com.transsion.gamecore.util.GameSDKUtils;

@Keep
public class ChannelHelper {
    private static final boolean DEBUG = false;
    private static final String TAG = "ChannelHelper";
    private static final String SP_KEY_CHANNEL = "sp.key.channel";
    private static String cacheChannel;

    public static String getChannel() {
        return readCacheChannel();
    }

    public static String getChannel(TrackerChannel trackerChannel) {
        return readOrCreateChannelSafely(trackerChannel);
    }


    private static String readOrCreateChannelSafely(TrackerChannel trackerChannel) {
        // Throws IllegalStateException if this thread already holds the ChannelHelper class lock,
        // so a nested call from inside one of this class's synchronized methods is refused.
        lockSafeCheck();
        return readOrCreateChannel(trackerChannel);
    }

    // 检测当前线程是否已持有 ChannelHelper Class 锁
    private static void lockSafeCheck() {
        if (Thread.holdsLock(ChannelHelper.class)) {
            throw new IllegalStateException("即将进入堆栈溢出啦");
        }
    }

    private synchronized static String readOrCreateChannel(TrackerChannel trackerChannel) {
        String channel = readCacheChannel();
        // Empty covers both null and "". The default is returned but not written back, so
        // cacheChannel stays empty and the next call reads storage again.
        if (TextUtils.isEmpty(channel)) {
            channel = getDefaultChannel();
        } else {
            GameSDKUtils.LOG.i("Get Channel from storage is " + channel);
        }
        return channel;
    }

    private synchronized static String readCacheChannel() {
        // Storage is read only while the cache is empty, so once a non-empty value is loaded later
        // calls skip EncryptSP.
        if (TextUtils.isEmpty(cacheChannel)) {
            cacheChannel = EncryptSP.getString(SP_KEY_CHANNEL, null);
        }
        return cacheChannel;
    }

    /**
     * Stores the channel the back end answered; later reads return it.
     */
    public synchronized static void writeChannel(String channel) {
        cacheChannel = channel;
        EncryptSP.putString(SP_KEY_CHANNEL, channel);
    }

    private static String getDefaultChannel() {
        return GameCoreInitializer.get().channel;
    }

}
