package com.dianping.horaitv.cloudtv.inter.event

/**
 * 消息群发事件
 */
data class CloudTVMessageEvent constructor(val code: Int)
