package com.meituan.snare;

/**
 * The app's state at the time of a crash, as a report carries it: the activity on top and the
 * app version.
 */
@Deprecated
public class EnvironmentData {
    private final String activityName;
    private final String appVersion;

    public EnvironmentData(String activityName, String appVersion) {
        this.activityName = activityName;
        this.appVersion = appVersion;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
