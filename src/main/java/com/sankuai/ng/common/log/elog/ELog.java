/*
 * Static front for the file logger: init builds and starts an ELogImpl, and print turns each log
 * call into one text entry for it.
 */
package com.sankuai.ng.common.log.elog;

import com.sankuai.ng.common.log.LogLevel;
import com.sankuai.ng.commonutils.StringUtils;

public class ELog {
    private static ELogImpl sElogImpl;

    /**
     * 注意：初始化只能调用一次，多次调用会覆盖之前设置的文件路径
     */
    public static void init(String fileDir,
                            String deviceType,
                            String business,
                            String category,
                            long logCount,
                            String encryptKey,
                            boolean encrypt) {
        sElogImpl = new ELogImpl();
        sElogImpl.init(fileDir, deviceType, business, category, logCount, encryptKey, encrypt);
    }

    /**
     * Throws IllegalStateException before init. Skips calls whose message plus stack text is
     * empty, and otherwise writes the message, a tab and then the stack trace text, under the tag
     * or the fixed default prefix.
     */
    public static void print(LogLevel logLevel, String tag, String msg, Throwable tr) {
        if (sElogImpl == null) {
            throw new IllegalStateException("init first!!");
        }

        String des = msg + StringUtils.getStackTraceString(tr);
        if (StringUtils.isEmpty(des)) {
            return;
        }

        String prefix = "MeituanErp";
        if (!StringUtils.isEmpty(tag)) {
            prefix = tag;
        }

        sElogImpl.writeLog(logLevel, prefix, msg + "\t" + StringUtils.getStackTraceString(tr));
    }

}
