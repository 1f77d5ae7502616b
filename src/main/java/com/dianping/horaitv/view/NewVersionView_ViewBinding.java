/*
 * ButterKnife binding for NewVersionView. It finds the update and close buttons, attaches
 * debounced click listeners that call onUpdateClick and onCloseClick, and assigns those buttons
 * and the two version TextViews to the target's fields. The button views are also kept in this
 * binding, so unbind can remove their click listeners after nulling the target fields.
 */
package com.dianping.horaitv.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;

public class NewVersionView_ViewBinding implements Unbinder {
  private NewVersionView target;

  /**
   * Kept only so unbind can detach the update button's click listener.
   */
  private View view2131296309;

  private View view2131296303;

  @UiThread
  public NewVersionView_ViewBinding(NewVersionView target) {
    this(target, target);
  }

  @UiThread
  public NewVersionView_ViewBinding(final NewVersionView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and castView then checks that the view is a
    // TextView.
    view = Utils.findRequiredView(source, R.id.button_update_now, "field 'buttonUpdateNow' and method 'onUpdateClick'");
    target.buttonUpdateNow = Utils.castView(view, R.id.button_update_now, "field 'buttonUpdateNow'", TextView.class);
    view2131296309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_close, "field 'buttonClose' and method 'onCloseClick'");
    target.buttonClose = Utils.castView(view, R.id.button_close, "field 'buttonClose'", TextView.class);
    view2131296303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    target.textVersion = Utils.findRequiredViewAsType(source, R.id.text_version, "field 'textVersion'", TextView.class);
    target.textVersionInfo = Utils.findRequiredViewAsType(source, R.id.text_version_info, "field 'textVersionInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewVersionView target = this.target;
    // Throws on a second unbind, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonUpdateNow = null;
    target.buttonClose = null;
    target.textVersion = null;
    target.textVersionInfo = null;

    // Clearing the listeners drops their reference to target.
    view2131296309.setOnClickListener(null);
    view2131296309 = null;
    view2131296303.setOnClickListener(null);
    view2131296303 = null;
  }
}
