/*
 * Binds ImageFragment's image and blurred-background views from its root view, and sets both back
 * to null on unbind, which throws if called a second time.
 */
package com.dianping.horaitv.fragment.media;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import com.dianping.horaitv.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the image and its blurred background.
 */
public class ImageFragment_ViewBinding implements Unbinder {
  private ImageFragment target;

  @UiThread
  public ImageFragment_ViewBinding(ImageFragment target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    // Both fields are required; either id missing, or a view that is not an ImageView, fails the
    // whole binding with an IllegalStateException.
    target.imageBlur = Utils.findRequiredViewAsType(source, R.id.imageBlur, "field 'imageBlur'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.imageBlur = null;
  }
}
