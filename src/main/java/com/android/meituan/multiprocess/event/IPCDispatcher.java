package com.android.meituan.multiprocess.event;

import android.text.TextUtils;

import com.android.meituan.multiprocess.InnerIPCEventBus;
import com.android.meituan.multiprocess.exception.TypeTransferExecption;

/**
 * 事件分发器, 发放需要实现类型的事件
 * 例如:
 * public class MyInfoEventDispatcher extends IPCDispatcher<MyInfoEvent>{
 *
 * }
 * <p>
 * IPCDispatcher<String> ipcDispatcher = new IPCDispatcher(){};
 * ipcDispatcher.dispatch("this is String Event");
 */
public abstract class IPCDispatcher<T> {

    String genKey(T event) {
        return IPCObservable.genKey(getClass(), event.getClass());
    }

    /**
     * 事件分发, 如果事件为null,不会进行分发
     *
     * @param event 上报的事件
     * @throws TypeTransferExecption 类型转换异常
     */
    public final void dispatch(T event) throws TypeTransferExecption {
        if (event == null) {
            return;
        }
        InnerIPCEventBus.getImpl().dispatch(genKey(event), event);
    }

    /**
     * 事件分发, 和 {@link #dispatch(Object)} 功能类似, 同时透传该条消息的标识.
     * 如果事件为null或者key为空,都不会进行分发
     *
     * @param key   该条消息的标识
     * @param event 上报的事件
     * @throws TypeTransferExecption 类型转换异常
     */
    public final void dispatch(String key, T event) throws TypeTransferExecption {
        if (event == null || TextUtils.isEmpty(key)) {
            return;
        }
        InnerIPCEventBus.getImpl().dispatch(key, genKey(event), event);
    }
}
