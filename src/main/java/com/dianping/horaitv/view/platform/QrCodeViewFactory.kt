/*
 * Provides a Flutter platform view showing a QR code with a title. One QrcodeView is created
 * lazily on the first create and shared by every view this factory returns, so each create call
 * redraws it with the newest title and url.
 */
package com.dianping.horaitv.view.platform

import android.content.Context
import android.view.View
import com.dianping.horaitv.view.QrcodeView
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import org.json.JSONObject

class QrCodeViewFactory : PlatformViewFactory{

    lateinit var qrCodeView:QrcodeView
    constructor(createArgsCodec: MessageCodec<Any>) : super(createArgsCodec)

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        if (!::qrCodeView.isInitialized) {
            qrCodeView = QrcodeView(context)
        }
        // Null arguments become the text "null", which JSONObject rejects by throwing; a missing
        // title or url key gives an empty string.
        val jsonObject = JSONObject(args.toString())
        val qrcodeTitle = if (jsonObject.has("title")) jsonObject.getString("title") else ""
        val qrcodeUrl =if (jsonObject.has("url")) jsonObject.getString("url") else ""
        qrCodeView.showQrcode(qrcodeTitle,qrcodeUrl)
        return object : PlatformView {
            override fun getView(): View {
                return qrCodeView
            }

            override fun dispose() {

            }

            override fun onInputConnectionLocked() {

            }

            override fun onInputConnectionUnlocked() {

            }

        }
    }


}
