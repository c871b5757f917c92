/*
 * Printer contract: d, v, i, w and e all take a tag, a message and a forceLogOut flag, and
 * setDebug passes in a debug switch.
 */
package com.mimeren.basemodule.log.impl;

public interface IPrinter {
    void d(String tag, String msg, boolean forceLogOut);

    void v(String tag, String msg, boolean forceLogOut);

    void i(String tag, String msg, boolean forceLogOut);

    void w(String tag, String msg, boolean forceLogOut);

    void e(String tag, String msg, boolean forceLogOut);


    void setDebug(boolean debug);
}
