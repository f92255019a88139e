/*
 * Path constants for the game SDK API and the three base hosts that HostEnv picks among for debug,
 * test and release.
 */
package com.transsion.gamecore.httprequest;

public interface CoreUrls {

  String API = "/game-sdk/api";

  String LOGIN = "/user/loginUser";

  String CHANNEL = "/user/firstPlatform";

  String ADCONFIG = "/app/coldStart";

  String ADLIST = "/ad/list";

  String TEST_HOST = "https://tpay-japi.service.example";
  String PRE_HOST = "https://spay-japi.service.example";
  String RELEASE_HOST = "https://pay-japi.service.example";

}
