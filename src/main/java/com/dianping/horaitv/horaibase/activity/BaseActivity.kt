/*
 * Base activity that registers each instance with ActivityUtils, optionally with EventBus, owns
 * one progress dialog, and reports its page name to Statistics on resume. Subclasses opt in by
 * overriding isEventBusEnable and pageName.
 */
package com.dianping.horaitv.horaibase.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Gravity
import com.dianping.horaitv.horaibase.utils.ActivityUtils
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import org.greenrobot.eventbus.EventBus

/**
 *   desc   : 活动基类
 */

abstract class BaseActivity : AppCompatActivity() {

    /**
     * 进度对话框
     */
    private var managerdDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.addActivity(this)

        //是否使用EventBus
        if (isEventBusEnable()) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 创建加载对话框
     */
    fun showProgressDialog(msg: String?) {
        // Any earlier dialog is dismissed first, so only one is shown before the reference is
        // replaced.
        dismissDialog()
        val progressDialog = ProgressDialog(this)
        val window = progressDialog.window
        window?.setGravity(Gravity.CENTER)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setMessage(msg ?: "载入中...")
        managerdDialog = progressDialog
        progressDialog.show()
    }

    /**
     * 销毁对话框
     */
    fun dismissDialog() {
        managerdDialog?.let {
            it.dismiss()
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before destruction so its window is not left attached to a
        // finished activity.
        dismissDialog()
        super.onDestroy()
        ActivityUtils.removeActivity(this)
        // This uses the same flag as onCreate, so it must return a constant value to keep register
        // and unregister paired.
        if (isEventBusEnable()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        // An empty name, the default, skips page tracking.
        if (!TextUtils.isEmpty(pageName())) {
            Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "order_b")
            Statistics.resetPageName(AppUtil.generatePageInfoKey(this), pageName())
        }
        super.onResume()

    }

    open fun isEventBusEnable(): Boolean {
        return false
    }

    open fun pageName(): String {
        return ""
    }

}
