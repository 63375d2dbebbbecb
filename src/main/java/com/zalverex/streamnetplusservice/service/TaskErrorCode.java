package com.zalverex.streamnetplusservice.service;

/**
 * Declaration order fixes ordinal(), so adding codes in the middle shifts every later value.
 * SUCCESS is ordinal 0.
 */
public enum TaskErrorCode {
    /** success */
    TASK_ERRORCODE_SUCCESS,

    /** disk is full */
    TASK_ERRORCODE_DISK_IS_FULL,

    /** storage path not exist */
    TASK_ERRORCODE_STORAGE_PATH_NOT_EXIST,

    /** uri not reachable */
    TASK_ERRORCODE_URI_NOT_REACHABLE,

    /** start failed */
    TASK_ERRORCODE_START_FAILED,

    /** invalid task ID, task not exist */
    TASK_ERRORCODE_TASK_NOT_EXIST,

    /** task exist */
    TASK_ERRORCODE_TASK_EXIST,

    /** invalid parameter */
    TASK_ERRORCODE_INVALID_PARAMETER,

    /** playing uri is expire */
    TASK_ERRORCODE_PLAYING_URI_EXPIRES,

    /**
     * download uri is expires when start task
     */
    TASK_ERRORCODE_DOWNLOAD_URI_EXPIRES,

    /** unknown error */
    TASK_ERRORCODE_UNKNOWN;
}
