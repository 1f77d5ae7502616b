/*
 * Appends formatted log lines to a rotating set of files under fileDir/RuntimeLog, optionally
 * RC4-encrypted. init stores the settings and starts a dedicated thread that runs a Looper with a
 * LogHandler. writeLog formats a line on the caller's thread and posts it as a WRITE message, and
 * the handler thread does all file work: it scans existing files on START, then appends each line.
 * Files are named "index_business_category_suffix", and the index cycles from 0 to logCount - 1.
 */
package com.sankuai.ng.common.log.elog;

import com.sankuai.ng.common.log.LogLevel;
import com.sankuai.ng.common.log.elog.handler.Handler;
import com.sankuai.ng.common.log.elog.handler.Looper;
import com.sankuai.ng.common.log.elog.handler.Message;
import com.sankuai.ng.commonutils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

class ELogImpl {
    private static final String LAST_NAME = "log.txt";
    private static final String ENTRY_LAST_NAME = "encrylog.txt";
    private static final String SPLIT_STR = "_";
    /**
     * Size limit in bytes (5 MB); once the current file grows past it, writing moves on to the
     * next index.
     */
    private static final int FILE_SIZE = 5 * 1024 * 1024;
    private static final String LOG_PATH = "RuntimeLog";
    private static final String LOG_SPEC = "|";
    private static final int START = 0;
    private static final int WRITE = 1;
    private static final int DEFAULT_LOG_COUNT = 30;

    private SimpleDateFormat mLogDateFormat;
    private String deviceType = "--";

    private String logDir = null;
    /**
     * Index of the file being written; set by initLogFile and advanced by the private writeLog,
     * both on the logging thread.
     */
    private AtomicInteger mAtomic;
    private long logCount = DEFAULT_LOG_COUNT;
    private boolean encryptEnable = false;
    private String business = "erp";
    private String category = "pos";
    private String encryptKey = "";
    /**
     * Volatile because it is assigned on the logging thread and read by threads calling writeLog.
     */
    private volatile LogHandler handler;

    void init(String fileDir,
              String deviceType,
              String business,
              String category,
              long logCount,
              String encryptKey,
              boolean encrypt) {
        if (StringUtils.isEmpty(fileDir)) {
            throw new IllegalArgumentException("file dir must not null");
        }

        this.deviceType = deviceType;
        logDir = fileDir + File.separator + LOG_PATH;
        this.business = business;
        this.category = category;
        this.logCount = logCount;
        this.encryptKey = encryptKey;
        this.encryptEnable = encrypt;

        mLogDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.CHINA);
        mLogDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        mAtomic = new AtomicInteger();

        // The latch holds init until the new thread has created the handler and queued START. As a
        // result, once init returns, writeLog never sees a null handler, and START sits ahead of
        // every WRITE.
        final CountDownLatch ready = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new LogHandler();

                // queue the start message before the loop blocks this thread
                Message message = Message.obtain(handler);
                message.what = START;
                handler.sendMessage(message);
                ready.countDown();

                Looper.loop();
            }
        }).start();

        boolean interrupted = false;
        // Keeps waiting through interruptions instead of returning before the handler exists, then
        // restores the interrupt flag for the caller.
        while (true) {
            try {
                ready.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    //同步写
    synchronized void writeLog(LogLevel logLevel, String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append(mLogDateFormat.format(new Date(System.currentTimeMillis()))).append(LOG_SPEC).
                append(logLevel.toString()).append(LOG_SPEC).append("[").
                append(deviceType).append("]").
                append(tag).append(":").
                append(msg).append("\n");
        sendEvent(sb.toString());
    }

    private void sendEvent(String msg) {
        Message message = Message.obtain(handler);
        message.what = WRITE;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Picks the index to resume from. Entries whose name part before the first "_" is not an
     * integer are deleted. Among the rest, the most recently modified file gives the index: with
     * 2_… and 3_… where 3_… is newest, writing resumes at 3. An empty folder leaves the index at
     * 0.
     */
    private void initLogFile() {
        int index = 0;

        File logRootFile = new File(logDir);
        if (!logRootFile.exists()) {
            boolean create = logRootFile.mkdirs();
            if (!create) {
                return;
            }
        }

        long t = 0;
        File[] logs = logRootFile.listFiles();
        if (logs == null) {
            return;
        }

        for (int i = logs.length - 1; i >= 0; i--) {
            File tmp = logs[i];
            try {
                String[] strs = tmp.getName().split(SPLIT_STR);
                Integer.valueOf(strs[0]);

                long l = tmp.lastModified();
                if (t < l) {
                    t = l;
                }
            } catch (Exception e) {
                e.printStackTrace();
                tmp.delete();
            }
        }

        for (File tmp : logs) {
            long l = tmp.lastModified();
            if (l == t) {
                try {
                    String[] strs = tmp.getName().split(SPLIT_STR);
                    index = Integer.valueOf(strs[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mAtomic.set(index);
    }

    /**
     * For example, index 3, business "erp", category "pos" and no encryption give
     * "3_erp_pos_log.txt".
     */
    private String makeFileName(long index) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(index)).append(SPLIT_STR).
                append(business).append(SPLIT_STR).
                append(category).append(SPLIT_STR).
                append(getLastName());

        return sb.toString();
    }

    private String getLastName() {
        // The encrypted suffix is used only when encryption is on and the key is non-empty, the
        // same test that chooses RC4 in writeLog.
        if (encryptEnable && !StringUtils.isEmpty(encryptKey)) {
            return ENTRY_LAST_NAME;
        } else {
            return LAST_NAME;
        }
    }

    /**
     * Opens the current file in append mode for every line, writes it as UTF-8 or as an RC4
     * record, then handles rotation.
     */
    private void writeLog(String s) throws IOException {
        if (StringUtils.isEmpty(logDir)) {
            return;
        }

        File logRootFile = new File(logDir);
        if (!logRootFile.exists()) {
            boolean create = logRootFile.mkdirs();
            if (!create) {
                return;
            }
        }

        File logFile = new File(logDir, makeFileName(mAtomic.get()));
        if (!logFile.exists()) {
            boolean create = logFile.createNewFile();
            if (!create) {
                return;
            }
        }

        FileOutputStream fos = new FileOutputStream(logFile, true);
        FileChannel fc = fos.getChannel();

        try {
            if (encryptEnable && !StringUtils.isEmpty(encryptKey)) {
                fc.write(RC4Util.encodeLog(s, encryptKey));
            } else {
                fc.write(Charset.forName("utf8").encode(s));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            fos.close();
            fc.close();
        }

        // Deletes the file for the next index ahead of time, so writing starts in an empty file
        // after a rollover. With logCount 30 and index 29, this removes file 0.
        File tmp = new File(logDir, makeFileName((mAtomic.get() + 1) % logCount));
        if (tmp.exists()) {
            tmp.delete();
        }

        // Rotation is checked after the line is written, so a file can end slightly past 5 MB. At
        // index 29 with logCount 30, the index becomes 30 and wraps to 0.
        if (logFile.length() > (FILE_SIZE)) {
            mAtomic.incrementAndGet();

            if (mAtomic.get() == logCount) {
                mAtomic.set(0);
            }
        }

    }

    /**
     * Dispatches on what: START scans existing files and WRITE appends the line carried in obj.
     * Other values are ignored.
     */
    private class LogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    initLogFile();
                    break;
                case WRITE:
                    String s = (String) msg.obj;
                    msg.recycle();

                    try {
                        writeLog(s);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
