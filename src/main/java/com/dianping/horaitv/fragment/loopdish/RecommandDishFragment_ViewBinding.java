/*
 * Links RecommandDishFragment's five view fields to the views with matching ids in the inflated
 * layout, and nulls them again on unbind.
 */
package com.dianping.horaitv.fragment.loopdish;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;

public class RecommandDishFragment_ViewBinding implements Unbinder {
  private RecommandDishFragment target;

  @UiThread
  public RecommandDishFragment_ViewBinding(RecommandDishFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has the wrong class, so the layout must
    // contain all five views.
    target.dishPic = Utils.findRequiredViewAsType(source, R.id.dishPic, "field 'dishPic'", ImageView.class);
    target.qrcode = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'qrcode'", ImageView.class);
    target.recommondLabel = Utils.findRequiredViewAsType(source, R.id.recommondLabel, "field 'recommondLabel'", TextView.class);
    target.dishName = Utils.findRequiredViewAsType(source, R.id.dishName, "field 'dishName'", TextView.class);
    target.recommondCount = Utils.findRequiredViewAsType(source, R.id.recommondCount, "field 'recommondCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind throw IllegalStateException instead of running
    // again. Afterwards loadDish sees dishPic as null and returns early.
    RecommandDishFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dishPic = null;
    target.qrcode = null;
    target.recommondLabel = null;
    target.dishName = null;
    target.recommondCount = null;
  }
}
