/*
 * Calls StreamNetImpl directly, in the order StreamNetManage makes them: initialize and mount a
 * disk before playing, tracker and limit setters, and a download task from creation to removal.
 * finalizeEngine runs after every test, so the next test's engine starts empty. Creation results
 * and errors arrive through the result listener and are collected in heard in call order, and the
 * task listener appends state changes after them.
 */
package com.zalverex.hms.streamnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StreamNetImpl's calls, as StreamNetManage makes them, through the native engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StreamNetImplTest {

    private final StreamNet engine = new StreamNetImpl();
    private final List<String> heard = new ArrayList<String>();

    @After
    public void finalizeEngine() {
        engine.Finalize();
    }

    private final ResultListener result = new ResultListener() {
        public void OnCreated(ArrayList<TaskInfo> info) {
            heard.add("created " + info);
        }

        public void OnError(TaskErrorCode error_code, String errMsg) {
            heard.add(error_code + " " + errMsg);
        }
    };

    @Test
    public void startsAndPlays() {
        assertTrue(engine.Initialize("990001_001122334455", "/sd/play/", "/sd/play/vfs/", false));
        // IsDiskReady reports true only between OnDiskMount and OnDiskEject for the same path.
        assertTrue(engine.OnDiskMount("/sd/scifly/"));
        assertTrue(engine.IsDiskReady("/sd/scifly/"));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", "a=1");
        headers.put("Referer", "http://portal/");
        // The headers do not change the URL that is returned.
        assertEquals("http://cdn/a.m3u8", engine.GetPlayURL("http://cdn/a.m3u8", headers));
        assertEquals("http://cdn/a.m3u8", engine.GetPlayingTaskInfo().uri);
        engine.StopPlayingTask();
        assertNull(engine.GetPlayingTaskInfo());
        assertTrue(engine.OnDiskEject("/sd/scifly/"));
        assertTrue(!engine.IsDiskReady("/sd/scifly/"));
    }

    @Test
    public void settingsListsAndLimits() {
        // setTrackers adds each of "a;b" on its own
        engine.AddTracker("http://t1/");
        engine.AddTracker("http://t2/");
        assertEquals(Arrays.asList("http://t1/", "http://t2/"), engine.GetTrackers());
        engine.RemoveTracker("http://t1/");
        assertEquals(Arrays.asList("http://t2/"), engine.GetTrackers());
        // Setting an empty list removes every tracker.
        engine.SetTrackers(new ArrayList<String>());
        assertEquals(Collections.emptyList(), engine.GetTrackers());
        engine.SetUploadLimit(100);
        engine.SetDownloadLimit(200);
        engine.SetMaxConnectionLimit(50);
        // A value beyond int range, so it checks that the cache limit is kept as a long.
        engine.SetMaxCacheSpace(4000000000L);
        assertEquals(100, engine.GetUploadLimit());
        assertEquals(200, engine.GetDownloadLimit());
        assertEquals(50, engine.GetMaxConnectionLimit());
        assertEquals(4000000000L, engine.GetMaxCacheSpace());
    }

    @Test
    public void downloadTaskLifecycle() {
        String uri = "http://cdn/movie.ts";
        Map<String, String> none = new HashMap<String, String>();
        engine.CreateTask(uri, none, "/sd/dl/", "/sd/scifly/", TaskType.TASK_DOWNLOAD,
                TaskStorageType.TASK_STORAGE_DISK, TaskURLType.TASK_URL_SINGLE_MEDIA_ADDRESS, result);
        // Creating the same URI again reports TASK_ERRORCODE_TASK_EXIST with the URI as the
        // message and adds no second task.
        engine.CreateTask(uri, none, "/sd/dl/", "/sd/scifly/", TaskType.TASK_DOWNLOAD,
                TaskStorageType.TASK_STORAGE_DISK, TaskURLType.TASK_URL_SINGLE_MEDIA_ADDRESS, result);
        assertEquals(Arrays.asList("created [TaskInfo[" + uri + ",TASK_DOWNLOAD,TASK_STATE_READY]]",
                "TASK_ERRORCODE_TASK_EXIST " + uri), heard);
        assertEquals(Arrays.asList(uri), engine.GetDownloadTaskList());
        // Returns true for an existing task; after removal, the same call returns false.
        assertTrue(engine.SetTaskListener(uri, new TaskListener() {
            public void OnTaskChanged(TaskStateType new_state) {
                heard.add("changed " + new_state);
            }

            public void OnError(TaskErrorCode error_code, String detail) {
            }

            public void OnComplete() {
            }

            public void OnInfo(int what, int extra) {
            }
        }, true));
        engine.ChangeTask(uri, TaskActionType.TASK_ACTION_PAUSE);
        // The change arrives synchronously at index 2, right after the two results of task
        // creation.
        assertEquals("changed TASK_STATE_PAUSED", heard.get(2));
        assertEquals(TaskStateType.TASK_STATE_PAUSED, engine.GetTaskInfo(uri).state);
        // Renames the task, so later calls must use the new URI.
        engine.UpdateDownloadURL(uri, uri + "?t=2");
        engine.ChangeTask(uri + "?t=2", TaskActionType.TASK_ACTION_REMOVE_TASK);
        assertNull(engine.GetTaskInfo(uri + "?t=2"));
        assertEquals(Collections.emptyList(), engine.GetDownloadTaskList());
        assertTrue(!engine.SetTaskListener(uri, null, false));
    }
}
