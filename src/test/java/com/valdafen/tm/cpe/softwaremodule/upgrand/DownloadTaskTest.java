package com.valdafen.tm.cpe.softwaremodule.upgrand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private final List<String> events = new ArrayList<String>();
    private final IDownloadListener listener = new IDownloadListener() {
        public void onDownloadSizeChange(int percent) {
            events.add("" + percent);
        }

        public void onDownloadException(int errorCode) {
            events.add("exception " + errorCode);
        }
    };
    private File served;
    private File local;
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        served = Files.createTempDirectory("served").toFile();
        local = Files.createTempDirectory("local").toFile();
        server = new FileServer(0, served).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getPort() + "/" + name;
    }

    /** A download left half done goes on from where it stopped (Range) and ends at 100%. */
    @Test
    public void resumesAndCompletes() throws Exception {
        byte[] image = new byte[300 * 1024];
        new Random(1).nextBytes(image);
        Files.write(new File(served, "rom.zip").toPath(), image);
        Files.write(new File(local, "update.zip").toPath(), Arrays.copyOf(image, 100 * 1024));

        new DownloadTask(url("rom.zip"), local.getPath(), listener, "update.zip").run();

        assertArrayEquals(image, Files.readAllBytes(new File(local, "update.zip").toPath()));
        assertEquals("100", events.get(events.size() - 1));
    }

    /** A file that the server doesn't have is a failed download, not a complete one. */
    @Test
    public void missingFileFails() throws Exception {
        new DownloadTask(url("none.zip"), local.getPath(), listener, "none.zip").run();

        assertFalse(events.contains("100"));
        assertTrue(events.contains("exception " + SoftwareModuleConstants.DOWNLOAD_EXCEPTION));
    }

    /** A file that is already all there is complete at once, and no failure follows. */
    @Test
    public void completeFileIsDone() throws Exception {
        Files.write(new File(served, "logo.png").toPath(), new byte[2048]);
        Files.write(new File(local, "logo.png").toPath(), new byte[2048]);

        new DownloadTask(url("logo.png"), local.getPath(), listener, "logo.png").run();

        assertEquals(Arrays.asList("100"), events);
    }
}
