package com.sankuai.meituan.kernel.net;

/**
 * The request monitor that INetFactory.getMonitorService hands out.
 */
public interface IMonitorService {
}
