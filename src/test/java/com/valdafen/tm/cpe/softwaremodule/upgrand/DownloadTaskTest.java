/*
 * Runs DownloadTask synchronously on the test thread through run() against local HTTP servers and
 * logs each listener callback as a string: a percentage as its decimal value, a failure as
 * "exception " plus the code. Tests then check the local file's bytes and the last event. setUp
 * makes fresh served and local directories and a FileServer on a free port, while downloadFrom
 * swaps in a JDK HttpServer whose handler lets a test shape the answer, such as ignoring Range,
 * sending no length or breaking off.
 */
package com.valdafen.tm.cpe.softwaremodule.upgrand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

    /**
     * Every callback in order, shared by the listener below; tests with several downloads clear it
     * between them so only the latest download's events count.
     */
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
        // Seeded random bytes, so a resume that skips or repeats a stretch cannot pass the byte
        // comparison the way zeros could.
        new Random(1).nextBytes(image);
        Files.write(new File(served, "rom.zip").toPath(), image);
        // The first 100 KB are already on disk, so the task must ask for the remaining 200 KB and
        // append them to reach all 300 KB.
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
        // A missing file must give DOWNLOAD_EXCEPTION and never 100.
        assertTrue(events.contains("exception " + SoftwareModuleConstants.DOWNLOAD_EXCEPTION));
    }

    /** A file that is already all there is complete at once, and no failure follows. */
    @Test
    public void completeFileIsDone() throws Exception {
        Files.write(new File(served, "logo.png").toPath(), new byte[2048]);
        Files.write(new File(local, "logo.png").toPath(), new byte[2048]);

        new DownloadTask(url("logo.png"), local.getPath(), listener, "logo.png").run();

        // Both sides hold 2048 bytes, so exactly one event, 100, is expected: no progress steps
        // and no exception.
        assertEquals(Arrays.asList("100"), events);
    }

    /** Downloads what the handler answers into update.zip, which holds the first {@code kept} bytes (0: none). */
    private byte[] downloadFrom(HttpHandler handler, byte[] image, int kept) throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", handler);
        other.start();
        try {
            File file = new File(local, "update.zip");
            // Deleted first so an earlier call's file never counts; with kept 0 no file exists
            // when the task starts.
            Files.deleteIfExists(file.toPath());
            if (kept > 0) {
                Files.write(file.toPath(), Arrays.copyOf(image, kept));
            }
            new DownloadTask("http://127.0.0.1:" + other.getAddress().getPort() + "/rom.zip", local.getPath(),
                    listener, "update.zip").run();
            return Files.readAllBytes(file.toPath());
        } finally {
            // The server is stopped with no delay, even when the download failed.
            other.stop(0);
        }
    }

    /**
     * A server that ignores the Range sends the whole file, which is written from the start; one that
     * names no length sends it to the end; an answer cut short is a failure.
     */
    @Test
    public void rangeIgnoredNoLengthOrCutShort() throws Exception {
        byte[] image = new byte[300 * 1024];
        new Random(2).nextBytes(image);
        // The handler answers 200 with the whole file whatever Range was asked; the result must
        // equal the 300 KB image, so the task rewrites from offset 0 rather than appending, which
        // would give 400 KB.
        assertArrayEquals(image, downloadFrom(ex -> {
            ex.sendResponseHeaders(200, image.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(image);
            }
        }, image, 100 * 1024));
        assertEquals("100", events.get(events.size() - 1));

        events.clear();
        assertArrayEquals(image, downloadFrom(ex -> {
            // A length of 0 makes the JDK HttpServer send chunked encoding with no Content-Length,
            // so the task must read to the end of the stream.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(image);
            }
        }, image, 0));
        assertEquals("100", events.get(events.size() - 1));

        events.clear();
        // Only 1000 of 307200 bytes are sent before the handler throws, which cuts the exchange
        // short; the last event must be IO_EXCEPTION and never 100.
        downloadFrom(ex -> {
            ex.sendResponseHeaders(200, image.length);
            ex.getResponseBody().write(image, 0, 1000);
            ex.getResponseBody().flush();
            throw new IllegalStateException("connection lost");
        }, image, 0);
        assertFalse(events.contains("100"));
        assertEquals("exception " + SoftwareModuleConstants.IO_EXCEPTION, events.get(events.size() - 1));
    }

    /** The listener's report of a failed download returns to the download thread. */
    @Test
    public void failureReportReturns() throws Exception {
        // onDownloadException runs on its own daemon thread so that a call that never returns
        // cannot keep the JVM alive; the thread still alive after 5 s fails the test.
        Thread thread = new Thread(() -> new DownloadListener(local.getPath(), "update.zip")
                .onDownloadException(SoftwareModuleConstants.NET_EXCEPTION));
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
