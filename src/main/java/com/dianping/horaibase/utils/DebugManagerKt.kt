/*
 * Stores the debug choices in one private shared-preferences file, debug_config, and turns the
 * Statistics mock on or off; DebugManager reads these values to restore the environment.
 */
@file:JvmName("DebugManagerKt")

package com.dianping.horaibase.utils

import android.content.Context
import android.net.Uri
import com.dianping.horaitv.horaibase.utils.DebugManager
import com.meituan.android.common.statistics.Statistics

val DEBUG_CONFIG = "debug_config"

/**
 * DEBUG 环境设置
 */
val DEBUG_ENV = "debug_env"
/**
 * The other keys in DEBUG_CONFIG; the getters fall back to the online constants or an empty string
 * when a key was never written.
 */
val DEBUG_EPASSPORT_ENV = "debug_epassport_env"
val DEBUG_MOCK_MIS = "debug_mock_mis"
val DEBUG_SCHEMA = "debug_scheme"

/**
 * Enables Statistics debug and mock mode, sending mock data to a fixed URI with misId appended as
 * its uid query parameter.
 */
fun setLXMock(misId: String) {
    Statistics.enableDebug()

    Statistics.enableMock()
    Statistics.setMockUri(Uri.parse("https://mock.example/mw/register?_=0__0&uid=$misId"))
}

fun disableLXMock() {
    Statistics.disableMock()

    Statistics.disableDebug()
}

/**
 * Returns DEBUG_ENV_ONLINE when nothing has been stored, so a fresh install restores the online
 * setup.
 */
fun Context.getDebugEnv(): Int {
    return getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).getInt(DEBUG_ENV, DebugManager.DEBUG_ENV_ONLINE)
}

fun Context.setDebugEnv(env: Int) {
    // apply updates the in-memory value at once, so getDebugEnv sees it immediately, but writes to
    // disk later.
    getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).edit().putInt(DEBUG_ENV, env).apply()
}

fun Context.getEPassportEnv(): Int {
    return getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).getInt(DEBUG_EPASSPORT_ENV, DebugManager.DEBUG_EPASSPORT_ENV_ONLINE)
}

fun Context.setEPassportEnv(env: Int) {
    getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).edit().putInt(DEBUG_EPASSPORT_ENV, env).apply()
}

fun Context.getMockMIS(): String? {
    return getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).getString(DEBUG_MOCK_MIS, "")
}

fun Context.setMockMIS(mis: String) {
    return getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).edit().putString(DEBUG_MOCK_MIS, mis).apply()
}

fun Context.getDebugSchema(): String? {
    return getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).getString(DEBUG_SCHEMA, "")
}

fun Context.setDebugSchema(schema: String) {
    return getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).edit().putString(DEBUG_SCHEMA, schema).apply()
}
