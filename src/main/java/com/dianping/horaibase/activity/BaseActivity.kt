/*
 * Base activity that registers each instance with ActivityUtils. When a subclass overrides
 * isEventBusEnable to return true, the instance is also registered with the default EventBus, and
 * onDestroy undoes both registrations. Subclasses can show one managed progress dialog at a time.
 * By overriding pageName, they report a page name to Statistics on each resume.
 */
package com.dianping.horaibase.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Gravity

import com.dianping.horaibase.utils.ActivityUtils
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil

import org.greenrobot.eventbus.EventBus

open class BaseActivity : AppCompatActivity() {
    private var managerdDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.addActivity(this)
        if (isEventBusEnable()) {
            EventBus.getDefault().register(this)
        }
    }

    fun showProgressDialog(title: String?) {
        // Any previous dialog is dismissed first, because only the newest one is tracked.
        dismissDialog()
        val dlg = ProgressDialog(this)
        dlg.window.setGravity(Gravity.CENTER)
        dlg.setCanceledOnTouchOutside(false)
        // A null title falls back to the default loading text.
        dlg.setMessage(title ?: "载入中...")
        managerdDialog = dlg
        dlg.show()
    }

    fun dismissDialog() {
        // The reference is kept after dismissing, so later calls simply dismiss it again.
        managerdDialog?.dismiss()
    }

    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        ActivityUtils.removeActivity(this)
        if (isEventBusEnable()) {
            EventBus.getDefault().unregister(this)
        }
    }

    open fun pageName(): String {
        return ""
    }

    override fun onResume() {
        // The default empty pageName skips statistics reporting altogether.
        if (!TextUtils.isEmpty(pageName())) {
            Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "order_b")
            Statistics.resetPageName(AppUtil.generatePageInfoKey(this), pageName())
        }
        super.onResume()
    }

    open fun isEventBusEnable(): Boolean {
        return false
    }
}
