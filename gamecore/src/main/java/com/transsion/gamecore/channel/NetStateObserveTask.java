/*
 * Runnable that registers the given observer on the net-state LiveData with observeForever, so it
 * stays attached until it is removed.
 */
package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class NetStateObserveTask implements Runnable {

  final Observer<Integer> observer;

  NetStateObserveTask(Observer<Integer> observer) {
    this.observer = observer;
  }

  @Override
  public void run() {
    NetStateSync.getNetStateLiveData().observeForever(observer);
  }
}
