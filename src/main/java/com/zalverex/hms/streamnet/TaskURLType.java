/*
 * Passed to CreateTask to mark the uri as single or multiple addresses.
 */
package com.zalverex.hms.streamnet;

public enum TaskURLType
{
	TASK_URL_SINGLE_MEDIA_ADDRESS,
	TASK_URL_MULTIPLE_MEDIA_ADDRESS
}
