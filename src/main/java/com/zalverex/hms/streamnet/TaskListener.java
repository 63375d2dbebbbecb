/*
 * Per-task callbacks bound by uri through SetTaskListener: state, errors, completion, info.
 */
package com.zalverex.hms.streamnet;

public interface TaskListener {
	void OnTaskChanged(TaskStateType new_state);
	void OnError(TaskErrorCode error_code, String detail);
	void OnComplete();
	void OnInfo(int what,int extra);
}
