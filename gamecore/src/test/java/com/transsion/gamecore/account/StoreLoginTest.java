/*
 * Robolectric tests of the store-app login in AccountHelper. With the store app installed, a login
 * goes through the auth-code callback to the back end and ends in the game's onSuccess. Without
 * it, an upgrade dialog is shown, either now or on the next resumed activity. Non-success auth
 * replies are retried twice before a login-again dialog, whose OK button starts over. Prompts for
 * a destroyed activity wait for the next one, and a back-end refusal ends in onFail. An
 * interceptor added once records the uids of the decrypted /user/loginUser replies.
 */
package com.transsion.gamecore.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.transsion.game.communi.bean.OAuth2Request;
import com.transsion.game.communi.bean.OAuth2Response;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.R;
import com.transsion.gamecore.TestSupport;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.httprequest.GameSdkRetrofitConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import backend.BackendServer;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class StoreLoginTest {
    private static final String LOGIN_USER = "/user/loginUser";
    /** The uids of the back end's store-login replies, decrypted. */
    private static final List<String> uids = new CopyOnWriteArrayList<>();
    /**
     * Set once the interceptor is added, so later tests do not add a second one that records each
     * uid twice.
     */
    private static boolean intercepting;

    /** What the game's LoginCallBack got: "ok authCode uid" or "fail error". */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Records every callback outcome as a string so that tests can compare whole sequences.
     */
    private final LoginCallBack callBack = new LoginCallBack() {
        @Override
        public void onSuccess(String authCode, String userId) {
            results.add("ok " + authCode + " " + userId);
        }

        @Override
        public void onFail(String error) {
            results.add("fail " + error);
        }
    };

    /** Init as a game does, with or without the store app, and a resumed activity. */
    private static Activity start(boolean storeApp) throws Exception {
        if (!intercepting) {
            intercepting = true;
            TestSupport.backend();
            GameSdkRetrofitConfig.addInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                // Only login replies are read; the others pass through unchanged.
                if (chain.request().url().encodedPath().equals(LOGIN_USER)) {
                    // peekBody copies up to 65536 bytes and leaves the body for the library.
                    JsonObject reply = JsonParser.parseString(response.peekBody(1 << 16).string()).getAsJsonObject();
                    // A refused reply carries no data, so it adds no uid.
                    if (reply.has("data")) {
                        uids.add(JsonParser.parseString(BackendServer.decrypt(reply.get("data").getAsString()))
                                .getAsJsonObject().get("uid").getAsString());
                    }
                }
                return response;
            });
        }
        TestSupport.init("debug");
        // Clears any dialog an earlier test left pending, which would otherwise show when the
        // activity below resumes.
        AccountHelper.pendingDialog = null;
        // The store app's presence is set up by installing a package under its name.
        if (storeApp) {
            PackageInfo store = new PackageInfo();
            store.packageName = "net.bat.store";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        }
        // setup takes the activity through onResume, so it is the resumed activity when the login
        // starts.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    private static long count(List<String> results, String prefix) {
        return results.stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void loginWithTheStoreAppEndsInOnSuccessWithTheBackEndsUid() throws Exception {
        Activity activity = start(true);
        AccountHelper.login(activity, callBack);
        // Waits for both the callback and the success toast.
        TestSupport.await(() -> !results.isEmpty() && ShadowToast.showedToast(string(R.string.loginSuccess)));
        List<BackendServer.Received> logins = TestSupport.backend().received(LOGIN_USER);
        JsonObject sent = JsonParser.parseString(logins.get(logins.size() - 1).body).getAsJsonObject();
        String uid = uids.get(uids.size() - 1);
        // The callback gets the auth code sent to the back end and the uid the back end answered
        // with.
        assertEquals(List.of("ok " + sent.get("authorCode").getAsString() + " " + uid), results);
        // The request's platform is the init's channel.
        assertEquals(GameCoreInitializer.get().channel, sent.get("platform").getAsString());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.login), message(loading));
        // The loading dialog showed the login text and was dismissed once the login finished.
        assertFalse(loading.isShowing());
        String account = EncryptedSpUtil.getSecuritySp().getString("sp.key.user.info", null);
        // The back end's uid is also stored with the account.
        assertEquals(uid, new Gson().fromJson(account, AccountInfo.class).uid);
    }

    @Test
    public void withoutTheStoreAppTheUpgradeDialogShowsNowOrWhenAnActivityResumes() throws Exception {
        Activity activity = start(false);
        AccountHelper.login(activity, callBack);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.upgradeAHA), message(upgrade));
        assertTrue(upgrade.isShowing());
        // The first dialog shown in this test is no longer showing, while the upgrade dialog is.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        // The game gets exactly one onFail for the missing store app.
        assertEquals(1, count(results, "fail"));

        // A game calling with no activity on screen: the dialog waits for the next resumed one.
        upgrade.dismiss();
        // With no activity, nothing is shown now; the upgrade is only marked pending.
        AccountHelper.login(null, callBack);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(upgrade, ShadowDialog.getLatestDialog());
        // Resuming a new activity shows a fresh upgrade dialog and clears the pending mark.
        Robolectric.buildActivity(Activity.class).setup();
        Dialog held = ShadowDialog.getLatestDialog();
        assertNotSame(upgrade, held);
        assertEquals(string(R.string.upgradeAHA), message(held));
        assertTrue(held.isShowing());
        assertNull(AccountHelper.pendingDialog);
    }

    @Test
    public void nonSuccessAuthRepliesEndInTheLoginAgainDialogWhoseOkStartsOver() throws Exception {
        Activity activity = start(true);
        // Set directly, so the auth-code callback is driven without calling login.
        AccountHelper.loginCallBack = callBack;
        AccountHelper.retryCount = 0;
        int sent = TestSupport.backend().received(LOGIN_USER).size();
        // A refusal, an empty body and a reply without fields
        for (String body : new String[]{"{\"code\":\"1001\",\"message\":\"refused\"}", "", "{}"}) {
            // Each body goes straight to the callback as if it were the store app's answer.
            new AuthCodeCallback().response(new OAuth2Request(activity.getPackageName()), new OAuth2Response(body));
        }
        // The first two failures ask the store app again (it answers); the third gives up.
        TestSupport.await(() -> count(results, "ok") == 2);
        // The error text is the reply's message for the refusal, and null for the empty and
        // field-less bodies.
        assertEquals(List.of("fail refused", "fail null", "fail null"),
                results.stream().filter(r -> r.startsWith("fail")).collect(Collectors.toList()));
        assertEquals(sent + 2, TestSupport.backend().received(LOGIN_USER).size());
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.loginAgain), message(again));
        assertTrue(again.isShowing());

        ((ViewGroup) again.findViewById(R.id.layout_button)).getChildAt(0).performClick();
        // OK, the first child of the button row, dismisses the dialog and resets retryCount before
        // logging in again.
        assertFalse(again.isShowing());
        assertEquals(0, AccountHelper.retryCount);
        TestSupport.await(() -> count(results, "ok") == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // The restart makes one more back-end login, for sent + 3 in all.
        assertEquals(sent + 3, TestSupport.backend().received(LOGIN_USER).size());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.login), message(loading));
        // The loading dialog of the restarted login was dismissed once it finished.
        assertFalse(loading.isShowing());
    }

    @Test
    public void aPromptForAnActivityDestroyedMeanwhileWaitsForTheNextOne() throws Exception {
        start(true);
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        // On a live activity, the loading dialog shows.
        new LoadingDialogTask(gone.get()).run();
        Dialog loading = ShadowDialog.getLatestDialog();
        gone.pause().stop().destroy();
        new LoadingDialogTask(gone.get()).run();
        new LoginAgainDialogTask(gone.get()).run();
        // After destruction neither task shows a dialog: the loading task does nothing visible and
        // the login-again task marks its dialog pending.
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals(AccountHelper.PendingDialog.LoginAgain, AccountHelper.pendingDialog);
        // The next resumed activity shows the pending login-again dialog.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(string(R.string.loginAgain), message(ShadowDialog.getLatestDialog()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The upgrade task on the destroyed activity is likewise held until the next resume.
        new UpgradeAhaDialogTask(gone.get()).run();
        assertEquals(AccountHelper.PendingDialog.Upgrade, AccountHelper.pendingDialog);
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(string(R.string.upgradeAHA), message(ShadowDialog.getLatestDialog()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLoginTheBackEndRefusesEndsInOnFail() throws Exception {
        start(true);
        AccountHelper.loginCallBack = callBack;
        // An empty auth code is a request the back end refuses.
        new AuthCodeCallback().response(new OAuth2Request("game"),
                new OAuth2Response("{\"code\":\"1000\",\"message\":\"success\",\"data\":{\"authCode\":\"\"}}"));
        TestSupport.await(() -> !results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The back end's refusal reaches onFail as "login failed, state 1".
        assertEquals(List.of("fail login failed, state 1"), results);
        // A refused login shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
