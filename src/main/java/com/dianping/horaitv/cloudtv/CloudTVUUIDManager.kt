/*
 * Exposes the device UUID in full and as a short form made from its first and last three
 * characters after leading zeros are stripped; for example, 000123456789 gives 123789.
 */
package com.dianping.horaitv.cloudtv

import com.dianping.horaitv.cloudtv.inter.ICloudTVUUID
import com.dianping.horaitv.horaibase.UUidManager

class CloudTVUUIDManager : ICloudTVUUID {

    override val shortTVUUID get() = UUidManager.getUUid().trimStart('0').let {
        it.take(3) + it.takeLast(3)
    }

    override val longTVUUID get() = UUidManager.getUUid()
}
