/*
 * Switches network and analytics mocking between the online, beta and mock debug modes.
 * restoreDebugEnv reads the saved mode through getDebugEnv and applies the matching settings.
 * openMockTemporarily turns on mock mode without reading or saving any mode. KNB_DEBUG is set true
 * in beta and mock mode and false online.
 */
package com.dianping.horaitv.horaibase.utils

import android.app.Activity
import android.content.Context
import com.dianping.nvnetwork.NVAppMockManager
import com.dianping.nvnetwork.NVGlobal

object DebugManager {
    var KNB_DEBUG = false

    val DEBUG_ENV_ONLINE = 0
    val DEBUG_ENV_BETA = 1
    val DEBUG_ENV_MOCK = 2
    val DEBUG_EPASSPORT_ENV_ONLINE = 0
    val DEBUG_EPASSPORT_ENV_BETA = 1

    val TUNNEL_MOCK_IP = "10.66.70.32"
    val TUNNEL_MOCK_PORT = 8000

    fun openMockTemporarily() {
        openMockInner()
    }

    private fun openMockInner() {
        //选择联调环境打开Mock
        NVAppMockManager.instance()
            .setMockUrl("https://appmock.example")
        NVAppMockManager.instance().mock(true)
        KNB_DEBUG = true
    }

    // 根据保存的调试环境恢复网络与Mock设置
    fun restoreDebugEnv(context: Context) {
        // An unknown stored value matches no branch and changes nothing; when nothing is stored,
        // online mode applies.
        when (context.getDebugEnv()) {
            DEBUG_ENV_ONLINE -> {
                NVAppMockManager.instance().mock(false)
                KNB_DEBUG = false
                disableLXMock()
            }

            DEBUG_ENV_BETA -> {
                //选择Beta环境
                NVAppMockManager.instance().mock(false, false)
                NVGlobal.debugTunnelAddress(TUNNEL_MOCK_IP, TUNNEL_MOCK_PORT)
                (context as? Activity)?.shortToast("当前环境为Beta")
                KNB_DEBUG = true
                disableLXMock()
            }

            DEBUG_ENV_MOCK -> {
                //选择联调环境打开Mock
                openMockInner()
            }
        }
    }
}
