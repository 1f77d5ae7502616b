@file:JvmName("ServiceKt")

package com.dianping.horaitv.horaibase.utils

import com.dianping.dataservice.mapi.MApiService
import com.dianping.horaitv.horaibase.HoraiServiceManager

/**
 * 获取全局的 MApi 服务
 */
fun mapiService(): MApiService {
    // Throws NullPointerException while HoraiServiceManager returns no MApi service.
    return HoraiServiceManager.mapiService()!!
}
