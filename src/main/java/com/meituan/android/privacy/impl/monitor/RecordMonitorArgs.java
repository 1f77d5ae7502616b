/*
 * Per-record switches the log delegates read to decide whether to write a record.
 */
package com.meituan.android.privacy.impl.monitor;

class RecordMonitorArgs {

    public boolean enableLogcat;

    public boolean enableLogan;

    public boolean enableBabel;
}
