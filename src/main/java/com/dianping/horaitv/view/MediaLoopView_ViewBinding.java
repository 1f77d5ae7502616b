/*
 * ButterKnife binding for MediaLoopView that fills its QR-code view, ViewPager and small queue
 * view fields from the source view, and nulls them again in unbind.
 */
package com.dianping.horaitv.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;

public class MediaLoopView_ViewBinding implements Unbinder {
  private MediaLoopView target;

  @UiThread
  public MediaLoopView_ViewBinding(MediaLoopView target) {
    // Looks the child views up inside the target view itself.
    this(target, target);
  }

  @UiThread
  public MediaLoopView_ViewBinding(MediaLoopView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so all three ids must
    // exist.
    target.qrcodeView = Utils.findRequiredViewAsType(source, R.id.qrcode_view, "field 'qrcodeView'", ShowQrcodeView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.smallQueueView = Utils.findRequiredViewAsType(source, R.id.smallQueueView, "field 'smallQueueView'", SmallQueueView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaLoopView target = this.target;
    // unbind may run only once. this.target is nulled before the fields, so a repeat call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrcodeView = null;
    target.viewPager = null;
    target.smallQueueView = null;
  }
}
