/*
 * Reads resource figures for the current Android process. The virtual memory size is parsed from
 * the kernel's /proc statm file. Open-file and thread counts are handed to another ProcessUtil
 * class. All methods are static and share no state.
 */
package com.meituan.crashreporter.util;

import android.os.Process;

import com.meituan.crashreporter.CrashReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 进程/线程 util
 */
public final class ProcessUtil {
    /**
     * Get the number of opened files
     *
     * @deprecated Delegates to the metricx ProcessUtil.
     */
    @Deprecated
    public static int getFdCount() {
        return com.meituan.android.common.metricx.utils.ProcessUtil.getFdCount();
    }

    /**
     * 获取 vmsize，文件不存在或读取失败时返回 -1
     */
    public static int getVmsize() {
        FileInputStream fis = null;
        BufferedReader reader = null;

        try {
            // Built from the current pid, so the figure always describes the calling process; if
            // the file is absent the early return leaves fis and reader null for the finally
            // block.
            File cmdlineFile = new File("/proc/" + Process.myPid() + "/statm");

            if (!cmdlineFile.exists()) return -1;

            fis = new FileInputStream(cmdlineFile);
            reader = new BufferedReader(new InputStreamReader(fis));

            String vmSize = reader.readLine();

            if (vmSize != null) {
                if (CrashReporter.debug) {
                    System.out.println("vmSize info: " + vmSize);
                }

                // The first space-separated field of statm is total program size in pages.
                // Multiplying by 4 gives kilobytes for 4 KB pages, e.g. a line starting "51200 "
                // returns 204800.
                String[] split = vmSize.split(" ");
                String s = split[0];
                return Integer.parseInt(s) * 4;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure, including a non-numeric first field that parseInt rejects, yields -1.
            return -1;
        } finally {
            // Each close is guarded on its own, so a failing close is only printed and never
            // replaces the value already being returned.
            if (null != fis) {
                try {
                    fis.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            if (null != reader) {
                try {
                    reader.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        // Reached only when readLine returns null on an empty file, so callers get 0 here rather
        // than -1.
        return 0;
    }

    /**
     * Get the number of kernel threads allotted to the current process
     *
     * @deprecated Delegates to the metricx ProcessUtil.
     */
    @Deprecated
    public static int getActiveThreadCount() {
        return com.meituan.android.common.metricx.utils.ProcessUtil.getThreadCount(Process.myPid());
    }
}
