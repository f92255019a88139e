/*
 * Joins the permission, MCC and account tracking callbacks into one listener type.
 */
package com.transsion.gamecore.track;

public interface GameCoreTracker extends TrackerPermission, TrackerMcc, TrackerAccount {
}
