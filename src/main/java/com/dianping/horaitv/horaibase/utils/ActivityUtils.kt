/*
 * Keeps a shared list of registered activities so that all of them can be finished at once.
 */
package com.dianping.horaitv.horaibase.utils

import android.app.Activity

object ActivityUtils {

    val activities: ArrayList<Activity> = arrayListOf()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAllActivity() {
        // Activities that are already finishing are skipped.
        activities.map { if (!it.isFinishing) it.finish() }
    }
}
