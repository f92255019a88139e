package com.transsion.gamecore.statistics;

/**
 * Added through AthenaHelper.addDefaultHandler; injects its fields into every event sent.
 */
public interface EventDefaultHandler {
    /**
     * Runs under the read lock, so calling addDefaultHandler from here would deadlock.
     */
    void inject(AthenaHelper.DataBuild build);
}
