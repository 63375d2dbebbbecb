/*
 * Implements StreamNet by passing each call to a matching synchronized native method from the
 * streamnet_jni library. Most public methods pass their arguments straight through. The native
 * signatures take String rather than collections, so header maps become two parallel
 * newline-terminated strings and the tracker list becomes one string. Tracker and task lists
 * coming back from native code are split on newlines. Every native method is synchronized on the
 * instance, so calls through one StreamNetImpl run one at a time.
 */
package com.zalverex.hms.streamnet;

import java.util.ArrayList;
import java.util.Map;

public class StreamNetImpl implements StreamNet{
	static {
		// Runs once when the class initializes; if the library cannot be loaded, the
		// UnsatisfiedLinkError surfaces on first use of the class, before any method runs.
		System.loadLibrary("streamnet_jni");
	}

	/**
	 * A synchronized native method holds this instance's monitor for the whole native call, so a
	 * slow native call blocks every other call on the same object.
	 */
	private synchronized native boolean JNI_StreamNet_Initialize(String peerid, String home_path, String storage_1, boolean memory_storage);

	private synchronized native void JNI_StreamNet_Finalize();

	private synchronized native boolean JNI_StreamNet_OnDiskMount(String diskdev);

	private synchronized native boolean JNI_StreamNet_OnDiskEject(String diskdev);

	private synchronized native boolean JNI_StreamNet_IsDiskReady(String diskdev);

	private synchronized native void JNI_StreamNet_SetEventListener(EventListener listener, boolean bind);

	/**
	 * Headers arrive as two newline-terminated strings whose lines pair up by position.
	 */
	private synchronized native String JNI_StreamNet_GetPlayURL(String url, String header_keys, String header_values);

	private synchronized native void JNI_StreamNet_UpdatePlayingURL(String newurl);

	private synchronized native void JNI_StreamNet_StopPlayingTask();

	private synchronized native void JNI_StreamNet_CreateTask(String uri,
			String req_header_keys,
			String req_header_values,
			String out_path,
			String resume_path,
			TaskType type,
			TaskStorageType storage_type,
			TaskURLType url_type, 
			ResultListener listener);

	private synchronized native void JNI_StreamNet_ChangeTask(String uri, TaskActionType action_type);

	private synchronized native void JNI_StreamNet_UpdateDownloadURL(String url, String newurl);

	private synchronized native boolean JNI_StreamNet_SetTaskListener(String uri, TaskListener listener, boolean bind);

	private synchronized native TaskInfo JNI_StreamNet_GetTaskInfo(String uri);

	private synchronized native TaskInfo JNI_StreamNet_GetPlayingTaskInfo();

	private synchronized native int JNI_StreamNet_GetDownloadSpeed();

	/**
	 * Returns every tracker in one newline-separated string, which may be null or empty;
	 * GetTrackers handles both.
	 */
	private synchronized native String JNI_StreamNet_GetTrackers();

	private synchronized native void JNI_StreamNet_SetTrackers(String trackers);

	private synchronized native void JNI_StreamNet_AddTracker(String newurl);

	private synchronized native void JNI_StreamNet_RemoveTracker(String url);

	private synchronized native void JNI_StreamNet_SetMaxConnectionLimit(int count);

	private synchronized native int JNI_StreamNet_GetMaxConnectionLimit();

	private synchronized native void JNI_StreamNet_SetDownloadLimit(int limit);

	private synchronized native int JNI_StreamNet_GetDownloadLimit();

	private synchronized native void JNI_StreamNet_SetUploadLimit(int limit);

	private synchronized native int JNI_StreamNet_GetUploadLimit();

	private synchronized native void JNI_StreamNet_SetMaxBackgroundTaskCount(int count);

	private synchronized native int JNI_StreamNet_GetMaxBackgroundTaskCount();

	private synchronized native void JNI_StreamNet_SetMaxDownloadTaskCount(int count);

	private synchronized native int JNI_StreamNet_GetMaxDownloadTaskCount();

	private synchronized native void JNI_StreamNet_SetMaxCacheSpace(long bytes);

	private synchronized native long JNI_StreamNet_GetMaxCacheSpace();

	/**
	 * Same newline-separated form as JNI_StreamNet_GetTrackers, decoded by GetDownloadTaskList.
	 */
	private synchronized native String JNI_StreamNet_GetDownloadTaskList();

	private synchronized native void JNI_StreamNet_NotifyNetwork(boolean available);

	private synchronized native void JNI_StreamNet_ClearCache();

	public boolean Initialize(String peerid, String home_path, String storage_1, boolean memory_storage) {
		return JNI_StreamNet_Initialize(peerid, home_path, storage_1, memory_storage);
	}

	public void Finalize() {
		JNI_StreamNet_Finalize();
	}

	public boolean OnDiskMount(String diskdev) {
		return JNI_StreamNet_OnDiskMount(diskdev);
	}

	public boolean OnDiskEject(String diskdev) {
		return JNI_StreamNet_OnDiskEject(diskdev);
	}

	public boolean IsDiskReady(String diskdev) {
		return JNI_StreamNet_IsDiskReady(diskdev);
	}

	public void SetEventListener(EventListener listener, boolean bind) {
		JNI_StreamNet_SetEventListener(listener, bind);
	}

