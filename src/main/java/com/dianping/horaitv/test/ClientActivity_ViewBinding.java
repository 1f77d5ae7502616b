/*
 * Connects the six send buttons of ClientActivity to their click methods and removes those
 * connections again. The constructor looks up each button under a root view, stores it and sets a
 * debouncing listener that calls the matching method on the activity. unbind clears the activity
 * reference and every listener and may be called only once.
 */
package com.dianping.horaitv.test;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;

public class ClientActivity_ViewBinding implements Unbinder {
  private ClientActivity target;

  private View send1001View;
  private View send2001View;
  private View send1003View;
  private View send1001Unionid2View;
  private View send2001Unionid2View;
  private View send1003Unionid2View;

  @UiThread
  public ClientActivity_ViewBinding(ClientActivity target) {
    // With no root view given, the search for the buttons runs under the window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClientActivity_ViewBinding(final ClientActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at once if the layout has no view with this id. The description
    // string names the method in that failure.
    view = Utils.findRequiredView(source, R.id.send_1001, "method 'onSend1001Click'");
    send1001View = view;
    // DebouncingOnClickListener ignores further clicks that arrive right after one it has handled,
    // so a double tap does not start two sending threads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend1001Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_2001, "method 'onSend2001Click'");
    send2001View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend2001Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_1003, "method 'onSend1003Click'");
    send1003View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend1003Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_1001_unionid_2, "method 'onSend1001Unionid2Click'");
    send1001Unionid2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend1001Unionid2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_2001_unionid_2, "method 'onSend2001Unionid2Click'");
    send2001Unionid2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend2001Unionid2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_1003_unionid_2, "method 'onSend1003Unionid2Click'");
    send1003Unionid2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend1003Unionid2Click();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is the guard against a second unbind: the first call sets it to null, and a later
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing each listener drops its reference to the activity, and nulling the field lets the
    // view itself be released.
    send1001View.setOnClickListener(null);
    send1001View = null;
    send2001View.setOnClickListener(null);
    send2001View = null;
    send1003View.setOnClickListener(null);
    send1003View = null;
    send1001Unionid2View.setOnClickListener(null);
    send1001Unionid2View = null;
    send2001Unionid2View.setOnClickListener(null);
    send2001Unionid2View = null;
    send1003Unionid2View.setOnClickListener(null);
    send1003Unionid2View = null;
  }
}
