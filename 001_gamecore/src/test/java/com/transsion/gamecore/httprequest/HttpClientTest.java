package com.transsion.gamecore.httprequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import backend.BackendServer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private static final List<String> seen = new CopyOnWriteArrayList<>();

    static {
        GameSdkRetrofitConfig.addInterceptor(chain -> {
            seen.add("config " + chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        });
        HookInterceptor.addInterceptor(chain -> {
            seen.add("hook " + chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        });
    }

    @Test
    public void bothClientsSendTheHeadersAndRunTheAddedInterceptors() throws Exception {
        BackendServer backend = TestSupport.backend();
        TestSupport.init("debug");
        TestSupport.await(ChanneltHelper::isChannelSynced);
        backend.received.clear();
        seen.clear();
        HeaderDynamicInterceptor.add("X-Test", "added");

        // One request at a time: HookInterceptor keeps the running chain in a single field.
        String[] adConfig = new String[1];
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
                response.close();
            }
        });
        TestSupport.await(() -> !backend.received("/activity/list").isEmpty());

        for (String path : new String[]{"/app/coldStart", "/activity/list"}) {
            BackendServer.Received received = backend.received(path).get(0);
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), received.header("X-PackageName"));
            assertEquals("added", received.header("X-Test"));
            assertTrue(seen.toString(), seen.contains("config " + path) && seen.contains("hook " + path));
        }
    }

    @Test
    public void hostComesFromThePropertyThenTheEnvThenRelease() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[][] cases = {
                {"test", "debug", CoreUrls.PRE_HOST},
                {"", "debug", CoreUrls.TEST_HOST},
                {"other", "test", CoreUrls.PRE_HOST},
                {"", "other", CoreUrls.RELEASE_HOST},
        };
        for (String[] c : cases) {
            ShadowSystemProperties.override("debug" + app.getPackageName() + ".host", c[0]);
            TestSupport.set(GameCoreInitializer.class, "instance",
                    new GameCoreInitializer.Builder(app).setEnv(c[1]).build());
            TestSupport.set(HostEnv.class, "cachedHost", null);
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
        ShadowLog.setLoggable("appcoldStart", Log.DEBUG);
        List<String> logged = new CopyOnWriteArrayList<>();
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
        RetrofitHelper.create(FirstPlatform.class).post(body).execute();
        assertEquals("success", RetrofitHelper.create(ColdStart.class).post(body).execute().body().status);

        assertTrue(logged.toString(), logged.stream().anyMatch(l -> l.startsWith("--> POST") && l.endsWith("/app/coldStart")));
        assertTrue(logged.contains("{\"param\":\"" + body.param + "\"}"));
        assertTrue(logged.stream().noneMatch(l -> l.contains("firstPlatform")));
    }
}