	public String GetPlayURL(String url, Map<String, String> headers) {
		String keys = new String();
		String values = new String();
		// Keys and values are read from the same map in one pass, so line i of keys matches line i
		// of values. Example: {Referer=a, Range=b} gives "Referer\nRange\n" and "a\nb\n", in the
		// map's iteration order. An empty map sends two empty strings, and headers must not be
		// null. A null value is appended as the text "null". A key or value containing a newline
		// shifts the pairing.
		for (String key: headers.keySet()) {
			keys += key;
			values += headers.get(key);

			// Each entry ends with a newline instead of being separated by one, so both strings
			// end with a newline.
			keys += "\n";
			values += "\n";
		}
		return JNI_StreamNet_GetPlayURL(url, keys, values);
	}

	public void UpdatePlayingURL(String newurl) {
		JNI_StreamNet_UpdatePlayingURL(newurl);
	}

	public void StopPlayingTask() {
		JNI_StreamNet_StopPlayingTask();
	}

	public void CreateTask(String uri, Map<String, String> headers,
			String out_path, String resume_path,
			TaskType type, TaskStorageType storage_type,
			TaskURLType url_type, ResultListener listener) {
		String keys = new String();
		String values = new String();
		// Same header encoding as GetPlayURL: parallel newline-terminated key and value strings.
		for (String key: headers.keySet()) {
			keys += key;
			values += headers.get(key);

			keys += "\n";
			values += "\n";
		}
		JNI_StreamNet_CreateTask(uri, keys, values, out_path, resume_path, type, storage_type,url_type,listener);
	}

	public void ChangeTask(String uri, TaskActionType action_type) {
		JNI_StreamNet_ChangeTask(uri, action_type);
	}

	public void UpdateDownloadURL(String url, String newurl) {
		JNI_StreamNet_UpdateDownloadURL(url, newurl);
	}

	public boolean SetTaskListener(String uri, TaskListener listener, boolean bind) {
		return JNI_StreamNet_SetTaskListener(uri, listener, bind);
	}

	public TaskInfo GetTaskInfo(String uri) {
		return JNI_StreamNet_GetTaskInfo(uri);
	}

	public TaskInfo GetPlayingTaskInfo() {
		return JNI_StreamNet_GetPlayingTaskInfo();
	}

	public int GetDownloadSpeed() {
		return JNI_StreamNet_GetDownloadSpeed();
	}

	public ArrayList<String> GetTrackers() {
		ArrayList<String> trackers = new ArrayList<String>();
		String str = JNI_StreamNet_GetTrackers();
                // Needed because "".split returns one empty element; this way a null or empty
                // result gives an empty list.
                if(str == null || str.isEmpty()){
                    return trackers;
                }
		// split drops trailing empty strings, so the final newline that SetTrackers writes adds no
		// entry. Example: "a\nb\n" gives [a, b]. Inner blank lines still give empty entries, so
		// "a\n\nb" gives [a, "", b].
		String[] itemList = str.split("[\\n]");
		for(int i=0; i<itemList.length; i++) {
			trackers.add(itemList[i]);
		}
		return trackers;
	}

	public void SetTrackers(ArrayList<String> trackers) {
		String str = new String();
		// Each tracker is followed by a newline, so [a, b] becomes "a\nb\n" and an empty list
		// becomes an empty string. A null list throws NullPointerException before any native call.
		for (int i = 0; i < trackers.size(); i++) {
			str += trackers.get(i);
			str += "\n";
		}
		JNI_StreamNet_SetTrackers(str);
	}

	public void AddTracker(String newurl) {
		JNI_StreamNet_AddTracker(newurl);
	}

	public void RemoveTracker(String url) {
		JNI_StreamNet_RemoveTracker(url);
	}

	public void SetMaxConnectionLimit(int count) {
		JNI_StreamNet_SetMaxConnectionLimit(count);
	}

	public int GetMaxConnectionLimit() {
		return JNI_StreamNet_GetMaxConnectionLimit();
	}

	public void SetDownloadLimit(int limit) {
		JNI_StreamNet_SetDownloadLimit(limit);
	}

	public int GetDownloadLimit() {
		return JNI_StreamNet_GetDownloadLimit();
	}

	public void SetUploadLimit(int limit) {
		JNI_StreamNet_SetUploadLimit(limit);
	}

	public int GetUploadLimit() {
		return JNI_StreamNet_GetUploadLimit();
	}

	public void SetMaxBackgroundTaskCount(int count) {
		JNI_StreamNet_SetMaxBackgroundTaskCount(count);
	}

	public int GetMaxBackgroundTaskCount() {
		return JNI_StreamNet_GetMaxBackgroundTaskCount();
	}

	public void SetMaxDownloadTaskCount(int count) {
		JNI_StreamNet_SetMaxDownloadTaskCount(count);
	}

	public int GetMaxDownloadTaskCount() {
		return JNI_StreamNet_GetMaxDownloadTaskCount();
	}

	public void SetMaxCacheSpace(long bytes) {
		JNI_StreamNet_SetMaxCacheSpace(bytes);
	}

	public long GetMaxCacheSpace() {
		return JNI_StreamNet_GetMaxCacheSpace();
	}

	public ArrayList<String> GetDownloadTaskList() {
		ArrayList<String> task_list = new ArrayList<String>();
		String str = JNI_StreamNet_GetDownloadTaskList();
		// As in GetTrackers, this keeps an empty result from turning into a single empty-string
		// entry.
		if(str == null || str.isEmpty()){
			return task_list;
		}
		// Trailing newlines add no entries; the example "t1\nt2\n" gives [t1, t2].
		String[] itemList = str.split("[\\n]");
		for(int i=0; i<itemList.length; i++) {
			task_list.add(itemList[i]);
		}
		return task_list;
	}

	public void NotifyNetwork(boolean available) {
		JNI_StreamNet_NotifyNetwork(available);
	}

	public void ClearCache() {
		JNI_StreamNet_ClearCache();
	}
}
