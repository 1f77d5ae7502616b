/*
 * Lets callers register push-message handlers of any payload type.
 */
package com.dianping.horaitv.cloudtv.inter

interface ICloudPushCommonInterface {


    fun registerMessenger(messenger: ICloudTVMessenger<*>)
}
