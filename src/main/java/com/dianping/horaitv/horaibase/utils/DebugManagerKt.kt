/*
 * Holds the preference names for debug settings, turns Statistics mock reporting on or off, and
 * reads the saved debug environment.
 */
@file:JvmName("DebugManagerKt")

package com.dianping.horaitv.horaibase.utils

import android.content.Context
import android.net.Uri
import com.meituan.android.common.statistics.Statistics

val DEBUG_CONFIG = "debug_config"
val DEBUG_ENV = "debug_env"
val DEBUG_SCHEMA = "debug_scheme"
val DEBUG_EPASSPORT_ENV = "debug_epassport_env"
val DEBUG_MOCK_MIS = "debug_mock_mis"

fun setLXMock(misId: String) {
    Statistics.enableDebug()
    Statistics.enableMock()
    // misId is put into the uid query parameter as given.
    Statistics.setMockUri(Uri.parse("https://appmock.example/mw/register?_=0__0&uid=$misId"))
}

fun disableLXMock() {
    Statistics.disableMock()
    Statistics.disableDebug()
}

fun Context.getDebugEnv(): Int {
    val sharedPreferences = getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE)
    // Falls back to online when no environment has been stored.
    return sharedPreferences.getInt(DEBUG_ENV, DebugManager.DEBUG_ENV_ONLINE)
}
