/*
 * Connects MainActivity's board views and buttons to its fields, searching either the window's
 * decor view or a given root, and clears them all on unbind. The one-argument constructor passes
 * the decor view, so it can only be used once setContentView has run; binding earlier fails on the
 * first lookup.
 */
package com.dianping.horaitv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.dianping.horaitv.view.BottomFlowView;
import com.dianping.horaitv.view.MediaLoopView;
import com.dianping.horaitv.view.NoConnectionView;
import com.dianping.horaitv.view.QueueView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the board views of MainActivity; each lookup throws if activity_main lacks the id.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.noConnectionView = Utils.findRequiredViewAsType(source, R.id.no_connection_view, "field 'noConnectionView'", NoConnectionView.class);
    target.queueView = Utils.findRequiredViewAsType(source, R.id.queue_view, "field 'queueView'", QueueView.class);
    target.bottomFlowView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomFlowView'", BottomFlowView.class);
    target.mediaLoopView = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'mediaLoopView'", MediaLoopView.class);
    // Field names and ids differ here: addBtn is bound to loopPlayBtn and minusBtn to stop, so
    // renaming a field in MainActivity must leave these ids in place.
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.loopPlayBtn, "field 'addBtn'", Button.class);
    target.minusBtn = Utils.findRequiredViewAsType(source, R.id.stop, "field 'minusBtn'", Button.class);
    target.closeBlurBtn = Utils.findRequiredViewAsType(source, R.id.closeBlurBtn, "field 'closeBlurBtn'", Button.class);
    target.changePlayer = Utils.findRequiredViewAsType(source, R.id.changePlayer, "field 'changePlayer'", Button.class);
    target.manageBtn = Utils.findRequiredViewAsType(source, R.id.manageBtn, "field 'manageBtn'", Button.class);
    target.errorTv = Utils.findRequiredViewAsType(source, R.id.errorTv, "field 'errorTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Reading target into a local and nulling the reference first makes a repeated unbind fail
    // fast with this exception rather than clearing an activity twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noConnectionView = null;
    target.queueView = null;
    target.bottomFlowView = null;
    target.mediaLoopView = null;
    target.addBtn = null;
    target.minusBtn = null;
    target.closeBlurBtn = null;
    target.changePlayer = null;
    target.manageBtn = null;
    target.errorTv = null;
  }
}
