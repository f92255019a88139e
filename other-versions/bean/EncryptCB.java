/*
 * Retrofit callback for replies whose result is an encoded string. On a 2xx reply, a non-blank
 * result is parsed with the key and IV given at construction into the subclass's type argument.
 * Both arrays are then zeroed, and successful receives the body's code, a flag for code 1000, and
 * the parsed value. Non-2xx replies and transport failures go to unsuccessful and failure, and
 * each path ends with end.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.gamecore.util.DataParse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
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

    /**
     * Held by reference, not copied. The caller's arrays are zeroed after the first parse, so one
     * instance serves one reply.
     */
    private final byte[] clearKey;
    private final byte[] clearIv;

    public EncryptCB(byte[] clearKey, byte[] clearIv) {
        this.clearKey = clearKey;
        this.clearIv = clearIv;
    }

    @Override
    public final void onResponse(@NonNull Call<EncryptResponseFormat> call, @NonNull Response<EncryptResponseFormat> response) {
        final boolean isSuccessful = response.isSuccessful();
        final int httpCode = response.code();

        boolean dataCorrect = false;
        int code;

        if (isSuccessful) {
            final EncryptResponseFormat format = response.body();
            code = (format == null ? 0 : format.code);

            T result = null;
            // Unlike in CB, the result is parsed whatever the code is, so successful can receive a
            // value while dataCorrect is false.
            if (format != null
                    && format.result != null
                    && format.result.trim().length() > 0) {
                // The result type is taken from the subclass's generic argument
                final ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
                final Type type = Objects.requireNonNull(parameterizedType).getActualTypeArguments()[0];
                result = DataParse.responseParse(type, format.result, clearKey, clearIv);
                // Zeroed right after use. When the result is blank or the call does not succeed,
                // the arrays are left as they were.
                Arrays.fill(clearKey, (byte) 0);
                Arrays.fill(clearIv, (byte) 0);
            }

            dataCorrect = (CODE_SUCCESS == code);
            successful(dataCorrect, code, result);
        } else {
            final ResponseBody responseBody = response.errorBody();
            final String errorMsg = response.message();
            String errorBody = null;
            if (responseBody != null) {
                try {
                    errorBody = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            unsuccessful(httpCode, errorMsg, errorBody);
        }

        end(isSuccessful ? STATE_SUCCESSFUL : STATE_UNSUCCESSFUL, dataCorrect);
    }

    @Override
    public final void onFailure(@NonNull Call<EncryptResponseFormat> call, @NonNull Throwable t) {
        failure(call, t);
        end(STATE_FAILURE, false);
    }

    public abstract void successful(boolean dataCorrect, int code, @Nullable T result);

    public void unsuccessful(int httpCode, String errorMsg, String errorBody) {

    }

    public void failure(@NonNull Call<EncryptResponseFormat> call, @NonNull Throwable t) {

    }

    public void end(int state, boolean dataCorrect) {

    }
}
