/*
 * Exposes HoraiServiceManager.mMapiService as a mutable Kotlin property reference. get and set
 * read and write the field on the manager passed as receiver, while name, owner and signature
 * describe that property for reflection.
 */
package com.dianping.horaitv.horaibase

import com.dianping.dataservice.mapi.MApiService
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class MapiServiceReference(manager: HoraiServiceManager) :
    MutablePropertyReference0(manager) {
    override fun get(): Any? {
        return (receiver as HoraiServiceManager).mMapiService
    }

    /**
     * A value that is not an MApiService fails the cast and throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as HoraiServiceManager).mMapiService = value as MApiService
    }

    override val name: String
        get() = "mMapiService"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HoraiServiceManager::class.java)
    }

    override fun getSignature(): String {
        return "getMMapiService()Lcom/dianping/dataservice/mapi/MApiService;"
    }

}
