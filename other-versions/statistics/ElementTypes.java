/*
 * Values for GameCoreAttrs.ELEMENT_TYPE naming an event's subject; permission events store the
 * permission string instead.
 */
package com.transsion.gamecore.statistics;

public interface ElementTypes {

    String ACCOUNT = "account";
    String FLOAT_AD = "floatAd";
    String BASE_CONFIG = "baseConfig";
    String GAME_CONFIG = "gameConfig";
    String PAY_SDK = "paySdk";
    String ARIES = "aries";
    String ORDER = "order";
    String PRODUCT = "product";
}
