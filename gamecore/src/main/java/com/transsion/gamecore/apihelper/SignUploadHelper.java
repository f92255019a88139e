/*
 * Uploads the SHA-256 fingerprint of the app's signing certificate, together with the app key and
 * package name, and stores the sign string the back end returns. doUpload returns the stored sign;
 * when none is stored it starts an upload and returns that empty value. The sign arrives later
 * through UploadSignCallback, which writes it to EncryptSP. The volatile sSync state keeps a new
 * upload from starting while one runs or after success. A failed upload registers a network-state
 * observer that retries on the executor, and sSyncCount caps the number of finished attempts.
 */
package com.transsion.gamecore.apihelper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.lifecycle.Observer;

import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.UploadSignInfo;
import com.transsion.gamecore.channel.ObserveForeverTask;
import com.transsion.gamecore.channel.RemoveObserverTask;
import com.transsion.gamecore.httprequest.RequestApi;
import com.transsion.gamecore.netstate.NetState;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.EncryptSP;
import com.transsion.gamecore.util.GameSDKUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class SignUploadHelper {
    private static final boolean DEBUG = false;
    private static final String TAG = "SignUploadHelper";

    private static final String SP_KEY_SIGN_UPLOAD = "sp.key.signupload";
    private static String cacheUploadSign;

    private static final int WILL = 0;
    private static final int DOING = WILL + 1;
    private static final int DONE = DOING + 1;

    /**
     * Upload state moves WILL to DOING, and to DONE once the reply is stored; it returns to WILL
     * when the request body cannot be built or, fewer than RETRY_TIMES times, when the upload
     * fails, so later calls are skipped while DOING or DONE.
     */
    static volatile int sSync = WILL;
    private static final int RETRY_TIMES = 5;
    static int sSyncCount = 0;

    public static String doUpload() {
        return readOrCreateUploadSignSafely();
    }

    /**
     * True while an upload runs (DOING), after success (DONE), and also once the retries are used
     * up, since sSync is then left at DOING.
     */
    static boolean nonSync() {
        return sSync != WILL;
    }

    public static void syncUploadSign() {
        if (nonSync()) {
            return;
        }
        // Set before any work, so a network change arriving in the meantime returns early at
        // nonSync.
        sSync = DOING;


        GameCoreInitializer instance = GameCoreInitializer.get();
        UploadSignInfo uploadSignInfo = new UploadSignInfo();
        uploadSignInfo.appKey = instance.appKey;

        Context context = CoreUtil.getContext();
        // signature digests are cached per algorithm
        HashMap signatureCache = c.a_2.a;
        String sha256 = "";
        String packageName;
        ArrayList<String> signatureList;
        // With no context or package name, signatureList stays null and sha256 is sent as the
        // empty string.
        if (context != null && (packageName = context.getPackageName()) != null) {
            if (signatureCache.get("SHA256") != null) {
                signatureList = (ArrayList<String>) signatureCache.get("SHA256");
            } else {
                signatureList = new ArrayList<>();
                try {
                    Signature[] signatures;
                    try {
                        // If the lookup fails, signatures is null, the for-each below throws, and
                        // the outer catch logs it. The empty list is still cached, so sha256 stays
                        // empty.
                        signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                        signatures = null;
                    }
                    for (Signature signature : signatures) {
                        byte[] signatureBytes = signature.toByteArray();
                        // Kept when the digest cannot be computed, so each signature still adds
                        // one entry to the list.
                        String fingerprint = "error!";
                        try {
                            MessageDigest digest = MessageDigest.getInstance("SHA256");
                            if (digest != null) {
                                byte[] hash = digest.digest(signatureBytes);
                                StringBuilder builder = new StringBuilder();
                                for (byte b : hash) {
                                    // OR-ing with 0x100 forces three hex digits, and substring(1,
                                    // 3) keeps the low two. For example, byte 0x0A gives 0x10A,
                                    // then "10a", then "0A".
                                    builder.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3)
                                            .toUpperCase());
                                    builder.append(":");
                                }
                                // Drops the trailing colon, giving "AB:CD:...:EF" with one pair
                                // per digest byte, which is 32 pairs for SHA-256.
                                fingerprint = builder.substring(0, builder.length() - 1);
                            }
                        } catch (Exception e) {
                            LogUtils.e(e.toString());
                        }
                        signatureList.add(fingerprint);
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
                c.a_2.a.put("SHA256", signatureList);
            }
        } else {
            signatureList = null;
        }
        // Only the first signature's fingerprint is uploaded; any others remain only in the cached
        // list.
        if (signatureList != null && signatureList.size() != 0) {
            sha256 = signatureList.get(0);
        }
        uploadSignInfo.sha256 = sha256;
        uploadSignInfo.packageName = CoreUtil.getContext().getPackageName();
        GcmEncryptResult encryptResult = DataParse.requestFormat(uploadSignInfo);

        // Null means the body could not be built. Going back to WILL lets the next doUpload start
        // over, and no attempt is counted in sSyncCount.
        if (encryptResult == null) {
            sSync = WILL;

            return;
        }

        GameSDKUtils.LOG.i("sha256 " + uploadSignInfo.sha256);

        // Asynchronous: sSync stays DOING until UploadSignCallback.end runs.
        RequestApi.signUpload(encryptResult.requestFormat, new UploadSignCallback());


    }

    static void writeUploadSign(String sign) {
        // Refuses to run on a thread that already holds the SignUploadHelper class lock before
        // writeUploadSignSafely takes it.
        lockSafeCheck();
        writeUploadSignSafely(sign);
    }

    /**
     * Writes only to EncryptSP and leaves cacheUploadSign unchanged. Because readCacheUploadSign
     * reloads storage while the cache is empty, the next read picks up the new sign.
     */
    private synchronized static void writeUploadSignSafely(String sign) {
        EncryptSP.putString(SP_KEY_SIGN_UPLOAD, sign);
    }


    private static String readOrCreateUploadSignSafely() {
        lockSafeCheck();
        return readOrCreateUploadSign();
    }

    // 检测当前线程是否已持有 SignUploadHelper Class 锁
    private static void lockSafeCheck() {
        if (Thread.holdsLock(SignUploadHelper.class)) {
            throw new IllegalStateException("即将进入堆栈溢出啦");
        }
    }

    private synchronized static String readOrCreateUploadSign() {
        String sign = readCacheUploadSign();
        // The upload starts while the class lock is held, and this call still returns the empty
        // value. Callers get the sign only on a later call, after the callback has stored it.
        if (TextUtils.isEmpty(sign)) {
            syncUploadSign();
        } else {
            GameSDKUtils.LOG.i("Get UploadSign from storage is " + sign);
        }
        return sign;
    }

    private synchronized static String readCacheUploadSign() {
        // Once a non-empty sign is cached, it is never reloaded from storage.
        if (TextUtils.isEmpty(cacheUploadSign)) {
            cacheUploadSign = EncryptSP.getString(SP_KEY_SIGN_UPLOAD, null);
        }
        return cacheUploadSign;
    }

    /**
     * Non-null from addNetStateObserver until removeNetStateObserver, which keeps a second
     * observer from being registered.
     */
    private static volatile Observer<Integer> sNetStateObserver;


    static void addNetStateObserver() {
        // Both add and remove lock on the same string literal, which Java interns, so the two
        // methods exclude each other.
        synchronized ("SignUploadHelper") {
            if (sNetStateObserver != null) {
                return;
            }
            sNetStateObserver = createNetStateObserver();
            // Registration is posted to the main-thread handler rather than done on the calling
            // thread.
            GameCoreInitializer.get().mainThreadHandler.post(new ObserveForeverTask(sNetStateObserver));
        }

    }

    static void removeNetStateObserver() {
        synchronized ("SignUploadHelper") {
            // The observer is captured before the field is cleared, so the posted task removes the
            // same instance that was registered.
            final Observer<Integer> observer = sNetStateObserver;
            if (sNetStateObserver == null) {
                return;
            }
            sNetStateObserver = null;
            GameCoreInitializer.get().mainThreadHandler.post(new RemoveObserverTask(observer));
        }
    }


    private static Observer<Integer> createNetStateObserver() {
        return new UploadRetryObserver();
    }


    private static String getDefaultUploadSign() {
        return GameCoreInitializer.get().channel;
    }

    /**
     * Runs the upload again on the executor when the network comes back, unless it is running or
     * done.
     */
    static class UploadRetryObserver implements Observer<Integer> {
        @Override
        public void onChanged(Integer netState) {
            // Ignores lost-network events and any change while an upload is running, done, or out
            // of retries.
            if (netState == NetState.LOST || nonSync()) {
                return;
            }
            // The upload runs on the shared executor, not inside onChanged.
            GameCoreInitializer.get().executor.execute(new Runnable() {
                @Override
                public void run() {
                    syncUploadSign();
                }
            });
        }
    }

    /**
     * Stores the sign the back end answered; a failed upload is tried again when the network
     * changes, up to RETRY_TIMES uploads.
     */
    static class UploadSignCallback extends EncryptCB<String> {
        /**
         * Set by successful() and read by end(), so successful() must run first for the same
         * request.
         */
        private boolean successful;

        @Override
        public void successful(boolean success, int code, String result) {
            if (success && !TextUtils.isEmpty(result)) {
                writeUploadSign(result);
                successful = true;
            }
        }

        @Override
        public void end(int state, boolean result) {
            // Counts every finished attempt, success or failure. After the fifth failure
            // sSyncCount is 5, the retry branch is skipped and sSync stays DOING, so no further
            // upload starts.
            sSyncCount++;
            if (successful) {
                sSync = DONE;
                // Success drops the retry observer; from here on, nonSync would make it return
                // early anyway.
                removeNetStateObserver();
            } else if (sSyncCount < RETRY_TIMES) {
                sSync = WILL;
                addNetStateObserver();
            }
        }
    }

}
