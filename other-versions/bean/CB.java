/*
 * Retrofit callback base that sorts each outcome into one of three cases and hands it to a hook,
 * then always calls end. A 2xx reply goes to successful with the body's code, plus its result only
 * when that code is 1000. A non-2xx reply goes to unsuccessful with the HTTP code, message and
 * error body text. A transport failure goes to failure. Subclasses must implement successful; the
 * other hooks do nothing by default.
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

    @Override
    public final void onResponse(@NonNull Call<ResponseFormat<T>> call, @NonNull Response<ResponseFormat<T>> response) {
        final boolean isSuccessful = response.isSuccessful();
        final int httpCode = response.code();

        boolean dataCorrect = false;
        int code;

        if (isSuccessful) {
            final ResponseFormat<T> format = response.body();
            // A missing body counts as code 0. That is never CODE_SUCCESS, so format is not null
            // whenever its result is read below.
            code = (format == null ? 0 : format.code);
            dataCorrect = (CODE_SUCCESS == code);

            T result = null;
            if (dataCorrect) {
                result = format.result;
            }

            successful(dataCorrect, code, result);
        } else {
            final ResponseBody responseBody = response.errorBody();
            final String errorMsg = response.message();
            String errorBody = null;
            if (responseBody != null) {
                try {
                    // string() reads the whole error body, which can be consumed only once. On an
                    // IOException, errorBody stays null.
                    errorBody = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            unsuccessful(httpCode, errorMsg, errorBody);
        }
        // dataCorrect stays false on a non-2xx reply, because only the success branch sets it.
        end(isSuccessful ? STATE_SUCCESSFUL : STATE_UNSUCCESSFUL, dataCorrect);
    }

    @Override
    public final void onFailure(@NonNull Call<ResponseFormat<T>> call, @NonNull Throwable t) {
        failure(call, t);
        end(STATE_FAILURE, false);
    }

    public abstract void successful(boolean dataCorrect, int code, @Nullable T result);

    public void unsuccessful(int httpCode, String errorMsg, String errorBody) {

    }

    public void failure(@NonNull Call<ResponseFormat<T>> call, @NonNull Throwable t) {

    }

    public void end(int state, boolean dataCorrect) {

    }
}
