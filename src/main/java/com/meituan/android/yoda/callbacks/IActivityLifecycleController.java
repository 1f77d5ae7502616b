/*
 * Contract for adding and removing activity lifecycle callbacks and messengers, each taking a
 * non-null argument, and for reading back one current callback and one current messenger.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;

import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.IActivityMessenger;

public interface IActivityLifecycleController {

    boolean remove(@NonNull IActivityLifecycleCallback callback);

    void add(@NonNull IActivityLifecycleCallback callback);

    void addMessenger(@NonNull IActivityMessenger messenger);

    void removeMessenger(@NonNull IActivityMessenger messenger);

    IActivityLifecycleCallback getActivityLifecycleCallback();

    IActivityMessenger getMessenger();

}
