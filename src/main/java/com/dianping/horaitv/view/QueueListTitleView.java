/*
 * Builds the header row of the queue list from a QueueTheme. init uses the landscape title layout
 * for TYPE_LEFT_0 and TYPE_LEFT_3 and the portrait one otherwise, including a null theme. It then
 * applies the theme's text colour, size, divider colour and per-type visibility to the views named
 * in ids. updateFontSize reapplies only the size from the current TextSizeUtil.textSize, so it can
 * run whenever that scale changes.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.model.QueueTheme;
import com.dianping.horaitv.utils.TextSizeUtil;

public class QueueListTitleView extends FrameLayout {
    private QueueTheme queueTheme;

    /**
     * Not every layout holds all of these ids; findViewById returns null for the missing ones and
     * the loops skip them.
     */
    int[] ids = {R.id.titleLeftView, R.id.titleRightView, R.id.titleView1, R.id.titleView2, R.id.titleView3, R.id.titleView4};

    public QueueListTitleView(Context context, QueueTheme queueTheme) {
        super(context);
        this.queueTheme = queueTheme;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (queueTheme != null && (queueTheme.getQueueType() == QueueTheme.TYPE_LEFT_0 || queueTheme.getQueueType() == QueueTheme.TYPE_LEFT_3)) {
            layoutInflater.inflate(R.layout.queue_list_title_view_layout, this, true);
        } else {
            layoutInflater.inflate(R.layout.queue_list_title_view_portrait_layout, this, true);
        }
        if (queueTheme != null) {
            // The base size is 30sp times the global scale, e.g. 30sp at scale 1.0, or 39sp for
            // TYPE_PORTRAIT_2 after the 1.3 factor.
            float queueSize = 30 * TextSizeUtil.textSize;
            int color = queueTheme.getTextColor();
            // Sizes are set here only when a colour is given; with colour 0 the titles keep the
            // layout's size until updateFontSize runs.
            if (color != 0) {
                for (int id : ids) {
                    TextView titleView = findViewById(id);
                    if (titleView != null) {
                        titleView.setTextColor(color);
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_2? 1.3f * queueSize : queueSize);
                    }
                }
            }
            if (queueTheme.getDividerColor() != 0) {
                View divView = findViewById(R.id.divView);
                if (divView != null) {
                    divView.setBackgroundColor(queueTheme.getDividerColor());
                }
            }

            // titleView1 is used without a null check, so the portrait layout that this type
            // inflates must contain it.
            if (queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_2) {
                View timeTitleView = findViewById(R.id.titleView1);
                timeTitleView.setVisibility(GONE);
            }
            // TYPE_LEFT_3 drops the right-hand title and replaces the left title text with a fixed
            // calling message.
            if (queueTheme.getQueueType() == QueueTheme.TYPE_LEFT_3) {
                View right = findViewById(R.id.titleRightView);
                if (right != null) {
                    right.setVisibility(GONE);
                }
                View view = findViewById(R.id.titleLeftView);
                if (view != null && view instanceof TextView) {
                    ((TextView) view).setText("正在叫号中~");
                }
            }
        }
    }

    public void updateFontSize() {
        float queueSize = 30 * TextSizeUtil.textSize;
        for (int id : ids) {
            TextView titleView = findViewById(id);
            if (titleView != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, queueTheme != null && queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_2 ? 1.3f * queueSize : queueSize);
            }

        }
    }
}
