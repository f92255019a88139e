package com.transsion.gamecore.track;

/**
 * 权限
 */
public interface TrackerPermission {

    /**
     * 请求权限开始
     *
     * @param permission 需要请求的权限
     */
    void requestPermissionStart(String permission);

    /**
     * 权限授权结果
     *
     * @param permission 需要请求的权限
     * @param success    是否成功授权
     */
    void permissionResult(String permission, boolean success);
}
