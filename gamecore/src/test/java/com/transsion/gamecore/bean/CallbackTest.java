/*
 * Drives CB and EncryptCB with real Retrofit calls that never reach a network: the static status
 * and body fields pick the HTTP code and JSON of the next reply, and a status of 0 makes the call
 * fail with an IOException. Each callback subclass writes every hook it receives into the shared
 * calls list. answer sets the reply, enqueues a call and returns the list once the end hook has
 * arrived, so each assertion sees the exact hooks and their order for one reply.
 */
package com.transsion.gamecore.bean;

import static org.junit.Assert.assertEquals;

import com.transsion.gamecore.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * CB and EncryptCB on real Retrofit calls whose replies an interceptor makes up.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackTest {
    /**
     * Two GET endpoints, one per response envelope; their relative paths resolve against the base
     * URL below.
     */
    interface Api {
        @GET("plain")
        Call<ResponseFormat<String>> plain();

        @GET("encrypted")
        Call<EncryptResponseFormat> encrypted();
    }

    /**
     * The type Gson fills from the decrypted data field in the encrypted case.
     */
    public static class Uid {
        String uid;
    }

    /** HTTP status of the next reply, 0 for a transport failure. */
    private static volatile int status;
    /**
     * JSON text of the next reply; unused when status is 0, because the interceptor throws before
     * reading it.
     */
    private static volatile String body;
    /**
     * Hooks run on a different thread from the one that waits in answer, so the list must be safe
     * to write and read at once.
     */
    private static final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The .invalid host is never looked up: the application interceptor answers every request
     * itself and never calls chain.proceed.
     */
    private static final Api API = new Retrofit.Builder().baseUrl("http://backend.invalid/")
            .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                if (status == 0) {
                    throw new IOException("refused");
                }
                // OkHttp's builder refuses to build without a request, protocol and message, so
                // all are set even though only the code and body matter here.
                return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(status).message("m")
                        .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
            }).build())
            .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);

    /**
     * Records each CB hook as one line, joining its arguments with spaces.
     */
    static class Plain extends CB<String> {
        @Override
        public void successful(boolean success, int code, String result) {
            calls.add("successful " + success + " " + code + " " + result);
        }

        @Override
        public void unsuccessful(int code, String message, String errorBody) {
            calls.add("unsuccessful " + code + " " + errorBody);
        }

        @Override
        public void failure(Call<ResponseFormat<String>> call, Throwable t) {
            calls.add("failure " + t.getMessage());
        }

        @Override
        public void end(int state, boolean result) {
            calls.add("end " + state + " " + result);
        }
    }

    /**
     * Same recording for EncryptCB; a null result is written as "null".
     */
    static class Encrypted extends EncryptCB<Uid> {
        @Override
        public void successful(boolean success, int code, Uid result) {
            calls.add("successful " + success + " " + code + " " + (result == null ? null : result.uid));
        }

        @Override
        public void unsuccessful(int code, String message, String errorBody) {
            calls.add("unsuccessful " + code + " " + errorBody);
        }

        @Override
        public void failure(Call<EncryptResponseFormat> call, Throwable t) {
            calls.add("failure " + t.getMessage());
        }

        @Override
        public void end(int state, boolean result) {
            calls.add("end " + state + " " + result);
        }
    }

    private static <T> List<String> answer(int code, String reply, Call<T> call, Callback<T> cb) throws Exception {
        status = code;
        body = reply;
        calls.clear();
        call.enqueue(cb);
        // end arrives after every other hook, so once an entry starting with "end" is present the
        // list is complete; a copy is returned so the next clear does not change it.
        TestSupport.await(() -> calls.stream().anyMatch(c -> c.startsWith("end")));
        return new ArrayList<>(calls);
    }

    @Test
    public void cbSplitsOnCode1000AndAlwaysEnds() throws Exception {
        // Code 1000 gives success true with the result; 1001 gives success false and a null result
        // even though the reply has "ok"; HTTP 503 goes to unsuccessful with the raw body and end
        // state 2; a transport failure goes to failure and end state 3.
        assertEquals(Arrays.asList("successful true 1000 ok", "end 1 true"),
                answer(200, "{\"code\":1000,\"result\":\"ok\"}", API.plain(), new Plain()));
        assertEquals(Arrays.asList("successful false 1001 null", "end 1 false"),
                answer(200, "{\"code\":1001,\"result\":\"ok\"}", API.plain(), new Plain()));
        assertEquals(Arrays.asList("unsuccessful 503 busy", "end 2 false"),
                answer(503, "busy", API.plain(), new Plain()));
        assertEquals(Arrays.asList("failure refused", "end 3 false"),
                answer(0, null, API.plain(), new Plain()));
    }

    @Test
    public void encryptCbSplitsOnStatusSuccessDecryptsDataAndAlwaysEnds() throws Exception {
        // The data field holds JSON encrypted by the back end's own encrypt, so EncryptCB's
        // decryption can turn it into a Uid.
        String data = "\"data\":\"" + BackendServer.encrypt("{\"uid\":\"42\"}") + "\"";
        assertEquals(Arrays.asList("successful true 1000 42", "end 1 true"),
                answer(200, "{\"status\":\"success\"," + data + "}", API.encrypted(), new Encrypted()));
        // A "fail" status gives success false, code 0 and no result, and still ends with state 1.
        assertEquals(Arrays.asList("successful false 0 null", "end 1 false"),
                answer(200, "{\"status\":\"fail\"}", API.encrypted(), new Encrypted()));
        assertEquals(Arrays.asList("unsuccessful 500 {}", "end 2 false"),
                answer(500, "{}", API.encrypted(), new Encrypted()));
        assertEquals(Arrays.asList("failure refused", "end 3 false"),
                answer(0, null, API.encrypted(), new Encrypted()));
    }
}
