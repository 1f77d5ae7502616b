/*
 * Fills the whole template with a single queue view, built from the config's queue section and
 * inset by 15 pixels on each side. No media loop view is created, so mediaLoopViewFactory stays
 * null and updatePlayList does nothing here.
 */
package com.dianping.horaitv.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.horaitv.model.QueueTheme;
import com.dianping.horaitv.view.platform.QueueViewFactory;

import io.flutter.plugin.common.StandardMessageCodec;

public class NativeTemplateLayoutFullScreen extends NativeTemplateLayout {

    public NativeTemplateLayoutFullScreen(Context context) {
        this(context, null);
    }

    public NativeTemplateLayoutFullScreen(Context context, String content) {
        super(context, content);
    }

    @Override
    public void init() {
        QueueViewFactory queueViewFactory = new QueueViewFactory(new StandardMessageCodec(), "NativeTemplateLayoutFullScreenQueueView");
        setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams queueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        queueParams.leftMargin = 15;
        queueParams.rightMargin = 15;
        queueParams.topMargin = 15;
        queueParams.bottomMargin = 15;
        View queueView = queueViewFactory.create(getContext(), getId(), getQueueViewConfig()).getView();
        // The portrait theme is set on the factory only after create has returned the view.
        queueViewFactory.setType(QueueTheme.TYPE_PORTRAIT_1);

        addLinearLayoutChildView(queueView, queueParams);
    }
}
