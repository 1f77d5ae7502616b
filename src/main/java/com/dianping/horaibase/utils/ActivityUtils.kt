/*
 * Keeps a shared list of activities that callers add and remove themselves; finishAllActivity
 * calls finish on each one not already finishing, without clearing the list.
 */
package com.dianping.horaibase.utils

import android.app.Activity

object ActivityUtils {

    val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAllActivity() {
        activities.map {
            if (!it.isFinishing) {
                it.finish()
            }

        }
    }
}
