package com.transsion.gamecore.example;

import android.app.Activity;
import android.os.Bundle;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.account.LoginCallBack;
import com.transsion.gamecore.apihelper.SignUploadHelper;
import com.transsion.gamecore.bean.AccountInfo;

/**
 * The example game's screen: reads its ad unit ids, in the background creates the device account and
 * uploads the app's signature; its sign-in button logs the player in through the store app.
 */
public class ExampleActivity extends Activity {

    /**
     * Both fields are written on other threads (the library executor, the login callback) and
     * polled by the test thread; volatile makes each write visible there.
     */
    volatile String loginResult;
    volatile AccountInfo account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameCoreInitializer core = GameCoreInitializer.get();
        System.out.println("ad units: banner=" + core.getBannerUnitId() + " interstitial=" + core.getInterstitialUnitId()
                + " reward=" + core.getRewardUnitId() + " native=" + core.getNativeUnitId() + " appOpen=" + core.getAppOpenUnitId());
        // The account lookup and the signature upload run on the library executor, off the main
        // thread; the account lookup runs first, and only its result is kept.
        core.executor.execute(() -> {
            account = AccountHelper.getAccountInfo();
            SignUploadHelper.doUpload();
        });
    }

    /**
     * The game's sign-in button.
     */
    void login() {
        AccountHelper.login(this, new LoginCallBack() {
            @Override
            public void onSuccess(String authCode, String userId) {
                // Exactly one of the two callbacks sets loginResult, so a non-null value means
                // sign-in has finished either way.
                loginResult = "auth code " + authCode + ", uid " + userId;
            }

            @Override
            public void onFail(String error) {
                loginResult = "failed: " + error;
            }
        });
    }
}
