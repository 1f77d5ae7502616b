/*
 * Splits the template left to right into a queue view and a media loop view, each built from its
 * part of the config and inset by 15 pixels. The media loop factory is kept so the inherited
 * updatePlayList can refresh it.
 */
package com.dianping.horaitv.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.horaitv.view.platform.MediaLoopViewFactory;
import com.dianping.horaitv.view.platform.QueueViewFactory;

import io.flutter.plugin.common.StandardMessageCodec;

public class NativeTemplateLayoutHorizon extends NativeTemplateLayout {

    public NativeTemplateLayoutHorizon(Context context) {
        this(context, null);
    }

    public NativeTemplateLayoutHorizon(Context context, String content) {
        super(context, content);
    }

    @Override
    public void init() {
        QueueViewFactory queueViewFactory = new QueueViewFactory(new StandardMessageCodec(), "NativeTemplateLayoutHorizonQueueView");
        mediaLoopViewFactory = new MediaLoopViewFactory(new StandardMessageCodec(),
                getContext(), "NativeTemplateLayoutHorizonMediaLoop");

        setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weights 2 and 5 shares the width left after margins in the ratio 2:7 to
        // 5:7. For example, 1920 px minus 60 px of margins leaves 1860, giving about 531 and 1329.
        LinearLayout.LayoutParams queueParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        queueParams.weight = 2;
        queueParams.leftMargin = 15;
        queueParams.rightMargin = 15;
        queueParams.topMargin = 15;
        queueParams.bottomMargin = 15;
        LinearLayout.LayoutParams mediaLoopParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        mediaLoopParams.weight = 5;
        mediaLoopParams.leftMargin = 15;
        mediaLoopParams.rightMargin = 15;
        mediaLoopParams.topMargin = 15;
        mediaLoopParams.bottomMargin = 15;

        View queueView = queueViewFactory.create(getContext(), getId(), getQueueViewConfig()).getView();
        View mediaLoopView = mediaLoopViewFactory.create(getContext(), getId(), getMediaLoopViewData()).getView();

        // Add order sets position: the queue goes on the left and the media loop on the right.
        addLinearLayoutChildView(queueView, queueParams);
        addLinearLayoutChildView(mediaLoopView, mediaLoopParams);
    }
}
