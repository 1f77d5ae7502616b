/*
 * Connects MediaOptionActivity's annotated fields to views found by id and attaches click
 * listeners that call play, stop and delete. The constructor fills each field and keeps every
 * clickable view, so unbind can later detach that view's listener. stopPlayTipTv is only looked
 * up, since it has no click handler. unbind clears the activity's fields and listeners, and it may
 * run only once.
 */
package com.dianping.horaitv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MediaOptionActivity_ViewBinding implements Unbinder {
  private MediaOptionActivity target;

  private View view2131296562;

  private View view2131296650;

  private View view2131296418;

  private View view2131296652;

  @UiThread
  public MediaOptionActivity_ViewBinding(MediaOptionActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the activity's
    // whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MediaOptionActivity_ViewBinding(final MediaOptionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with a message naming the field and the method if the layout lacks
    // this id, instead of leaving the field null.
    view = Utils.findRequiredView(source, R.id.player, "field 'player' and method 'play'");
    target.player = Utils.castView(view, R.id.player, "field 'player'", TextView.class);
    view2131296562 = view;
    // DebouncingOnClickListener filters clicks that arrive back to back, so one press normally
    // produces one result and one finish.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stopPlay, "field 'stopPlay' and method 'stop'");
    target.stopPlay = Utils.castView(view, R.id.stopPlay, "field 'stopPlay'", LinearLayout.class);
    view2131296650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stop(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'delete'");
    target.delete = Utils.castView(view, R.id.delete, "field 'delete'", TextView.class);
    view2131296418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete(p0);
      }
    });
    // stopPlayTv gets its own listener that also calls stop, matching the two ids in the
    // activity's @OnClick.
    view = Utils.findRequiredView(source, R.id.stopPlayTv, "field 'stopPlayTv' and method 'stop'");
    target.stopPlayTv = Utils.castView(view, R.id.stopPlayTv, "field 'stopPlayTv'", TextView.class);
    view2131296652 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stop(p0);
      }
    });
    target.stopPlayTipTv = Utils.findRequiredViewAsType(source, R.id.stopPlayTipTv, "field 'stopPlayTipTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaOptionActivity target = this.target;
    // A null target means unbind has already run, so a second call throws instead of touching
    // fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.player = null;
    target.stopPlay = null;
    target.delete = null;
    target.stopPlayTv = null;
    target.stopPlayTipTv = null;

    // The listeners are removed through the stored views, because the activity fields were nulled
    // just above.
    view2131296562.setOnClickListener(null);
    view2131296562 = null;
    view2131296650.setOnClickListener(null);
    view2131296650 = null;
    view2131296418.setOnClickListener(null);
    view2131296418 = null;
    view2131296652.setOnClickListener(null);
    view2131296652 = null;
  }
}
