/*
 * Log tag strings passed to debugLog to group heartbeat, push and template output.
 */
package com.dianping.horaitv.cloudtv

object Constants {

    val LOG_TAG_HEARTBEAT = "log_tag_heartbeat"

    /**
     * tag_cloud_tv_push
     */
    val LOG_TAG_CLOUD_TV_PUSH = "log_tag_cloud_tv_push"

    val LOG_TAG_TEMPLATE = "log_tag_template"
}
