/*
 * Formats log messages and routes them to logcat, to a file writer, or to both. Each level method
 * funnels into print with the matching Log priority. isDebug gates the logcat output, and the
 * per-call saveToLog flag separately gates the hand-off to LogsWriter, so a message can be saved
 * while console output is off.
 */
package com.mimeren.basemodule.log;

import android.util.Log;

import com.mimeren.basemodule.log.impl.IPrinter;

import java.util.Date;

public class LogsPrinter implements IPrinter {

    /**
     * False by default, so nothing reaches logcat until setDebug(true) is called.
     */
    private boolean isDebug = false;
    private LogsWriter mLogsWriter;

    public LogsPrinter() {
        mLogsWriter = new LogsWriter();
    }

    public LogsPrinter(String packageName) {
        mLogsWriter = new LogsWriter(packageName);
    }

    /**
     * 是否为debug
     *
     * @param isDebug
     */
    @Override
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    @Override
    public void d(String tag, String content, boolean saveToLog) {
        print(Log.DEBUG, tag, content, saveToLog);
    }

    @Override
    public void e(String tag, String content, boolean saveToLog) {
        print(Log.ERROR, tag, content, saveToLog);
    }

    @Override
    public void w(String tag, String content, boolean saveToLog) {
        print(Log.WARN, tag, content, saveToLog);
    }

    @Override
    public void i(String tag, String content, boolean saveToLog) {
        print(Log.INFO, tag, content, saveToLog);
    }

    @Override
    public void v(String tag, String content, boolean saveToLog) {
        print(Log.VERBOSE, tag, content, saveToLog);
    }

    /**
     * 打印日志
     *
     * @param level     优先级
     * @param tag       标记
     * @param content   内容
     * @param saveToLog 是否保存到本地
     */
    private void print(int level, String tag, String content, boolean saveToLog) {
        if (isDebug) {
            Log.println(level, tag, "----------------------------------------------------------------------------");
            // The Throwable is created here so that its stack frames line up with the fixed index
            // that createLog reads.
            Log.println(level, tag, createLog(new Throwable().getStackTrace()));
            Log.println(level, tag, "|  " + formatLogToString(tag));
            Log.println(level, tag, "|  " + formatLogToString(content));
            Log.println(level, tag, "-----------------------------------------------------------------------------");
        }
        if (saveToLog) {
            String logInfo = createLog(new Throwable().getStackTrace());
            // The writer receives the timestamp, caller location and bracketed tag as one string,
            // and the bracketed content as a second string.
            mLogsWriter.logs(new Date() + " : " + logInfo + " \n " + formatLogToString(tag), formatLogToString(content));
        }
    }


    /**
     * 规范化输出
     *
     * @param content 原始日志内容
     * @return 规定化输出的日志内容
     */
    static String formatLogToString(final String content) {
        // Wraps the text in brackets, so "abc" becomes "[abc]" and null becomes "[null]".
        final StringBuffer sb = new StringBuffer();
        sb.append("[" + content + "]");
        return sb.toString();
    }

    /**
     * 输出定位信息
     *
     * @return
     */
    private static String createLog(StackTraceElement[] trace) {
        // Frame 0 is print, frame 1 is the level method here, and frame 2 is the Logs wrapper, so
        // frame 3 is the code that called Logs. Calling this class's level methods directly shifts
        // the reported location one frame too far up.
        String fileName = trace[3].getFileName();
        String functionName = trace[3].getMethodName();
        int lineNumber = trace[3].getLineNumber();

        // The output looks like "|  (Main.java:42)[onCreate]".
        return new StringBuffer().append("|  (").append(fileName)
                .append(":").append(lineNumber).append(")").append("[").append(functionName).append("]").toString();
    }
}
