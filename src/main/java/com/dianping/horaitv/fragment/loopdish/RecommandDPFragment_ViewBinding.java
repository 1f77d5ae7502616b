/*
 * Links RecommandDPFragment's eight view fields to the views with matching ids in the inflated
 * layout, and clears them again on unbind.
 */
package com.dianping.horaitv.fragment.loopdish;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;

public class RecommandDPFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which marks the bindings as released.
   */
  private RecommandDPFragment target;

  @UiThread
  public RecommandDPFragment_ViewBinding(RecommandDPFragment target, View source) {
    this.target = target;

    // Each lookup is required: findRequiredViewAsType throws when the id is missing from the
    // source view or the view is not of the given class.
    target.qrcode = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'qrcode'", ImageView.class);
    target.userHeader = Utils.findRequiredViewAsType(source, R.id.userHeader, "field 'userHeader'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.reviewTime = Utils.findRequiredViewAsType(source, R.id.reviewTime, "field 'reviewTime'", TextView.class);
    target.reviewLevel = Utils.findRequiredViewAsType(source, R.id.reviewLevel, "field 'reviewLevel'", ImageView.class);
    target.reviewContent = Utils.findRequiredViewAsType(source, R.id.reviewContent, "field 'reviewContent'", TextView.class);
    target.reviewPic = Utils.findRequiredViewAsType(source, R.id.reviewPic, "field 'reviewPic'", RecyclerView.class);
    target.userLevel = Utils.findRequiredViewAsType(source, R.id.userLevel, "field 'userLevel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields, so a second unbind finds null and throws
    // IllegalStateException. After unbind the fragment's view fields are null, so code touching
    // them must check first.
    RecommandDPFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrcode = null;
    target.userHeader = null;
    target.userName = null;
    target.reviewTime = null;
    target.reviewLevel = null;
    target.reviewContent = null;
    target.reviewPic = null;
    target.userLevel = null;
  }
}
