/*
 * Tracker preset with the target field set to "account".
 */
package com.transsion.gamecore.track;

public class AccountTracker extends BaseTracker{
    public AccountTracker(){
        target("account");
    }
}
