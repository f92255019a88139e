/*
 * Records each resumed activity in AccountHelper's shared weak reference so the login dialogs have
 * a window to show on. When an activity resumes, it takes any dialog AccountHelper marked pending
 * and runs the matching upgrade or login-again task on that activity. When an activity is
 * destroyed, it clears the shared reference and the loading dialog, but only if that activity is
 * the one recorded. The other lifecycle callbacks do nothing.
 */
package com.transsion.gamecore.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Keeps the resumed activity for the login dialogs, and shows a dialog that waited for one.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    final Context context;

    public ActivityLifecycleTracker(Context context) {
        this.context = context;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        AccountHelper.activityRef = new WeakReference<>(activity);
        // The pending mark is cleared before the task runs, so a task that marks its dialog
        // pending again keeps that new mark instead of having it wiped afterwards.
        final AccountHelper.PendingDialog pending = AccountHelper.pendingDialog;
        AccountHelper.pendingDialog = null;
        if (pending == AccountHelper.PendingDialog.Upgrade) {
            new UpgradeAhaDialogTask(activity).run();
        } else if (pending == AccountHelper.PendingDialog.LoginAgain) {
            new LoginAgainDialogTask(activity).run();
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        final WeakReference<Activity> ref = AccountHelper.activityRef;
        // Compared by identity, so destroying an older activity after a newer one has resumed
        // leaves the newer reference in place.
        if (ref != null && ref.get() == activity) {
            AccountHelper.activityRef = null;
            // Its loading dialog went with it, and dismissing that one later can throw.
            AccountHelper.loadingDialog = null;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
