/*
 * Checks that UnZip extracts a one-entry archive into a folder that does not exist yet, and
 * releases the archive file afterwards. Release is detected by listing this process's file
 * descriptors under /proc/self/fd, which exists on Linux. Each descriptor's link is resolved and
 * compared with the archive's canonical path.
 */
package com.lanmelia.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** UnZip as the wallpaper download uses it. */
public class UnZipTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksAndLeavesTheZipClosed() throws Exception {
        File zip = tmp.newFile("wallpaper.zip");
        // try-with-resources closes the stream, so the archive is complete on disk before unZip
        // reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.jpg"));
            out.write(new byte[] {1, 2, 3});
        }
        // The test never creates this folder, so unZip must create it for the read below to
        // succeed.
        File dir = new File(tmp.getRoot(), "wallpaper");
        UnZip.unZip(zip.getPath(), dir.getPath());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "a.jpg").toPath()));
        try (Stream<Path> open = Files.list(new File("/proc/self/fd").toPath())) { // this process's open files
            // The canonical path, because descriptor links point at resolved paths.
            Path zipPath = zip.getCanonicalFile().toPath();
            assertFalse(open.anyMatch(fd -> zipPath.equals(link(fd))));
        }
    }

    private static Path link(Path fd) {
        try {
            return Files.readSymbolicLink(fd);
        } catch (Exception e) { // closed since it was listed
            return null;
        }
    }
}
