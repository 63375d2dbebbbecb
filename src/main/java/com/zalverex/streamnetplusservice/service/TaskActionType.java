package com.zalverex.streamnetplusservice.service;

/**
 * Declaration order fixes ordinal(); reordering changes those values.
 */
public enum TaskActionType {

    /** task action start */
    TASK_ACTION_START,
    /** task action pause */
    TASK_ACTION_PAUSE,
    /** task action remove */
    TASK_ACTION_REMOVE_TASK,
    /** task action remove and file */
    TASK_ACTION_REMOVE_TASK_AND_FILE;
}
