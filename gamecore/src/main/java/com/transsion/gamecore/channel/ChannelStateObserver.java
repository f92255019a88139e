/*
 * Reacts to every net-state change except NetState.LOST by queueing a ChannelSyncTask on the
 * shared executor, unless the channel is already synced.
 */
package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetState;

class ChannelStateObserver implements Observer<Integer> {

  @Override
  public void onChanged(Integer netState) {
    if (netState != NetState.LOST) {
      if (!ChanneltHelper.isChannelSynced()) {
        GameCoreInitializer.get().executor.execute(new ChannelSyncTask());
      }
    }
  }
}
