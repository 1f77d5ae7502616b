/*
 * Binds the shop page's QR image, label row and title to ShopQRCodeFragment's fields from the
 * fragment's view, and clears them on unbind so the fragment no longer references its views once
 * they are discarded.
 */
package com.dianping.horaitv.fragment.loopdish;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dianping.horaitv.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the QR code, the labels row and the title of the shop page.
 */
public class ShopQRCodeFragment_ViewBinding implements Unbinder {
  private ShopQRCodeFragment target;

  @UiThread
  public ShopQRCodeFragment_ViewBinding(ShopQRCodeFragment target, View source) {
    this.target = target;

    target.qrCode = Utils.findRequiredViewAsType(source, R.id.qrCode, "field 'qrCode'", ImageView.class);
    target.labelLayout = Utils.findRequiredViewAsType(source, R.id.labelLayout, "field 'labelLayout'", LinearLayout.class);
    // The same id is bound in the common dialog; lookups search only under source, so each screen
    // finds its own title.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopQRCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrCode = null;
    target.labelLayout = null;
    target.title = null;
  }
}
