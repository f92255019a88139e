/*
 * Retrofit callback base for replies in EncryptResponseFormat, whose data string DataParse turns
 * into the subclass's type argument T. An HTTP success counts as code 1000 only when status is
 * exactly "success", while data is parsed whenever it holds non-blank text, whatever the status;
 * successful then gets that flag, the code and the parsed result. HTTP errors go to unsuccessful
 * with the error body text, transport failures go to failure, which by default logs the URL, and
 * end follows every outcome.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class EncryptCB<T> implements Callback<EncryptResponseFormat> {
    public static final int STATE_SUCCESSFUL = 1;
    public static final int STATE_UNSUCCESSFUL = 2;
    public static final int STATE_FAILURE = 3;
    public static final int CODE_SUCCESS = 1000;

    public abstract void successful(boolean success, int code, @Nullable T result);

    @Override
    public final void onResponse(@NonNull Call<EncryptResponseFormat> call, @NonNull Response<EncryptResponseFormat> response) {
        boolean success = response.isSuccessful();
        int responseCode = response.code();
        boolean codeSuccess = false;
        if (success) {
            EncryptResponseFormat responseFormat = response.body();
            int code = (responseFormat != null && responseFormat.status.equals("success")) ? CODE_SUCCESS : 0;

            T result = null;

            if (responseFormat != null && responseFormat.data != null && responseFormat.data.trim().length() > 0) {
                // T is resolved from the concrete subclass' generic superclass
                ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
                Objects.requireNonNull(type);
                // Only the direct superclass is inspected, so subclasses must extend EncryptCB
                // with a concrete type, as in new EncryptCB<Foo>() {...}; a raw subclass or a
                // subclass of a subclass fails the ParameterizedType cast.
                result = (T) DataParse.responseParse(type.getActualTypeArguments()[0], responseFormat.data, call.request().url().toString());
            }

            codeSuccess = CODE_SUCCESS == code;

            // Only non-success statuses that came with a body are logged, using data as the
            // message.
            if (!codeSuccess && responseFormat != null) {
                GameSDKUtils.LOG.e("Network error, url:" + call.request().url() + " status:" + responseFormat.status + " msg:" + responseFormat.data);

            }
            successful(codeSuccess, code, result);
            GameSDKUtils.LOG.i("Response success: result = " + (result == null ? "null" : result.toString()));
        } else {

            String message = response.message();
            ResponseBody errorBody = response.errorBody();

            String errorBodyStr = null;
            if (errorBody != null) {
                try {
                    errorBodyStr = errorBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            GameSDKUtils.LOG.i("Response error: message = " + message + " body = " + errorBodyStr);
            unsuccessful(responseCode, message, errorBodyStr);

        }
        // As in CB, state reflects HTTP alone, while result is true only when status was
        // "success".
        end(success ? STATE_SUCCESSFUL : STATE_UNSUCCESSFUL, codeSuccess);
    }

    @Override
    public final void onFailure(@NonNull Call<EncryptResponseFormat> call, @NonNull Throwable t) {
        failure(call, t);
        end(STATE_FAILURE, false);
    }

    public void unsuccessful(int code, String message, String errorBody) {
    }

    /**
     * Subclasses that override this should call super to keep the failure log.
     */
    public void failure(@NonNull Call<EncryptResponseFormat> call, @NonNull Throwable t) {
        GameSDKUtils.LOG.e("Request failed: " + call.request().url() + " " + t.getMessage());
    }

    public void end(int state, boolean result) {
    }

}
