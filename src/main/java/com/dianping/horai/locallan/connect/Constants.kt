/*
 * Holds two compile-time string tags in a companion object for labelling log entries.
 */
package com.dianping.horai.locallan.connect

class Constants {
    companion object {
        const val TAG_FIX_SAVE_STATE_ONLINE_CRASH = "tag_fix_save_state_online_crash"

        const val TAG_CONNECTION_LOG = "tag_connection_log"
    }
}
