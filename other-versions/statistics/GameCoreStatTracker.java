/*
 * Implements GameCoreTracker by reporting each account and permission step to both backends.
 * Firebase gets an event whose name encodes the step. Athena gets a game_sdk_trigger event whose
 * action_module, element_type and result_status attributes encode it. App key, sub id and network
 * are requested through AthenaHelper flags. Account identifiers come from the AccountInfo argument
 * for account steps and through flags for permission steps. The mcc callbacks report nothing.
 */
package com.transsion.gamecore.statistics;

import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.GameCoreTracker;

public class GameCoreStatTracker implements GameCoreTracker {

    /**
     * A fresh Bundle per call keeps one event's parameters from leaking into the next.
     */
    private Bundle getBundle() {
        return new Bundle();
    }

    @Override
    public void createAccountStart() {

        // 上传firebase 统计
        FirebaseHelper.logEvent(GameCoreEvents.CREATE_ACCOUNT_START, null);

        //上传athena 统计
        AthenaHelper.sendEvent(GameCoreEvents.TRIGGER)
                .addAppKey()
                .addSubId()
                .addNet()
                .add(GameCoreAttrs.ACTION_MODULE, Actions.CREATE)
                .add(GameCoreAttrs.ELEMENT_TYPE, ElementTypes.ACCOUNT)
                .add(GameCoreAttrs.RESULT_STATUS, Results.START)
                .submit();
    }

    /**
     * accountInfo must be non-null; wlan0, uuid and androidId are added as they are, even when
     * empty.
     */
    @Override
    public void createAccountResult(AccountInfo accountInfo) {
        // 上传firebase 统计
        FirebaseHelper.logEvent(GameCoreEvents.CREATE_ACCOUNT_SUCCESS, null);

        //上传athena 统计
        AthenaHelper.sendEvent(GameCoreEvents.TRIGGER)
                .addAppKey()
                .addSubId()
                .addNet()
                .add(GameCoreAttrs.WLAN0, accountInfo.wlan0)
                .add(GameCoreAttrs.UUID, accountInfo.uuid)
                .add(GameCoreAttrs.ANDROID_ID, accountInfo.androidId)
                .add(GameCoreAttrs.ACTION_MODULE, Actions.CREATE)
                .add(GameCoreAttrs.ELEMENT_TYPE, ElementTypes.ACCOUNT)
                .add(GameCoreAttrs.RESULT_STATUS, Results.SUCCESS)
                .submit();
    }

    /**
     * 用户登录
     */
    @Override
    public void loginStart(AccountInfo accountInfo) {
        // The Firebase login bundle carries only sub id and network; account identifiers go to
        // Athena alone.
        Bundle bundle = getBundle();
        GameCoreInitializer gameCoreInitializer = GameCoreInitializer.get();

        final String subId = gameCoreInitializer.subId;
        // Blank sub ids are trimmed away here, while Athena's flag path uses TextUtils.isEmpty;
        // for example a sub id of " " is left out of the Firebase bundle but sent to Athena.
        if (subId != null && subId.trim().length() > 0) {
            bundle.putString(GameCoreAttrs.SUB_ID, subId);
        }
        bundle.putString(GameCoreAttrs.NET, NetStateSync.getNetGeneralName());
        // 上传firebase 统计
        FirebaseHelper.logEvent(GameCoreEvents.LOGIN_START, bundle);
        //上传athena 统计
        AthenaHelper.DataBuild dataBuild = AthenaHelper.sendEvent(GameCoreEvents.TRIGGER)
                .addAppKey()
                .addSubId()
                .addNet()
                .add(GameCoreAttrs.WLAN0, accountInfo.wlan0)
                .add(GameCoreAttrs.UUID, accountInfo.uuid)
                .add(GameCoreAttrs.ANDROID_ID, accountInfo.androidId)
                .add(GameCoreAttrs.ACTION_MODULE, Actions.LOGIN)
                .add(GameCoreAttrs.ELEMENT_TYPE, ElementTypes.ACCOUNT)
                .add(GameCoreAttrs.RESULT_STATUS, Results.START);
        // uid is added only when non-empty, unlike the other identifiers above, which are added
        // unconditionally.
        if (!TextUtils.isEmpty(accountInfo.uid)){
            dataBuild .add(GameCoreAttrs.USER_ID, accountInfo.uid);
        }
                dataBuild   .submit();
    }

