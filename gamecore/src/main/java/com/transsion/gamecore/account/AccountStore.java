/*
 * Holds one package-visible static string field for the account package.
 */
package com.transsion.gamecore.account;

public class AccountStore {

    static String authCode = "";

}
