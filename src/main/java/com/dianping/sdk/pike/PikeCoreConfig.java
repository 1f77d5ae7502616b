package com.dianping.sdk.pike;

/**
 * Pike's send limits; MessageSendModel starts from these values.
 */
public class PikeCoreConfig {

    /** requests waiting while the window is full */
    public static int sMaxSendQueueSize = 100;

    /** messages in flight at once */
    public static int sMessageWindowSize = 10;

    public static int sMaxRetryCount = 3;

    /** ms */
    public static long sClientTimeout = 10000;
}
