/*
 * Carries a single integer level as an immutable value, with equality based on that level.
 */
package com.dianping.horaitv.event

data class TrimMemoryEvent constructor(val level: Int)
