/*
 * Builds an AppCompat alert dialog in a game theme from an inflated custom layout, into which
 * callers put a message, a row of text buttons and a back-key block. The root view is inflated by
 * the first call that needs it and set on the AlertDialog.Builder then. create() may run only
 * once; it attaches a fixed dismiss listener that forwards to whatever listener is set when the
 * dialog is dismissed, and it keeps the dialog in the field that button clicks hand to their
 * listeners.
 */
package com.transsion.gamecore.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.transsion.gamecore.R;

public class GameDialogBuilder {

    private final AlertDialog.Builder builder;
    /**
     * Registered at create(); it reads dismissListener only on dismissal, so setOnDismissListener
     * also takes effect after create().
     */
    private final DialogInterface.OnDismissListener internalDismissListener;
    private ViewGroup buttonLayout;
    private boolean created;
    Activity activity;
    private ViewGroup rootView;
    private TextView messageView;
    private DialogInterface.OnDismissListener dismissListener;
    AlertDialog dialog;

    public GameDialogBuilder(Activity activity) {
        this.activity = activity;
        builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert_Game);
        internalDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialogInterface);
                }
            }
        };
    }

    public ViewGroup getRootView() {
        if (rootView == null) {
            // Inflated with no parent, so the layout root's own layout params are ignored; setView
            // runs only on this first inflation.
            rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_login_layout, null);
            builder.setView(rootView);
        }
        return rootView;
    }

    public GameDialogBuilder setMessage(String message) {
        if (messageView == null) {
            messageView = getRootView().findViewById(R.id.content);
        }
        messageView.setText(message);
        return this;
    }

    public GameDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public GameDialogBuilder addButton(String text, DialogInterface.OnClickListener listener) {
        // First button only: look up the button row and divider in the layout and make both
        // visible.
        if (buttonLayout == null) {
            ViewGroup viewGroup = getRootView();
            buttonLayout = viewGroup.findViewById(R.id.layout_button);
            View line = viewGroup.findViewById(R.id.divider);
            buttonLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        TextView textView = new TextView(activity);
        // Width 0 with weight 1 shares the row equally, so two buttons each get half of it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(15);
        textView.setTextColor(Color.parseColor("#FFAF00"));
        textView.setGravity(Gravity.CENTER);
        buttonLayout.addView(textView);
        textView.setText(text);
        textView.setOnClickListener(new DialogButtonListener(this, listener));
        return this;
    }

    public GameDialogBuilder disableBackKey() {
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes the key, so only back is swallowed and other keys keep
                // their default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return this;
    }

    public AlertDialog create() {
        if (!created) {
            created = true;
            builder.setOnDismissListener(internalDismissListener);
            dialog = builder.create();
            return dialog;
        }
        // A second create() throws, so each builder yields exactly one dialog.
        throw new IllegalStateException();
    }


}
