/*
 * Exercises StreamNetManage as it is reached from the boot broadcast, from StreamNetService, from
 * a player's calls, from storage broadcasts, through a bound external service and through ACS
 * parameter changes. Results are checked on a separate StreamNetImpl that reads the same engine
 * state. reset() undoes everything that outlives a test: it stops any CPE and resets
 * FIRST_CALL_ACS, destroys the StreamNetManage singleton found by reflection, finalizes the engine
 * and clears ProviderUtil's singleton, so the next getInstance starts fresh. Listener callbacks
 * are appended to heard in order and compared to expected lists. idle() runs queued main-looper
 * work such as broadcast delivery and service binding.
 */
package com.zalverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.valdafen.tm.cpe.CpeAndroidService;
import com.valdafen.tm.cpe.CpeTestSupport;
import com.valdafen.tm.cpe.core.manager.MonitorManager;
import com.valdafen.tm.cpe.monitor.MonitorComonent;
import com.zalverex.hms.streamnet.ResultListener;
import com.zalverex.hms.streamnet.StreamNet;
import com.zalverex.hms.streamnet.StreamNetImpl;
import com.zalverex.hms.streamnet.TaskErrorCode;
import com.zalverex.hms.streamnet.TaskInfo;
import com.zalverex.hms.streamnet.TaskListener;
import com.zalverex.hms.streamnet.TaskStateType;
import com.zalverex.hms.streamnet.TaskURLType;
import com.zalverex.receiver.StorageStatusChangeListener;
import com.zalverex.service.StreamNetService;
import com.zalverex.streamnetplusservice.service.IStreamNetPlusService;
import com.zalverex.streamnetplusservice.service.MyMap;
import com.zalverex.util.ProviderUtil;
import com.zalverex.util.StorageUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

