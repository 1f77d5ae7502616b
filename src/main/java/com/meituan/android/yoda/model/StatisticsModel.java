package com.meituan.android.yoda.model;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.widget.view.BaseButton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reports that a verification element was shown (a model view, "MV") to the statistics channel,
 * once per element and request in a session.
 */
public final class StatisticsModel {
    private static final String CHANNEL = "techportal";
    private static final Set<String> sWritten = new HashSet<>();

    private final BaseButton mButton;

    private StatisticsModel(BaseButton button) {
        mButton = button;
    }

    public static StatisticsModel create(BaseButton button) {
        return new StatisticsModel(button);
    }

    public void writeMV() {
        String key = mButton.getBid() + "/" + mButton.getRequestCode();
        synchronized (sWritten) {
            if (!sWritten.add(key)) {
                return;
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("requestCode", mButton.getRequestCode());
        params.put("type", mButton.getConfirmType());
        params.put("action", mButton.getAction());
        Statistics.getChannel(CHANNEL).writeModelView(AppUtil.generatePageInfoKey(mButton.getContext()), mButton.getBid(), params, mButton.getCid());
    }

    /**
     * Starts a new session: every element may be reported again.
     */
    public static void clearTask() {
        synchronized (sWritten) {
            sWritten.clear();
        }
    }
}
