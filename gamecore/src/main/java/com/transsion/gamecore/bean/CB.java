/*
 * Retrofit callback base for replies wrapped in ResponseFormat that turns each outcome into one
 * hook and then calls end. An HTTP success calls successful with whether the body code is 1000,
 * that code, and the result only in that case; an HTTP error calls unsuccessful with status,
 * message and error body text; a transport failure calls failure. Subclasses must implement
 * successful and may override the rest.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CB<T> implements Callback<ResponseFormat<T>> {
    public static final int STATE_SUCCESSFUL = 1;
    public static final int STATE_UNSUCCESSFUL = 2;
    public static final int STATE_FAILURE = 3;
    public static final int CODE_SUCCESS = 1000;

    public abstract void successful(boolean success, int code, @Nullable T result);

    @Override
    public final void onResponse(@NonNull Call<ResponseFormat<T>> call, @NonNull Response<ResponseFormat<T>> response) {
        boolean success = response.isSuccessful();
        int responseCode = response.code();
        boolean codeSuccess = false;
        if (success) {
            ResponseFormat<T> responseFormat = response.body();
            // A null body is read as code 0, so it reports failure with a null result instead of
            // throwing.
            int code = responseFormat == null ? 0 : responseFormat.code;
            codeSuccess = CODE_SUCCESS == code;
            T result = codeSuccess ? responseFormat.result : null;
            successful(codeSuccess, code, result);
        } else {
            String message = response.message();
            ResponseBody errorBody = response.errorBody();
            String errorBodyStr = null;
            if (errorBody != null) {
                try {
                    // On IOException the error body text stays null.
                    errorBodyStr = errorBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            unsuccessful(responseCode, message, errorBodyStr);
        }
        // state reflects HTTP alone and result the body code: an HTTP 200 carrying code 1005 gives
        // end(STATE_SUCCESSFUL, false).
        end(success ? STATE_SUCCESSFUL : STATE_UNSUCCESSFUL, codeSuccess);
    }

    @Override
    public final void onFailure(@NonNull Call<ResponseFormat<T>> call, @NonNull Throwable t) {
        failure(call, t);
        end(STATE_FAILURE, false);
    }

    public void unsuccessful(int code, String message, String errorBody) {
    }

    public void failure(@NonNull Call<ResponseFormat<T>> call, @NonNull Throwable t) {
    }

    public void end(int state, boolean result) {
    }

}
