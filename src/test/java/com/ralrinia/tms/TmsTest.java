/*
 * Robolectric tests of the SDK's authorisation, feedback, crash reporting, upgrade, download and
 * usage-behaviour jobs. They run against a local TmsServer on port 80 and a FileServer on a free
 * port, both serving one temporary root folder. Callbacks push strings into a bounded queue that
 * next() reads with a 30 s limit. await() polls for state the SDK changes on its own threads.
 * Uploads are checked by reading what the server saved under folders of that root. UpgradeTask is
 * a process-wide singleton, so tearDown quits its handler thread and clears the instance.
 */
package com.ralrinia.tms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.HandlerThread;

import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.authorize.AuthTask;
import com.ralrinia.tms.authorize.listener.AuthListener;
import com.ralrinia.tms.behavior.DefaultBehaviorImp;
import com.ralrinia.tms.feedback.FeedBackTask;
import com.ralrinia.tms.feedback.intface.DefaultFeedBackImp;
import com.ralrinia.tms.feedback.listener.IResponse;
import com.ralrinia.tms.upgrade.UpgradeTask;
import com.ralrinia.tms.upgrade.listener.IDownloadListener;
import com.ralrinia.tms.upgrade.listener.IUpgradeListener;
import com.ralrinia.tms.upgrade.tool.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.FileServer;
import stubs.TmsServer;

