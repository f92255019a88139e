/*
 * Receives the OAuth2Manager result of an auth-code request, records each outcome with
 * AccountTracker, and reports back through AccountHelper's shared static state. A failure whose
 * exception class is simply named NoSuchComponentException leads to the upgrade prompt; any other
 * failure goes to AccountHelper.onAuthCodeFailed. A reply counts as success only when its JSON
 * gives code "1000", message "success" and a data object; then the auth code is stored in
 * AccountHelper and onAuthCodeObtained runs. Every failure path also passes its message to
 * AccountHelper.loginCallBack when one is set.
 */
package com.transsion.gamecore.account;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.transsion.game.communi.OAuth2Manager;
import com.transsion.game.communi.bean.OAuth2Request;
import com.transsion.game.communi.bean.OAuth2Response;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.track.AccountTracker;
import com.transsion.gamecore.util.GameSDKUtils;

class AuthCodeCallback implements OAuth2Manager.Callback {

    @Override
    public void failure(@NonNull OAuth2Request oAuth2Request, @NonNull Throwable throwable) {
        // Matching on the simple class name catches any class with that name, whatever its
        // package, without importing it.
        if (throwable.getClass().getSimpleName().equals("NoSuchComponentException")) {
            new AccountTracker()
                    .action("getAuthCode")
                    .result("fail")
                    .value("need Upgrade Aha")
                    .submit();

            // With no activity reference, or one whose activity is gone, the prompt is recorded in
            // pendingDialog instead of shown.
            if (AccountHelper.activityRef == null || AccountHelper.activityRef.get() == null) {
                AccountHelper.pendingDialog = AccountHelper.PendingDialog.Upgrade;
            } else {
                Activity activity = AccountHelper.activityRef.get();
                GameSDKUtils.LOG.d("showAhaUpgradeDialog.");
                // Dialogs must be built on the main thread, so the task is posted to the shared
                // main-thread handler.
                GameCoreInitializer.get().mainThreadHandler.post(new UpgradeAhaDialogTask(activity));
            }
        } else {
            new AccountTracker()
                    .action("getAuthCode")
                    .result("fail")
                    .value("user not login after 20s")
                    .submit();

            AccountHelper.onAuthCodeFailed();
        }
        GameSDKUtils.LOG.d("exception: ", throwable);

        GameSDKUtils.LOG.d("failure()->" + throwable.getMessage());

        // Reached from both branches, so the caller hears of the failure even while the upgrade
        // prompt is being shown.
        if (AccountHelper.loginCallBack != null) {
            AccountHelper.loginCallBack.onFail(throwable.getMessage());
        }
    }

    @Override
    public void response(@NonNull OAuth2Request oAuth2Request, OAuth2Response oAuth2Response) {
        GameSDKUtils.LOG.d("get auth code, response()->" + oAuth2Response);
        String body = oAuth2Response.body;

        // A null or empty body makes Gson return null: it is read as a reply without fields.
        TokenResponse tokenResponse = new Gson().fromJson(body, TokenResponse.class);
        if (tokenResponse == null) {
            tokenResponse = new TokenResponse();
        }

        // Both code and message must match, and the data must be there; else it is a failure.
        if ("1000".equals(tokenResponse.code) && "success".equals(tokenResponse.message)
                && tokenResponse.data != null) {
            // data.authCode may itself be null; it is stored as is and still treated as success.
            AccountHelper.authCode = tokenResponse.data.authCode;
            GameSDKUtils.LOG.d("auth code received");
            AccountHelper.onAuthCodeObtained();

            new AccountTracker()
                    .action("getAuthCode")
                    .result("success")
                    .submit();
        } else {
            new AccountTracker()
                    .action("getAuthCode")
                    .result("fail")
                    .value(tokenResponse.message)
                    .submit();
            AccountHelper.onAuthCodeFailed();
            if (AccountHelper.loginCallBack != null) {
                AccountHelper.loginCallBack.onFail(tokenResponse.message);
            }
        }

    }

}
