/*
 * ButterKnife view binding for CallNumbersView. The constructor finds the layout's container, the
 * empty-state text and four call-number TextViews in the source view and assigns them to the
 * target's fields, and unbind clears those fields again. The one-argument constructor uses the
 * target itself as the source.
 */
package com.dianping.horaitv.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;

public class CallNumbersView_ViewBinding implements Unbinder {
  private CallNumbersView target;

  @UiThread
  public CallNumbersView_ViewBinding(CallNumbersView target) {
    this(target, target);
  }

  @UiThread
  public CallNumbersView_ViewBinding(CallNumbersView target, View source) {
    this.target = target;

    target.layoutCallNumber = Utils.findRequiredViewAsType(source, R.id.layout_call_number, "field 'layoutCallNumber'", ViewGroup.class);
    target.viewNoCallNumber = Utils.findRequiredViewAsType(source, R.id.view_no_call_number, "field 'viewNoCallNumber'", TextView.class);
    // The four ids are added in order 1 to 4, so list index 0 holds text_call_number_1.
    target.callNumberViewList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.text_call_number_1, "field 'callNumberViewList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.text_call_number_2, "field 'callNumberViewList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.text_call_number_3, "field 'callNumberViewList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.text_call_number_4, "field 'callNumberViewList'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    CallNumbersView target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutCallNumber = null;
    target.viewNoCallNumber = null;
    target.callNumberViewList = null;
  }
}
