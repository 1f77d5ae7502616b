/*
 * Implements ILogFactory by calling ELog.init once per construction with the directory, device,
 * business, category, log count and encryption settings, then returning a new ElogLogger from
 * every createLogger call.
 */
package com.sankuai.ng.common.log.factory;

import com.sankuai.ng.common.log.ElogLogger;
import com.sankuai.ng.common.log.ILogFactory;
import com.sankuai.ng.common.log.ILogger;
import com.sankuai.ng.common.log.elog.ELog;

public class ElogFactory implements ILogFactory  {

    public ElogFactory(String fileDir, String deviceType, String business, String category, long logCount, String encryptKey, boolean encrypt) {
        ELog.init(fileDir,deviceType,business,category,logCount,encryptKey,encrypt);
    }

    @Override
    public ILogger createLogger() {
        return new ElogLogger();
    }
}
