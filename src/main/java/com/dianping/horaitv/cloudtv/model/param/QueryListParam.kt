package com.dianping.horaitv.cloudtv.model.param

/**
 * With defaults, this requests page 1 with ten non-history entries. Only dpShopId must be
 * supplied.
 */
data class QueryListParam(

    /**
     * 商户编号
     */
    var dpShopId: String?,

    /**
     * 页码，从1开始
     */
    var page: Int = 1,

    /**
     * 页面size
     */
    var pageSize: Int = 10,

    /**
     * 是否查询历史
     */
    var queryHistory: Boolean = false,

    /**
     * Tv种类 小电视电视1 中电视电视2 大电视电视3
     */
    var tableType: Int = 0
)
