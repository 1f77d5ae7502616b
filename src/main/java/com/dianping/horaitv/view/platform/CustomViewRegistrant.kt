package com.dianping.horaitv.view.platform

import android.content.Context
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformViewFactory

/*
自定义 PlatForm View 注册：
通过 PluginRegistry 获取 Registrar，并在其中注册各个 PlatForm View 工厂。
 */

object CustomViewRegistrant {
    private val TAG : String = CustomViewRegistrant::class.java.name
    private lateinit var registrar: PluginRegistry.Registrar
    private lateinit var mediaLoopViewFactory: MediaLoopViewFactory

    fun init(registry: PluginRegistry,context: Context){
        // The registrar is keyed by this object's canonical class name.
        registrar = registry.registrarFor(CustomViewRegistrant::class.java.canonicalName)
        registerCustomView(context)
    }

    private fun registerCustomView(context: Context){
        //这里要注册所有的PlatForm View

        //register QueueView
        // Each type string is the view type the Flutter side asks for.
        registerWithView("QueueView", QueueViewFactory(StandardMessageCodec(), "FlutterQueueViewFactory"))

        //register LivePreview
        registerWithView("LivePreview", LivePreviewFactory(StandardMessageCodec()))

        //register PlayImageView
        registerWithView("MediaImageView", ImageViewFactory(StandardMessageCodec()))

        //register PlayLoopView
        mediaLoopViewFactory = MediaLoopViewFactory(StandardMessageCodec(), context, "FlutterMediaLoopViewFactory")
        // Kept in a field so updatePlayList can reach it.
        registerWithView("MediaLoopView", mediaLoopViewFactory)

        //register PlayVideoView
        registerWithView("MediaVideoView", VideoViewFactory(StandardMessageCodec()))

        //register qrcodeview
        registerWithView("QrCode", QrCodeViewFactory(StandardMessageCodec()))
    }

    fun registerWithView(type: String, factory: PlatformViewFactory){
        // Before init, registration is silently skipped.
        if(!::registrar.isInitialized){
            return
        }
        registrar.platformViewRegistry().registerViewFactory(type, factory)
    }

    fun updatePlayList(){
        // Throws UninitializedPropertyAccessException if init has not run yet.
        mediaLoopViewFactory.updateMediaList()
    }
}
