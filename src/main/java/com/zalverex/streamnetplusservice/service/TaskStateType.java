package com.zalverex.streamnetplusservice.service;

/**
 * Declaration order fixes ordinal(); READY is 0 and ERROR is 4.
 */
public enum TaskStateType {
    /** ready state */
    TASK_STATE_READY,
    /** task is running */
    TASK_STATE_RUNNING,
    /** task is paused */
    TASK_STATE_PAUSED,
    /** task is complete */
    TASK_STATE_COMPLETE,
    /** error happen */
    TASK_STATE_ERROR;
}
