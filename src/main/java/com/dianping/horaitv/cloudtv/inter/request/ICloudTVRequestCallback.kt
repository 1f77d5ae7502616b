/*
 * Generic success or failure callback. Because T is declared "in", a callback for a supertype can
 * accept results of a subtype.
 */
package com.dianping.horaitv.cloudtv.inter.request

interface ICloudTVRequestCallback<in T> {

    fun onSuccess(data: T?)

    fun onFail(failMsg: String?)
}
