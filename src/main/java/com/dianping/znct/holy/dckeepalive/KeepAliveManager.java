/*
 * Singleton that carries out each keep-alive technique for KeepAliveBuilder. It registers a
 * screen-state receiver, starts a local and a remote service, and starts a notification listener
 * service once the user has granted access. It also opens the settings page for that access and
 * schedules periodic work through JobBuilder. Its only state is the registered receiver, which
 * makes registration a no-op until the receiver is unregistered.
 */
package com.dianping.znct.holy.dckeepalive;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.dianping.znct.holy.dckeepalive.doubleprocess.LocalService;
import com.dianping.znct.holy.dckeepalive.doubleprocess.RemoteService;
import com.dianping.znct.holy.dckeepalive.job.JobBuilder;
import com.dianping.znct.holy.dckeepalive.notifylistenerservice.DCNotificationListenerService;
import com.dianping.znct.holy.dckeepalive.onepixel.OnePixelReceiver;

import java.util.Set;

/**
 * @Description 保活状态：管理各种保活手段
 */

class KeepAliveManager {
    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static KeepAliveManager instance = new KeepAliveManager();

    private OnePixelReceiver onePixelReceiver;//单像素逻辑广播

    public static KeepAliveManager getInstance() {
        return instance;
    }

    private KeepAliveManager() {

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////   单像素保活API
    ///////////////////////////////////////////////////////////////////////////////////////////////

    void registerOnePixelReceiver(Context context) {
        // Registers at most one receiver until unRegisterOnePixelReceiver releases it.
        if (onePixelReceiver != null) {
            return;
        }
        onePixelReceiver = new OnePixelReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the passed context; Android's unregisterReceiver must later be called on a
        // context that holds this registration.
        context.registerReceiver(onePixelReceiver, intentFilter);
    }

    /**
     * The field is cleared afterwards, so a later registration can take place.
     */
    public void unRegisterOnePixelReceiver(Context context) {
        if (onePixelReceiver != null) {
            context.unregisterReceiver(onePixelReceiver);
            onePixelReceiver = null;
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////    双进程保活API
    //////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("JavaDoc")
    public void startDoubleProcess(Context context) {
        context.getApplicationContext().startService(new Intent(context, LocalService.class));
        context.getApplicationContext().startService(new Intent(context, RemoteService.class));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////    NotificationListenerService拉活API
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /*通知监听权限已开启时启动监听服务*/
    void startNotifyListener(final Context context) {
        // Below API 18 there is no notification listener service to start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        // Access is checked again here because the onRequested callback can reach this method
        // without proof that access was granted.
        boolean isListenerEnabled = isNotificationListenerEnabled(context);

        if (isListenerEnabled) {
            context.startService(new Intent(context, DCNotificationListenerService.class));
        } else {
            return;
        }
    }


    void openNotificationListenSettings(final Context context) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            } else {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////    状态判断,API>=18 才有用
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("JavaDoc")
    boolean isNotificationListenerEnabled(Context context) {
        // NotificationManagerCompat returns the packages whose listeners the user has enabled;
        // this app counts as enabled only when its own package name is among them.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////    Job拉活： >=21 使用JobScheduler，<21 使用AlarmManager
    ///////////////////////////////////////////////////////////////////////////////////////////////

    void startJob(JobBuilder bulder) {
        bulder.start();
    }


    /**
     * Default schedule: start only proceeds between hours 10 and 22, and work repeats every 60
     * seconds and persists across reboots. The listener goes into JobBuilder's static field,
     * replacing any earlier one.
     */
    public void startJob(Context context, JobBuilder.DoWorkListener listener) {
        new JobBuilder()
                .with(context)
                .setAmHourOfDay(10)
                .setPmHourOfDay(22)
                .setIntervalMillis(60 * 1000)
                .setIsPersisted(true)
                .setListener(listener)
                .start();

    }

}
