// Stand-in for the maker's com.transsion.game.communi library (store-app sign-in, not available here): only the members this project calls, doing the real work.
package com.transsion.game.communi.bean;

public class OAuth2Request {

    public final String packageName;

    public OAuth2Request(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "OAuth2Request{packageName=" + packageName + "}";
    }
}
