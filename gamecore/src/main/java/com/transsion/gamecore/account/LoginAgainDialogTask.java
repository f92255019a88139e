/*
 * Runnable that replaces the loading dialog with a login-again prompt on the given activity. If
 * the activity is already destroyed it only records PendingDialog.LoginAgain; otherwise it shows a
 * non-cancellable dialog, kept in AccountHelper.loginAgainDialog, whose OK button starts a fresh
 * login.
 */
package com.transsion.gamecore.account;

import android.app.Activity;
import android.content.DialogInterface;

import com.transsion.core.CoreUtil;
import com.transsion.gamecore.R;
import com.transsion.gamecore.util.GameSDKUtils;

class LoginAgainDialogTask implements Runnable {

    LoginAgainDialogTask(Activity activity) {
        this.activity = activity;
    }

    final Activity activity;

    @Override
    public void run() {
        // Dismissed only while this task's activity is alive; the reference is then cleared so the
        // dialog is not dismissed twice.
        if (AccountHelper.loadingDialog != null && !activity.isDestroyed()) {
            GameSDKUtils.LOG.d("hide loading dialog.");
            AccountHelper.loadingDialog.dismiss();
            AccountHelper.loadingDialog = null;
        }
        // Nor can a destroyed activity show a dialog: the prompt waits for the next resumed one.
        if (activity.isDestroyed()) {
            AccountHelper.pendingDialog = AccountHelper.PendingDialog.LoginAgain;
            return;
        }

        GameDialogBuilder dialogBuilder = new GameDialogBuilder(activity)
                .disableBackKey()
                .setMessage(CoreUtil.getContext().getString(R.string.loginAgain));
        dialogBuilder.addButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Resetting before prepareLogin and login starts the new attempt from a retry
                // count of zero.
                AccountHelper.retryCount = 0;
                AccountHelper.prepareLogin();
                AccountHelper.login();
            }
        });
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        AccountHelper.loginAgainDialog = dialogBuilder.create();
        AccountHelper.loginAgainDialog.setCanceledOnTouchOutside(false);
        AccountHelper.loginAgainDialog.show();
    }
}
