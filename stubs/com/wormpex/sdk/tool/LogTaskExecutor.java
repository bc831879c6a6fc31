// Stand-in for the maker's SDK (not served): runs log tasks one at a time off the caller's thread,
// highest priority first.
package com.wormpex.sdk.tool;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LogTaskExecutor {
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>());

    public static void submit(BaseLogTask task) {
        EXECUTOR.execute(task);
    }
}
