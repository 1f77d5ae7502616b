package com.dianping.horaitv.cloudtv.inter

/**
 * 数据上传功能相关的
 *
 */
interface ICloudTVReport {

    /**
     * 开始轮询上报
     */
    fun startLoopReport()

    /**
     * 结束轮询上报
     */
    fun stopLoopReport()
}
