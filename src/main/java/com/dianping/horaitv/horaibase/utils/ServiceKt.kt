@file:JvmName("ServiceKt")

package com.dianping.horaitv.horaibase.utils

import com.dianping.dataservice.mapi.MApiService
import com.dianping.horaitv.horaibase.HoraiServiceManager

/**
 * 获取全局的 MApi 服务
 */
fun mapiService(): MApiService {
    // Throws RuntimeException until HoraiServiceManager has been given the MApi service.
    return HoraiServiceManager.mapiService()
}
