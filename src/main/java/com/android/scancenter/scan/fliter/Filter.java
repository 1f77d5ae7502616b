package com.android.scancenter.scan.fliter;

import android.support.annotation.Nullable;

/**
 * E is the scanned item type; ScanFilter uses BleDevice.
 */
public interface Filter<E> {

    /**
     * 根据 E 对象的特征去判断是否满足自定义的条件，满足时返回包装了该对象的 FilterResult，否则返回 null
     */
    @Nullable
    FilterResult<E> accept(E device);

}
