/*
 * Tests the library's two HTTP paths: the Retrofit client and the plain OkHttp call behind
 * RequestApi.sync. A static block adds one interceptor through GameSdkRetrofitConfig and one
 * through HookInterceptor; both record the paths they see in seen, and the hook one also reads an
 * X-Order header to throw, or to hold one request until a second is inside, and adds an X-Hook
 * header. The tests check the headers and interceptors on both paths, that concurrent requests
 * through the hook keep their own replies, how the host is picked, and that bodies are logged only
 * for services whose tag is loggable.
 */
package com.transsion.gamecore.httprequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Log;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.TestSupport;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.channel.ChanneltHelper;
import com.transsion.gamecore.util.DataParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import backend.BackendServer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private static final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Each latch opens once and stays open, so the ordering check in
     * eachRequestThroughTheHookGetsItsOwnReply works only on its first run in a class load.
     */
    private static final CountDownLatch firstInHook = new CountDownLatch(1);
    private static final CountDownLatch secondInHook = new CountDownLatch(1);

    static {
        GameSdkRetrofitConfig.addInterceptor(chain -> {
            seen.add("config " + chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        });
        HookInterceptor.addInterceptor(chain -> {
            seen.add("hook " + chain.request().url().encodedPath());
            // String.valueOf turns a missing header into "null", so requests without X-Order fall
            // through every branch without a NullPointerException.
            String order = String.valueOf(chain.request().header("X-Order"));
            if (order.equals("fail")) {
                throw new IOException("refused by the hook");
            } else if (order.equals("second")) {
                secondInHook.countDown();
            } else if (order.equals("first")) {
                firstInHook.countDown();
                try {
                    // The first request waits here, up to 5 seconds, until the second has reached
                    // the hook, so both are inside it at the same time.
                    secondInHook.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // The header added here is what the back end must see, proving the hook's changed
            // request is the one sent.
            return chain.proceed(chain.request().newBuilder().header("X-Hook", "added").build());
        });
    }

    @Test
    public void bothClientsSendTheHeadersAndRunTheAddedInterceptors() throws Exception {
        BackendServer backend = TestSupport.backend();
        TestSupport.init("debug");
        TestSupport.await(ChanneltHelper::isChannelSynced);
        // Clears what init sent, so only this test's requests are checked.
        backend.received.clear();
        seen.clear();
        // A header added at run time that every later request must carry.
        HeaderDynamicInterceptor.add("X-Test", "added");

        String[] adConfig = new String[1];
        // The back end's reply holds the scene that was sent, which the assertion below checks.
        RequestApi.syncAdConfig(DataParse.requestFormat(Collections.singletonMap("scene", "cold")).requestFormat,
                new EncryptCB<String>() {
                    @Override
                    public void successful(boolean success, int code, String result) {
                        adConfig[0] = result;
                    }
                });
        TestSupport.await(() -> adConfig[0] != null);
        assertTrue(adConfig[0], adConfig[0].contains("\"scene\":\"cold\""));
        RequestApi.sync("{\"positionKeys\":[\"home\"]}", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed so its connection and body are released.
                response.close();
            }
        });
        // Waits for the request to reach the back end rather than for the callback.
        TestSupport.await(() -> !backend.received("/activity/list").isEmpty());

        // coldStart went through Retrofit and activity/list through the plain call; each must
        // carry the package header, the run-time header and the hook's header, and have passed
        // both added interceptors.
        for (String path : new String[]{"/app/coldStart", "/activity/list"}) {
            BackendServer.Received received = backend.received(path).get(0);
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), received.header("X-PackageName"));
            assertEquals("added", received.header("X-Test"));
            assertEquals("added", received.header("X-Hook"));
            assertTrue(seen.toString(), seen.contains("config " + path) && seen.contains("hook " + path));
        }
    }

    /**
     * The X-Order header steers the hook interceptor for each request.
     */
    interface Ordered {
        @POST("/app/coldStart")
        retrofit2.Call<EncryptResponseFormat> post(@Header("X-Order") String order, @Body RequestFormat body);
    }

    private static String coldStart(Ordered service, String order) throws IOException {
        RequestFormat body = DataParse.requestFormat(Collections.singletonMap("scene", order)).requestFormat;
        // Runs the call synchronously and decrypts the data field of the reply, which holds the
        // scene sent.
        return BackendServer.decrypt(service.post(order, body).execute().body().data);
    }

    @Test
    public void eachRequestThroughTheHookGetsItsOwnReply() throws Exception {
        TestSupport.init("debug");
        Ordered service = RetrofitHelper.create(Ordered.class);
        // A request whose added interceptor throws leaves nothing behind for the next one
        try {
            coldStart(service, "fail");
            // Reached only if the throwing hook did not surface as an IOException.
            fail();
        } catch (IOException expected) {
        }
        // The request right after the failure still gets its own reply.
        assertTrue(coldStart(service, "after").contains("\"scene\":\"after\""));

        // The first request waits in the hook until the second, on another thread, is in it too
        Future<String> first = Executors.newSingleThreadExecutor().submit(() -> coldStart(service, "first"));
        // Blocks until the first request is held inside the hook.
        firstInHook.await(5, TimeUnit.SECONDS);
        // The second request, on the test thread, opens secondInHook as it passes through, which
        // frees the first; each reply must still hold its own scene.
        assertTrue(coldStart(service, "second").contains("\"scene\":\"second\""));
        assertTrue(first.get(10, TimeUnit.SECONDS).contains("\"scene\":\"first\""));
    }

    @Test
    public void hostComesFromThePropertyThenTheEnvThenRelease() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each row is {property, env, expected host}: property "test" gives PRE_HOST whatever the
        // env; an empty or other property falls back to the env, where "debug" gives TEST_HOST,
        // "test" gives PRE_HOST and anything else RELEASE_HOST.
        String[][] cases = {
                {"test", "debug", CoreUrls.PRE_HOST},
                {"", "debug", CoreUrls.TEST_HOST},
                {"other", "test", CoreUrls.PRE_HOST},
                {"", "other", CoreUrls.RELEASE_HOST},
        };
        for (String[] c : cases) {
            // The property name is "debug" followed by the package name and ".host".
            ShadowSystemProperties.override("debug" + app.getPackageName() + ".host", c[0]);
            TestSupport.set(GameCoreInitializer.class, "instance",
                    new GameCoreInitializer.Builder(app).setEnv(c[1]).build());
            // A fresh initializer with the row's env and an empty cachedHost make getHost work the
            // host out again instead of reusing the last row's.
            TestSupport.set(HostEnv.class, "cachedHost", null);
            // The failure message names the row as "property/env".
            assertEquals(c[0] + "/" + c[1], c[2], HostEnv.getHost());
        }
    }

    interface ColdStart {
        @POST("/app/coldStart")
        retrofit2.Call<EncryptResponseFormat> post(@Body RequestFormat body);
    }

    interface FirstPlatform {
        @POST("/user/firstPlatform")
        retrofit2.Call<EncryptResponseFormat> post(@Body RequestFormat body);
    }

    @Test
    public void bodiesAreLoggedOnlyForServicesWhosePathTagIsLoggable() throws Exception {
        TestSupport.init("debug");
        TestSupport.await(ChanneltHelper::isChannelSynced);
        ShadowLog.setLoggable("OkHttp", Log.DEBUG);
        // Only the coldStart service's tag is made loggable; none is set for firstPlatform.
        ShadowLog.setLoggable("appcoldStart", Log.DEBUG);
        List<String> logged = new CopyOnWriteArrayList<>();
        // Collects what is written to the OkHttpClient logger, where the request lines and bodies
        // appear.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        RequestFormat body = DataParse.requestFormat(Collections.singletonMap("gameId", "g")).requestFormat;
        // Sent first, so any body or path it logged would already be in the list when the checks
        // run.
        RetrofitHelper.create(FirstPlatform.class).post(body).execute();
        assertEquals("success", RetrofitHelper.create(ColdStart.class).post(body).execute().body().status);

        assertTrue(logged.toString(), logged.stream().anyMatch(l -> l.startsWith("--> POST") && l.endsWith("/app/coldStart")));
        // The body line must be logged exactly as sent.
        assertTrue(logged.contains("{\"param\":\"" + body.param + "\"}"));
        // Nothing from the firstPlatform request may appear in the log.
        assertTrue(logged.stream().noneMatch(l -> l.contains("firstPlatform")));
    }
}
