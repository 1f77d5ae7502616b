/*
 * Assigns QueueView's ButterKnife fields from views found under a source view and nulls them in
 * unbind. Every lookup is required, so whichever layout was inflated, landscape or portrait, must
 * contain every id. The five table slots and four dividers are gathered into lists in id order. An
 * instance unbinds once; a second call throws IllegalStateException.
 */
package com.dianping.horaitv.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dianping.horaitv.R;

public class QueueView_ViewBinding implements Unbinder {
  private QueueView target;

  @UiThread
  public QueueView_ViewBinding(QueueView target) {
    // The view itself is the root searched for every id.
    this(target, target);
  }

  @UiThread
  public QueueView_ViewBinding(QueueView target, View source) {
    this.target = target;

    target.viewCallNumbers = Utils.findRequiredViewAsType(source, R.id.view_call_numbers, "field 'viewCallNumbers'", CallNumbersView.class);
    target.layoutCurrentNumber = Utils.findRequiredViewAsType(source, R.id.layout_current_number, "field 'layoutCurrentNumber'", ViewGroup.class);
    // List order follows ids 1 to 5, so index i in QueueView refers to slot i.
    target.tableQueueInfoViewList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.table_queue_info_view_1, "field 'tableQueueInfoViewList'", TableQueueInfoView.class),
        Utils.findRequiredViewAsType(source, R.id.table_queue_info_view_2, "field 'tableQueueInfoViewList'", TableQueueInfoView.class), 
        Utils.findRequiredViewAsType(source, R.id.table_queue_info_view_3, "field 'tableQueueInfoViewList'", TableQueueInfoView.class), 
        Utils.findRequiredViewAsType(source, R.id.table_queue_info_view_4, "field 'tableQueueInfoViewList'", TableQueueInfoView.class), 
        Utils.findRequiredViewAsType(source, R.id.table_queue_info_view_5, "field 'tableQueueInfoViewList'", TableQueueInfoView.class));
    // Four dividers in id order; divider i is the one QueueView shows between slots i and i+1.
    target.dividerList = Utils.listOf(
        Utils.findRequiredView(source, R.id.view_divider_1, "field 'dividerList'"),
        Utils.findRequiredView(source, R.id.view_divider_2, "field 'dividerList'"), 
        Utils.findRequiredView(source, R.id.view_divider_3, "field 'dividerList'"), 
        Utils.findRequiredView(source, R.id.view_divider_4, "field 'dividerList'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    QueueView target = this.target;
    // A null target means unbind already ran for this instance.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewCallNumbers = null;
    target.layoutCurrentNumber = null;
    // Until the next bind, QueueView's update methods would find these lists null.
    target.tableQueueInfoViewList = null;
    target.dividerList = null;
  }
}
