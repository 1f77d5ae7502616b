/*
 * Event object carrying whether the network is currently connected.
 */
package com.dianping.horaitv.cloudtv.inter.event

class CloudNetworkChangeEvent constructor(val isNetworkConnected: Boolean)
