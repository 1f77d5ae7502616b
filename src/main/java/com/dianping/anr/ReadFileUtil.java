package com.dianping.anr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reads what the catchers report: the newest trace file, one process's block of an ANR trace, and
 * the full stack trace of a crash.
 */
public class ReadFileUtil {

    /**
     * Name (not path) of the most recently modified file in the directory; null when there is none.
     */
    public static String getLastModifiedFile(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        return newest == null ? null : newest.getName();
    }

    /**
     * The block of the trace file from "----- pid" to "----- end" whose "Cmd line:" is the given
     * process; "" when there is no such block or the file can't be read.
     */
    public static String getANRExceptionFullMessage(String tracePath, String processName) {
        StringBuilder block = null;
        boolean matched = false;
        try (BufferedReader reader = new BufferedReader(new FileReader(tracePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("----- pid ")) {
                    block = new StringBuilder();
                    matched = false;
                }
                if (block == null) {
                    continue;
                }
                block.append(line).append('\n');
                if (line.startsWith("Cmd line:")) {
                    matched = line.substring("Cmd line:".length()).trim().equals(processName);
                } else if (line.startsWith("----- end ")) {
                    if (matched) {
                        return block.toString();
                    }
                    block = null;
                }
            }
        } catch (IOException e) {
            return "";
        }
        return matched && block != null ? block.toString() : "";
    }

    public static String getCrashLog(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
