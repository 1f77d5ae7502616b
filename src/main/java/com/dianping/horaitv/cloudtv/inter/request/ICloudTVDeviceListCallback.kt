/*
 * Callback that receives a possibly null queue order list or a failure message.
 */
package com.dianping.horaitv.cloudtv.inter.request

import com.dianping.horaitv.cloudtv.model.QueueOrderListModel

interface ICloudTVDeviceListCallback {

    fun onSuccessGetList(tvOrderListModel: QueueOrderListModel?)

    fun onFail(message: String?)

}
