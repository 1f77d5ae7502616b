/*
 * Looks up the reviewPic ImageView inside the holder's item view when constructed, and clears that
 * field and its own target reference on unbind. ReViewHolder's ButterKnife.bind call uses it.
 */
package com.dianping.horaitv.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;

public class ReViewAdapter$ReViewHolder_ViewBinding implements Unbinder {
  private ReViewAdapter.ReViewHolder target;

  @UiThread
  public ReViewAdapter$ReViewHolder_ViewBinding(ReViewAdapter.ReViewHolder target, View source) {
    this.target = target;

    // Throws if the view id is missing or the view is not an ImageView.
    target.reviewPic = Utils.findRequiredViewAsType(source, R.id.reviewPic, "field 'reviewPic'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReViewAdapter.ReViewHolder target = this.target;
    // A second unbind call throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reviewPic = null;
  }
}
