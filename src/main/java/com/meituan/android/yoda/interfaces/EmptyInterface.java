package com.meituan.android.yoda.interfaces;

/**
 * Marks objects this SDK installed itself (e.g. a wrapped window callback), so they are not
 * wrapped twice.
 */
public interface EmptyInterface {
}
