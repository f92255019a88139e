/*
 * Adapts a View click into a DialogInterface click, handing the wrapped listener the builder's
 * dialog and a which value of 0.
 */
package com.transsion.gamecore.account;

import android.content.DialogInterface;
import android.view.View;

class DialogButtonListener implements View.OnClickListener {

    final DialogInterface.OnClickListener listener;
    final GameDialogBuilder dialogBuilder;

    DialogButtonListener(GameDialogBuilder dialogBuilder, DialogInterface.OnClickListener listener) {
        this.dialogBuilder = dialogBuilder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The dialog field is read at click time, so it holds the dialog once create() has
            // run.
            listener.onClick(dialogBuilder.dialog, 0);
        }
    }
}
