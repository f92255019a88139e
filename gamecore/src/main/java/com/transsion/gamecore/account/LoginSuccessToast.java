/*
 * Runnable that shows a short login-success toast through the application context from CoreUtil,
 * so it needs no activity.
 */
package com.transsion.gamecore.account;

import android.widget.Toast;

import com.transsion.core.CoreUtil;
import com.transsion.gamecore.R;

class LoginSuccessToast implements Runnable {

    LoginSuccessToast(AccountHelper.LoginResultListener listener) {
    }

    @Override
    public void run() {
        Toast.makeText(CoreUtil.getContext(), R.string.loginSuccess, Toast.LENGTH_SHORT).show();
    }
}
