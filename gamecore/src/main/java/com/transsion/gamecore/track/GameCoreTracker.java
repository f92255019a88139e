/*
 * Umbrella tracker interface that combines all four tracker callback interfaces.
 */
package com.transsion.gamecore.track;

public interface GameCoreTracker extends TrackerPermission, TrackerMcc, TrackerAccount, TrackerChannel {
}
