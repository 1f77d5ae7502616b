/*
 * Binds the child views of a VideoPlayerView layout to that view's fields, and clears them again
 * on unbind. The constructor looks up each required view by id and assigns it; unbind() nulls the
 * same fields, and it may be called only once per binding.
 */
package com.dianping.horaitv.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;
import com.dianping.horaitv.view.player.MediaPlayView;

public class VideoPlayerView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind call is detected.
   */
  private VideoPlayerView target;

  @UiThread
  public VideoPlayerView_ViewBinding(VideoPlayerView target) {
    // Uses the target view itself as the root for the id lookups.
    this(target, target);
  }

  @UiThread
  public VideoPlayerView_ViewBinding(VideoPlayerView target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the id is absent or the view has another
    // type; the quoted field name is only used in that error message.
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", MediaPlayView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.qrcodeView = Utils.findRequiredViewAsType(source, R.id.qrcode_view, "field 'qrcodeView'", ShowQrcodeView.class);
    target.blur = Utils.findRequiredViewAsType(source, R.id.blur, "field 'blur'", ImageView.class);
    // List order follows the ids, so index 0 holds smallTableInfoView1 and index 4 holds
    // smallTableInfoView5.
    target.tableQueueInfoViewList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.smallTableInfoView1, "field 'tableQueueInfoViewList'", SmallTableQueueInfoView.class),
        Utils.findRequiredViewAsType(source, R.id.smallTableInfoView2, "field 'tableQueueInfoViewList'", SmallTableQueueInfoView.class),
        Utils.findRequiredViewAsType(source, R.id.smallTableInfoView3, "field 'tableQueueInfoViewList'", SmallTableQueueInfoView.class),
        Utils.findRequiredViewAsType(source, R.id.smallTableInfoView4, "field 'tableQueueInfoViewList'", SmallTableQueueInfoView.class),
        Utils.findRequiredViewAsType(source, R.id.smallTableInfoView5, "field 'tableQueueInfoViewList'", SmallTableQueueInfoView.class));
    target.dividerList = Utils.listOf(
        Utils.findRequiredView(source, R.id.view_divider_1, "field 'dividerList'"),
        Utils.findRequiredView(source, R.id.view_divider_2, "field 'dividerList'"),
        Utils.findRequiredView(source, R.id.view_divider_3, "field 'dividerList'"),
        Utils.findRequiredView(source, R.id.view_divider_4, "field 'dividerList'"));
  }

  @CallSuper
  @Override
  public void unbind() {
    VideoPlayerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its reference before the fields are nulled, so any later call fails at the
    // check above.
    this.target = null;

    target.videoPlayer = null;
    target.imageView = null;
    target.qrcodeView = null;
    target.blur = null;
    target.tableQueueInfoViewList = null;
    target.dividerList = null;
  }
}
