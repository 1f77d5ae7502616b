/*
 * Level names the upload tasks pass to the database helper to count, fetch and delete rows by
 * kind.
 */
package com.dianping.argus.model;

public final class LogLevel {
	public final static String INFO = "info";
	public final static String ERROR = "error";
	public final static String STATISTICS = "statistics";
}
