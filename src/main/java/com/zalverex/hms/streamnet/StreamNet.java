/*
 * Declares the control surface of a streaming and download engine. It covers setup and teardown,
 * disk mount and eject notices, one playing task reached through a play URL, and tasks addressed
 * by their uri. It also covers the tracker list and limits on connections, bandwidth, task counts
 * and cache space.
 */
package com.zalverex.hms.streamnet;

import java.util.ArrayList;
import java.util.Map;

public interface StreamNet {
    boolean Initialize(String peerid, String home_path, String storage_1, boolean memory_storage);

    void Finalize();

    boolean OnDiskMount(String diskdev);

    boolean OnDiskEject(String diskdev);

    boolean IsDiskReady(String diskdev);

    void SetEventListener(EventListener listener, boolean bind);

    /**
     * Headers travel with the source url; StreamNetImpl flattens the map before handing it on.
     */
    String GetPlayURL(String url, Map<String, String> headers);

    void UpdatePlayingURL(String newurl);

    void StopPlayingTask();

    void CreateTask(String uri, Map<String, String> headers,
            String out_path, String resume_path,
            TaskType type, TaskStorageType storage_type,
            TaskURLType url_type, ResultListener listener);

    /**
     * action_type selects start, pause, or removal of the task with or without its file.
     */
    void ChangeTask(String uri, TaskActionType action_type);

    void UpdateDownloadURL(String url, String newurl);

    /**
     * The listener is tied to the task named by uri, which links task callbacks to the same key
     * used by ChangeTask and GetTaskInfo.
     */
    boolean SetTaskListener(String uri, TaskListener listener, boolean bind);

    TaskInfo GetTaskInfo(String uri);

    TaskInfo GetPlayingTaskInfo();

    int GetDownloadSpeed();

    ArrayList<String> GetTrackers();

    void SetTrackers(ArrayList<String> trackers);

    void AddTracker(String newurl);

    void RemoveTracker(String url);

    void SetMaxConnectionLimit(int count);

    int GetMaxConnectionLimit();

    void SetDownloadLimit(int limit);

    int GetDownloadLimit();

    void SetUploadLimit(int limit);

    int GetUploadLimit();

    void SetMaxBackgroundTaskCount(int count);

    int GetMaxBackgroundTaskCount();

    void SetMaxDownloadTaskCount(int count);

    int GetMaxDownloadTaskCount();

    void SetMaxCacheSpace(long bytes);

    long GetMaxCacheSpace();

    ArrayList<String> GetDownloadTaskList();

    void NotifyNetwork(boolean available);

    void ClearCache();
}
