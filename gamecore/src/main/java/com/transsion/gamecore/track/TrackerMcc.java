package com.transsion.gamecore.track;

/**
 * Mobile Country Code  获取mcc
 */
public interface TrackerMcc {

    /**
     * 开始mcc
     */
    void mccStart();

    /**
     * mcc 获取结果
     *
     * @param success 是否成功
     * @param mcc     mcc结果  一般为三位数字，为null时表示异常
     */
    void mccResult(boolean success, String mcc);
}
