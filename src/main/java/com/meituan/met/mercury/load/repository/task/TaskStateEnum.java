package com.meituan.met.mercury.load.repository.task;

/**
 * The state of a download task.
 */
public enum TaskStateEnum {
    UNSTART, WORKING, SUCCESS, FAIL
}
