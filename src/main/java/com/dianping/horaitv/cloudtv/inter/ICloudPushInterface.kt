/*
 * Entry points that initialize cloud TV with a Context and dispatch raw push message strings,
 * which may be null.
 */
package com.dianping.horaitv.cloudtv.inter

import android.content.Context

interface ICloudPushInterface {


    fun initCloudTV(context: Context)

    fun dispatchPikeMessage(messageString: String?)
}
