/*
 * Portrait-locked base screen. onCreate fixes the orientation, sets the subclass's layoutId()
 * content, and then installs a custom action bar whose left button calls onBackPressed. title()
 * and rightText() look up views in that bar on every call.
 */
package com.dianping.horaibase.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.widget.ImageButton
import android.widget.TextView
import com.dianping.horaitv.horaibase.activity.BaseActivity

import com.dianping.horaitv.R

abstract class BasePortraitActivity : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		setContentView(layoutId())
		initActionBar()
	}

	open fun initActionBar() {
		supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
		supportActionBar?.setCustomView(R.layout.actionbar_common)
		supportActionBar?.setElevation(0f)
		// The !! throws if there is no support action bar or actionbar_common lacks leftButton.
		val leftButton = findViewById<ImageButton>(R.id.leftButton)!!
		leftButton.setOnClickListener { onBackPressed() }
	}

	/**
	 * This is valid only after initActionBar has run; before that the lookup returns null and !!
	 * throws.
	 */
	fun title(): TextView{
		return findViewById<TextView>(R.id.actionbarTitle)!!
	}

	fun rightText():TextView{
		return findViewById<TextView>(R.id.rightText)!!
	}

	abstract fun layoutId(): Int
}
