/*
 * Keeps CIPStorage's own bookkeeping in a dedicated CIPStorageCenter channel. It holds channel
 * mode-usage strings, idle-task timestamps, a report status, a birthday day stamp and daily usage
 * sets for each channel. manager() returns a new instance each call, but all instances share one
 * lazily opened static storage center. Usage sets store day stamps as strings under ":pfr:" +
 * channel + "#" + category. updateChannelFrequency adds today and trims to the fixed window, while
 * getAllChannelFrequency trims by a window the caller passes in.
 */
package com.meituan.android.cipstorage;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 管理CIPStorage的内部信息
 *
 */
final class CIPSInfoManager {
    static final String CHANNEL_SELF_INFO = "cips-inner-info";
    // 使用频率记录
    private static final String KEY_PREFIX_FREQUENCY_RECORD = ":pfr:";
    // 累计使用模式记录
    private static final String KEY_PREFIX_CHANNEL_MODE_USAGE = "cmu#";
    // 空闲任务的执行戳
    private static final String KEY_PREFIX_IDLE_TASK_STAMP = "its-";
    // 特定用户上报状态
    private static final String KEY_SPECIFIED_USER_REPORT_STATUS = "surs";
    // 标识用户出生日的Key
    private static final String KEY_BIRTHDAY = "cips.birthday";
    // 频率上报分割字符
    static final String SPLIT_CHAR_FREQUENCY_CATEGORY = "#";

    /**
     * Shared by all instances and opened on first access through selfInfo().
     */
    private static CIPStorageCenter selfInfo;

    static CIPSInfoManager manager() {
        return new CIPSInfoManager();
    }

    private CIPStorageCenter selfInfo() {
        if (selfInfo != null) {
            return selfInfo;
        }
        // Needs CIPStorageContext.context to be set before the first call.
        selfInfo = CIPStorageCenter.instance(CIPStorageContext.context, CHANNEL_SELF_INFO, 2);
        return selfInfo;
    }

    //获取频道的模式使用情况
    String getChannelModeUsage(String channel) {
        return selfInfo().getString(KEY_PREFIX_CHANNEL_MODE_USAGE + channel, "");
    }

    //设置频道的模式使用情况
    boolean setChannelModeUsage(String channel, String usage) {
        return selfInfo().setString(KEY_PREFIX_CHANNEL_MODE_USAGE + channel, usage);
    }

    //获取任务的执行时戳
    long getIdleTaskStamp(String taskName) {
        return selfInfo().getLong(KEY_PREFIX_IDLE_TASK_STAMP + taskName, 0L);
    }

    //设置任务的执行时戳
    boolean setIdleTaskStamp(String taskName, long sec) {
        return selfInfo().setLong(KEY_PREFIX_IDLE_TASK_STAMP + taskName, sec);
    }

    //获取特定用户上报状态，默认返回-1
    long getSpecifiedUserReportStatus() {
        // -1 means no status has been stored yet.
        return selfInfo().getLong(KEY_SPECIFIED_USER_REPORT_STATUS, -1L);
    }

    //设置特定用户上报状态，返回保存是否成功
    boolean setSpecifiedUserReportStatus(long currentStatus) {
        return selfInfo().setLong(KEY_SPECIFIED_USER_REPORT_STATUS, currentStatus);
    }

    //获取标识出生日
    int getBirthday() {
        // 0 means no birthday has been stored; updateBirthDayIfNeed treats anything not above 0 as
        // unset.
        return selfInfo().getInteger(KEY_BIRTHDAY, 0);
    }

    //更新标识出生日
    void updateBirthDayIfNeed(boolean force) {
        // Without force an existing birthday is kept; force overwrites it with today, as the
        // frequency task does when the stored date lies in the future.
        if (getBirthday() > 0 && !force) {
            return;
        }
        int todayStamp = CIPUtil.getTodayStampAsInt();
        selfInfo().setInteger(KEY_BIRTHDAY, todayStamp);
    }

    //滤除窗口外的记录
    private boolean filterFrequencyWindow(Set<String> recorder, int window, boolean withTodayRecord, int todayStamp) {
        // The size is captured first so the result compares sizes before and after.
        int size = recorder.size();
        Iterator<String> iterator = recorder.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            // Entries must be numeric, or parseInt throws NumberFormatException.
            int itemStamp = Integer.parseInt(item);
            int disDays = todayStamp - itemStamp;
            // With a window of 30 and today T, T-29 is kept while T-30 and T+1 are removed.
            if (disDays < 0 || disDays >= window) {
                iterator.remove();
            }
        }
        if (withTodayRecord) {
            recorder.add(String.valueOf(todayStamp));
        }
        return size != recorder.size();
    }

    //更新每日使用频率
    boolean updateChannelFrequency(String channel, CIPStorageConfig config) {
        CIPStorageCenter info = selfInfo();
        String category = config.isStorage ? "storage" : "cache";
        // The category suffix matches what the frequency task splits on "#".
        String key = KEY_PREFIX_FREQUENCY_RECORD + CIPUtil.handleDynamicChannel(channel) + SPLIT_CHAR_FREQUENCY_CATEGORY + category;
        // Copied into a HashSet because it is edited below, and the default Collections.emptySet()
        // cannot be changed.
        Set<String> recorder = new HashSet<>(info.getStringSet(key, Collections.<String>emptySet()));
        // 采集窗口30天
        boolean dirty = filterFrequencyWindow(recorder, CIPConstant.FREQUENCY_WINDOW, true, CIPUtil.getTodayStampAsInt());
        if (dirty) {
            if (recorder.isEmpty()) {
                return info.remove(key);
            } else {
                return info.setStringSet(key, recorder);
            }
        }
        // Returns false with no write when the size did not change, for example when today was
        // already recorded and nothing expired.
        return false;
    }

    //获取所有频道的频率记录，并滤除窗口外的记录
    List<Pair<String, Set<String>>> getAllChannelFrequency(int window) {
        List<Pair<String, Set<String>>> list = new ArrayList<>();
        Map<String, ?> all = selfInfo().getAll();
        int toadyStamp = CIPUtil.getTodayStampAsInt();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            // Only keys with the frequency prefix and Set values are collected; all other
            // bookkeeping entries share this channel.
            if (!key.startsWith(KEY_PREFIX_FREQUENCY_RECORD)) {
                continue;
            }
            Object o = entry.getValue();
            if (!(o instanceof Set)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Set<String> rawSet = (Set<String>) o;
            // What remains is "channel#category", which CIPSFrequencyReportTask splits.
            String channel = key.substring(KEY_PREFIX_FREQUENCY_RECORD.length());
            // Filtered in place with no today entry added; the trimmed set goes into the pair and
            // is not written back through setStringSet.
            filterFrequencyWindow(rawSet, window, false, toadyStamp);
            list.add(Pair.create(channel, rawSet));
        }
        return list;
    }
}
