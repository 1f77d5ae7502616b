/*
 * Binds MediaScanActivity's name and time labels, media player, list, image preview and empty-list
 * view to its fields, and sets all six back to null on unbind. The two constructors differ only in
 * the root searched: the window's decor view or a given view.
 */
package com.dianping.horaitv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dianping.horaitv.view.player.MediaPlayView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the list and preview views of MediaScanActivity.
 */
public class MediaScanActivity_ViewBinding implements Unbinder {
  private MediaScanActivity target;

  @UiThread
  public MediaScanActivity_ViewBinding(MediaScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MediaScanActivity_ViewBinding(MediaScanActivity target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.txCreateTime = Utils.findRequiredViewAsType(source, R.id.createTime, "field 'txCreateTime'", TextView.class);
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", MediaPlayView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    // emptyList is bound as a plain View with no type check, so any widget may carry this id; the
    // other five lookups also verify the class.
    target.emptyList = Utils.findRequiredView(source, R.id.emptyList, "field 'emptyList'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields means a second unbind throws at the check above.
    this.target = null;

    target.tvName = null;
    target.txCreateTime = null;
    target.videoPlayer = null;
    target.recyclerview = null;
    target.imageView = null;
    target.emptyList = null;
  }
}
