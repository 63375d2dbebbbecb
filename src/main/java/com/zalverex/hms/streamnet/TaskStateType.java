/*
 * Task states delivered to listeners through TaskListener.OnTaskChanged.
 */
package com.zalverex.hms.streamnet;

public enum TaskStateType
{
    TASK_STATE_READY,
    TASK_STATE_RUNNING,
    TASK_STATE_PAUSED,
    TASK_STATE_COMPLETE,
    TASK_STATE_ERROR
}
