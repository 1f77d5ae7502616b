/*
 * Builds the Flutter platform view that shows either a queue list or a no-connection placeholder
 * inside one FrameLayout container. The init block subscribes to the action receiver, the queue
 * data source and the config manager under one key. Connect, disconnect and data updates all lead
 * to refreshView, which posts to the main looper and picks placeholder or list from whether the
 * receiver holds valid data. create reads theme fields from a JSON string in args, builds the
 * container, adds an optional background image at child 0, and then refreshes; getIndex gives the
 * content child's position after that image.
 */
package com.dianping.horaitv.view.platform

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.dianping.horai.locallan.connect.TVNovaLogUtil
import com.dianping.horaitv.TvApplication
import com.dianping.horaitv.datasource.OnQueueDataListener
import com.dianping.horaitv.datasource.QueueDataReceiver
import com.dianping.horaitv.datasource.QueueDataSource
import com.dianping.horaitv.datasource.TVConfigManager
import com.dianping.horaitv.impl.IQueueActionReceiver
import com.dianping.horaitv.impl.OnConfigUpdateListener
import com.dianping.horaitv.model.QueueTheme
import com.dianping.horaitv.model.ShopInfo
import com.dianping.horaitv.utils.CommonUtils
import com.dianping.horaitv.utils.SpUtil
import com.dianping.horaitv.utils.TextSizeUtil
import com.dianping.horaitv.view.IQueueView
import com.dianping.horaitv.view.NoConnectionView
import com.dianping.horaitv.view.QueueListView
import com.dianping.networklog.Logan

import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

import org.json.JSONObject

/**
 * One instance serves as both the view factory and the action receiver registered under
 * actionReceiveKey.
 */
