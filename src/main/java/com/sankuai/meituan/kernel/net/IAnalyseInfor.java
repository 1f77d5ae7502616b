package com.sankuai.meituan.kernel.net;

/**
 * App identity that INetFactoryBuilder carries for the analyse parameters.
 */
public interface IAnalyseInfor {
}
