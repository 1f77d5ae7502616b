/*
 * Collects the requested keep-alive modes in a list through chained calls. start then walks a copy
 * of that list and hands each mode to the KeepAliveManager singleton. A mode is removed from the
 * live list once it has been launched, so a later start call retries only the modes still pending.
 * The notification-listener mode stays pending until the host's callback reports access granted,
 * and the job mode stays while neither a JobBuilder nor a DoWorkListener was given. The list is
 * also changed from that permission callback, which may run after start has returned.
 */
package com.dianping.znct.holy.dckeepalive;

import android.content.Context;
import android.os.Build;

import com.dianping.znct.holy.dckeepalive.job.JobBuilder;

import java.util.ArrayList;
import java.util.List;

public class KeepAliveBuilder {

    /*通知监听保活*/
    private OnRequestNotifyListener listener;

    /* JobSchedulerServices/JobAlarm保活*/
    private JobBuilder jobBuilder;
    private JobBuilder.DoWorkListener doWorkListener;


    /**
     * Pending modes, in the order they were requested. Duplicates are kept, and remove(Object)
     * drops only the first match, so a mode added twice is launched once for each entry.
     */
    private List<Type> typeList = new ArrayList<>();

    /**
     * Package-private, so only callers inside this package can name a Type for use or add.
     */
    enum Type {
        DOUBLEPROCESS, JOB_ALARM, NOTIFYSERVICE, ONEPIXEL
    }

    /**
     * 添加一种保活模式
     */
    public KeepAliveBuilder use(Type type) {
        typeList.add(type);
        return this;
    }

    /**
     * Same as use; both names append to the same list.
     */
    public KeepAliveBuilder add(Type type) {
        return use(type);
    }


    /**
     * Job&Alarm保活：
     * 1.利用AlarmManager 的setRepeating 方法定时拉活
     * 2.利用JobSchedulerService(>=api 21)做拉活
     */
    public KeepAliveBuilder useJob(JobBuilder jobBuilder) {

        // The mode is recorded even when jobBuilder is null; start then skips it and leaves it
        // pending.
        this.typeList.add(Type.JOB_ALARM);
        this.jobBuilder = jobBuilder;
        return this;//chain
    }

    /**
     * If both a JobBuilder and this listener are set, start uses the JobBuilder and ignores the
     * listener.
     */
    public KeepAliveBuilder useDefaultJob(JobBuilder.DoWorkListener doWorkListener) {
        this.typeList.add(Type.JOB_ALARM);
        this.doWorkListener = doWorkListener;
        return this;
    }

    /**
     * NotificationListenerService保活
     */
    public KeepAliveBuilder useNotifyListener(OnRequestNotifyListener listener) {
        this.typeList.add(Type.NOTIFYSERVICE);
        this.listener = listener;
        return this;
    }

    /**
     * 单像素保活
     */
    public KeepAliveBuilder useOnePixel() {
        this.typeList.add(Type.ONEPIXEL);
        return this;
    }

    /**
     * 双进程保活
     */
    public KeepAliveBuilder useDoubleprocess() {
        this.typeList.add(Type.DOUBLEPROCESS);
        return this;
    }


    /**
     * 开启各项保活功能
     */
    public KeepAliveBuilder start(Context context) {
        // With a null context or an empty list, nothing is launched and the builder is returned as
        // it is.
        if (context == null) {
            return this;
        }
        if (typeList.size() <= 0) {
            return this;
        }
        Type type;
        // 遍历副本，避免循环中删除元素导致跳过后续的保活类型
        List<Type> types = new ArrayList<>(typeList);
        for (int i = 0; i < types.size(); i++) {
            type = types.get(i);
            switch (type) {
                case ONEPIXEL:
                    KeepAliveManager.getInstance().registerOnePixelReceiver(context);
                    // Removing the mode keeps a second start from registering again; the manager
                    // also ignores repeat registrations.
                    typeList.remove(Type.ONEPIXEL);
                    break;
                case NOTIFYSERVICE:
                    // This mode is removed later, in the permission callback or the API check, not
                    // here.
                    tryStartNotifyLister(context);
                    break;
                case JOB_ALARM:
                     // With neither job source set, the mode stays in the list for a later start.
                     if (jobBuilder != null) {
                         KeepAliveManager.getInstance().startJob(jobBuilder);
                         typeList.remove(Type.JOB_ALARM);
                     } else if (doWorkListener != null) {
                         KeepAliveManager.getInstance().startJob(context, doWorkListener);
                         typeList.remove(Type.JOB_ALARM);
                     }
                    break;
                case DOUBLEPROCESS:
                    KeepAliveManager.getInstance().startDoubleProcess(context);
                    typeList.remove(Type.DOUBLEPROCESS);
                    break;
            }
        }
        return this;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////    单像素保活API
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void unregisterOnePixel(Context context) {
        KeepAliveManager.getInstance().unRegisterOnePixelReceiver(context);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////     通知监听保活API
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void tryStartNotifyLister(final Context context) {
        // Without a listener, the mode just stays pending.
        if (listener != null) {
            // Below API 18 there is no notification listener service, so the mode is dropped
            // without asking.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                typeList.remove(Type.NOTIFYSERVICE);
                return;
            }
            boolean isListenerEnabled = KeepAliveManager.getInstance().isNotificationListenerEnabled(context);
            // The host decides how to ask the user. It is told whether access is already on, then
            // calls onOpenNotificationListenSettings to open the system page, or onRequested when
            // access should be in place.
            listener.requestNotifyListenerPermision(isListenerEnabled, new OnRequestedPermision() {
                @Override
                public void onOpenNotificationListenSettings() {
                    KeepAliveManager.getInstance().openNotificationListenSettings(context);
                }

                @Override
                public void onRequested() {
                    // The mode leaves the list before the start call, and startNotifyListener
                    // checks access again, doing nothing if it is still off.
                    typeList.remove(Type.NOTIFYSERVICE);
                    KeepAliveManager.getInstance().startNotifyListener(context);
                }

                // A refusal leaves the mode in the list, so the next start asks the host again.
                @Override
                public void onDinied() {
                }
            });
        }

    }

    /**
     * Implemented by the host to show its own prompt for notification access.
     */
    public interface OnRequestNotifyListener {
        void requestNotifyListenerPermision(boolean hasEnabled, OnRequestedPermision request);
    }

    public interface OnRequestedPermision {
        void onOpenNotificationListenSettings();

        void onRequested();

        void onDinied();
    }
}
