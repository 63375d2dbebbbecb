/*
 * An immutable value holding a task's uri, type and state in public final fields, with a toString
 * for logs.
 */
package com.zalverex.hms.streamnet;

/**
 * A task as the engine reports it: its uri, kind and state. The native library creates it.
 */
public class TaskInfo {
	public final String uri;
	public final TaskType type;
	public final TaskStateType state;

	public TaskInfo(String uri, TaskType type, TaskStateType state) {
		this.uri = uri;
		this.type = type;
		this.state = state;
	}

	@Override
	public String toString() {
		// Null fields print as null, for example TaskInfo[null,null,null].
		return "TaskInfo[" + uri + "," + type + "," + state + "]";
	}
}
