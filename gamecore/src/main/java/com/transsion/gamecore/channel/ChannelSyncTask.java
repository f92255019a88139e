/*
 * Runnable that syncs the channel through the TrackerChannel tracker; ChannelStateObserver queues
 * it on the shared executor.
 */
package com.transsion.gamecore.channel;

import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;

class ChannelSyncTask implements Runnable {

  @Override
  public void run() {
    ChanneltHelper.syncChannel(TrackerHelper.getTracker(TrackerChannel.class));
  }
}