    @Override
    public void loginResult(AccountInfo accountInfo, boolean successful, int tryCount) {
//        上传firebase 统计
        Bundle bundle = getBundle();
        GameCoreInitializer gameCoreInitializer = GameCoreInitializer.get();

        final String subId = gameCoreInitializer.subId;
        if (subId != null && subId.trim().length() > 0) {
            bundle.putString(GameCoreAttrs.SUB_ID, subId);
        }
        // Only a successful login carries try_count; a failed one sends sub id and net only.
        if (successful) {
            bundle.putInt(GameCoreAttrs.TRY_COUNT, tryCount);
        }
        bundle.putString(GameCoreAttrs.NET, NetStateSync.getNetGeneralName());
        // The outcome selects the Firebase event name, login_success or login_fail, while Athena
        // keeps one event name and varies result_status.
        FirebaseHelper.logEvent(successful ? GameCoreEvents.LOGIN_SUCCESS : GameCoreEvents.LOGIN_FAIL, bundle);

        //上传athena 统计
        AthenaHelper.DataBuild dataBuild = AthenaHelper.sendEvent(GameCoreEvents.TRIGGER)
                .addAppKey()
                .addSubId()
                .addNet()
                .add(GameCoreAttrs.WLAN0, accountInfo.wlan0)
                .add(GameCoreAttrs.UUID, accountInfo.uuid)
                .add(GameCoreAttrs.ANDROID_ID, accountInfo.androidId)
                .add(GameCoreAttrs.ACTION_MODULE, Actions.LOGIN)
                .add(GameCoreAttrs.ELEMENT_TYPE, ElementTypes.ACCOUNT)
                .add(GameCoreAttrs.RESULT_STATUS, successful ? Results.SUCCESS : Results.FAIL);
        if (!TextUtils.isEmpty(accountInfo.uid)){
            dataBuild .add(GameCoreAttrs.USER_ID, accountInfo.uid);
        }
        dataBuild   .submit();
    }

    @Override
    public void mccStart() {

    }

    @Override
    public void mccResult(boolean success, String mcc) {
    }

    @Override
    public void requestPermissionStart(String permission) {
        // A null or blank permission returns before any event is sent, so nothing reaches either
        // backend.
        if (permission == null || permission.trim().length() == 0)
            return;
        // Splitting on literal dots keeps the last segment, for example
        // "android.permission.CAMERA" gives "CAMERA" and the Firebase event "CAMERA_start"; a name
        // without dots is used whole.
        String[] split = permission.split("\\.");
        String permissionEvent = split[split.length - 1];
        // 上传firebase 统计
        FirebaseHelper.logEvent(permissionEvent + "_" + Results.START, null);
        // 上传athena 统计
        AthenaHelper.sendEvent(GameCoreEvents.TRIGGER)
                .addAppKey()
                .addSubId()
                .addNet()
                .addAndroidId()
                .addUId()
                .addUUID()
                .addWlan0()
                .addNet()
                .add(GameCoreAttrs.ACTION_MODULE, Actions.REQUEST)
                .add(GameCoreAttrs.ELEMENT_TYPE, permission)
                .add(GameCoreAttrs.RESULT_STATUS, Results.START)
                .submit();
    }

    @Override
    public void permissionResult(String permission, boolean grant) {
        if (permission == null || permission.trim().length() == 0)
            return;
        String[] split = permission.split("\\.");
        String permissionEvent = split[split.length - 1];
        // 上传firebase 统计
        FirebaseHelper.logEvent(permissionEvent + "_" + (grant ? Results.SUCCESS : Results.FAIL), null);
        // 上传athena 统计
        AthenaHelper.sendEvent(GameCoreEvents.TRIGGER)
                .addAppKey()
                .addSubId()
                .addNet()
                .addAndroidId()
                .addUId()
                .addUUID()
                .addWlan0()
                .addNet()
                .add(GameCoreAttrs.ACTION_MODULE, Actions.REQUEST)
                .add(GameCoreAttrs.ELEMENT_TYPE, permission)
                .add(GameCoreAttrs.RESULT_STATUS, grant ? Results.SUCCESS : Results.FAIL)
                .submit();
    }
}
