/*
 * Defines an idle task that reports, for each channel and category, the days in a recent window on
 * which it was used. It runs only when enabled and a reporter is set. The window runs from the
 * stored birthday to today and is capped at 30 days. CIPSInfoManager supplies records already
 * trimmed to that window, and each non-empty record becomes one "cips.frequency" event.
 */
package com.meituan.android.cipstorage;

import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 数据使用频率采集上报
 *
 */
class CIPSFrequencyReportTask extends CIPSIdleTaskManager.IdleTask {
    //采集窗口，30天
    private final static int FREQUENCY_WINDOW = 30;

    @Override
    boolean isEnable(ICIPSStrategyController controller) {
        return controller.enableFrequencyReport() && CIPStorageContext.reporter != null;
    }

    @Override
    protected long minIntervalSec(ICIPSStrategyController controller) {
        int dayInterval = controller.frequencyReportInterval();
        if (dayInterval <= 0) {
            // A zero or negative setting falls back to 7 days, which is 604800 seconds.
            dayInterval = 7;
        }
        return TimeUnit.DAYS.toSeconds(dayInterval);
    }

    @Override
    void execute(ICIPSStrategyController controller) {
        throwIfCanceled();
        int todayStamp = CIPUtil.getTodayStampAsInt();
        CIPSInfoManager manager = CIPSInfoManager.manager();
        int birthday = manager.getBirthday();
        // A future birthday would make the window zero or negative, so the birthday is forced to
        // today and this run reports nothing.
        if (birthday > todayStamp) {
            //出生日晚于今天，修复出生日并跳过本次上报
            manager.updateBirthDayIfNeed(true);
            return;
        }
        // Stamps are subtracted as day counts. A birthday 10 days back gives 11; one 45 days back
        // gives 46, which is capped to 30.
        int window = todayStamp - birthday + 1;//采集窗口，不超过用户出生以来的天数
        if (window > FREQUENCY_WINDOW) {
            window = FREQUENCY_WINDOW;//窗口最大为30天
        }
        List<Pair<String, Set<String>>> all = CIPSInfoManager.manager().getAllChannelFrequency(window);
        for (Pair<String, Set<String>> p : all) {
            // The channel string is "channel#category"; a split that does not give exactly two
            // parts is skipped.
            String[] category = p.first.split(CIPSInfoManager.SPLIT_CHAR_FREQUENCY_CATEGORY);
            if (category.length != 2) {
                continue;
            }

            Set<String> record = p.second;
            int effective = record.size();
            // Empty sets are skipped, which also keeps formatRecords from getting the empty input
            // it cannot handle.
            if (effective <= 0) {
                continue;
            }

            Map<String, Object> report = new HashMap<>();
            report.put("channel", category[0]);
            report.put("category", category[1]);
            report.put("effective", birthday);
            String recordStr = formatRecords(record);
            report.put("record", recordStr);
            report.put("size", effective);
            report.put("window", window);
            // For example, 6 recorded days in a 30-day window gives 0.2.
            report.put("frequency", (double) effective / window);
            CIPStorageContext.report("cips.frequency", report);
            throwIfCanceled();
        }
    }

    private String formatRecords(Set<String> set) {
        StringBuilder builder = new StringBuilder();
        for (String s : set) {
            builder.append(s).append(',');
        }
        // Drops the trailing comma, so {"a","b"} becomes "a,b" in set iteration order; an empty
        // set would make the end index -1.
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    String taskName() {
        return "report.frequency";
    }
}
