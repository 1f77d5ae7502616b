/*
 * Fans each log message out to Log, Logan and optional monitoring delegates through one lazily
 * created shared instance. The Raptor reporter and the speed-monitor provider are injected after
 * construction, and while either is null the calls that need it do nothing. Speed tracing starts a
 * monitor, and recordStep and finishSpeedTracing then look it up again by id through the provider.
 */
package com.dianping.util.logger;

import com.dianping.networklog.Logan;
import com.dianping.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

public class MapiLogger {
	
	private MapiLogger(){}
	
	public static MapiLogger instance(){
		return InstanceHolder.instance;
	}
	
	/**
	 * reportToLogan is unboxed, so passing null throws NullPointerException after Log has already
	 * written the message.
	 */
	public void i(final String msg, Boolean reportToLogan){
		Log.i(msg);
		if(!reportToLogan) return;
		
		Logan.w(msg, 3);
	}
	
	public void w(final String msg, Boolean reportToLogan){
		Log.w(msg);
		
		if(!reportToLogan) return;
		
		Logan.w(msg, 3);
	}
	
	public void e(final String errorDetail, String reason, Exception e){
		final String errorMessage = errorDetail + ", \n" + reason + e2String(e);
		Log.e(errorMessage);
		
		Logan.w(errorMessage, 3);
		
		if(raptorDelegate != null){
			raptorDelegate.codeLog(getClass(), errorDetail, reason, e);
		}
	}
	
	public void api(String uri, int statusNumber, int bodySize){
		if(raptorDelegate != null){
			raptorDelegate.api(uri, statusNumber, bodySize);
		}
	}
	
	public void custom(String name, float value, Map<String, String> tagList){
		if(raptorDelegate != null){
			raptorDelegate.custom(name, value, tagList);
		}
	}
	
	/**
	 * Returns null when no provider is injected or the provider yields no monitor, so callers must
	 * check the result.
	 */
	public ISpeedMonitor startSpeedTracing(){
		if(speedMonitorProvider == null) return null;
		
		ISpeedMonitor monitor = speedMonitorProvider.createMonitor();
		if(monitor == null) return null;
		
		monitor.start("mapi.speedmeter");
		return monitor;
	}
	
	/**
	 * The id is resolved through the provider on every call, and an unknown id silently drops the
	 * step.
	 */
	public void recordStep(String step, String monitorId){
		if(speedMonitorProvider == null) return;
		
		ISpeedMonitor monitor = speedMonitorProvider.obtainMonitor(monitorId);
		if(monitor != null){
			monitor.record(step);
		}
	}
	
	public void finishSpeedTracing(String monitorId){
		if(speedMonitorProvider == null) return;
		
		ISpeedMonitor monitor = speedMonitorProvider.obtainMonitor(monitorId);
		if(monitor != null){
			monitor.report();
		}
	}

	private IRaptorReporter raptorDelegate;
	private ISpeedMonitorProvider speedMonitorProvider;
	
	public void injectRaptorReporter(final IRaptorReporter reporter){
		this.raptorDelegate = reporter;
	}
	
	public void injectSpeedMonitorProvider(final ISpeedMonitorProvider provider){
		this.speedMonitorProvider = provider;
	}

	/**
	 * Prints the stack trace into an in-memory buffer and decodes it with the platform default
	 * charset. A null exception yields null.
	 */
	private String e2String(Exception e) {
        if(e == null) return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            e.printStackTrace(new PrintStream(os));
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return os.toString();
    }

	/**
	 * The holder class is initialised only on the first call to instance, which gives lazy,
	 * thread-safe creation of the single logger.
	 */
	private static final class InstanceHolder {
		private static final MapiLogger instance = new MapiLogger();
	}
}
