/*
 * Handles the player account. A device identity is built once from hardware and platform values,
 * stored as JSON in encrypted shared preferences, and filled in with the back end's uid and token
 * by two sign-in paths. getAccountInfo reads or creates the stored record and starts a background
 * account sync that proceeds only while the state is logged out; a failed sync attaches a
 * network-state observer that retries when the network returns. The store-app path asks for an
 * auth code up to three times, then exchanges it for a uid and reports to the game's callback.
 * Reads and writes of the record go through class-locked methods guarded against nested calls.
 */
package com.transsion.gamecore.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.transsion.game.communi.OAuth2Manager;
import com.transsion.game.communi.bean.OAuth2Request;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.api.AccountSyncService;
import com.transsion.gamecore.api.LoginService;
import com.transsion.gamecore.bean.AccountSyncRequest;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.LoginResponse;
import com.transsion.gamecore.bean.NetworkInterfaceInfo;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.netstate.NetState;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.DeviceParams;
import com.transsion.gamecore.util.HexUtil;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.UUID;

import retrofit2.Call;

/**
 * 账号
 */
@SuppressLint("ApplySharedPref")
public class AccountHelper extends AccountStore {

    private static final String TAG = "UserHelper";
    private static final boolean DEBUG = false;
    private static final String SP_KEY_USER_INFO = "sp.key.user.info";
    /**
     * Sync state is LOGOUT, then LOGIN_ING while a request is in flight, then LOGIN after success.
     * Only LOGOUT lets a new sync start.
     */
    private static volatile int sLogin;
    private static final int LOGOUT = 0;
    private static final int LOGIN_ING = 1;
    private static final int LOGIN = 2;
    /**
     * The retry observer currently attached to the net-state LiveData, or null. It is guarded by
     * the TAG monitor.
     */
    private static volatile Observer<Integer> sNetStateObserver;
    /**
     * Counts finished sync attempts, both successes and failures, and is passed to the tracker
     * with each result.
     */
    private static int sLoginCount;

    /**
     * Store sign-in state: the resumed activity (ActivityLifecycleTracker keeps it), a dialog
     * waiting for one, the game's callback and the dialogs on screen. authCode is AccountStore's.
     */
    static volatile WeakReference<Activity> activityRef;
    static volatile PendingDialog pendingDialog;
    static volatile LoginCallBack loginCallBack;
    static volatile int retryCount;
    static AlertDialog loadingDialog;
    static AlertDialog loginAgainDialog;
    static AlertDialog upgradeDialog;
    /**
     * retryCount starts at 0, so the first request and two retries run. On the third failure
     * ++retryCount reaches 3 and the login-again dialog is used.
     */
    private static final int MAX_AUTH_CODE_RETRY = 3;

    enum PendingDialog {
        Upgrade, LoginAgain
    }

    interface LoginResultListener {
    }

    /**
     * Logs the player in through the store app: a loading dialog on the activity, an auth code
     * from the store app, then the back end's uid; the outcome reaches the callback.
     */
    public static void login(Activity activity, LoginCallBack callBack) {
        // The activity is held weakly so a finished activity can be collected while the request is
        // pending. Each call replaces the previous callback and resets the retry count.
        activityRef = new WeakReference<>(activity);
        loginCallBack = callBack;
        retryCount = 0;
        prepareLogin();
        login();
    }

