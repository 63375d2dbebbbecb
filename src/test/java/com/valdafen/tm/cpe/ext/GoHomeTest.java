/*
 * Serves a push list from a local file server on port 8013 and checks GoHome.parsePushTask. That
 * method requests /TMS/tmsupload/<name>.json once and parses its text, URL, image and app messages
 * into a PushTask. When the file is missing, the task keeps id 0 and null lists.
 */
package com.valdafen.tm.cpe.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FileServer;

/** GoHome's push list, from the push server's host name (the stand-in file server on port 8013). */
@RunWith(RobolectricTestRunner.class)
public class GoHomeTest {

    private File folder;
    private FileServer files;

    /**
     * Each test starts the server itself, with a new temporary folder as its root.
     */
    private void serve() throws Exception {
        folder = Files.createTempDirectory("push").toFile();
        files = new FileServer(8013, folder).start();
    }

    /**
     * Frees port 8013 so the next test can bind it again.
     */
    @After
    public void stopServer() {
        files.stop();
    }

    @Test
    public void thePushListIsFetchedAndParsedByKind() throws Exception {
        serve();
        // file gives the place under the served folder for a request path.
        File list = files.file("/TMS/tmsupload/990001_STB.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"taskId\":7,\"statics\":\"1\","
                + "\"txts\":[{\"id\":\"1\",\"title\":\"Hello\",\"content\":\"Welcome\",\"validateTime\":\"60\"}],"
                + "\"urls\":[{\"id\":\"2\",\"name\":\"Guide\",\"url\":\"http://a/guide\",\"validateTime\":\"60\",\"interval\":\"30\"}],"
                + "\"imgs\":[{\"id\":\"3\",\"name\":\"Ad\",\"url\":\"http://a/ad.png\",\"validateTime\":\"60\"}],"
                + "\"apps\":[{\"id\":\"4\",\"name\":\"Game\",\"url\":\"http://a/game.apk\",\"validateTime\":\"60\"}]}")
                .getBytes(StandardCharsets.UTF_8));

        GoHome.PushTask task = GoHome.getInstance().parsePushTask("990001_STB");
        assertEquals("GET /TMS/tmsupload/990001_STB.json", files.requests().get(0));
        assertEquals(7, task.getTaskId());
        // getCurrentTime is in seconds and must be later than 1600000000.
        assertTrue(task.getCurrentTime() > 1600000000L);
        assertEquals("Welcome", task.getTxts().get(0).getContent());
        // A text message with no interval gets 86400, while the URL message keeps its own interval
        // of 30.
        assertEquals(86400, task.getTxts().get(0).getInterval());
        assertEquals(30, task.getUrls().get(0).getInterval());
        assertEquals("http://a/ad.png", task.getImgs().get(0).getUrl());
        // Ids given as JSON strings are read as numbers.
        assertEquals(4, task.getApps().get(0).getId());
    }

    @Test
    public void aPushListThatFailsToLoadHoldsNoMessages() throws Exception {
        serve();
        GoHome.PushTask task = GoHome.getInstance().parsePushTask("990001_STB");
        // Only one request is made, with no retry after the failed load.
        assertEquals(1, files.requests().size());
        assertEquals(0, task.getTaskId());
        assertNull(task.getTxts());
        assertNull(task.getUrls());
        assertNull(task.getImgs());
        assertNull(task.getApps());
    }
}
