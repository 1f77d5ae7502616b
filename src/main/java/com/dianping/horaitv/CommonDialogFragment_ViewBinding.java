/*
 * Fills the four view fields of a CommonDialogFragment from its inflated view and empties them
 * again on unbind. The constructor must run after the dialog's view exists, and unbind may run
 * only once per binding.
 */
package com.dianping.horaitv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the texts and the two buttons of the common dialog.
 */
public class CommonDialogFragment_ViewBinding implements Unbinder {
  private CommonDialogFragment target;

  @UiThread
  public CommonDialogFragment_ViewBinding(CommonDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the field if the id is absent or the view
    // has another type, so a layout change fails at bind time rather than as a later null.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirmButton, "field 'confirmButton'", Button.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancelButton, "field 'cancelButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.content = null;
    target.confirmButton = null;
    target.cancelButton = null;
  }
}
