/*
 * Builds a Flutter platform view that wraps a SurfaceMediaPlayer filling its parent. A String
 * creation argument becomes the video path.
 */
package com.dianping.horaitv.view.platform

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.dianping.horaitv.view.player.SurfaceMediaPlayer

import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VideoViewFactory(createArgsCodec: MessageCodec<Any>) : PlatformViewFactory(createArgsCodec) {

  /**
   * Holds the most recently created player; each create replaces it.
   */
  var mediaPlayView: SurfaceMediaPlayer? = null

  override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
    Log.d("VideoViewFactory", "args: $args")
    if (context == null) {
      // A null context throws before any player is built.
      throw NullPointerException()
    }

    mediaPlayView = SurfaceMediaPlayer(context)

    // Args that are not a String, including null, leave the player without a path.
    if (args is String) {
      mediaPlayView?.setVideoPath(args)
    }
    mediaPlayView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT)
    // Captured locally so getView returns this player even after a later create replaces
    // mediaPlayView.
    val player = mediaPlayView as SurfaceMediaPlayer
    return object : PlatformView {
      override fun getView(): View {
        return player
      }

      override fun dispose() {
        return
      }

      override fun onInputConnectionUnlocked() {
      }

      override fun onInputConnectionLocked() {
      }

    }
  }
}
