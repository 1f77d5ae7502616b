package com.sankuai.ng.common.log.elog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sankuai.ng.common.log.LogLevel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ELogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void linesReachTheFileInTheOrderPrinted() throws Exception {
        File root = tmp.getRoot();
        ELog.init(root.getPath(), "TV", "queue", "run", 3, null, false);
        File dir = new File(root, "RuntimeLog");
        // the log thread makes the folder when it handles its start message
        waitFor(dir, 0);
        for (int i = 0; i < 40; i++) {
            ELog.print(LogLevel.INFO, "board", "line " + i, null);
        }
        File log = new File(dir, "0_queue_run_log.txt");
        List<String> lines = waitFor(log, 40);
        assertEquals(40, lines.size());
        for (int i = 0; i < 40; i++) {
            assertTrue(lines.get(i), lines.get(i).contains("|INFO|[TV]board:line " + i + "\t"));
        }
    }

    private static List<String> waitFor(File f, int lines) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            if (f.exists() && (lines == 0 || Files.readAllLines(f.toPath(), StandardCharsets.UTF_8).size() >= lines)) {
                return lines == 0 ? null : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not written: " + f);
    }
}
