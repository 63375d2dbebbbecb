/*
 * Actions ChangeTask applies to a task, from starting to removal with file.
 */
package com.zalverex.hms.streamnet;

public enum TaskActionType
{
	TASK_ACTION_START,
	TASK_ACTION_PAUSE,
	TASK_ACTION_REMOVE_TASK,
	TASK_ACTION_REMOVE_TASK_AND_FILE
}
