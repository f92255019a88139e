/*
 * A Runnable that registers the given observer on the network-state LiveData, so the registration
 * can be posted to the main thread that observeForever requires.
 */
package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

public class ObserveForeverTask implements Runnable {
    final Observer observer;

    public ObserveForeverTask(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