/** The TMS SDK's jobs against the stand-in TMS servers (tvosapp.example and auth.example on port 80). */
@RunWith(RobolectricTestRunner.class)
public class TmsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Capacity 10: a callback's add throws IllegalStateException on the callback's own thread once
     * the queue is full.
     */
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(10);
    private File root;
    private FileServer files;
    private TmsServer tms;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("server");
        // Port 0 lets the system pick a free port, which then goes into the download base URL that
        // the TMS server hands out.
        files = new FileServer(0, root).start();
        // Gives up and rethrows the BindException on the 122nd failed attempt, after about 60 s of
        // 500 ms sleeps.
        for (int i = 0; tms == null; i++) {
            try { // port 80, as the code's URLs have no port; another run may hold it for a while
                tms = new TmsServer(80, root, "http://tvosapp.example:" + files.getPort() + "/").start();
            } catch (BindException e) {
                if (i > 120) throw e;
                Thread.sleep(500);
            }
        }
        // setup() drives the activity through its start-up callbacks, so it can host dialogs and
        // start intents.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        tms.stop();
        files.stop();
        // UpgradeTask is a singleton whose thread shows the dialogs: each test gets a new one.
        Field instance = UpgradeTask.class.getDeclaredField("upgradeTask");
        Field thread = UpgradeTask.class.getDeclaredField("mHandlerThread");
        instance.setAccessible(true);
        thread.setAccessible(true);
        // Only a thread that exists is quit; a test that never used UpgradeTask leaves both fields
        // null.
        if (instance.get(null) != null && thread.get(instance.get(null)) != null) {
            ((HandlerThread) thread.get(instance.get(null))).quit();
        }
        instance.set(null, null);
    }

    private String next() throws InterruptedException {
        // Returns "timeout" instead of null, so a missing callback shows up in the assertion as an
        // unequal string.
        String event = events.poll(30, TimeUnit.SECONDS);
        return event == null ? "timeout" : event;
    }

    private static <T> T await(Supplier<T> what) throws InterruptedException {
        // Up to 300 tries 100 ms apart, about 30 s. A supplier signals "not yet" with null, which
        // is why the yes-or-no checks map false to null.
        for (int i = 0; i < 300; i++) {
            T t = what.get();
            if (t != null) return t;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The text of everything that the server kept under one of its folders. */
    private String kept(String folder) {
        StringBuilder sb = new StringBuilder();
        // listFiles returns null for a missing folder, which is treated as empty, so kept returns
        // "" until the server has stored something.
        File[] all = new File(root, folder).listFiles();
        try {
            for (File f : all == null ? new File[0] : all) sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    /**
     * Turns the SDK's feedback outcome into queue events that next() can assert on.
     */
    private final IResponse response = new IResponse() {
        public void onSuccess() { events.add("success"); }
        public void onFailed() { events.add("failed"); }
    };

    @Test
    public void withoutALicenceAuthorisationFails() throws Exception {
        AuthTask auth = AuthTask.getInstance();
        auth.init(activity);
        auth.loadAuthObj(new AuthListener() {
            // Records the object, so an unexpected grant shows what came back.
            public void onAuthSuccess(AuthObject authObject) { events.add("granted " + authObject); }
            public void onAuthFailed() { events.add("failed"); }
        });
        assertEquals("failed", next());
    }

    @Test
    public void commentReachesTheServerWithAndWithoutTheLog() throws Exception {
        new File("/data/data/" + activity.getPackageName()).mkdirs(); // the app's data folder, where logcat writes
        FeedBackTask feedBack = FeedBackTask.getInstance();
        feedBack.init(activity);
        // false sends the comment without attaching the log.
        feedBack.commentReport("plain comment", false, response);
        assertEquals("success", next());
        assertTrue(kept("feedback").contains("com.valdafen.tm.cpe: plain comment\n"));

        feedBack.commentReport("comment with log", true, response);
        assertEquals("success", next());
        // kept concatenates every stored upload, so both comments are searched together here.
        assertTrue(kept("feedback").contains("comment with log\n"));
        // The logcat line in the stored text shows that the log was attached to the second report.
        assertTrue(kept("feedback").contains("I/CreatLogFile: commander:logcat"));
    }

    @Test
    public void commentFailsWhenTheServerIsDown() throws Exception {
        // With the server stopped, the connection to port 80 is refused and the failure callback
        // must fire.
        tms.stop();
        FeedBackTask.getInstance().init(activity);
        FeedBackTask.getInstance().commentReport("lost", false, response);
        assertEquals("failed", next());
    }

    @Test
    public void commentFailsWhenTheServerDoesNotAnswer() throws Exception {
        tms.stop();
        // Bound only after tms.stop has freed port 80. With a backlog of 1 the connection is
        // accepted but never read, so only the read time-out ends the request.
        try (ServerSocket silent = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"))) { // takes, never answers
            // The private sender is called through reflection with a short time-out, so the test
            // needs no public way to shorten it.
            Method send = DefaultFeedBackImp.class.getDeclaredMethod("getJsonString", JSONObject.class, int.class);
            send.setAccessible(true);
            new Thread(() -> {
                try {
                    // String.valueOf turns a null result into "null", the expected outcome; an
                    // exception would show as its own text instead.
                    events.add(String.valueOf(send.invoke(new DefaultFeedBackImp(), new JSONObject(), 2000))); // 2 s
                } catch (Exception e) {
                    events.add(e.toString());
                }
            }).start();
            // Asserted inside the try, so the silent socket stays open while the call waits.
            assertEquals("null", next());
        }
    }

    @Test
    public void crashIsReported() throws Exception {
        new File("/data/data/" + activity.getPackageName()).mkdirs();
        // setAutoExceptionCatch may replace the process-wide default handler, so the previous one
        // is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            FeedBackTask.getInstance().init(activity);
            FeedBackTask.getInstance().setAutoExceptionCatch(true);
            // The exception is uncaught on a fresh thread, so it reaches the default handler, and
            // a report is expected.
            new Thread(() -> { throw new IllegalStateException("crash"); }).start();
            // Polls until a stored upload contains the uncaughtException line.
            await(() -> kept("feedback").contains("uncaughtException\n") ? true : null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private void checkUpgrade(int installType) throws Exception {
        // installType is passed through as given; the tests use 2 for the installer intent and 1
        // for an installer session.
        UpgradeTask.getInstance().init("BB1", "STB", installType, tmp.newFolder("download").getPath(), activity);
        UpgradeTask.getInstance().start(new IUpgradeListener() {
            public void newVersionFound() { events.add("new"); }
            public void noNewversionOnserver() { events.add("none"); }
        });
    }

    private void acceptNewVersion() throws Exception {
        assertEquals("new", next());
        // The dialog is shown from UpgradeTask's own thread, so it is polled for instead of read
        // at once.
        AlertDialog tip = await(ShadowAlertDialog::getLatestAlertDialog);
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "new version 2".getBytes("UTF-8");
        // The served file name carries a version after the package name. With -2 a new version is
        // found, and with -1 none is, as the later tests show.
        Files.write(new File(root, activity.getPackageName() + "-2.apk").toPath(), apk);
        checkUpgrade(2);
        acceptNewVersion();
        // getNextStartedActivity returns null until the download has ended, so await polls it.
        Intent install = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the intent points at holds exactly the bytes that were served.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void silentInstallOpensAnInstallerSession() throws Exception {
        Files.write(new File(root, activity.getPackageName() + "-2.apk").toPath(), new byte[] {1, 2, 3});
        checkUpgrade(1);
        acceptNewVersion();
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // Polls until an installer session exists; with installType 1 the package goes to
        // PackageInstaller instead of an activity.
        PackageInstaller.SessionInfo session = await(() -> installer.getAllSessions().isEmpty() ? null : installer.getAllSessions().get(0));
        assertEquals(activity.getPackageName(), session.getAppPackageName());
    }

    @Test
    public void noNewVersionWhenTheServerHasNone() throws Exception {
        Files.write(new File(root, activity.getPackageName() + "-1.apk").toPath(), new byte[] {1});
        checkUpgrade(2);
        assertEquals("none", next());
    }

    @Test
    public void failedDownloadIsShown() throws Exception {
        Files.write(new File(root, activity.getPackageName() + "-2.apk").toPath(), new byte[] {1});
        checkUpgrade(2);
        // The file server stops after the version check but before acceptance, so the check
        // succeeds and the download fails.
        files.stop();
        acceptNewVersion();
        // Polls until the latest dialog shows the download-failure title.
        await(() -> "下载失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())) ? true : null);
    }

    /** DownloadTask into folder from a server that sends body whatever the range asked, with its length or without. */
    private List<String> download(File folder, byte[] body, boolean withLength) throws Exception {
        // Loopback on port 0, so every call gets its own free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of 0 makes HttpServer send the body chunked, so the client sees no
            // Content-Length.
            ex.sendResponseHeaders(200, withLength ? body.length : 0);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        List<String> heard = new ArrayList<>();
        try {
            // run() is called directly, so the download finishes on this thread before the heard
            // events are returned.
            new DownloadTask("http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk", folder.getPath(), new IDownloadListener() {
                public void onDownloadSizeChange(int percent) { heard.add(percent + "%"); }
                public void onDownloadException(int error) { heard.add("error " + error); }
            }, "new.apk").run();
        } finally {
            // stop(0) closes at once, without waiting for open exchanges.
            server.stop(0);
        }
        return heard;
    }

    @Test
    public void downloadEndsWithTheWholePackageOnce() throws Exception {
        byte[] apk = "new version 2".getBytes("UTF-8");
        File folder = tmp.newFolder("download");
        File saved = new File(folder, "new.apk");
        Files.write(saved.toPath(), apk); // downloaded before
        // An already complete file still yields exactly one 100% and no error.
        assertEquals(Arrays.asList("100%"), download(folder, apk, true));

        Files.write(saved.toPath(), Arrays.copyOf(apk, 4)); // a part, and the server sends all of it again
        assertEquals(Arrays.asList("100%"), download(folder, apk, true));
        // The 4 bytes left from before are not kept in front of the new body; the file ends up as
        // the whole package.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

        saved.delete(); // the server sends no length
        // Without a length the download still reports 100% exactly once.
        assertEquals(Arrays.asList("100%"), download(folder, apk, false));
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void endedUsageSessionIsSavedAndReported() throws Exception {
        // The constructor's argument is the session time-out that the 50 ms sleep below must
        // outlast.
        DefaultBehaviorImp behavior = new DefaultBehaviorImp(1);
        behavior.onResume(activity);
        behavior.onPause(activity);
        Thread.sleep(50);
        behavior.onResume(activity); // after the time-out: the session has ended
        // Polls until the server has stored a behaviour report, then returns its text.
        String report = await(() -> kept("behavior").isEmpty() ? null : kept("behavior"));
        assertTrue(report.contains("\"status\":\"complete\""));
        assertTrue(report.contains(Activity.class.getName()));
        // desc is a JSON string nested inside the session, so it is parsed a second time.
        String desc = new JSONObject(report).getJSONObject("session").getString("desc");
        assertEquals(Activity.class.getName(), new JSONObject(desc).getJSONArray("list").getJSONObject(0).getString("key"));
        File folder = new File(activity.getFilesDir(), "jsonFile");
        await(() -> folder.list().length == 1 ? true : null); // the reported session's file is gone
        // The only file left in the folder is session.json.
        assertEquals("session.json", folder.list()[0]);
    }
}
