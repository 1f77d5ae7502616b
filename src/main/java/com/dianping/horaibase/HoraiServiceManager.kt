/*
 * Holds the one shared MApiService; initMapiService must run before mapiService() or the lateinit
 * property is read, otherwise access throws.
 */
package com.dianping.horaibase

import com.dianping.dataservice.mapi.MApiService

object HoraiServiceManager {

    lateinit var mapiService: MApiService

    fun initMapiService(service: MApiService){
        this.mapiService = service
    }

    fun mapiService():MApiService?{
        if (mapiService == null){
            throw RuntimeException("You should not use mapiService before application init")
        }
        return mapiService
    }

}
