package com.lordavia.rhythmicprogrammer.utils;

import android.util.Log;

/**
 * Log工具，类似android.util.Log。
 * 默认tag:lordavia_tag
 */
public class Logger {
    public static final String TAG = "lordavia_tag";

    /**
     * Gates only the debug overloads; error, info, warn and verbose always log. It is public, so
     * it can also be set without setEnabled.
     */
    public static boolean enabled = true ;
    /**
     * debug日志开关。
     * @param isEnable 开关
     */
    public static void setEnabled(boolean isEnable){
        enabled = isEnable;
    }

    /**
     * 发送一个错误日志信息
     * @param msg
     */
    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * 发送一条信息日志信息
     * @param msg
     */
    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * 发送一条verbose日志信息
     * @param msg
     */
    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * 发送一条错误日志信息与异常信息
     * @param msg
     * @param tr
     */
    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    /**
     * 发送一条信息日志信息与异常信息
     * @param msg
     * @param tr
     */
    public static void info(String msg, Throwable tr) {
        Log.i(TAG, msg, tr);
    }

    /**
     * 发送一条verbose日志信息与异常信息
     * @param msg
     * @param tr
     */
    public static void verbose(String msg, Throwable tr) {
        Log.v(TAG, msg, tr);
    }

    /**
     * 发送一条警告日志信息
     * @param msg
     */
    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
    /**
     * 发送一条警告日志信息与异常信息
     * @param msg
     * @param tr
     */
    public static void warn(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }

    /**
     * 发送一条debug日志信息
     * @param msg
     */
    public static void debug(String msg) {
        // Resolves to debug(String tag, String msg) because both arguments are strings, so the
        // enabled check still applies.
        debug(TAG, msg);
    }

    /**
     * 发送一条debug日志信息
     * @param tr
     * @param msg
     */
    public static void debug(String msg, Throwable tr) {
        debug(TAG, msg, tr);
    }

    /**
     * 发送一条错误日志信息
     * @param tag
     * @param msg
     */
    public static void error(String tag, String msg) {
        // Any call with two strings lands here, so in error(a, b) a is the tag, not part of the
        // message.
        Log.e(tag, msg);
    }

    /**
     * 发送一条信息日志信息
     * @param tag
     * @param msg
     */
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * 发送一条debug日志信息
     * @param tag
     * @param msg
     * @param tr
     */
    public static void debug(String tag, String msg, Throwable tr) {
        // When enabled is false, nothing is logged, including the throwable.
        if(enabled) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * 发送一条verbose日志信息
     * @param tag
     * @param msg
     */
    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * 发送一条警告日志信息与异常信息
     * @param tag
     * @param msg
     * @param tr
     */
    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    /**
     * 发送一条警告日志信息
     * @param tag
     * @param msg
     */
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * 发送一条debug日志信息
     * @param tag
     * @param msg
     */
    public static void debug(String tag, String msg) {
        if(enabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * 发送一条错误日志信息
     * @param tag
     * @param msg
     * @param tr
     */
    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * 发送一条信息日志信息
     * @param tag
     * @param msg
     * @param tr
     */
    public static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    /**
     * 发送一条verbose日志信息
     * @param tag
     * @param msg
     * @param tr
     */
    public static void verbose(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
    }
}
