// Stand-in for the maker's com.transsion.game.communi library (store-app sign-in, not available here): only the members this project calls, doing the real work.
package com.transsion.game.communi.bean;

public class OAuth2Response {

    public String body;

    public OAuth2Response(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "OAuth2Response{body=" + body + "}";
    }
}
