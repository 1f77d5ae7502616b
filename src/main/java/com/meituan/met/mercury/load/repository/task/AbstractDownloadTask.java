/*
 * Base class for download jobs that run as a Runnable and can be ordered by priority. A subclass's
 * run method calls onStart, then either onSuccess or onFail. Each of these sets taskState and then
 * forwards to the optional TaskCallback. The report helpers send timing metrics through
 * DDReporter, tagged with the business and resource fields, so setResourceInfo should be called
 * before the task runs or those tags are null.
 */
package com.meituan.met.mercury.load.repository.task;

import android.support.annotation.NonNull;

import com.meituan.met.mercury.load.report.DDReporter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDownloadTask implements Runnable, Comparable<AbstractDownloadTask> {

    public static final int PRIORITY_HIGH = 9;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_LOW = 1;
    /**
     * Defaults to PRIORITY_NORMAL; compareTo reads this field, so changing it after the task is
     * queued can change its place in a sorted structure.
     */
    public int priority=PRIORITY_NORMAL;
    protected String expectMd5;
    protected File destFile;
    protected TaskCallback taskCallBack;
    protected TaskStateEnum taskState=TaskStateEnum.UNSTART;
    //文件本地已存，不需要下载
    protected boolean fileAlreadyCached;

    protected String business;
    protected String resourceName;
    protected String resourceVersion;


    @Override
    public int compareTo(@NonNull AbstractDownloadTask o) {
        // Natural order is ascending by priority value: comparing a LOW task (1) with a HIGH task
        // (9) gives 1 - 9 = -8, so the LOW task sorts first.
        return this.priority - o.priority;
    }

    public File getDestFile() {
        return destFile;
    }

    public TaskCallback getTaskCallBack() {
        return taskCallBack;
    }

    public boolean isFileAlreadyCached() {
        return fileAlreadyCached;
    }

    public void setTaskCallBack(TaskCallback taskCallBack) {
        this.taskCallBack = taskCallBack;
    }

    public void setResourceInfo(String bisiness, String resourceName, String resourceVersion) {
        this.business=bisiness;
        this.resourceName = resourceName;
        this.resourceVersion = resourceVersion;
    }

    /**
     * Reports the download duration and whether the download succeeded.
     *
     * @param type             Download type to report
     * @param duration         The download duration
     * @param reportedSuccess  If this download succeeds or not
     */
    protected void reportDownload(String type, long duration, boolean reportedSuccess) {
        // The metric name is fixed to DDDBundleDownload, the outcome becomes the tag "1" or "0",
        // and the millisecond duration is widened to float.
        Map<String, String> tags = new HashMap<>();
        tags.put("downloadType", type);
        tags.put("success", reportedSuccess?"1":"0");
        report("DDDBundleDownload", (float)duration, tags);
    }

    protected void report(String propertyName, long duration, boolean success) {
        Map<String, String> tag = new HashMap<>();
        tag.put("success", success?"1":"0");
        report(propertyName, (float)duration, tag);
    }

    protected void report(String propertyName, Float duration, Map<String, String> tags) {
        // business, resourceName and resourceVersion stay null unless setResourceInfo ran first.
        DDReporter.sendReport(business, resourceName, resourceVersion, propertyName, duration, tags);
    }

    protected void onStart(){
        // The state is set before the callback fires, so the callback sees WORKING when it
        // inspects the task.
        taskState=TaskStateEnum.WORKING;
        if (taskCallBack !=null){
            taskCallBack.onStart(this);
        }
    }

    protected void onSuccess(long size){
        // SUCCESS is stored before notifying, and size is passed through unchanged from the
        // caller.
        this.taskState = TaskStateEnum.SUCCESS;
        if (taskCallBack !=null){
            taskCallBack.onSuccess(this,size);
        }
    }

    protected void onFail(Exception e){
        this.taskState = TaskStateEnum.FAIL;
        if (taskCallBack !=null){
            taskCallBack.onFail(this,e);
        }
    }


    /**
     * Every method has an empty body, so a subclass overrides only the events it cares about.
     */
    public abstract static class TaskCallback {
        protected void onStart(AbstractDownloadTask task){}
        protected void onSuccess(AbstractDownloadTask task,long size){}
        protected void onFail(AbstractDownloadTask task,Exception e){}
    }

}
