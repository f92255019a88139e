// Stand-in for the maker's com.transsion.game.communi library (store-app sign-in, not available here): only the members this project calls, doing the real work.
package com.transsion.game.communi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.transsion.game.communi.bean.OAuth2Request;
import com.transsion.game.communi.bean.OAuth2Response;

import java.util.UUID;

/**
 * Asks the store app for an auth code and answers on the calling thread.
 */
public class OAuth2Manager {

    public static final String STORE_PACKAGE = "net.bat.store";

    public interface Callback {
        void failure(OAuth2Request request, Throwable throwable);

        void response(OAuth2Request request, OAuth2Response response);
    }

    public static void requestAuthCode(Context context, OAuth2Request request, Callback callback) {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.failure(request, new NoSuchComponentException(STORE_PACKAGE));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("authCode", UUID.randomUUID().toString().replace("-", ""));
        JsonObject body = new JsonObject();
        body.addProperty("code", "1000");
        body.addProperty("message", "success");
        body.add("data", data);
        callback.response(request, new OAuth2Response(body.toString()));
    }
}
