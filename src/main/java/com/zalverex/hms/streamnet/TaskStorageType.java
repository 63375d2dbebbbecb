package com.zalverex.hms.streamnet;

/**
 * Chosen per task in CreateTask, separately from the memory_storage flag given to Initialize.
 */
public enum TaskStorageType
{
	TASK_STORAGE_MEMORY,     // Task data kept in memory
    TASK_STORAGE_DISK,       // Task data kept on disk
    TASK_STORAGE_VIRTUAL_FS  // Task data kept in the virtual filesystem
}
