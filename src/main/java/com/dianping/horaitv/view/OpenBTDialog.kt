/*
 * Shows a dialog with an open button and a cancel button, plus a one-minute countdown label.
 * Clicking a button or letting the countdown run out calls the matching handler and then dismisses
 * the dialog. The countdown starts when the dialog is built, not when it is shown.
 */
package com.dianping.horaitv.view

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import com.dianping.horaitv.R
import com.dianping.horaitv.utils.FocusabeUtil
import com.dianping.horaitv.view.updater.UpdateBaseDialog

class OpenBTDialog(context: Context,val openHandler:()->Unit,val finishHandler:()->Unit) : UpdateBaseDialog(context) {

    private  var openView: TextView? = null
    private  var cancelView: TextView? = null
    private  var timer: CountDownTimer? = null
    private  var timeView: TextView? = null


    init {
        setContentView(R.layout.dialog_open_bluetooth_layout)
        initView();
    }

    private fun initView() {
        openView = findViewById(R.id.btn_ok)
        cancelView = findViewById(R.id.btn_cancle)
        FocusabeUtil.setBtnFocusedBg(openView)
        FocusabeUtil.setBtnFocusedBg(cancelView)

        timeView =  findViewById(R.id.time_view)
        openView!!.setOnClickListener {
            openHandler.invoke()
            dismiss()
        }

        cancelView!!.setOnClickListener {
            finishHandler.invoke()
            dismiss()
        }

        // Runs for 60000 ms and ticks every 1000 ms. For example, a tick with 59990 ms left
        // truncates to 59 and shows "59 秒后关闭".
        timer = object : CountDownTimer(60000 , 1000) {
            override fun onFinish() {
                finishHandler.invoke();
                dismiss()
            }

            override fun onTick(time: Long) {
                val second: Int = (time / 1000).toInt()
                timeView?.text = "$second 秒后关闭"
            }
        }
        timer?.start()
    }


    /**
     * Focus goes to the open button before showing, so remote-control navigation starts there.
     */
    override fun show() {

        openView?.requestFocus()
        super.show()
    }

    /**
     * Cancelling the timer stops onFinish from firing after a button click and calling
     * finishHandler again on a closed dialog.
     */
    override fun dismiss() {
        timer?.cancel()
        timer = null
        super.dismiss()
    }
}
