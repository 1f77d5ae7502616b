// Stand-in for the crash SDK's reporter type (com.dianping.core.Reporter): receives the text of a
// caught crash or ANR, with the thread it happened on (null for an ANR).
package com.dianping.core;

public interface Reporter {
    void report(Thread thread, String crashMsg);
}
