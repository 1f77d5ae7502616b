/*
 * Binds PlayListActivity's list and right-hand label, and routes clicks on three views to its
 * stopPlay, play and edit methods. The clickable views are kept in fields so unbind can detach
 * their listeners; each listener holds the activity, so leaving one attached would keep it
 * reachable from the view.
 */
package com.dianping.horaitv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the playlist and the play, stop and edit buttons of PlayListActivity.
 */
public class PlayListActivity_ViewBinding implements Unbinder {
  private PlayListActivity target;

  private View view_stopPlay;

  private View view_play;

  private View view_edit;

  @UiThread
  public PlayListActivity_ViewBinding(PlayListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayListActivity_ViewBinding(final PlayListActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.rightTv, "field 'rightTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.stopPlay, "method 'stopPlay'");
    view_stopPlay = view;
    // DebouncingOnClickListener ignores a click that arrives before clicks are re-enabled on the
    // main thread, so a fast double press on the remote calls stopPlay once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopPlay(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play, "method 'play'");
    view_play = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit, "method 'edit'");
    view_edit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.rightTv = null;

    // Listeners are removed before the stored views are dropped; after this the view fields are
    // null, and a repeat call never reaches here because the check above throws first.
    view_stopPlay.setOnClickListener(null);
    view_stopPlay = null;
    view_play.setOnClickListener(null);
    view_play = null;
    view_edit.setOnClickListener(null);
    view_edit = null;
  }
}
