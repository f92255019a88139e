/*
 * Runs the example game end to end and prints what each step produced; it asserts nothing. It
 * installs the store package and a signing certificate in the shadow package manager, lets the
 * background pool reach an empty task, then starts ExampleActivity. It waits for the stored device
 * account, then logs in and waits for the login result, the channel sync and a stored sign before
 * printing them with every event recorded by AthenaCust and AthenaAnalytics.
 */
package com.transsion.gamecore.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.transsion.athenacust.AthenaCust;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.gamecore.TestSupport;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.apihelper.SignUploadHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.channel.ChanneltHelper;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the example game under Robolectric, with the store app installed and a signing certificate,
 * and prints what each step returned and the events the analytics stand-ins received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo store = new PackageInfo();
        store.packageName = "net.bat.store";
        // Login goes through the store app, so its package must be installed first.
        shadowOf(pm).installPackage(store);
        // Gives the app one signature, which the sign upload fingerprints.
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("0123456789abcdef")};
        // Blocks until that pool has reached this empty task before the activity is started.
        SingleThreadPoolUtil.submit(() -> { }).get();

        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The activity's own field is set as soon as getAccountInfo returns; the loop also waits
        // until the stored account has a uid.
        TestSupport.await(() -> game.account != null && storedAccount().uid != null);
        AccountInfo account = storedAccount();
        System.out.println("device account: uuid " + account.uuid + ", uid " + account.uid + ", token " + account.token);
        game.login();
        // doUpload returns null until a sign is stored, so calling it here both checks for the
        // upload and lets a pending one start.
        TestSupport.await(() -> game.loginResult != null && ChanneltHelper.isChannelSynced()
                && SignUploadHelper.doUpload() != null);
        System.out.println("store sign-in login: " + game.loginResult);
        System.out.println("stored channel: " + ChanneltHelper.getChannel());
        System.out.println("stored sign: " + SignUploadHelper.doUpload());
        for (AthenaCust.Event e : AthenaCust.EVENTS) {
            System.out.println("event (AthenaCust): " + e);
        }
        for (AthenaAnalytics.Event e : AthenaAnalytics.EVENTS) {
            System.out.println("event (AthenaAnalytics): " + e);
        }
    }

    /** The stored device account, read off the main thread as the library requires. */
    private static AccountInfo storedAccount() {
        // supplyAsync runs the read on the common ForkJoinPool, off the main thread, and join
        // blocks until it returns.
        return CompletableFuture.supplyAsync(AccountHelper::getAccountInfo).join();
    }
}
