/*
 * Writes log lines tagged with the caller's file name, line and method at a priority from verbose
 * to error; nothing is written while logEnabled is false.
 */
package com.talmevan.xbird.app.util;

import android.util.Log;

public class Logger {
    public static String logTag = "";
    private static boolean logEnabled;

    public static void error(Object message) {
        Logger.log(5, null, message);
    }

    public static void errorWithTag(String tagID, Object message) {
        Logger.log(5, tagID, message);
    }

    // priority: 1=verbose, 2=debug, 3=info, 4=warn, 5=error
    public static void log(int priority, String tagID, Object object)
    {
        if (!logEnabled)
            return;

        // Index 4 is taken as the caller, which matches a call that came through error or
        // errorWithTag; calling log directly reports a different frame.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        String realFileName = elements[4].getFileName();
        String realMethodName = elements[4].getMethodName();
        int realLineNum = elements[4].getLineNumber();

        String realTagID = tagID == null ? realFileName : tagID;
        // Capitalizes the method name and builds e.g. "[ (MainActivity.java:42)#OnCreate ]
        // message"; without a tag the file name serves as the tag.
        realMethodName = realMethodName.substring(0, 1).toUpperCase()+realMethodName.substring(1);
        StringBuilder logText = new StringBuilder();
        logText.append("[ (").append(realFileName).append(":").append(realLineNum).append(")#")
                .append(realMethodName).append(" ] ");
        String log = object == null ? "Log with null Object" : object.toString();
        if (log != null) {
            logText.append(log);
        }
        log = logText.toString();
        // Priorities outside 1 to 5 write nothing.
        switch (priority) {
            case 1:
                Log.v(realTagID, log);
                break;
            case 2:
                Log.d(realTagID, log);
                break;
            case 3:
                Log.i(realTagID, log);
                break;
            case 4:
                Log.w(realTagID, log);
                break;
            case 5:
                Log.e(realTagID, log);
                break;
            default:
                break;
        }
    }

}
