/*
 * Holds custom permission names for push messaging as string constants under the app's package.
 */
package com.zennomex.hrms;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.yqjf.dev.permission.JPUSH_MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.yqjf.dev.permission.MIPUSH_RECEIVE";
  }
}