    static void prepareLogin() {
        // Drops any code and waiting dialog left by an earlier attempt before a new request
        // starts.
        authCode = "";
        pendingDialog = null;
        final Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            // Dialogs have to be created on the main thread, so the loading dialog is posted
            // through the main-thread handler.
            GameCoreInitializer.get().mainThreadHandler.post(new LoadingDialogTask(activity));
        }
    }

    static void login() {
        final Application application = GameCoreInitializer.getApp();
        OAuth2Manager.requestAuthCode(application, new OAuth2Request(application.getPackageName()),
                new AuthCodeCallback());
    }

    /**
     * Asks again while under the bound; past it the login-again dialog replaces the loading one,
     * or waits for an activity to resume.
     */
    static void onAuthCodeFailed() {
        if (++retryCount < MAX_AUTH_CODE_RETRY) {
            login();
            return;
        }
        final Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            pendingDialog = PendingDialog.LoginAgain;
        } else {
            GameCoreInitializer.get().mainThreadHandler.post(new LoginAgainDialogTask(activity));
        }
    }

    /**
     * Exchanges the auth code for the player's uid, which is stored with the device account.
     */
    static void onAuthCodeObtained() {
        // Copied into a local before the network call, so the success callback reports the code
        // this request used even if authCode changes meanwhile.
        final String obtainedCode = authCode;
        final GameCoreInitializer initializer = GameCoreInitializer.get();
        GcmEncryptResult encryptResult = DataParse.requestFormat(new AccountSyncRequest(obtainedCode, initializer.channel));
        // A failed request encryption counts as an auth-code failure and so uses up one retry.
        if (encryptResult == null) {
            onAuthCodeFailed();
            return;
        }
        RetrofitHelper.create(LoginService.class).loginUser(encryptResult.requestFormat)
                .enqueue(new EncryptCB<LoginResponse>() {
                    private LoginResponse response;

                    @Override
                    public void successful(boolean success, int code, @Nullable LoginResponse data) {
                        // A response counts as a login only when it decodes and carries a uid. It
                        // is written to the stored account without a tracker.
                        if (success && data != null && data.uid != null) {
                            response = data;
                            writeAccountInfo(data, null);
                        }
                    }

                    @Override
                    public void end(int state, boolean result) {
                        // The loading dialog is dismissed on the main thread whatever the outcome.
                        initializer.mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                            }
                        });
                        // The game callback is read once and called directly from end, not posted
                        // to the main thread. A success also posts a toast.
                        final LoginCallBack callBack = loginCallBack;
                        if (response != null) {
                            initializer.mainThreadHandler.post(new LoginSuccessToast(null));
                            if (callBack != null) {
                                callBack.onSuccess(obtainedCode, response.uid);
                            }
                        } else if (callBack != null) {
                            // A failure here goes through neither the retry count nor the
                            // login-again dialog.
                            callBack.onFail("login failed, state " + state);
                        }
                    }
                });
    }

    @NonNull
    public static AccountInfo getAccountInfo() {
        final TrackerAccount tracker = TrackerHelper.getTracker(TrackerAccount.class);
        return getAccountInfo(tracker);
    }

    @NonNull
    public static AccountInfo getAccountInfo(@Nullable TrackerAccount tracker) {
        @SuppressLint("HardwareIds")
        AccountInfo accountInfo = readOrCreateAccountSafely(tracker);

        // Starts the background sync, which returns at once unless the state is LOGOUT. When it
        // proceeds, it sets appKey and clears subId on this same object before the object is
        // returned.
        login(accountInfo, tracker);
        return accountInfo;
    }

    public static Pair<AccountInfo, byte[]> getAccountDigest(AccountInfo accountInfo) {
        // Layout: 16 bytes gAID, 16 uuid, 8 androidId and 6 wlan0, then a 4-byte length with the
        // uid bytes, then a 4-byte length with the appKey bytes. A 3-byte uid and an 8-byte appKey
        // give 16+16+8+6+4+3+4+8 = 65, which the puts below fill exactly.
        int length = 16 +
                16 +
                8 +
                6 +
                4 + (accountInfo.uid == null ? 0 : accountInfo.uid.getBytes().length) +
                4 + (GameCoreInitializer.get().appKey.getBytes().length);

        final ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        // toBytes forces each hex field to its fixed width, so a missing or malformed value still
        // takes its full slot as zeros.
        byteBuffer.put(toBytes(accountInfo.gAID, 16));
        byteBuffer.put(toBytes(accountInfo.uuid, 16));
        byteBuffer.put(toBytes(accountInfo.androidId, 8));
        byteBuffer.put(toBytes(accountInfo.wlan0, 6));
        final int uidSize = accountInfo.uid == null ? 0 : accountInfo.uid.getBytes().length;
        // ByteBuffer writes ints big-endian by default. A null uid is written as length 0 with no
        // bytes after it.
        byteBuffer.putInt(uidSize);
        if (uidSize > 0) {
            byteBuffer.put(accountInfo.uid.getBytes());
        }
        byteBuffer.putInt(GameCoreInitializer.get().appKey.getBytes().length);
        byteBuffer.put(GameCoreInitializer.get().appKey.getBytes());
        return Pair.create(accountInfo, byteBuffer.array());
    }

    public static Pair<AccountInfo, byte[]> getAccountDigest(TrackerAccount tracker) {
        AccountInfo accountInfo = getAccountInfo(tracker);
        return getAccountDigest(accountInfo);
    }

    /**
     * Fits parsed bytes into exactly size bytes. Null input or a failed parse gives all zeros, and
     * a longer result keeps its first size bytes. A shorter result is right-aligned behind leading
     * zeros, so 2 parsed bytes in a size of 4 land at indexes 2 and 3.
     */
    private static byte[] toBytes(String hex, int size) {
        if (hex == null) {
            return new byte[size];
        }
        final byte[] bytes = HexUtil.hex16ToByteArray(hex);
        if (bytes == null) {
            return new byte[size];
        }
        if (bytes.length == size) {
            return bytes;
        }
        final byte[] output = new byte[size];
        if (bytes.length > size) {
            System.arraycopy(bytes, 0, output, 0, size);
        } else {
            System.arraycopy(bytes, 0, output, size - bytes.length, bytes.length);
        }
        return output;
    }

    /**
     * True both while a sync is in flight and after success, which is what stops duplicate
     * requests.
     */
    private static boolean nonLogout() {
        return sLogin != LOGOUT;
    }

    private static void login(AccountInfo accountInfo, TrackerAccount trackerAccount) {
        if (nonLogout()) {
            return;
        }

        // Set before any work so a concurrent getAccountInfo call returns early. Every exit below
        // puts it back to LOGOUT unless the sync succeeds.
        sLogin = LOGIN_ING;
        final GameCoreInitializer initializer = GameCoreInitializer.get();
        accountInfo.appKey = initializer.appKey;
        // This version takes no sub id (Builder.setSubId ignores its value).
        accountInfo.subId = null;

        GcmEncryptResult encryptResult = DataParse.requestFormat(accountInfo);
        if (encryptResult == null) {
            // Encryption failure resets the state without touching the network observer.
            sLogin = LOGOUT;
            return;
        }

        if (trackerAccount != null) {
            trackerAccount.loginStart(accountInfo);
        }

        AccountSyncService service = RetrofitHelper.create(AccountSyncService.class);
        Call<EncryptResponseFormat> call = service.login(encryptResult.requestFormat);
        //noinspection unchecked
        call.enqueue(new EncryptCB<LoginResponse>() {

            // Set only when the response decodes to a non-null body. end uses this flag, not the
            // transport result, to decide the outcome.
            private boolean successful;

            @Override
            public void successful(boolean decodeResultCorrect, int code, @Nullable LoginResponse data) {
                if (!decodeResultCorrect || data == null) {
                    return;
                }
                successful = true;
                writeAccountInfo(data, trackerAccount);
            }


            @Override
            public void end(int responseCode, boolean requestSuccess) {
                sLoginCount++;
                // Success stops the network-based retry. Failure attaches it, so the next non-lost
                // network state triggers another sync.
                sLogin = successful ? LOGIN : LOGOUT;
                if (successful) {
                    removeNetStateObserver();
                } else {
                    addNetStateObserver();
                }

                if (trackerAccount != null) {
                    // Reads the record again so the tracker sees the uid and token that successful
                    // just wrote.
                    final AccountInfo info = readOrCreateAccountSafely(null);
                    trackerAccount.loginResult(info, successful, sLoginCount);
                }
            }
        });
    }

    private static void writeAccountInfo(LoginResponse data, TrackerAccount trackerAccount) {
        // Checked outside the synchronized method, because inside it the class lock is always held
        // and the check would always throw.
        lockSafeCheck();

        writeAccountInfoSafely(data, trackerAccount);
    }

    private synchronized static void writeAccountInfoSafely(LoginResponse data, TrackerAccount trackerAccount) {
        AccountInfo accountInfo = readOrCreateAccount(trackerAccount);
        accountInfo.uid = data.uid;
        accountInfo.token = data.token;
        SharedPreferences sharedPreferences = EncryptedSpUtil.getSecuritySp();
        String json = new Gson().toJson(accountInfo);
        // commit writes synchronously, so the record is stored before the caller goes on; the
        // class suppresses the ApplySharedPref lint for this.
        sharedPreferences.edit()
                .putString(SP_KEY_USER_INFO, json).commit();
    }

    @NonNull
    private static AccountInfo readOrCreateAccountSafely(@Nullable TrackerAccount tracker) {
        lockSafeCheck();

        return readOrCreateAccount(tracker);
    }

    private static void lockSafeCheck() {
        // Java monitors are reentrant, so a call made while this thread already holds the
        // AccountHelper class lock would run nested instead of blocking. An example is a tracker
        // callback made inside readOrCreateAccount. This check throws IllegalStateException in
        // that case.
        final boolean lockInHelper = Thread.holdsLock(AccountHelper.class);
        if (lockInHelper) {
            throw new IllegalStateException("即将进入堆栈溢出啦");
        }
    }

    @NonNull
    private synchronized static AccountInfo readOrCreateAccount(@Nullable TrackerAccount tracker) {
        final SharedPreferences sp = EncryptedSpUtil.getSecuritySp();
        String userInfoJson = sp.getString(SP_KEY_USER_INFO, null);
        final Gson gson = new Gson();
        AccountInfo userInfo = null;
        // Missing or empty stored JSON means there is no account yet. A new identity is generated,
        // with the tracker notified before and after.
        if (userInfoJson == null || userInfoJson.length() <= 0) {
            if (tracker != null) {
                tracker.createAccountStart();
            }

            userInfo = generateUserInfo();
            String json = gson.toJson(userInfo);
            sp.edit()
                    .putString(SP_KEY_USER_INFO, json).commit();

            if (tracker != null) {
                tracker.createAccountResult(userInfo);
            }
        } else {
            userInfo = gson.fromJson(userInfoJson, AccountInfo.class);

            boolean needWrite = false;
            if (userInfo != null) {
                // A record saved while gAID was unavailable gets it filled in on a later read, and
                // is rewritten only when that happens.
                if (userInfo.gAID == null) {
                    String formatGAID = getFormatGAID();
                    if (formatGAID != null) {
                        userInfo.gAID = formatGAID;
                        needWrite = true;
                    }
                }
            }
            if (needWrite) {
                String json = gson.toJson(userInfo);
                sp.edit()
                        .putString(SP_KEY_USER_INFO, json).commit();
            }
        }
        return userInfo;
    }

    private static String getFormatGAID() {
        final String gaId = DeviceParams.gAId();
        return gaId == null ? null : gaId.replace("-", "");
    }

    private static String getFormatUUID() {
        final String uuid = UUID.randomUUID().toString();
        // A random UUID in its 36-character 8-4-4-4-12 form becomes 32 hex characters, which is 16
        // bytes for the uuid slot of the digest.
        return uuid.replace("-", "");
    }

    private static void addNetStateObserver() {
        // Locks on the TAG string constant, shared by add and remove, so at most one observer is
        // attached at a time.
        synchronized(TAG) {
            if (sNetStateObserver != null) {
                return;
            }
            final Observer<Integer> netStateObserver = createNetStateObserver();
            sNetStateObserver = netStateObserver;
            // LiveData.observeForever must run on the main thread, hence the post. The field is
            // set first, so a second call returns before the post has run.
            GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    NetStateSync.getNetStateLiveData().observeForever(netStateObserver);
                }
            });
        }
    }

    private static void removeNetStateObserver() {
        synchronized(TAG) {
            final Observer<Integer> netStateObserver = sNetStateObserver;
            if (netStateObserver == null) {
                return;
            }
            sNetStateObserver = null;
            // The field is cleared under the lock, and the captured observer is removed on the
            // main thread, where LiveData requires it.
            GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    NetStateSync.getNetStateLiveData().removeObserver(netStateObserver);
                }
            });
        }
    }

    private static Observer<Integer> createNetStateObserver() {
        return new Observer<Integer>() {
            @Override
            public void onChanged(final Integer netState) {
                // Ignores lost-network events and any state other than logged out. Otherwise the
                // sync runs on the executor, off the main thread that delivers LiveData changes.
                if (netState == NetState.LOST) {
                    return;
                }

                if (nonLogout()) {
                    return;
                }

                GameCoreInitializer.get().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        getAccountInfo(TrackerHelper.getTracker(TrackerAccount.class));
                    }
                });
            }
        };
    }

    /**
     * Builds a new identity from device ids, build properties and a fresh random uuid. time
     * records when the identity was created, in epoch milliseconds.
     */
    private static AccountInfo generateUserInfo() {
        final AccountInfo info = new AccountInfo();
        info.gAID = getFormatGAID();
        info.androidId = DeviceParams.androidId();
        final NetworkInterfaceInfo face = DeviceParams.getWlanAndP2p0();
        info.wlan0 = face.wlan0;
        info.p2p0 = face.p2p0;
        info.uuid = getFormatUUID();
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.hardware = Build.HARDWARE;
        info.fingerprint = Build.FINGERPRINT;
        info.host = Build.HOST;
        info.product = Build.PRODUCT;
        info.sdkInt = Build.VERSION.SDK_INT;
        // SUPPORTED_ABIS exists from Lollipop on. Older releases fall back to the two legacy
        // CPU_ABI fields.
        info.supportedAbis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : new String[] { Build.CPU_ABI, Build.CPU_ABI2};
        info.user = Build.USER;
        info.time = System.currentTimeMillis();

        return info;
    }
}
