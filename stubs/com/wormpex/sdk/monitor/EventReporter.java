// Stand-in for the maker's SDK (not served): monitoring events, kept in the local log (no monitoring server here).
package com.wormpex.sdk.monitor;

import com.wormpex.sdk.errors.ErrorUtils;
import com.wormpex.sdk.utils.LogUtils;

public class EventReporter {
    public static void report(String category, String event, String msg) {
        LogUtils.record("EventReporter", category + " " + event + " " + msg);
    }

    public static void reportError(String category, String event, String msg, Throwable t) {
        report(category, event, msg + " " + ErrorUtils.describe(t));
    }
}
