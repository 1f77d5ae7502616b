/*
 * Exposes a long and a short read-only TV identifier string.
 */
package com.dianping.horaitv.cloudtv.inter

interface ICloudTVUUID {

    val longTVUUID: String
        get

    val shortTVUUID: String
        get
}
