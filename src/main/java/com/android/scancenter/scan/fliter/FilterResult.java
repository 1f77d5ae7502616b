/*
 * Wraps a value accepted by a Filter together with a single flag; the one-argument constructor
 * always leaves single false.
 */
package com.android.scancenter.scan.fliter;

public class FilterResult<E> {
    private final E value;
    private final boolean single;

    public FilterResult(E value, boolean single) {
        this.value = value;
        this.single = single;
    }

    public FilterResult(E value) {
        this.value = value;
        this.single = false;
    }

    public E getValue() {
        return value;
    }

    public boolean isSingle() {
        return single;
    }
}
