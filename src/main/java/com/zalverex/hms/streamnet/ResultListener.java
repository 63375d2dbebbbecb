/*
 * Callback passed to CreateTask that receives either created task infos or an error.
 */
package com.zalverex.hms.streamnet;

import java.util.ArrayList;

public interface ResultListener {
	void OnCreated(ArrayList<TaskInfo> info);
	void OnError(TaskErrorCode error_code, String errMsg);
}
