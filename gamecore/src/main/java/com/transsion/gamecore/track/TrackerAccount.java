package com.transsion.gamecore.track;

import com.transsion.gamecore.bean.AccountInfo;

/**
 * 1.创建账号
 * 2.登录
 */
public interface TrackerAccount {

    /**
     * 创建账号开始
     */
    void createAccountStart();

    /**
     * 创建账号结果
     *
     * @param defaultAccount 默认账号
     */
    void createAccountResult(AccountInfo defaultAccount);

    /**
     * 开始登录
     *
     * @param expectAccountInfo 期望登录信息
     */
    void loginStart(AccountInfo expectAccountInfo);

    /**
     * 登录结果
     *
     * @param expectAccountInfo 期望登录信息
     * @param success           是否成功，false 失败
     * @param errorCode         失败原因  success为false时，有效
     */
    void loginResult(AccountInfo expectAccountInfo, boolean success, int errorCode);
}
