// Stand-in for the Logan library's transaction (com.dianping.networklog.LoganTransaction): keeps
// the steps of one traced operation with the milliseconds since its start, and end() writes them
// as one line to the Logan log.
package com.dianping.networklog;

public class LoganTransaction {
    private final String traceId;
    private final long start = System.currentTimeMillis();
    private final StringBuilder steps = new StringBuilder();

    public LoganTransaction(String traceId) {
        this.traceId = traceId;
    }

    public synchronized void addEvent(String name, int type, String extra) {
        steps.append(' ').append(name).append(":+").append(System.currentTimeMillis() - start).append("ms");
        if (extra != null) {
            steps.append('(').append(extra).append(')');
        }
    }

    public synchronized void end() {
        Logan.w("transaction " + traceId + steps + " end:+" + (System.currentTimeMillis() - start) + "ms", 3);
    }
}
