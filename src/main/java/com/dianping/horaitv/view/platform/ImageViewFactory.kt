/*
 * Creates Flutter platform views that display a single image. A String creation argument becomes
 * the image's url and path. The view is kept in imagePlayView, so each String argument replaces
 * the stored view. Any other argument reuses whatever view was created last.
 */
package com.dianping.horaitv.view.platform

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.dianping.horaitv.model.MediaInfo
import com.dianping.horaitv.view.ImagePlayView
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ImageViewFactory(createArgsCodec: MessageCodec<Any>) : PlatformViewFactory(createArgsCodec) {
    var imagePlayView: ImagePlayView? = null

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        Log.d(TAG, "args: $args")
        if (args is String) {
            // context is asserted non-null here. The MediaInfo gets the same string as both url
            // and path, with type 2.
            imagePlayView = ImagePlayView(context!!, MediaInfo().apply {
                url = args
                path = args
                type = 2
            }, null)
        }
        imagePlayView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The view is captured at this moment, so a later create call does not change what this
        // PlatformView returns.
        val view = imagePlayView
        return object : PlatformView {
            override fun getView(): View = view as ImagePlayView

            override fun onInputConnectionLocked() {}
            override fun onInputConnectionUnlocked() {}
            /**
             * Dispose releases nothing, and the shared field still refers to the view.
             */
            override fun dispose() {}
        }
    }

    companion object {
        private const val TAG = "ImageViewFactory"
    }

}