/** StreamNetManage as the boot broadcast, StreamNetService, a player and the ACS drive it. */
@RunWith(RobolectricTestRunner.class)
public class StreamNetManageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StreamNet engine = new StreamNetImpl(); // the engine stand-in's state is global
    /**
     * A thread-safe list, so callbacks from other threads can append while the test reads it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    /**
     * An empty header map for task calls.
     */
    private final Map<String, String> none = new HashMap<String, String>();
    /**
     * Set only by the tests that start a CPE, which is why reset() checks it for null.
     */
    private CpeTestSupport cpe;

    @After
    public void reset() throws Exception {
        if (cpe != null) {
            cpe.stop();
            CpeAndroidService.FIRST_CALL_ACS = 0; // the monitor's boot Inform set it
        }
        // get(null) reads the static field; it is null when no test called getInstance.
        StreamNetManage manage = (StreamNetManage) singleton(StreamNetManage.class).get(null);
        if (manage != null) {
            manage.destroy();
        }
        engine.Finalize();
        // Clearing the static instance makes the next getInstance build a new one with the next
        // test's context.
        singleton(ProviderUtil.class).set(null, null);
    }

    private static Field singleton(Class<?> c) throws Exception {
        // setAccessible allows reading and writing the field whatever its modifiers.
        Field f = c.getDeclaredField("mInstance");
        f.setAccessible(true);
        return f;
    }

    private String nextService() {
        // Each call takes the next started service in start order, so two consecutive calls check
        // both which services started and in what order.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    private void idle() {
        // Runs the main looper's pending work, which is where broadcast receivers and service
        // connections are invoked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final ResultListener result = new ResultListener() {
        public void OnCreated(ArrayList<TaskInfo> info) {
            heard.add("created " + info);
        }

        public void OnError(TaskErrorCode errorCode, String errMsg) {
            heard.add(errorCode + " " + errMsg);
        }
    };

    @Test
    public void bootStartsBothServices() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // StreamNetService is started before CpeAndroidService.
        assertEquals(StreamNetService.class.getName(), nextService());
        assertEquals(CpeAndroidService.class.getName(), nextService());
    }

    @Test
    public void serviceStartsTheEngineWithTheDataModelsSettingsBehindTheLicenceCheck() throws Exception {
        // The CPE starts first, so the data model already holds the values that the service reads
        // when it is created.
        cpe = new CpeTestSupport().start();
        Map<String, String> values = new HashMap<String, String>();
        // Two trackers separated by ";", which the engine must receive as two list entries.
        values.put("Device.StreamNet.TrackerServerURL", "http://t1/;http://t2/");
        values.put("Device.StreamNet.UploadSpeed", "100");
        values.put("Device.StreamNet.DownloadSpeed", "200");
        values.put("Device.StreamNet.MaxConnectionCount", "50");
        cpe.autoConfig.setParameterValues(values);
        // 1000 blocks, with 500 free and 500 available, on external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);

        Robolectric.buildService(StreamNetService.class).create();
        assertEquals(CpeAndroidService.class.getName(), nextService());
        assertEquals(Arrays.asList("http://t1/", "http://t2/"), engine.GetTrackers());
        assertEquals(100, engine.GetUploadLimit());
        assertEquals(200, engine.GetDownloadLimit());
        assertEquals(50, engine.GetMaxConnectionLimit());
        // The cache gets half of the volume's total size: BLOCK_SIZE × 1000 blocks / 2.
        assertEquals(ShadowStatFs.BLOCK_SIZE * 1000L / 2, engine.GetMaxCacheSpace());
        assertTrue(engine.IsDiskReady(StreamNetManage.getInstance(app).getResumePath()));
        // the stand-ins of the licence file, library and server grant nothing
        for (int i = 0; i < 300 && !logged("auth failed.........."); i++) {
            Thread.sleep(100);
        }
        assertTrue(logged("auth failed.........."));
    }

    private static boolean logged(String msg) {
        // Matches exact messages under the StreamNetManage tag only.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StreamNetManage")) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playerCallsReachTheEngine() {
        // No CPE runs here, so the manager works from the application context alone.
        StreamNetManage manage = StreamNetManage.getInstance(app);
        String play = "http://cdn/live.m3u8", movie = "http://cdn/movie.ts", song = "http://cdn/song.mp3";
        // With no external service running, the URL comes back unchanged from the local engine.
        assertEquals(play, manage.getPlayURL(play));
        manage.updatePlayingURL(play + "?next");
        // updatePlayingURL changes the URI of the playing task itself.
        assertEquals(play + "?next", engine.GetPlayingTaskInfo().uri);
        manage.stopPlay();
        assertNull(engine.GetPlayingTaskInfo());

        manage.createDownloadTask(movie, "/sd/dl/", result, none);
        // push creates a TASK_PRE_CACHE task, while createDownloadTask creates TASK_DOWNLOAD; both
        // report READY through the result listener.
        manage.push(song, manage.getResumePath(), TaskURLType.TASK_URL_SINGLE_MEDIA_ADDRESS, result, none);
        assertEquals(Arrays.asList("created [TaskInfo[" + movie + ",TASK_DOWNLOAD,TASK_STATE_READY]]",
                "created [TaskInfo[" + song + ",TASK_PRE_CACHE,TASK_STATE_READY]]"), heard);
        manage.setTaskListener(movie, new TaskListener() {
            public void OnTaskChanged(TaskStateType state) {
                heard.add("changed " + state);
            }

            public void OnError(TaskErrorCode errorCode, String detail) {
            }

            public void OnComplete() {
            }

            public void OnInfo(int what, int extra) {
            }
        });
        manage.stopDownload(movie);
        manage.startDownload(movie);
        // Indexes 2 and 3 follow the two "created" entries: a pause and then a resume.
        assertEquals(Arrays.asList("changed TASK_STATE_PAUSED", "changed TASK_STATE_RUNNING"), heard.subList(2, 4));
        assertEquals(TaskStateType.TASK_STATE_RUNNING, manage.getTaskInfo(movie).state);
        manage.updateDownloadURL(movie, movie + "?2");
        // After the URL update, the task is known only under its new URI, so it is removed by that
        // URI.
        manage.removeTask(movie + "?2");
        assertNull(manage.getTaskInfo(movie + "?2"));
        assertEquals(Collections.emptyList(), engine.GetDownloadTaskList());
    }

    @Test
    public void storageMountsReachTheEngineAndTheListener() {
        StreamNetManage manage = StreamNetManage.getInstance(app);
        String resume = manage.getResumePath();
        // Registered before the broadcasts, so it hears both of them.
        manage.StorageStatusChange(new StorageStatusChangeListener() {
            public void onStatusChanged(int type, String path) {
                heard.add(type + " " + path);
            }
        });
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file://" + resume)));
        idle();
        assertTrue(!engine.IsDiskReady(resume));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + resume)));
        idle();
        assertTrue(engine.IsDiskReady(resume));
        // The eject reports type 0 with an empty path, and the mount reports type 1 with the
        // mounted path.
        assertEquals(Arrays.asList("0 ", "1 " + resume), heard);
    }

    @Test
    public void withNoMountedVolumeTheResumePathIsTheAppsOwn() throws Exception {
        // A volume that exists but is unmounted, so no storage path is found.
        File usb = Files.createTempDirectory("usb").toFile();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("usb", usb, "USB", Process.myUserHandle(), Environment.MEDIA_UNMOUNTED).build());
        assertNull(StorageUtil.getInstance().getStoragePath(app, "scifly"));
        // Without a mounted volume, the resume path falls back to the app's own data directory
        // plus "scifly/".
        assertEquals("/data/data/" + app.getPackageName() + "/scifly/", StreamNetManage.getInstance(app).getResumePath());
    }

    @Test
    public void withStreamNetPlusRunningThePlayerGoesThroughItsBinder() {
        // A running-service entry that makes StreamNetManage treat the external service as
        // available.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName("com.zalverex.streamnetplusservice",
                "com.zalverex.streamnetplusservice.service.StreamNetService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // The box's platform (the manifest targets SDK 19) binds the implicit intent to the running
        // service; Robolectric refuses implicit binds at any target, so the test resolves it.
        Context box = new ContextWrapper(app) {
            public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
                return super.bindService(intent.setComponent(running.service), conn, flags);
            }
        };
        // Maps the resolved intent to a stub binder that implements only getPlayURL and stopPlay.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(running.service.getClassName()).setComponent(running.service), running.service, new IStreamNetPlusService.Stub() {
                    public String getPlayURL(String url, MyMap header) {
                        return "http://127.0.0.1/plus?" + url;
                    }

                    public void stopPlay() {
                        heard.add("stopped");
                    }
                });

        StreamNetManage manage = StreamNetManage.getInstance(box);
        // The connection arrives on the main looper, so until idle() the local engine answers.
        assertEquals("http://cdn/a.m3u8", manage.getPlayURL("http://cdn/a.m3u8")); // not bound yet
        idle();
        assertEquals("http://127.0.0.1/plus?http://cdn/a.m3u8", manage.getPlayURL("http://cdn/a.m3u8"));
        manage.stopPlay();
        assertEquals(Arrays.asList("stopped"), heard);
        // stopPlay went to the binder, and the local engine has no playing task.
        assertNull(engine.GetPlayingTaskInfo());
        // the service has no tasks, speed or trackers: these calls find no local engine
        manage.createDownloadTask("http://cdn/movie.ts", "/sd/dl/", result, none);
        manage.setTrackers("http://t1/");
        assertEquals(0, manage.getDownloadSpeed());
        // Only the task creation reports an error; setTrackers and getDownloadSpeed fail silently,
        // the latter returning 0.
        assertEquals(Arrays.asList("stopped", "TASK_ERRORCODE_START_FAILED no local StreamNet engine"), heard);
        manage.destroy();
        // destroy() unbinds the one connection made through the wrapped context.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void acsStreamNetSettingsReachTheEngineThroughTheMonitor() throws Exception {
        cpe = new CpeTestSupport();
        // The monitor component is injected so that values set by the ACS are broadcast to
        // StreamNetManage's listeners.
        cpe.server.injectComponent(new MonitorComonent(), MonitorManager.class);
        cpe.start();
        cpe.awaitSession(0); // the monitor's boot Inform
        StreamNetManage.getInstance(app); // seeded: the built-in tracker, no limits
        assertEquals(Arrays.asList(Constant.TRACKER), engine.GetTrackers());
        String net = "Device.StreamNet.";
        cpe.acsSends(CpeTestSupport.set("sn", net + "TrackerServerURL", "http://t1/;http://t2/", net + "UploadSpeed", "100",
                net + "DownloadSpeed", "200", net + "MaxConnectionCount", "50"));
        cpe.session("6 CONNECTION REQUEST");
        idle(); // the CPE's broadcast of the set values, which its handler thread hands to the listeners
        // Polls up to 10 s, using the connection limit as the sign that the broadcast values have
        // been applied.
        for (int i = 0; i < 100 && engine.GetMaxConnectionLimit() != 50; i++) {
            Thread.sleep(100);
        }
        // The ACS trackers are added after the built-in one rather than replacing it.
        assertEquals(Arrays.asList(Constant.TRACKER, "http://t1/", "http://t2/"), engine.GetTrackers());
        assertEquals(100, engine.GetUploadLimit());
        assertEquals(200, engine.GetDownloadLimit());
        assertEquals(50, engine.GetMaxConnectionLimit());
    }
}
