/*
 * Kinds of task CreateTask accepts: playing, download, or pre-cache.
 */
package com.zalverex.hms.streamnet;

public enum TaskType
{
	TASK_PLAYING,
	TASK_DOWNLOAD,
	TASK_PRE_CACHE
}
