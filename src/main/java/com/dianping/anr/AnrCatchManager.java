/*
 * Watches the system ANR trace location with a FileObserver and, when an ANR-catcher message
 * reaches the worker handler, gathers this process's not-responding error details and the matching
 * trace section and hands them to a Reporter. All work runs on one background HandlerThread. The
 * public start, pause, resume and stop methods only post messages, and the handler performs the
 * matching observer action, so watch state is touched from that thread alone. The constructor
 * queues path selection before any start request can be queued. register must supply the context,
 * process name and reporter before an ANR is handled, because the handling path uses all three.
 */
package com.dianping.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.core.Reporter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnrCatchManager {

	private static final String TAG = "AnrCatchManager";
	// 获取anr文件的缓存目录
	private static final String TRACE_PATH = "/data/anr/";
	private static final String TRACE_PATH_FILE = "/data/anr/traces.txt";
	private static final String TRACE_FILE = "trace";
	// anr信号处理message
	protected static final int MESSAGE_ANR_CATCHER = 155;
	// 修复监听地址
	private static final int MESSAGE_FIX_PATH = 156;
	// 开始监听anr
	private static final int MESSAGE_START_OBSERVER = 157;
	// 停止监听anr
	private static final int MESSAGE_STOP_OBSERVER = 158;
	// 重新开始监听anr
	private static final int MESSAGE_RESUME_OBSERVER = 159;
	// 暂停监听
	private static final int MESSAGE_PAUSE_OBSERVER = 160;

	private TraceFileObserver mFileObserver = null;
	private HandlerThread mHThread = null;
	/**
	 * Volatile because the public methods read it on caller threads while stopFileObserver clears
	 * it on the worker thread. Callers copy it to a local before the null check so it cannot
	 * become null between the check and the send.
	 */
	private volatile Handler mTHandler = null;

	/**
	 * Read and written only on the worker thread; it makes repeated start or stop requests no-ops.
	 */
	private boolean isWatching = false;
	private Context mContext;
	private Reporter reporter;
	/**
	 * Starts as the directory; fetchObserverPath may narrow it to the single traces file.
	 */
	private String mObserverPath = TRACE_PATH;
	protected String targetProcessName;

	public AnrCatchManager() {
		mHThread = new HandlerThread("anr_catcher");
		mHThread.start();
		mTHandler = new THandler(mHThread.getLooper());
		// Queued first, so the path is fixed before any start message posted later is handled.
		mTHandler.obtainMessage(MESSAGE_FIX_PATH).sendToTarget();
	}

	private class THandler extends Handler {

		public THandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FIX_PATH:
				fetchObserverPath();
				break;
			case MESSAGE_START_OBSERVER:
				// A second start is ignored, and returning here also skips super.handleMessage.
				if (isWatching) {
					return;
				}
				isWatching = true;
				startFileObserver();
				break;
			case MESSAGE_ANR_CATCHER:
				String crashType = null;
				// A non-String payload drops the event, while a null payload still proceeds with a
				// null crash type.
				if (msg.obj != null && !(msg.obj instanceof String))
					break;
				if (msg.obj instanceof String)
					crashType = (String) msg.obj;
				reaperAnrInfo(crashType, targetProcessName);
				break;
			case MESSAGE_STOP_OBSERVER:
				// A stop while not watching is ignored. A real stop also ends the worker thread,
				// so later requests find the handler null and only log.
				if (!isWatching) {
					return;
				}
				isWatching = false;
				stopFileObserver();
				break;
			case MESSAGE_RESUME_OBSERVER:
				// Reuses the existing observer rather than recreating it; if start has not yet
				// created one, the null dereference is caught and logged.
				try {
					mFileObserver.startWatching();
				} catch (Exception e) {
					e.printStackTrace();
					NovaCodeLog.e(AnrCatchManager.class, "处理anrcatcher重新开始监听失败");
				}
				break;
			case MESSAGE_PAUSE_OBSERVER:
				try {
					mFileObserver.stopWatching();
				} catch (Exception e) {
					e.printStackTrace();
					NovaCodeLog.e(AnrCatchManager.class, "处理anrcatcher重新暂停监听失败");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/*
	 * 锁定anr日志文件路径
	 */
	private void fetchObserverPath() {
		// From 6.0 the single traces.txt file is watched. On 5.x the file is watched unless /proc
		// holds an entry starting with "mtk_", in any case, which selects the whole directory.
		// Below 5.0 the directory is always used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
			mObserverPath = TRACE_PATH_FILE;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0
			File[] processDirectories = new File("/proc/").listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					name = name.toLowerCase();
					return name.startsWith("mtk_");
				}
			});
			if (processDirectories != null && processDirectories.length > 0) { // mtk
				// 平台
				mObserverPath = TRACE_PATH;
			} else {
				mObserverPath = TRACE_PATH_FILE;
			}
		} else {
			mObserverPath = TRACE_PATH;
		}
	}

	/*
	 * 创建文件监听
	 */
	private boolean startFileObserver() {
		// Created once and reused. CLOSE_WRITE fires only when a file opened for writing is
		// closed, so a trace is seen after it is fully written.
		if (mFileObserver == null)
			mFileObserver = new TraceFileObserver(mObserverPath, FileObserver.CLOSE_WRITE);
		mFileObserver.setHandler(mTHandler);
		try {
			mFileObserver.startWatching();
		} catch (Exception e) {
			// The handler does not check this result.
			return false;
		}
		return true;
	}

	/*
	 * 开启ANR监听
	 */
	public boolean startAnrCatch() {
		Handler handler = mTHandler;
		if (null != handler) {
			handler.obtainMessage(MESSAGE_START_OBSERVER).sendToTarget();
		} else {
			NovaCodeLog.e(AnrCatchManager.class,"开启anr监听失败");
		}
		// Returns true even when the request could not be posted; the log line is the only sign of
		// that.
		return true;
	}

	/*
	 * 重新开启ANR监听
	 */
	public boolean resumeAnrCatch() {
		Handler handler = mTHandler;
		if (null != handler) {
			handler.obtainMessage(MESSAGE_RESUME_OBSERVER).sendToTarget();
		} else {
			NovaCodeLog.e(AnrCatchManager.class,"重新开启anr监听失败");
		}
		return true;
	}

	/*
	 * 暂停ANR监听
	 */
	public boolean pauseAnrCatch() {
		Handler handler = mTHandler;
		if (null != handler) {
			handler.obtainMessage(MESSAGE_PAUSE_OBSERVER).sendToTarget();
		} else {
			NovaCodeLog.e(AnrCatchManager.class,"暂停anr监听失败");
		}
		return true;
	}

	/*
	 * 销毁文件监听
	 */
	private void stopFileObserver() {
		// Stopping is final: the observer is dropped, the looper quits, and the handler and
		// context are cleared, so this manager cannot be started again.
		try {
			mFileObserver.stopWatching();
		} catch (Exception e) {
			// ignore
		} finally {
			mFileObserver = null;
		}
		mHThread.quit();
		mHThread = null;
		mTHandler = null;
		mContext = null;
	}

	/*
	 * 停止ANR监听
	 */
	public void stopAnrCatch() {
		Handler handler = mTHandler;
		if (null != handler) {
			handler.obtainMessage(MESSAGE_STOP_OBSERVER).sendToTarget();
		} else {
			NovaCodeLog.e(AnrCatchManager.class,"停止anr监听失败");
		}
	}

	/**
	 * 处理ANR事件
	 */
	private void reaperAnrInfo(String crashType, String targetProcessName) {
		// If no error info arrives, the report is still built, and StringBuilder appends the text
		// "null" in place of the reason and message.
		long beginTime = System.currentTimeMillis();
		Map<String, String> reaperMap = fetchAnrMessage();

		Log.i(TAG, "---------->fetchAnrMessage的耗时是: "+
				(System.currentTimeMillis()-beginTime));
		if (reaperMap.isEmpty()) {
			NovaCodeLog.e(AnrCatchManager.class,
					"Can not get ProcessErrorInfo In 10s");
		}

		// Always searches the directory, whichever path is being observed.
		String anrFile = ReadFileUtil.getLastModifiedFile(TRACE_PATH);
		Log.i(TAG, "------>获取到的最新修改的trace文件是: "+anrFile);

		if (null == anrFile || !isTraceFileAvailable(anrFile)) {
			NovaCodeLog.e(AnrCatchManager.class,"trace is not available!");
			return;
		}
		beginTime = System.currentTimeMillis();
		String processStack = ReadFileUtil.getANRExceptionFullMessage(TRACE_PATH
				+ anrFile, targetProcessName);
		Log.i(TAG, "---------->解析anr文件的耗时是: "+
				(System.currentTimeMillis()-beginTime));
		// An empty extracted section ends handling without a report.
		if ("".equals(processStack)) {
			NovaCodeLog.e(AnrCatchManager.class,"ANR caught, but trace file msg empty");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(reaperMap.get("reason")).append("\n\n")
				.append(reaperMap.get("AnrMessage")).append("\n\n")
				.append("Detail Process Stack: ").append("\n\n")
				.append(processStack);
		reporter.report(null, sb.toString());
	}

	private boolean isTraceFileAvailable(String fileName) {
		String path = TRACE_PATH + fileName;
		File file = new File(path);
		// For example, "traces.txt" passes the name check, while a readable file whose name lacks
		// "trace" is rejected.
		return path.contains(TRACE_FILE) && file.exists() && file.canRead();
	}

	/**
	 * 获取ANR信息
	 */
	private Map<String, String> fetchAnrMessage() {
		// Polls every 100 ms. Each check comes before the sleep, so a query runs at 0, 100 … 10000
		// ms, at most 101 times. Any exception, such as a missing context or an interrupt, yields
		// an empty map.
		int mycurrentpid = android.os.Process.myPid();
		try {
			ActivityManager activitymanager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			/* 存在部分手机无法获取到ANR的信息，视为可获取的，而直接获取ANR抛出的Trace即可 */
			long waitedMillis = 0;
			while (true) {
				Map<String, String> reaperMap = getErrorInfo(mycurrentpid, activitymanager);
				if (!reaperMap.isEmpty() || waitedMillis >= 10000) {
					return reaperMap;
				}
				waitedMillis += 100;
				Thread.sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new HashMap<String, String>();
		}
	}
	
	/*
	 * 获取错误信息
	 */
	private Map<String, String> getErrorInfo(int pid, ActivityManager activityManager) {
		Map<String, String> reaperMap = new HashMap<>();
		List<ActivityManager.ProcessErrorStateInfo> processErrorStateInfoList = activityManager
				.getProcessesInErrorState();
		if (processErrorStateInfoList != null) {
			for (ActivityManager.ProcessErrorStateInfo errorStateInfo : processErrorStateInfoList) {
				// Only entries for this pid in the NOT_RESPONDING condition count; if several
				// match, the last one overwrites the others.
				if (pid != errorStateInfo.pid || ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING != errorStateInfo.condition) {
					continue;
				}
				reaperMap.put("AnrMessage", errorStateInfo.longMsg);
				reaperMap.put("reason", errorStateInfo.shortMsg);
			}
		}
		return reaperMap;
	}

	/**
	 * Must be called before an ANR is handled; the context is cleared again by a stop.
	 */
	public void register(Context context, String targetProcessName,
			Reporter reporter) {
		this.mContext = context;
		this.targetProcessName = targetProcessName;
		this.reporter = reporter;
	}
}
