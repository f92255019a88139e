/*
 * Reports SDK steps as game_sdk_trigger analytics events through AthenaHelper. Each step sends a
 * start event and a result event. The two share the action module and element type and differ in
 * result_status: start, success or fail. Every event sets the app key, subsidiary id and net
 * flags. The account, permission and channel-sync steps are reported, while the two mcc hooks send
 * nothing.
 */
package com.transsion.gamecore.statistics;

import android.text.TextUtils;

import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.track.GameCoreTracker;

public class GameCoreStatTracker implements GameCoreTracker {

    @Override
    public void createAccountStart() {
        AthenaHelper.sendEvent("game_sdk_trigger")
                .addAppKey()
                .addSubId()
                .addNet()
                .add(GameCoreAttrs.ACTION_MODULE, Actions.CREATE)
                .add(GameCoreAttrs.ELEMENT_TYPE, ElementTypes.ACCOUNT)
                .add(GameCoreAttrs.RESULT_STATUS, "start")
                .submit();
    }

    @Override
    public void createAccountResult(AccountInfo accountInfo) {
        AthenaHelper.sendEvent("game_sdk_trigger")
                .addAppKey()
                .addSubId()
                .addNet()
                .add(GameCoreAttrs.UUID, accountInfo.uid)
                .add(GameCoreAttrs.ACTION_MODULE, Actions.CREATE)
                .add(GameCoreAttrs.ELEMENT_TYPE, ElementTypes.ACCOUNT)
                .add(GameCoreAttrs.RESULT_STATUS, "success")
                .submit();
    }

    @Override
    public void loginStart(AccountInfo accountInfo) {
        AthenaHelper.DataBuild dataBuild = AthenaHelper.sendEvent("game_sdk_trigger")
                .addAppKey()
                .addSubId()
                .addNet()
                .add(GameCoreAttrs.UUID, accountInfo.uid)
                .add(GameCoreAttrs.ACTION_MODULE, Actions.LOGIN)
                .add(GameCoreAttrs.ELEMENT_TYPE, ElementTypes.ACCOUNT)
                .add(GameCoreAttrs.RESULT_STATUS, "start");

        if (!TextUtils.isEmpty(accountInfo.uid)) {
            dataBuild.add(GameCoreAttrs.USER_ID, accountInfo.uid);
        }
        dataBuild.submit();
    }

    @Override
    public void loginResult(AccountInfo accountInfo, boolean isSuccess, int code) {
        AthenaHelper.DataBuild dataBuild = AthenaHelper.sendEvent("game_sdk_trigger")
                .addAppKey()
                .addSubId()
                .addNet()
                .add(GameCoreAttrs.UUID, accountInfo.uid)
                .add(GameCoreAttrs.ACTION_MODULE, Actions.LOGIN)
                .add(GameCoreAttrs.ELEMENT_TYPE, ElementTypes.ACCOUNT)
                .add(GameCoreAttrs.RESULT_STATUS, isSuccess ? "success" : "fail");

        if (!TextUtils.isEmpty(accountInfo.uid)) {
            dataBuild.add(GameCoreAttrs.USER_ID, accountInfo.uid);
        }
        dataBuild.submit();
    }

    @Override
    public void mccStart() {

    }

    @Override
    public void mccResult(boolean isSuccess, String mcc) {

    }

    @Override
    public void requestPermissionStart(String permission) {
        if (permission == null || permission.trim().length() == 0) {
            return;
        }
        AthenaHelper.sendEvent("game_sdk_trigger")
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
                .add(GameCoreAttrs.RESULT_STATUS, "start")
                .submit();
    }

    @Override
    public void permissionResult(String permission, boolean isSuccess) {
        if (permission == null || permission.trim().length() == 0) {
            return;
        }
        AthenaHelper.sendEvent("game_sdk_trigger")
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
                .add(GameCoreAttrs.RESULT_STATUS, isSuccess ? "success" : "fail")
                .submit();
    }

    @Override
    public void channelSyncStart(String platform) {
        AthenaHelper.sendEvent("game_sdk_trigger")
                .addAppKey()
                .addSubId()
                .addNet()
                .add(GameCoreAttrs.ACTION_MODULE, Actions.SYNC)
                .add(GameCoreAttrs.ELEMENT_TYPE, ElementTypes.CHANNEL)
                .add(GameCoreAttrs.RESULT_STATUS, "start")
                .submit();

    }

    @Override
    public void channelSyncResult(boolean isSuccess, int code) {
        AthenaHelper.sendEvent("game_sdk_trigger")
                .addAppKey()
                .addSubId()
                .addNet()
                .add(GameCoreAttrs.ACTION_MODULE, Actions.SYNC)
                .add(GameCoreAttrs.ELEMENT_TYPE, ElementTypes.CHANNEL)
                .add(GameCoreAttrs.RESULT_STATUS, isSuccess ? "success" : "fail")
                .submit();
    }
}
