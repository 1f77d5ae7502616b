/*
 * Mutable message payload addressed by shop and union id; only targetAppId is non-nullable.
 */
package com.dianping.horaitv.cloudtv.model.param

data class SendMessageParam (
        /**
         * 商户ID
         */
        var dpShopId: String?,

        /**
         * unionID
         */
        var unionId: String?,

        /**
         * 通知分类
         */
        var targetAppId: Int,

        /**
         * 内容
         */
        var data: String?
)
