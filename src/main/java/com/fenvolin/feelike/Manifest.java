/*
 * Holds the app's custom permission names as string constants, so code can refer to them without
 * retyping the names. Five of the six values begin with com.fenvolin.feelike, and RECEIVE_MSG does
 * not.
 */
package com.fenvolin.feelike;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.fenvolin.feelike.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.fenvolin.feelike.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.fenvolin.feelike.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.fenvolin.feelike.permission.PUSH_WRITE_PROVIDER";
    public static final String RECEIVE_MSG = "com.netease.nim.demo.permission.RECEIVE_MSG";
    public static final String bridge = "com.fenvolin.feelike.andpermission.bridge";
  }
}