class QueueViewFactory(createArgsCodec: MessageCodec<Any>, actionReceiveKey: String) :
    PlatformViewFactory(createArgsCodec), IQueueActionReceiver {

  /**
   * Assigned in create; refreshView and updateQueueInfo check isInitialized and build a container
   * themselves if it is still unset.
   */
  lateinit var containerView: FrameLayout
  private var context: Context? = null
  /**
   * create sets this to 0 for empty args or from the "type" key, replacing any earlier setType
   * value unless parsing throws first.
   */
  private var type = 0
  private var noConnectionView: NoConnectionView? = null
  /**
   * Built once in updateQueueInfo with the theme fields current at that moment; later create calls
   * do not rebuild it.
   */
  private var queueView: IQueueView? = null
  //-1, 0 没有连接， 1 已连接
  private var showState: Int = -1

  /**
   * Empty or the literal string "null" means no background image; getIndex and setBackgroundImage
   * test the same condition.
   */
  private var backgroundUrl = ""
  /**
   * These colors come from create args, default to empty, and are handed to QueueTheme.
   */
  private var textColor = ""
  private var queueTextColor = ""
  private var vipTextColor = ""
  private var dividerColor = ""

  /**
   * Bound to the main looper so refreshView changes views on the UI thread whatever thread fires
   * the callback.
   */
  private val handler = Handler(Looper.getMainLooper())

  init {
    // Registration routes onConnect and onDisConnect to this instance.
    QueueDataReceiver.getInstance().registerActionReceiver(actionReceiveKey, this)
    QueueDataSource.getInstance().registerListener(actionReceiveKey, object : OnQueueDataListener {
      override fun onUpdate() {
        refreshView()
      }
    })
    TVConfigManager.getInstance().registerListener(actionReceiveKey, object : OnConfigUpdateListener {
      override fun onUpdateConfig() {
        val tvConfig = TVConfigManager.getInstance().getTvConfig()
        // The configured table font size is offset by 50, so 80 becomes 30; updateQueueInfo
        // applies the same offset.
        TextSizeUtil.setTextSize(tvConfig.getTableFontSize() - 50)
        // Does nothing until updateQueueInfo has created the list.
        queueView?.updateFontSize()
      }

      override fun onUpdateMedia() {
      }

      override fun onUpdateTemplate() {
      }
    })
  }

  fun setType(type: Int) {
    this.type = type
  }

  override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
    this.context = context
    try {
      // Null or empty args give type 0 and leave the color fields as they were.
      if (args == null || TextUtils.isEmpty(args.toString())) {
        type = 0
      } else {
        // Missing keys fall back to 0 or ""; a malformed string throws here and is only logged,
        // leaving earlier values.
        val jsonObject = JSONObject(args.toString())
        type = if (jsonObject.has("type")) jsonObject.getInt("type") else 0
        backgroundUrl = if (jsonObject.has("backgroundUrl")) jsonObject.getString("backgroundUrl") else ""
        textColor = if (jsonObject.has("textColor")) jsonObject.getString("textColor") else ""
        queueTextColor = if (jsonObject.has("queueTextColor")) jsonObject.getString("queueTextColor") else ""
        vipTextColor = if (jsonObject.has("vipTextColor")) jsonObject.getString("vipTextColor") else ""
        dividerColor = if (jsonObject.has("dividerColor")) jsonObject.getString("dividerColor") else ""
      }
    } catch (e: Exception) {
      TVNovaLogUtil.e(QueueViewFactory::class.java, "JSONObject error", e)
    }
    // A new container is made on every create, replacing any earlier one.
    containerView = FrameLayout(context!!)

    if (context != null && context.resources != null) {
      // A saved hex color under "customViewBg" tints the container; an empty value leaves it
      // transparent.
      val bgColor = SpUtil.getString(TvApplication.instance(),"customViewBg","")
      if(TextUtils.isEmpty(bgColor)){
        containerView.setBackgroundColor(Color.TRANSPARENT)
      }else{
        containerView.setBackgroundColor(CommonUtils.HextoColor(bgColor))
      }
    }

    // The image goes in before refreshView so the content child lands at getIndex().
    setBackgroundImage(backgroundUrl)

    refreshView()

    return object : PlatformView {
      override fun getView(): View {
        // Each getView call posts the window-transparency step again.
        makeWindowTransparent()
        return containerView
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

  // Walks up to the root view parent and clears the hosting window's background via reflection
  private fun makeWindowTransparent() {
    // Posted so it runs after the container is attached; if it still has no parent then, it
    // returns with no change.
    containerView.post(object : Runnable {
      override fun run() {
        try {
          var parent: ViewParent = containerView.getParent() ?: return
          while (parent?.getParent() != null) {
            parent = parent.getParent()
          }
          // The root parent must expose a getView method and the returned view an mWindow field;
          // any mismatch throws and is only logged.
          val decorView = parent.javaClass.getDeclaredMethod("getView").invoke(parent)

          val windowField = decorView.javaClass.getDeclaredField("mWindow")
          windowField.isAccessible = true
          val window = windowField.get(decorView) as Window
          windowField.isAccessible = false

          window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: Exception) {
          TVNovaLogUtil.e(QueueViewFactory::class.java, "makeWindowTransparent error", e)
        }
      }
    })
  }

  private fun refreshView() {
    // Callbacks that arrive before create has stored a context are ignored.
    if (context == null) return
    handler.post(object : Runnable {
      override fun run() {
        // Valid data shows the queue list; anything else shows the placeholder.
        if (QueueDataReceiver.getInstance().isValData) {
          showState = 1
          updateQueueInfo()
        } else {
          // The placeholder is already showing, so repeated disconnect callbacks return without
          // rebuilding it.
          if (showState == 0 && this@QueueViewFactory::containerView.isInitialized &&
            containerView.getChildAt(getIndex()) is NoConnectionView) {
            return
          }
          showState = 0
          if (!this@QueueViewFactory::containerView.isInitialized) {
            containerView = FrameLayout(context!!)
            if (context != null && context!!.resources != null) {
              containerView.setBackgroundColor(Color.TRANSPARENT)
            }

            setBackgroundImage(backgroundUrl)
          } else {
              // This clears the list and the old image, then re-adds the image so the placeholder
              // goes in at getIndex().
              containerView.removeAllViews()

            setBackgroundImage(backgroundUrl)
          }
          if (noConnectionView == null) {
            // One placeholder is reused across refreshes.
            noConnectionView = NoConnectionView(context)
          }

          if (containerView.getChildAt(getIndex()) == null) {
            // A view can have only one parent, so it is detached from any earlier container;
            // removeAllViews there also drops that container's other children.
            val parent = noConnectionView?.getParent() as ViewGroup?
            parent?.removeAllViews()
            val layoutParams = FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            // Margins are in pixels.
            layoutParams.setMargins(20, 0, 20, 0)
            containerView.addView(noConnectionView, layoutParams)
          }
        }
      }
    })
  }

  private fun updateQueueInfo() {
    val tvConfig = com.dianping.horaitv.datasource.TVConfigManager.getInstance().getTvConfig()
    TextSizeUtil.setTextSize(tvConfig.getTableFontSize() - 50)

    val currentNumberList = QueueDataSource.getInstance().queueItemList
    val currentCallNumberList = QueueDataSource.getInstance().callingInfo
    // With no queue items it returns before touching views, so whatever is shown stays.
    if (currentNumberList.size == 0) return

    try {
      if (!this@QueueViewFactory::containerView.isInitialized) {
        containerView = FrameLayout(context!!)
        if (context != null && context!!.resources != null) {
          containerView.setBackgroundColor(Color.TRANSPARENT)
        }
        setBackgroundImage(backgroundUrl)
      } else {
        // When switching from the placeholder, it is cleared and the background re-added so the
        // list goes in at getIndex().
        if (containerView.getChildAt(getIndex()) is NoConnectionView) {
          containerView.removeAllViews()
            setBackgroundImage(backgroundUrl)
        }
      }
      if (queueView == null) {
        val theme = QueueTheme(type, textColor, queueTextColor , vipTextColor, dividerColor)
        queueView = QueueListView(containerView.context, theme);
      }
      // The list is added only if its slot is empty; later refreshes just push new data into the
      // existing list.
      if (containerView.getChildAt(getIndex()) == null) {
        val parent = queueView?.getParent() as ViewGroup?
        parent?.removeAllViews()
        val layoutParams =
          FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
          )
        layoutParams.gravity = Gravity.CENTER
        containerView.addView(queueView, layoutParams)
      }

      // Both lists are pushed on every refresh with valid data.
      queueView?.updateCurrentNumberList(currentNumberList)
      queueView?.updateCurrentCallNumberList(currentCallNumberList)
    } catch (e: Exception) {
      TVNovaLogUtil.e(QueueViewFactory::class.java, "updateQueueInfo error", e)
    }

  }
  /**
   * Connect and disconnect both defer to refreshView, which decides from isValData.
   */
  override fun onConnect(shopInfo: ShopInfo?) {
    refreshView()
  }

  override fun onDisConnect() {
    refreshView()
    Logan.w("onDisConnect", 2)
  }

  /**
   * A change of connection type is only logged.
   */
  override fun onChangeConnect(type: Int){
    TVNovaLogUtil.e(QueueViewFactory::class.java, "onChangeConnect type:$type")
  }

  private fun setBackgroundImage(imageUrl: String?) {
    // Each call adds a new ImageView at index 0; every caller first creates or clears the
    // container, so images do not pile up.
    if (imageUrl != "null" && !TextUtils.isEmpty(imageUrl)) {
      if (imageUrl != null) {
        val imageView = ImageView(containerView.context)
        // Loads with the application context, center-cropped, with a 1000 ms cross-fade.
        Glide.with(TvApplication.instance())
          .asBitmap()
          .load(imageUrl)
          .centerCrop()
          .transition(BitmapTransitionOptions().crossFade(1000))
          .into(imageView)
        containerView.addView(imageView, 0)
      }

    }
  }
  private fun getIndex(): Int {
    // With a background image, the image is child 0 and the content is child 1; without one, the
    // content is child 0.
    if (backgroundUrl != "null" && !TextUtils.isEmpty(backgroundUrl)) {
      return 1
    }
    return 0
  }

}
