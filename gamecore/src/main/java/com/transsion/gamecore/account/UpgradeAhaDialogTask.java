package com.transsion.gamecore.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.transsion.core.CoreUtil;
import com.transsion.gamecore.R;
import com.transsion.gamecore.util.GameSDKUtils;

class UpgradeAhaDialogTask implements Runnable {

    final Activity activity;

    UpgradeAhaDialogTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Dismissed only while this activity is alive, and the shared reference is cleared so
        // nothing dismisses it twice.
        if (AccountHelper.loadingDialog != null && !activity.isDestroyed()) {
            GameSDKUtils.LOG.d("hide loading dialog.");
            AccountHelper.loadingDialog.dismiss();
            AccountHelper.loadingDialog = null;
        }
        // Nor can a destroyed activity show a dialog: the prompt waits for the next resumed one.
        if (activity.isDestroyed()) {
            AccountHelper.pendingDialog = AccountHelper.PendingDialog.Upgrade;
            return;
        }

        GameDialogBuilder dialogBuilder = new GameDialogBuilder(activity)
                .disableBackKey()
                .setMessage(CoreUtil.getContext().getString(R.string.upgradeAHA));
        dialogBuilder.addButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Uri gamePackageUri = new Uri.Builder()
                            .scheme("aha")
                            .authority("detail")
                            .appendQueryParameter("gamePackageName", "net.bat.store")
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, gamePackageUri);
                    // The application context has no activity task of its own, so NEW_TASK is
                    // needed to start an activity from it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CoreUtil.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        AccountHelper.upgradeDialog = dialogBuilder.create();
        AccountHelper.upgradeDialog.setCanceledOnTouchOutside(false);
        AccountHelper.upgradeDialog.show();
    }
}
