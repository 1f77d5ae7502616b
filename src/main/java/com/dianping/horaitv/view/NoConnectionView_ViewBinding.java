/*
 * Assigns NoConnectionView's two TextView fields from the views with ids text_ip_info and
 * text_cloud_tv found under a source view, and nulls them again in unbind. Each instance unbinds
 * once; a second call throws.
 */
package com.dianping.horaitv.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;

public class NoConnectionView_ViewBinding implements Unbinder {
  private NoConnectionView target;

  @UiThread
  public NoConnectionView_ViewBinding(NoConnectionView target) {
    // The view itself serves as the root in which both ids are searched.
    this(target, target);
  }

  @UiThread
  public NoConnectionView_ViewBinding(NoConnectionView target, View source) {
    this.target = target;

    target.textIpInfo = Utils.findRequiredViewAsType(source, R.id.text_ip_info, "field 'textIpInfo'", TextView.class);
    target.textCloudTV = Utils.findRequiredViewAsType(source, R.id.text_cloud_tv, "field 'textCloudTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoConnectionView target = this.target;
    // Clearing target first is what lets a repeated unbind be detected and rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textIpInfo = null;
    target.textCloudTV = null;
  }
}
