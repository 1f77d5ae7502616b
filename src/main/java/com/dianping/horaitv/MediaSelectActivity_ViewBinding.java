/*
 * Binds MediaSelectActivity's two cards and their labels by id, and sends clicks on a card or its
 * label to video or image. Each clickable view is kept in a field so that unbind can remove its
 * listener. unbind also clears the four activity fields and refuses a second call.
 * MediaSelectActivity keeps the Unbinder returned by ButterKnife.bind and calls unbind in
 * onDestroy.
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

public class MediaSelectActivity_ViewBinding implements Unbinder {
  private MediaSelectActivity target;

  private View view2131296384;

  private View view2131296382;

  private View view2131296385;

  private View view2131296383;

  @UiThread
  public MediaSelectActivity_ViewBinding(MediaSelectActivity target) {
    // Binds against the window decor view, so the lookups cover the activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MediaSelectActivity_ViewBinding(final MediaSelectActivity target, View source) {
    this.target = target;

    View view;
    // A missing id fails here with a message naming the field and the method, instead of leaving
    // the field null.
    view = Utils.findRequiredView(source, R.id.chooseVideo, "field 'chooseVideo' and method 'video'");
    target.chooseVideo = Utils.castView(view, R.id.chooseVideo, "field 'chooseVideo'", LinearLayout.class);
    view2131296384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.video(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.chooseImg, "field 'chooseImg' and method 'image'");
    target.chooseImg = Utils.castView(view, R.id.chooseImg, "field 'chooseImg'", LinearLayout.class);
    view2131296382 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.image(p0);
      }
    });
    // The label views get listeners of their own that call video or image, so clicking a label has
    // the same effect as clicking its card.
    view = Utils.findRequiredView(source, R.id.chooseVideoTv, "field 'chooseVideoTv' and method 'video'");
    target.chooseVideoTv = Utils.castView(view, R.id.chooseVideoTv, "field 'chooseVideoTv'", TextView.class);
    view2131296385 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.video(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.chooseImgTv, "field 'chooseImgTv' and method 'image'");
    target.chooseImgTv = Utils.castView(view, R.id.chooseImgTv, "field 'chooseImgTv'", TextView.class);
    view2131296383 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.image(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaSelectActivity target = this.target;
    // A repeated unbind throws here. MediaSelectActivity calls unbind only from onDestroy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chooseVideo = null;
    target.chooseImg = null;
    target.chooseVideoTv = null;
    target.chooseImgTv = null;

    // The stored references are needed here, because the activity fields were already nulled
    // above.
    view2131296384.setOnClickListener(null);
    view2131296384 = null;
    view2131296382.setOnClickListener(null);
    view2131296382 = null;
    view2131296385.setOnClickListener(null);
    view2131296385 = null;
    view2131296383.setOnClickListener(null);
    view2131296383 = null;
  }
}
