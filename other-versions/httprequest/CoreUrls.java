/*
 * Base hosts for three environments, plus the login path built as API followed by "/login".
 */
package com.transsion.gamecore.httprequest;

public interface CoreUrls {
    String TEST_HOST = "https://tpay-api.service.example";

    String PRE_HOST = "https://spay-api.service.example";

    String RELEASE_HOST = "https://pay-api.service.example";

    String API = "/game-sdk/api";
    String LOGIN = API + "/login";
}
