// Stand-in for the maker's SDK (not served): a log task run by LogTaskExecutor; a higher priority runs first.
package com.wormpex.sdk.tool;

public abstract class BaseLogTask implements Runnable, Comparable<BaseLogTask> {
    protected long timeMillis;
    protected String threadName;
    protected String tag;
    protected String msg;
    protected int priority;

    public BaseLogTask(long timeMillis, String threadName, String tag, String msg) {
        this(timeMillis, threadName, tag, msg, 0);
    }

    public BaseLogTask(long timeMillis, String threadName, String tag, String msg, int priority) {
        this.timeMillis = timeMillis;
        this.threadName = threadName;
        this.tag = tag;
        this.msg = msg;
        this.priority = priority;
    }

    public abstract void execute();

    public String getLabel() {
        return threadName + " " + tag + " " + msg;
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public int compareTo(BaseLogTask other) {
        return Integer.compare(other.priority, priority);
    }
}
