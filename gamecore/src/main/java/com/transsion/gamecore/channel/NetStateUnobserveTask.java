/*
 * Counterpart of NetStateObserveTask: detaches the given observer from the net-state LiveData, so
 * it must be the same instance that was registered.
 */
package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class NetStateUnobserveTask implements Runnable {

  final Observer<Integer> observer;

  NetStateUnobserveTask(Observer<Integer> observer) {
    this.observer = observer;
  }

  @Override
  public void run() {
    NetStateSync.getNetStateLiveData().removeObserver(observer);
  }
}
