/*
 * Runnable that shows a login progress dialog on the given activity and stores it in
 * AccountHelper.loadingDialog, where the other dialog tasks find and dismiss it. It creates and
 * shows views, so it has to run on the main thread.
 */
package com.transsion.gamecore.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.CoreUtil;
import com.transsion.gamecore.R;

class LoadingDialogTask implements Runnable {

    LoadingDialogTask(Activity activity) {
        this.activity = activity;
    }

    final Activity activity;

    @Override
    public void run() {
        // A destroyed activity can show no dialog.
        if (activity.isDestroyed()) {
            return;
        }
        GameDialogBuilder dialogBuilder = new GameDialogBuilder(activity)
                .disableBackKey()
                .setMessage(CoreUtil.getContext().getString(R.string.login));
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        ViewGroup viewGroup = dialogBuilder.getRootView();
        View progressBar = viewGroup.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        AccountHelper.loadingDialog = dialogBuilder.create();
        // Back is already blocked by disableBackKey; this also ignores outside taps, so only code
        // can close the dialog.
        AccountHelper.loadingDialog.setCanceledOnTouchOutside(false);
        AccountHelper.loadingDialog.show();
    }
}
