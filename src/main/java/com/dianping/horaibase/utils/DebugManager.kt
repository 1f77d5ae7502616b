/*
 * Applies the saved debug settings to the network, statistics and login libraries. restoreDebugEnv
 * reads the stored network environment and the separate ePassport environment through the Context
 * extensions, switches NVAppMockManager, NVGlobal, Statistics mocking and EPassportSDK to match,
 * and sets the KNB_DEBUG flag.
 */
package com.dianping.horaibase.utils

import android.app.Activity
import android.content.Context
import com.dianping.nvnetwork.NVAppMockManager
import com.dianping.nvnetwork.NVGlobal
import com.meituan.epassport.EPassportSDK

object DebugManager {
    val DEBUG_ENV_ONLINE = 0
    var DEBUG_ENV_BETA = 1
        private set
    var DEBUG_ENV_MOCK = 2
        private set

    val DEBUG_EPASSPORT_ENV_ONLINE = 0
    var DEBUG_EPASSPORT_ENV_BETA = 1
        private set

    var TUNNEL_MOCK_IP = "10.66.70.32"
        private set
    var TUNNEL_MOCK_PORT = 8000
        private set

    var KNB_DEBUG = false

    /**
     * A stored value that matches none of the constants leaves that library's settings untouched.
     */
    fun restoreDebugEnv(context: Context) {

        val debugEnv = context.getDebugEnv()
        if (debugEnv == DEBUG_ENV_ONLINE) {
            NVAppMockManager.instance().mock(false)
            KNB_DEBUG = false
            disableLXMock()
        } else if (debugEnv == DEBUG_ENV_BETA) {
            // Beta turns mocking off and routes the tunnel to TUNNEL_MOCK_IP and TUNNEL_MOCK_PORT;
            // the toast appears only when context is an Activity.
            NVAppMockManager.instance().mock(false, false)
            NVGlobal.debugTunnelAddress(TUNNEL_MOCK_IP, TUNNEL_MOCK_PORT)
            if (context is Activity) shortToast(context, "当前环境为Beta")
            KNB_DEBUG = true
            disableLXMock()
        } else if (debugEnv == DEBUG_ENV_MOCK) {
            // Mock mode leaves the Statistics mock as it is, while the other two branches disable
            // it.
            NVAppMockManager.instance().setMockUrl("https://mock.example")
            NVAppMockManager.instance().mock(true)
            KNB_DEBUG = true
        }

        val ePassportEnv = context.getEPassportEnv()
        if (ePassportEnv == DEBUG_EPASSPORT_ENV_ONLINE) {
            EPassportSDK.getInstance().setBetaEnv(false)
        } else if (ePassportEnv == DEBUG_EPASSPORT_ENV_BETA) {
            EPassportSDK.getInstance().setBetaEnv(true)
        }
    }
}
