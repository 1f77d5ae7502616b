/*
 * Schedules a periodic wake-up that ends in work done by a DoWorkListener. On API 21 and up this
 * is a JobScheduler job that runs JobSchedulerService; below that it is a repeating AlarmManager
 * broadcast with the START_BIZ_SERVICE action. Setters are chained, and start must come after
 * with(context). start does nothing unless the current hour lies inside the configured window. The
 * listener lives in a static field shared with JobSchedulerService, so the last builder to set one
 * wins.
 */
package com.dianping.znct.holy.dckeepalive.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class JobBuilder {
    private static final String TAG = JobBuilder.class.getSimpleName();

    private Context context;

    /**
     * Period for both the job and the alarm, in milliseconds.
     */
    private long intervalMillis = 60 * 1000;

    private boolean isPersisted = true;

    /**
     * Inclusive hour bounds, checked once when start runs, not on each later run.
     */
    private int amHourOfDay = 10;
    private int pmHourOfDay = 22;

    /**
     * Static so that JobSchedulerService, which the system creates, can reach it.
     */
    public static DoWorkListener listener;

    public static final String START_BIZ_SERVICE = "com.dianping.luna.action.START_BIZ_SERVICE";


    public JobBuilder(){
    }

    public JobBuilder setAmHourOfDay(int hourOfDay){
        this.amHourOfDay = hourOfDay;
        return this;
    }

    public JobBuilder setPmHourOfDay(int hourOfDay){
        this.pmHourOfDay = hourOfDay;
        return this;
    }

    public JobBuilder with(Context context){
        this.context = context;
        return this;
    }

    public JobBuilder setListener(DoWorkListener listener){
        JobBuilder.listener = listener;
        return this;
    }

    public JobBuilder setIntervalMillis(long intervalMillis){
        this.intervalMillis = intervalMillis;
        return this;
    }

    public JobBuilder setIsPersisted(boolean isPersisted){
        this.isPersisted = isPersisted;
        return this;
    }

    @SuppressWarnings("ResourceType")
    public void start(){

        if (context == null){
            Log.w(TAG,"U shorld with a context to start a job");
            return;
        }

        if (!isTimeValid(amHourOfDay,pmHourOfDay)){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // With the fixed job id 11, scheduling again replaces the earlier job with this id
            // instead of adding another.
            JobInfo.Builder builder = new JobInfo.Builder(11,new ComponentName(context.getPackageName(), JobSchedulerService.class.getName()));
            // A persisted job requires the RECEIVE_BOOT_COMPLETED permission in the manifest.
            builder.setPeriodic(intervalMillis)
                    .setPersisted(isPersisted);
            if (jobScheduler!=null){
                jobScheduler.schedule(builder.build());
            }
        } else {
            Intent amIntent = new Intent();
            amIntent.setAction(START_BIZ_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on each
            // call, so a new setRepeating replaces the earlier alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0, amIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager!=null){
                // The first trigger is now, then every intervalMillis after that.
                alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        intervalMillis,
                        pendingIntent);
            }
        }
    }

    /**
     * Compares hours only: with bounds 10 and 22, times from 10:00 through 22:59 pass, while 9:59
     * and 23:00 fail. A window whose first hour is later than its second, such as 22 and 6, never
     * passes.
     */
    private boolean isTimeValid(int amHourOfDay ,int pmHourOfDay){
        Calendar amCalendar = Calendar.getInstance();
        amCalendar.set(Calendar.HOUR_OF_DAY,amHourOfDay);
        Calendar pmCalendar = Calendar.getInstance();
        pmCalendar.set(Calendar.HOUR_OF_DAY,pmHourOfDay);
        Calendar currCalendar = Calendar.getInstance();
        if ((amCalendar.get(Calendar.HOUR_OF_DAY)<=currCalendar.get(Calendar.HOUR_OF_DAY))
                && ((currCalendar.get(Calendar.HOUR_OF_DAY)<=pmCalendar.get(Calendar.HOUR_OF_DAY)))){
            return true;
        }
        return false;
    }

    public interface DoWorkListener{
        void doWork();
    }

}
