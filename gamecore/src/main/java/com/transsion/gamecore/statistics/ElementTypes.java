/*
 * Element-type names for the element_type attribute, naming what an analytics event acts on, such
 * as the account or channel.
 */
package com.transsion.gamecore.statistics;

public interface ElementTypes {
    /**
     * 账号
     */
    String ACCOUNT = "account";

    String CHANNEL = "channel";
    String ADCONFIG = "adconfig";

    String FLOAT_AD = "floatAd";
    String BASE_CONFIG = "baseConfig";

    String GAME_CONFIG = "gameConfig";

    String PAY_SDK = "paySdk";
    String ARIES = "aries";
    String ORDER = "order";
    String PRODUCT = "product";

}
