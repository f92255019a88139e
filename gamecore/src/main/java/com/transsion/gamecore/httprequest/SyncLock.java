/*
 * Has no members; RetrofitHelper only needs a lazily created instance that is non-null.
 */
package com.transsion.gamecore.httprequest;

import java.util.ArrayList;

public class SyncLock {

  static {
    new ArrayList<>();
  }
}
