/*
 * Syncs the channel when the network state changes. Once connected and not yet synced, it queues
 * the sync on the shared GameCoreInitializer executor with the TrackerChannel tracker.
 */
package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetState;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;

import java.util.concurrent.Executor;

class ChannelReportObserver implements Observer<Integer> {
    @Override
    public void onChanged(Integer netState) {
        // With no network, no sync is attempted.
        if (netState == NetState.LOST) {
            return;
        }
        // Once the helper reports the channel synced, later state changes do nothing.
        if (ChanneltHelper.isChannelSynced()) {
            return;
        }
        Executor executor = GameCoreInitializer.get().executor;
        // The network call runs on the executor because LiveData delivers onChanged on the main
        // thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ChanneltHelper.syncChannel(TrackerHelper.getTracker(TrackerChannel.class));
            }
        });
    }
}
