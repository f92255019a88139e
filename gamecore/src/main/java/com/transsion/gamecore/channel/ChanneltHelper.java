/*
 * Sends the game's channel to the back end and stores the channel it answers with through
 * ChannelHelper. A class-locked check of a three-state flag lets only one sync run at a time, and
 * none after a success. The request carries the package name and the current channel, encrypted by
 * DataParse. The callback's successful step records the outcome; its end step sets the flag and
 * either drops or adds a single net-state observer, whose registration changes are posted to the
 * main-thread handler. An optional tracker hears of the start and the result.
 */
package com.transsion.gamecore.channel;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.api.ChannelSyncService;
import com.transsion.gamecore.apihelper.ChannelHelper;
import com.transsion.gamecore.bean.ChannelSyncInfo;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.util.DataParse;

/**
 * Syncs the channel with the back end; the storage is ChannelHelper's.
 */
public class ChanneltHelper {
    /**
     * The states of sSync, in order 0, 1 and 2.
     */
    private static final int WILL = 0;
    private static final int DOING = WILL + 1;
    private static final int DONE = DOING + 1;

    /**
     * WILL until a sync starts, DOING while it runs, DONE after a success; a failure returns to
     * WILL so a network change can run it again.
     */
    private static volatile int sSync = WILL;
    private static volatile Observer<Integer> sNetStateObserver;

    public static String getChannel() {
        return ChannelHelper.getChannel();
    }

    public static boolean isChannelSynced() {
        return sSync == DONE;
    }

    public static void syncChannel(@Nullable final TrackerChannel tracker) {
        // The check and the move to DOING happen under one lock, so two concurrent callers cannot
        // both start a sync.
        synchronized (ChanneltHelper.class) {
            if (sSync != WILL) {
                return;
            }
            sSync = DOING;
        }
        ChannelSyncInfo info = new ChannelSyncInfo();
        // The package name identifies the game.
        info.gameId = GameCoreInitializer.getApp().getPackageName();
        info.platform = ChannelHelper.getChannel(tracker);
        GcmEncryptResult encryptResult = DataParse.requestFormat(info);
        // When encryption fails, the flag goes back to WILL but no observer is added, so only a
        // later call retries.
        if (encryptResult == null) {
            sSync = WILL;
            return;
        }
        if (tracker != null) {
            tracker.channelSyncStart(info.platform);
        }
        RetrofitHelper.create(ChannelSyncService.class).syncChannel(encryptResult.requestFormat)
                .enqueue(new EncryptCB<String>() {
                    private boolean successful;
                    private int code;

                    @Override
                    public void successful(boolean success, int code, @Nullable String result) {
                        this.code = code;
                        // Only a successful reply with a non-empty body counts; anything else
                        // leaves successful false, and the back end's code is still reported.
                        if (success && result != null && result.length() > 0) {
                            ChannelHelper.writeChannel(result);
                            successful = true;
                        }
                    }

                    @Override
                    public void end(int state, boolean result) {
                        // end runs after successful, so the flag and the observer follow the
                        // outcome it recorded; a failure adds the observer that waits for the
                        // network.
                        sSync = successful ? DONE : WILL;
                        if (successful) {
                            removeNetStateObserver();
                        } else {
                            addNetStateObserver();
                        }
                        if (tracker != null) {
                            tracker.channelSyncResult(successful, code);
                        }
                    }
                });
    }

    private static void addNetStateObserver() {
        synchronized (ChanneltHelper.class) {
            // At most one observer is kept, so repeated failures reuse it.
            if (sNetStateObserver != null) {
                return;
            }
            sNetStateObserver = new ChannelReportObserver();
            // Registration runs as a task posted to the main-thread handler rather than on the
            // callback's thread.
            GameCoreInitializer.get().mainThreadHandler.post(new ObserveForeverTask(sNetStateObserver));
        }
    }

    private static void removeNetStateObserver() {
        synchronized (ChanneltHelper.class) {
            final Observer<Integer> observer = sNetStateObserver;
            if (observer == null) {
                return;
            }
            // The field is cleared under the lock before the removal is posted, so a failure that
            // follows can register a fresh observer.
            sNetStateObserver = null;
            GameCoreInitializer.get().mainThreadHandler.post(new RemoveObserverTask(observer));
        }
    }
}
