/*
 * Forces landscape orientation right after the imported BaseActivity's onCreate runs, and
 * subclasses inherit that fixed orientation.
 */
package com.dianping.horaibase.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.dianping.horaitv.horaibase.activity.BaseActivity

open class BaseLandscapeActivity:BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}
