/*
 * Carries a method-entry hook's decision: pass() yields pass true and no ret, while intercept(ret)
 * yields pass false carrying ret.
 */
package com.sankuai.waimai.manipulator.runtime;

public class MethodEntryHook<T> {

    public T ret;
    public boolean pass;

    private MethodEntryHook(boolean pass) {
        this.pass = pass;
    }

    public MethodEntryHook(T ret) {
        this.ret = ret;
        this.pass = false;
    }

    public static <T> MethodEntryHook<T> pass() {
        return new MethodEntryHook<>(true);
    }

    /**
     * Same as intercept(null): pass is false and ret stays null.
     */
    public static <T> MethodEntryHook<T> intercept() {
        return intercept(null);
    }

    public static <T> MethodEntryHook<T> intercept(T ret) {
        return new MethodEntryHook<>(ret);
    }
}
