// Stand-in for the maker's com.transsion.game.communi library (store-app sign-in, not available here): only the members this project calls, doing the real work.
package com.transsion.game.communi;

/**
 * The app that serves a request is not installed.
 */
public class NoSuchComponentException extends Exception {

    public NoSuchComponentException(String component) {
        super(component);
    }
}
