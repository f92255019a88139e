/*
 * Counterpart of ObserveForeverTask: a Runnable that unregisters the given observer from the
 * network-state LiveData, posted to the main thread that removeObserver requires.
 */
package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

public class RemoveObserverTask implements Runnable{
    final Observer observer;

    public RemoveObserverTask(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().removeObserver(observer);
    }
}
