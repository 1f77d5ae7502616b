/*
 * Binds the dialog's two TextView fields to views found under a root view and clears them again on
 * unbind. The constructor fails if either view is missing or has another type, and a second unbind
 * throws because the first one clears target.
 */
package com.dianping.horaitv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectSourceDialogFragmet_ViewBinding implements Unbinder {
  private SelectSourceDialogFragmet target;

  @UiThread
  public SelectSourceDialogFragmet_ViewBinding(SelectSourceDialogFragmet target, View source) {
    this.target = target;

    target.uDiskSource = Utils.findRequiredViewAsType(source, R.id.uDiskSource, "field 'uDiskSource'", TextView.class);
    target.mutiMediaSource = Utils.findRequiredViewAsType(source, R.id.mutiMediaSource, "field 'mutiMediaSource'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectSourceDialogFragmet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uDiskSource = null;
    target.mutiMediaSource = null;
  }
}
