/*
 * Returns the shared MApiService from HoraiServiceManager, throwing NullPointerException when that
 * returns null.
 */
package com.dianping.horaibase.utils

import com.dianping.dataservice.mapi.MApiService
import com.dianping.horaibase.HoraiServiceManager

fun mapiService(): MApiService = HoraiServiceManager.mapiService()!!
