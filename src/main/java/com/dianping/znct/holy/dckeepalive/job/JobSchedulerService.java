/*
 * Entry point the system calls for the job JobBuilder schedules. It runs the shared static
 * listener synchronously and reports no work still pending.
 */
package com.dianping.znct.holy.dckeepalive.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (JobBuilder.listener != null){
            JobBuilder.listener.doWork();
        }
        return false;//所有工作已完全在 onStartJob 中同步完成
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A stop clears the shared listener, so later runs do nothing until a builder sets a new
        // one.
        if (JobBuilder.listener != null) {
            JobBuilder.listener = null;
        }
        return false;
    }

}
