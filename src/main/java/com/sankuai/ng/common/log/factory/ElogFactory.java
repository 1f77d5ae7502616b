package com.sankuai.ng.common.log.factory;

import com.sankuai.ng.common.log.ElogLogger;
import com.sankuai.ng.common.log.ILogFactory;
import com.sankuai.ng.common.log.ILogger;
import com.sankuai.ng.common.log.elog.ELog;

public class ElogFactory implements ILogFactory  {

    /**
     * Every construction calls ELog.init again with these arguments.
     */
    public ElogFactory(String basePath, String name, String fullDirName, String tag, long maxSize, String timestamp, boolean limitBySize) {
        ELog.init(basePath,name,fullDirName,tag,maxSize,timestamp,limitBySize);
    }

    @Override
    public ILogger createLogger() {
        return new ElogLogger();
    }
}
