/*
 * Immutable pair of sizes before and after compression; ZipUtil offers a 0/0 instance as
 * NO_STATISTIC_ENTRY.
 */
package com.dianping.nvnetwork.tn.zip;

public final class ZipStatisticEntry {

	public final int beforeProcessSize;
	public final int afterProcessSize;
	
	public ZipStatisticEntry(final int beforeProcessSize,final int afterProcessSize){
		this.beforeProcessSize = beforeProcessSize;
		this.afterProcessSize = afterProcessSize;
	}
	
}
