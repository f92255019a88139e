package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;

class ChannelStateObserver implements Observer<Integer> {

  @Override
  public void onChanged(Integer integer) {
    // -1 means the network is unavailable
    if (integer != -1) {
      if (!ChanneltHelper.isChannelSynced()) {
        GameCoreInitializer.get().executor.execute(new ChannelSyncTask());
      }
    }
  }
}
