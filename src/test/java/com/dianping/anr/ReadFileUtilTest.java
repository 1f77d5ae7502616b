/*
 * Checks ReadFileUtil on files in a temporary folder: picking the newest file by modification
 * time, cutting one process's block out of an ANR trace, and writing an exception log that keeps
 * its cause.
 */
package com.dianping.anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReadFileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anrTraceGivesOnlyTheBlockOfTheProcess() throws Exception {
        File old = tmp.newFile("traces_old.txt");
        // Dating this file a minute back leaves traces.txt as the newest file in the folder.
        old.setLastModified(System.currentTimeMillis() - 60000);
        File trace = tmp.newFile("traces.txt");
        try (FileWriter w = new FileWriter(trace)) {
            // Two pid blocks; only the second names the process asked for below, and its block
            // runs from its header to its end line, trailing newline included.
            w.write("----- pid 10 at 2026-01-01 -----\nCmd line: com.other\n\"main\" tid=1\n----- end 10 -----\n\n"
                    + "----- pid 20 at 2026-01-01 -----\nCmd line: com.dianping.horaitv\n\"main\" tid=1 Blocked\n----- end 20 -----\n");
        }
        assertEquals("traces.txt", ReadFileUtil.getLastModifiedFile(tmp.getRoot().getPath()));
        assertEquals("----- pid 20 at 2026-01-01 -----\nCmd line: com.dianping.horaitv\n\"main\" tid=1 Blocked\n----- end 20 -----\n",
                ReadFileUtil.getANRExceptionFullMessage(trace.getPath(), "com.dianping.horaitv"));
        // A process with no block and a file that does not exist both give an empty string.
        assertEquals("", ReadFileUtil.getANRExceptionFullMessage(trace.getPath(), "com.absent"));
        assertEquals("", ReadFileUtil.getANRExceptionFullMessage(new File(tmp.getRoot(), "none").getPath(), "com.other"));
    }

    @Test
    public void crashLogKeepsTheCause() {
        String log = ReadFileUtil.getCrashLog(new RuntimeException("outer", new IllegalStateException("inner")));
        assertTrue(log.startsWith("java.lang.RuntimeException: outer"));
        assertTrue(log.contains("Caused by: java.lang.IllegalStateException: inner"));
    }
}
