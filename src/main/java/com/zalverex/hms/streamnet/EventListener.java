/*
 * Callback interface for engine-wide errors and info events, registered through SetEventListener.
 */
package com.zalverex.hms.streamnet;

public interface EventListener {
	void OnError(TaskErrorCode error_code, String error_info);
	void OnInfo(int what,int extra,String ts);
}
