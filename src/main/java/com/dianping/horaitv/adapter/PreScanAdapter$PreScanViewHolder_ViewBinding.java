/*
 * Looks up the four PreScanViewHolder views by id in the item view and assigns them to the
 * holder's fields; unbind clears them again.
 */
package com.dianping.horaitv.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;

public class PreScanAdapter$PreScanViewHolder_ViewBinding implements Unbinder {

    private PreScanAdapter.PreScanViewHolder target;

    @UiThread
    public PreScanAdapter$PreScanViewHolder_ViewBinding(PreScanAdapter.PreScanViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given class, naming the
        // field in the message.
        target.sourceCover = Utils.findRequiredViewAsType(source, R.id.sourceCover, "field 'sourceCover'", FrameLayout.class);
        target.sourceView = Utils.findRequiredViewAsType(source, R.id.sourceView, "field 'sourceView'", ImageView.class);
        target.sourceName = Utils.findRequiredViewAsType(source, R.id.sourceName, "field 'sourceName'", TextView.class);
        target.sourceAdd = Utils.findRequiredViewAsType(source, R.id.sourceAdd, "field 'sourceAdd'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PreScanAdapter.PreScanViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the stored target makes any later unbind throw IllegalStateException.
        this.target = null;

        target.sourceCover = null;
        target.sourceView = null;
        target.sourceName = null;
        target.sourceAdd = null;
    }
}
