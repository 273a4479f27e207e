/*
 * Maps the new stack's logging calls onto Logger: warn keeps its level, error and exception both
 * write at error level, and debug, log, info and event all write at debug level.
 */
package com.lordavia.commonapi.util;

import com.lordavia.rhythmicprogrammer.utils.Logger;

/**
 * The new stack's logging, written through Logger.
 */
public class LogUtil {
    public static void debug(String msg) {
        Logger.debug(msg);
    }

    public static void warn(String msg) {
        Logger.warn(msg);
    }

    public static void error(String msg, Throwable tr) {
        Logger.error(msg, tr);
    }

    public static void exception(String msg, Throwable tr) {
        Logger.error(msg, tr);
    }

    public static void log(String msg) {
        Logger.debug(msg);
    }

    public static void debug(String tag, String msg) {
        // Prefixes the tag, so ("Pay", "ok") logs "Pay: ok".
        Logger.debug(tag + ": " + msg);
    }

    public static void event(String name, String value) {
        // Formats as a debug line, so ("open", "vip") logs "event open: vip".
        Logger.debug("event " + name + ": " + value);
    }

    public static void info(String msg) {
        Logger.debug(msg);
    }
}
