/*
 * Keeps one shared text scale factor, loaded from preferences when the class is first used and
 * written back under the same key after every change. The lower bound of 0.5 is applied by minus
 * and setTextSize, but addSize has no bound.
 */
package com.dianping.horaitv.utils;

import com.dianping.horaitv.TvApplication;

public class TextSizeUtil {
    public static float textSize = 1f;

    static {
        textSize = SpUtil.getFloat(TvApplication.instance(), "TableQueueInfoView_rate",
                textSize);
    }

    public static void addSize() {
        textSize += 0.1f;
        SpUtil.putFloat(TvApplication.instance(), "TableQueueInfoView_rate", textSize);
    }

    public static void minus() {
        textSize -= 0.1f;
        if (textSize < 0.5f) {
            textSize = 0.5f;
        }

        SpUtil.putFloat(TvApplication.instance(), "TableQueueInfoView_rate", textSize);
    }

    public static void setTextSize(int sizeLevel) {
        // Integer division drops the remainder. Level 25 gives 25/10 = 2, so 1 + 2*0.1 = 1.2, and
        // levels 0 to 9 all give 1.0. Level -60 gives 0.4, which is raised to 0.5.
        textSize = 1f + (sizeLevel / 10) * 0.1f;
        if (textSize < 0.5f) {
            textSize = 0.5f;
        }
        SpUtil.putFloat(TvApplication.instance(), "TableQueueInfoView_rate", textSize);
    }
}
