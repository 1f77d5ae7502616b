/*
 * Supplies the upload endpoints and batching limits that the upload tasks read. Each URL getter
 * asks CodeArgus.isDebug() on every call, so switching debug mode changes the endpoint for the
 * next upload without any reset. The three mutable thresholds are static and shared by every task:
 * they start at the matching constants and change only through their setters, while the getters
 * return whatever was last set.
 */
package com.dianping.argus.model;

import com.dianping.argus.CodeArgus;

public class LogConfigrator {
	/**
	 * LogUploadTask sends this value as "sdkVersion" in every log payload.
	 */
	public static final int ARGUS_VERSION = 201;

	private static String logUrl = "https://collector.example/report.bin";
	private static String logBetaUrl = "http://collector-beta.example/report.bin";
	private static String imageUrl = "https://collector.example/uploadscreenshot.bin";
	private static String imageBetaUrl = "http://collector-beta.example/uploadscreenshot.bin";
	private static String statisticUrl = "https://collector.example/statistics.bin";
	private static String statisticBetaUrl = "http://collector-beta.example/statistics.bin";
	private static String monitorUrl = "https://collector.example/monitor.bin";
	private static String monitorBetaUrl = "http://collector-beta.example/monitor.bin";

	/**
	 * Starting value of maxInfoLog; LogUploadTask sends info logs once their count reaches the
	 * current value.
	 */
	public static final int MAX_INFOLOG_BEFORE_UPLOAD = 10;
	/**
	 * Starting value of maxStatisticLog, the count at which StatisticsUploadTask sends at once
	 * instead of scheduling a delayed run.
	 */
	public static final int MAX_STATISTICLOG_BEFORE_UPLOAD = 30;
	// 数据库log条数超过100就删除
	public final static int MAX_LOG_RECORD_STAY_IN_DB = 100;
	// 单条日志最大长度
	public final static int MAX_LENGTH_SINGLE_LOG = 10000;

	/**
	 * StatisticsUploadTask multiplies the current interval by 1000 to get the postDelayed delay,
	 * so 15 becomes 15000 ms.
	 */
	public final static int STATISTIC_UPLOAD_INTERVAL = 15;// 单位秒

	/**
	 * The product 86,400,000 is computed in int arithmetic, which it fits, before widening to
	 * long; StatisticsUploadTask deletes rows older than this.
	 */
	public final static long ONE_DAY_MILLSECONDS = 24 * 60 * 60 * 1000;

	private static int maxInfoLog = MAX_INFOLOG_BEFORE_UPLOAD;
	private static int maxStatisticLog = MAX_STATISTICLOG_BEFORE_UPLOAD;
	private static int statisticUploadInterval = STATISTIC_UPLOAD_INTERVAL;


	/**
	 * 调试模式下返回测试环境地址
	 */
	public static String getLogUrl() {
		if (CodeArgus.isDebug())
			return logBetaUrl;
		else
			return logUrl;
	}

	/**
	 * 调试模式下返回测试环境地址
	 */
	public static String getImageUploadUrl() {
		if (CodeArgus.isDebug())
			return imageBetaUrl;
		else
			return imageUrl;
	}

	/**
	 * 调试模式下返回测试环境地址
	 */
	public static String getStatisticUrl() {
		if (CodeArgus.isDebug())
			return statisticBetaUrl;
		else
			return statisticUrl;
	}

	/**
	 * 调试模式下返回测试环境地址
	 */
	public static String getMonitorUrl() {
		if (CodeArgus.isDebug())
			return monitorBetaUrl;
		else
			return monitorUrl;
	}

	public static int getMaxInfoLog() {
		return maxInfoLog;
	}

	public static void setMaxInfoLog(int maxInfoLog) {
		LogConfigrator.maxInfoLog = maxInfoLog;
	}

	public static int getMaxStatisticLog() {
		return maxStatisticLog;
	}

	public static void setMaxStatisticLog(int maxStatisticLog) {
		LogConfigrator.maxStatisticLog = maxStatisticLog;
	}

	public static int getStatisticUploadInterval() {
		return statisticUploadInterval;
	}

	public static void setStatisticUploadInterval(int interval) {
		LogConfigrator.statisticUploadInterval = interval;
	}
}
