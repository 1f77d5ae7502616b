/*
 * Holds the process-wide MApiService: initMapiService must run first, and calling mapiService
 * before that throws a RuntimeException.
 */
package com.dianping.horaitv.horaibase

import com.dianping.dataservice.mapi.MApiService

object HoraiServiceManager {

    lateinit var mMapiService: MApiService

    fun initMapiService(service: MApiService) {
        mMapiService = service
    }

    fun mapiService(): MApiService {
        if (!(::mMapiService.isInitialized)) {
            throw RuntimeException("You should not use mapiService before application init")
        }
        return mMapiService
    }
}
