package com.mimeren.basemodule.log;

import com.mimeren.basemodule.log.impl.IPrinter;

public class Logs {
    /**
     * 使用日志管理，才需要创建文件存储日志
     *
     * @param packageName      包名
     */
    public static void build(String packageName) {
        // This replaces the printer, and the new one starts with console output off. Call build
        // before setDebug, or the debug flag set earlier is lost.
        printer = new LogsPrinter(packageName);
    }

    /**
     * 设置是否打印控制台
     *
     * @param isDebug true 将会打印日志，false 不打印
     */
    public static void setDebug(boolean isDebug) {
        // Applies only to the printer currently installed.
        printer.setDebug(isDebug);
    }

    /**
     * Default printer with no package name, so logging works before build is called.
     */
    private static IPrinter printer = new LogsPrinter();

    /**
     * Does nothing, and the default printer stays in place.
     */
    public static void build() {

    }

    /**
     * debug 日志
     *
     * @param tag     tag
     * @param content 消息
     */
    public static void d(String tag, String content) {
        // The two-argument overloads never write to the local log.
        printer.d(tag, content, false);
    }

    /**
     * error日志
     *
     * @param tag     tag
     * @param content 消息
     */
    public static void e(String tag, String content) {
        printer.e(tag, content, false);
    }

    /**
     * 警告
     *
     * @param tag     tag
     * @param content 消息
     */
    public static void w(String tag, String content) {
        printer.w(tag, content, false);
    }

    /**
     * 普通信息
     *
     * @param tag     tag
     * @param content 消息
     */
    public static void i(String tag, String content) {
        printer.i(tag, content, false);
    }

    /**
     * 详细
     *
     * @param tag     tag
     * @param content 消息
     */
    public static void v(String tag, String content) {
        printer.v(tag, content, false);
    }

    /**
     * debug 日志
     *
     * @param tag       tag
     * @param content   消息
     * @param saveToLog 是否把日志写入本地log中，如果使用，就必须调用build方法
     */
    public static void d(String tag, String content, boolean saveToLog) {
        printer.d(tag, content, saveToLog);
    }

    /**
     * error日志
     *
     * @param tag       tag
     * @param content   消息
     * @param saveToLog 是否把日志写入本地log中，如果使用，就必须调用build方法
     */
    public static void e(String tag, String content, boolean saveToLog) {
        printer.e(tag, content, saveToLog);
    }

    /**
     * 警告
     *
     * @param tag       tag
     * @param content   消息
     * @param saveToLog 是否把日志写入本地log中，如果使用，就必须调用build方法
     */
    public static void w(String tag, String content, boolean saveToLog) {
        printer.w(tag, content, saveToLog);
    }

    /**
     * 普通信息
     *
     * @param tag       tag
     * @param content   消息
     * @param saveToLog 是否把日志写入本地log中，如果使用，就必须调用build方法
     */
    public static void i(String tag, String content, boolean saveToLog) {
        printer.i(tag, content, saveToLog);
    }

    /**
     * 详细
     *
     * @param tag       tag
     * @param content   消息
     * @param saveToLog 是否把日志写入本地log中，如果使用，就必须调用build方法
     */
    public static void v(String tag, String content, boolean saveToLog) {
        printer.v(tag, content, saveToLog);
    }
}
