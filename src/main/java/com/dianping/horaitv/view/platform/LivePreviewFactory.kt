/*
 * Gives Flutter a placeholder platform view: white, centred text with a fixed notice. A single
 * TextView is built on the first create call and reused by every later call, so all returned
 * PlatformViews share one view.
 */
package com.dianping.horaitv.view.platform

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.dianping.horaitv.R
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class LivePreviewFactory(createArgsCodec: MessageCodec<Any>) : PlatformViewFactory(createArgsCodec) {
    lateinit var textView: TextView

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // The TextView keeps the Context from the first call, and later contexts are used only to
        // read the text size.
        if(!::textView.isInitialized){
            textView = TextView(context)
        }

        //加入文字
        textView.text = "此版本暂不支持，尽情期待"
        textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        // getDimension returns pixels, which is why the size is set in COMPLEX_UNIT_PX rather than
        // sp.
        val textSizePx = context.resources.getDimension(R.dimen.dp25)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
        textView.setTextColor(Color.parseColor("#FFFFFF"))

        return object : PlatformView {
            override fun getView(): View = textView

            // Nothing is released, so the shared TextView outlives each PlatformView.
            override fun dispose() {}

            override fun onInputConnectionLocked() {}

            override fun onInputConnectionUnlocked() {}
        }
    }
}
