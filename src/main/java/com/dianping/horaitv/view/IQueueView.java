/*
 * Base type for queue board views. It is a LinearLayout whose subclasses build their content in
 * init and accept updates for called numbers, waiting queue items and font size.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dianping.horaitv.model.CallingInfo;
import com.dianping.horaitv.model.QueueItemInfo;

import java.util.List;

public abstract class IQueueView extends LinearLayout {
    public IQueueView(@NonNull Context context) {
        super(context);
    }

    public IQueueView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IQueueView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * None of these constructors calls it. Each subclass invokes it itself, after setting any
     * fields it needs.
     */
    protected abstract void init( Context context);


    public abstract void updateFontSize();

    public abstract void updateCurrentCallNumberList(List<CallingInfo> callingInfoList);

    public abstract void updateCurrentNumberList(List<QueueItemInfo> queueItemInfos);
}
