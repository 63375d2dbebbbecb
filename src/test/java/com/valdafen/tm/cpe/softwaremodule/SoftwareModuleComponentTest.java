/*
 * Drives SoftwareModuleComponent end to end under Robolectric: each test writes files into a
 * temporary directory that a local FileServer serves, has the ACS send a Download or
 * ChangeDUState, opens a session as a connection request, and then reads the CPE's bodies from
 * cpe.acs.received(). rpc, install and report share one pattern: count the bodies the ACS already
 * holds, send, poll with await until the wanted method appears after that count, then wait for its
 * session to close. install differs in that it must also find the committed installer session and
 * settle it before any TransferComplete can appear. The Recovery and Wallpaper shadows record what
 * the component hands to the system, and stopCpe resets their static fields so no test sees
 * another's results.
 */
package com.valdafen.tm.cpe.softwaremodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller.SessionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.RecoverySystem;

import com.valdafen.tm.common.StorageUtil;
import com.valdafen.tm.cpe.CpeTestSupport;
import com.valdafen.tm.cpe.R;
import com.valdafen.tm.cpe.Wallpaper;
import com.valdafen.tm.cpe.core.manager.SoftwaremoduleManager;
import com.valdafen.tm.cpe.rpcmethod.ChangeDUState;
import com.zalverex.StreamNetManage;
import com.zalverex.hms.streamnet.TaskType;
import com.zalverex.util.ProviderUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.FileServer;

/**
 * Each file type of the ACS's Download and ChangeDUState's operations, carried out by the real
 * SoftwareModuleComponent in a CPE with the stand-in ACS, files from the stand-in file server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SoftwareModuleComponentTest.Recovery.class, Wallpaper.class })
public class SoftwareModuleComponentTest {

    // Used both as the CWMP method that find searches for and as the case in which find also
    // demands an earlier TRANSFER COMPLETE Inform.
    private static final String TC = "TransferComplete";
    // Tests append this to the exact CommandKey element, so a match means a zero fault in the
    // report for that key and not in some other report.
    private static final String DONE = "<FaultStruct><FaultCode>0</FaultCode>";
    private static final String APP = "X Jrm Boot App File";
    private static final String WALLPAPER = "X Jrm Wallpaper File";

    /**
     * Recovery is the device's: here the package that it is asked to install is recorded, and every
     * package verifies unless {@code refuses} is set.
     */
    @Implements(RecoverySystem.class)
    public static class Recovery {
        /**
         * Static because the shadowed RecoverySystem methods are static; null means recovery was
         * never asked to install, and stopCpe puts it back to null.
         */
        static File installed;
        /**
         * Set only by failuresAreReportedWithFaults to make verifyPackage throw; stopCpe clears it
         * so later tests verify again.
         */
        static boolean refuses;

        /**
         * Returns normally when refuses is false, so every package passes verification; otherwise
         * throws SignatureException, which is a GeneralSecurityException as the signature allows.
         */
        @Implementation
        protected static void verifyPackage(File file, RecoverySystem.ProgressListener listener, File certs)
                throws GeneralSecurityException {
            if (refuses) {
                throw new SignatureException("no signature in file");
            }
        }

        /**
         * Only records the file, so nothing reboots and the test can compare its path and bytes
         * afterwards.
         */
        @Implementation
        protected static void installPackage(Context context, File file) {
            installed = file;
        }
    }

    private CpeTestSupport cpe;
    private File served;
    private FileServer files;

    @Before
    public void startFiles() throws Exception {
        // A fresh directory per test, so files served in one test are never found by another.
        served = Files.createTempDirectory("served").toFile();
        // Port 0 lets the server take any free port; url() reads the real one back through
        // getPort.
        files = new FileServer(0, served).start();
        // Kept in its own method so lazyInstallAtNextStart can build a new CPE while the same file
        // server and served directory stay up.
        startCpe();
    }

    private void startCpe() throws Exception {
        cpe = new CpeTestSupport();
        // Registered under SoftwaremoduleManager so that
        // cpe.server.getManager(SoftwaremoduleManager.class), as bootStartApp calls it, returns
        // this component.
        cpe.server.injectComponent(new SoftwareModuleComponent(), SoftwaremoduleManager.class);
        // Without this RPC method the CPE would have no handler for the ChangeDUState requests
        // that several tests send.
        cpe.server.injectCpeRpcMethod("ChangeDUState", new ChangeDUState());
        cpe.start();
    }

    @After
    public void stopCpe() throws Exception {
        files.stop();
        cpe.stop();
        // The shadows' state is static and outlives the test instance, so it is reset here: no
        // install recorded, verification passing, no wallpaper.
        Recovery.installed = null;
        Recovery.refuses = false;
        Wallpaper.bitmap = null;
    }

    private String url(String name) {
        return "http://127.0.0.1:" + files.getPort() + "/" + name;
    }

    // Values go into the XML unescaped, so callers pass plain text; FileSize and DelaySeconds are
    // always 0 and credentials and success or failure URLs always empty, while StoragePath picks
    // where the file lands and AppType carries the variants the tests use, such as AppUninstall,
    // LazyInstall, BootStartApp, add and del.
    private static String download(String key, String fileType, String url, String target, String storagePath,
            String appType) {
        return "<cwmp:Download><CommandKey>" + key + "</CommandKey><FileType>" + fileType + "</FileType><URL>" + url
                + "</URL><Username></Username><Password></Password><FileSize>0</FileSize><TargetFileName>" + target
                + "</TargetFileName><DelaySeconds>0</DelaySeconds><SuccessURL></SuccessURL><FailureURL></FailureURL>"
                + "<StoragePath>" + storagePath + "</StoragePath><AppType>" + appType + "</AppType></cwmp:Download>";
    }

    // Polls every 20 ms for up to 30 s, idling the main looper each round so main-thread work the
    // component posts (dialogs, broadcasts, handlers) gets to run; a condition already true
    // returns at once without idling, and a timeout fails with the message what.
    private static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The ACS sends the request; returns the CPE's request {@code method} that reports it. */
    private String rpc(String request, String method) throws Exception {
        // Bodies are counted before sending so that find skips everything from earlier requests,
        // such as a previous test step's TransferComplete.
        int before = cpe.acs.received().size();
        cpe.acsSends(request);
        cpe.session("6 CONNECTION REQUEST");
        return report(before, method);
    }

    /** The CPE's request {@code method} after the first {@code before} bodies, once its session is closed. */
    private String report(int before, String method) throws Exception {
        // find runs once as the wait condition and again for the index, since the lambda cannot
        // hand it back; the first match after before keeps its index as long as bodies are only
        // appended.
        await(method, () -> find(before, method) >= 0);
        int at = find(before, method);
        // Waiting for the session to close lets the ACS's reply and the CPE's follow-up steps
        // finish before the caller checks side effects.
        cpe.awaitSession(at);
        return cpe.acs.received().get(at);
    }

    private ShadowPackageInstaller installer() {
        // Fetched on each call from cpe.context, so after startCpe replaces cpe the shadow of the
        // new context's installer is used.
        return shadowOf(cpe.context.getPackageManager().getPackageInstaller());
    }

    /** Waits until the upgrade service committed the package's installer session; returns its id. */
    private int committed(String pkgName) throws Exception {
        // Any registered session callback is taken as the sign that a session exists; the newest
        // session is then assumed to be the one for this request and its package name is asserted.
        await("install of " + pkgName, () -> !installer().getAllSessionCallbacks().isEmpty());
        List<SessionInfo> sessions = cpe.context.getPackageManager().getPackageInstaller().getAllSessions();
        // Sessions are listed in creation order here, so the last one is the latest; a package
        // mismatch fails the test instead of settling the wrong session.
        SessionInfo last = sessions.get(sessions.size() - 1);
        assertEquals(pkgName, last.getAppPackageName());
        return last.getSessionId();
    }

    /** The ACS sends the request and the installer ends the session that it leads to as told. */
    private String install(String request, String pkgName, boolean succeeds) throws Exception {
        int before = cpe.acs.received().size();
        cpe.acsSends(request);
        cpe.session("6 CONNECTION REQUEST");
        // The session has to be settled by the test: until it succeeds or fails no
        // TransferComplete exists, and report would run out its 30 s.
        int session = committed(pkgName);
        if (succeeds) {
            installer().setSessionSucceeds(session);
        } else {
            installer().setSessionFails(session);
        }
        // Searching from before means a TransferComplete left by an earlier install in the same
        // test is never taken for this one.
        return report(before, TC);
    }

    // Encodes a black RGB image of the given size as PNG; the wallpaper tests tell images apart by
    // width alone.
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    // Returns the index of the first body at or after before that holds the opening tag of method,
    // or -1; for before 4, body 4 an Inform with 7 TRANSFER COMPLETE and body 5 a
    // TransferComplete, find(4, TC) returns 5.
    private int find(int before, String method) {
        List<String> bodies = cpe.acs.received();
        for (int i = before; i < bodies.size(); i++) {
            if (bodies.get(i).contains("<cwmp:" + method + ">")) {
                // For TC this fails the test instead of returning -1, so a TransferComplete sent
                // without its Inform event stops the wait at once; for any other method the check
                // always passes.
                assertTrue("Inform 7 TRANSFER COMPLETE first", !TC.equals(method)
                        || bodies.subList(before, i).stream().anyMatch(b -> b.contains("7 TRANSFER COMPLETE")));
                return i;
            }
        }
        return -1;
    }

    /** A forced firmware image is downloaded, reported, put in the storage path and handed to recovery. */
    @Test
    public void forcedFirmwareGoesToRecovery() throws Exception {
        // 150 KB of zeros, enough that a download to a wrong place or an incomplete copy would
        // show in the byte comparison.
        byte[] image = new byte[150 * 1024];
        Files.write(new File(served, "rom.zip").toPath(), image);
        File storage = Files.createTempDirectory("cache").toFile();

        String report = rpc(download("fw1", "X Jrm Force Upgrade Image", url("rom.zip"), "rom.zip",
                storage.getPath(), ""), TC);

        assertTrue(report.contains("<CommandKey>fw1</CommandKey>" + DONE));
        await("recovery", () -> Recovery.installed != null);
        // The target name rom.zip is not what recovery receives: the file handed over is always
        // update_signed.zip in the StoragePath.
        assertEquals(new File(storage, "update_signed.zip"), Recovery.installed);
        assertArrayEquals(image, Files.readAllBytes(Recovery.installed.toPath()));
    }

    /** "1 Firmware Upgrade Image" waits for the user: cancel in the dialog reports it, "upgrade" installs. */
    @Test
    public void firmwareAfterConsent() throws Exception {
        Files.write(new File(served, "rom.zip").toPath(), new byte[1000]);
        File storage = Files.createTempDirectory("cache").toFile();
        String request = download("fw2", "1 Firmware Upgrade Image", url("rom.zip"), "rom.zip", storage.getPath(), "");

        int before = cpe.acs.received().size();
        cpe.acsSends(request);
        cpe.session("6 CONNECTION REQUEST");
        // No TransferComplete is awaited here, because this file type blocks on the dialog before
        // anything is reported.
        await("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rom_cancel_button).performClick();
        assertTrue(report(before, TC).contains("<CommandKey>fw2</CommandKey>"));
        assertFalse(dialog.isShowing());
        assertNull(Recovery.installed);
        // The file server saw no request, so cancelling in the dialog means the image is never
        // downloaded; the download only follows consent.
        assertTrue(files.requests().isEmpty());

        // The same request and key are sent again; dialog::isShowing tests the Dialog captured
        // above, so this relies on the component showing that same instance again.
        cpe.acsSends(request);
        cpe.session("6 CONNECTION REQUEST");
        await("dialog again", dialog::isShowing);
        dialog.findViewById(R.id.rom_sure_button).performClick();
        await("recovery", () -> Recovery.installed != null);
        assertEquals(new File(storage, "update_signed.zip"), Recovery.installed);
    }

    /** An app is downloaded by the upgrade service and installed, then uninstalled; each is reported. */
    @Test
    public void appInstalledAndUninstalled() throws Exception {
        Files.write(new File(served, "app.apk").toPath(), new byte[5000]);

        // For app files TargetFileName carries the package name, and the same name must match the
        // installer session that install waits for.
        String report = install(download("app1", APP, url("app.apk"), "com.example.app", "", ""), "com.example.app", true);
        assertTrue(report.contains("<CommandKey>app1</CommandKey>" + DONE));

        // Uninstall has no URL and commits no installer session, so rpc is used rather than
        // install; the removal itself is confirmed through the shadow installer's status receiver.
        report = rpc(download("app2", APP, "", "com.example.app", "", "AppUninstall"), TC);
        assertTrue(report.contains("<CommandKey>app2</CommandKey>" + DONE));
        await("uninstall", () -> installer().getLastUninstalledStatusReceiver("com.example.app") != null);
    }

    /** A boot logo is put in the storage path that the ACS names. */
    @Test
    public void bootLogoInPlace() throws Exception {
        byte[] logo = "logo".getBytes();
        Files.write(new File(served, "logo.png").toPath(), logo);
        File storage = Files.createTempDirectory("logo").toFile();

        String report = rpc(download("logo1", "X Jrm Boot Logo File", url("logo.png"), "bootlogo.png",
                storage.getPath(), ""), TC);

        assertTrue(report.contains("<CommandKey>logo1</CommandKey>" + DONE));
        // The file is named by TargetFileName inside the StoragePath, and the next assertion makes
        // sure no copy went to the app's files directory instead.
        assertArrayEquals(logo, Files.readAllBytes(new File(storage, "bootlogo.png").toPath()));
        assertFalse(new File(cpe.context.getFilesDir(), "bootlogo.png").exists());
    }

    /** A wallpaper image is reported, then set. */
    @Test
    public void wallpaperImageSet() throws Exception {
        Files.write(new File(served, "wall.png").toPath(), png(3, 2));

        assertTrue(rpc(download("w1", WALLPAPER, url("wall.png"), "wall.png", "", ""), TC).contains(DONE));
        // Width 3 tells this image apart from a null or earlier bitmap, since png makes every
        // image the same colour.
        await("wallpaper", () -> Wallpaper.bitmap != null && Wallpaper.bitmap.getWidth() == 3);
    }

    /** A wallpaper zip is unpacked in the storage's wallpaper folder, and its images are set in turn. */
    @Test
    public void wallpaperZipRotates() throws Exception {
        // Two images of widths 1 and 2 plus a properties file with interval=20, so each width
        // marks which image is set.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a.png"));
            out.write(png(1, 2));
            out.putNextEntry(new ZipEntry("b.png"));
            out.write(png(2, 1));
            out.putNextEntry(new ZipEntry("wallpaper.properties"));
            out.write("interval=20".getBytes());
        }
        Files.write(new File(served, "walls.zip").toPath(), zip.toByteArray());

        assertTrue(rpc(download("w2", WALLPAPER, url("walls.zip"), "walls.zip", "", ""), TC).contains(DONE));
        // Checked straight after the report, so the zip is already unpacked in the files
        // directory's wallpaper folder when TransferComplete reaches the ACS.
        assertTrue(new File(cpe.context.getFilesDir(), "wallpaper/b.png").isFile());
        Set<Integer> widths = new HashSet<Integer>();
        await("both images shown in turn", () -> {
            // Each poll moves the shadow clock 20 ms so the rotation's scheduled changes come due;
            // widths collects every width seen, 0 for no bitmap, until both 1 and 2 have appeared.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            widths.add(Wallpaper.bitmap == null ? 0 : Wallpaper.bitmap.getWidth());
            return widths.containsAll(Arrays.asList(1, 2));
        });
    }

    // namesAndValues is read in pairs of element name and text, so ("URL", "u", "UUID", "p") gives
    // <URL>u</URL><UUID>p</UUID>; an odd count throws ArrayIndexOutOfBoundsException at i + 1, and
    // values are not escaped.
    private static String changeDUState(String key, String type, String... namesAndValues) {
        StringBuilder op = new StringBuilder("<cwmp:ChangeDUState><Operations xsi:type='cwmp:" + type + "'>");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            op.append('<').append(namesAndValues[i]).append('>').append(namesAndValues[i + 1])
                    .append("</").append(namesAndValues[i]).append('>');
        }
        return op.append("</Operations><CommandKey>").append(key).append("</CommandKey></cwmp:ChangeDUState>").toString();
    }

    /** ChangeDUState installs and updates an app through the upgrade service, and uninstalls it. */
    @Test
    public void changeDUStateInstallsUpdatesAndUninstalls() throws Exception {
        Files.write(new File(served, "du.apk").toPath(), new byte[4000]);

        // UUID carries the package name, which is what committed matches against the installer
        // session.
        String report = install(changeDUState("du1", "InstallOpStruct", "URL", url("du.apk"), "UUID", "com.example.du"),
                "com.example.du", true);
        assertTrue(report.contains("<CommandKey>du1</CommandKey>" + DONE));
        // The update reuses the same package and URL, and must also go through a committed
        // installer session before its TransferComplete.
        report = install(changeDUState("du2", "UpdateOpStruct", "UUID", "com.example.du", "Version", "2.0", "URL",
                url("du.apk")), "com.example.du", true);
        assertTrue(report.contains("<CommandKey>du2</CommandKey>" + DONE));

        // Uninstalls are reported with DUStateChangeComplete instead of TransferComplete, so find
        // skips its Inform check for this method.
        report = rpc(changeDUState("du3", "UninstallOpStruct", "UUID", "com.example.du", "Version", "2.0"),
                "DUStateChangeComplete");
        assertTrue(report.contains("<CommandKey>du3</CommandKey><Results><OpResultStruct><UUID>com.example.du</UUID>"));
        await("uninstall", () -> installer().getLastUninstalledStatusReceiver("com.example.du") != null);
    }

    /** Empty fields and children on indented lines: an empty CommandKey, Username or Version. */
    @Test
    public void changeDUStateReadsEmptyAndIndentedFields() throws Exception {
        Files.write(new File(served, "du.apk").toPath(), new byte[4000]);

        // Written by hand so the children sit on indented lines with newlines between them and
        // Username and CommandKey are empty, which the component must still read.
        String report = install("<cwmp:ChangeDUState><Operations xsi:type='cwmp:InstallOpStruct'>\n <URL>" + url("du.apk")
                + "</URL>\n <UUID>com.example.du</UUID>\n <Username></Username>\n</Operations>"
                + "<CommandKey></CommandKey></cwmp:ChangeDUState>", "com.example.du", true);
        // The empty key comes back as an empty CommandKey element followed by a zero fault.
        assertTrue(report.contains("<CommandKey></CommandKey>" + DONE));

        // An empty Version is accepted and comes back in the report as an empty element.
        report = rpc(changeDUState("du5", "UninstallOpStruct", "UUID", "com.example.du", "Version", ""),
                "DUStateChangeComplete");
        assertTrue(report, report.contains("<UUID>com.example.du</UUID>") && report.contains("<Version></Version>"));
    }

    /** Each operation of one ChangeDUState is reported, its command key escaped. */
    @Test
    public void changeDUStateReportsEveryOperation() throws Exception {
        // The key is already escaped XML for two&more, and the report must carry it in the same
        // escaped form; a second Operations element for com.example.b is spliced in after the
        // first one closes.
        String request = changeDUState("two&amp;more", "UninstallOpStruct", "UUID", "com.example.a", "Version", "1")
                .replace("</Operations>", "</Operations><Operations xsi:type='cwmp:UninstallOpStruct'>"
                        + "<UUID>com.example.b</UUID><Version>1</Version></Operations>");
        int before = cpe.acs.received().size();
        cpe.acsSends(request);
        cpe.session("6 CONNECTION REQUEST");
        // The second search starts one past the first match, so the condition holds only once two
        // separate DUStateChangeComplete bodies exist.
        await("a report for each", () -> find(before, "DUStateChangeComplete") >= 0
                && find(find(before, "DUStateChangeComplete") + 1, "DUStateChangeComplete") >= 0);
        String first = cpe.acs.received().get(find(before, "DUStateChangeComplete"));
        int at = find(find(before, "DUStateChangeComplete") + 1, "DUStateChangeComplete");
        // Only the later report's session is awaited, since it closes after the first report's.
        cpe.awaitSession(at);
        // The two reports are joined so that each package is found in either one, whatever order
        // the operations are reported in.
        String reports = first + cpe.acs.received().get(at);
        for (String pkgName : new String[] { "com.example.a", "com.example.b" }) {
            assertTrue(reports, reports.contains("<CommandKey>two&amp;more</CommandKey><Results><OpResultStruct><UUID>"
                    + pkgName + "</UUID>"));
        }
    }

    /** An app left for later is downloaded and reported now, and installed at the next start. */
    @Test
    public void lazyInstallAtNextStart() throws Exception {
        Files.write(new File(served, "lazy.apk").toPath(), new byte[3000]);

        String report = rpc(download("lazy1", APP, url("lazy.apk"), "com.example.lazy", "", "LazyInstall"), TC);
        assertTrue(report.contains("<CommandKey>lazy1</CommandKey>" + DONE));
        // No installer session means LazyInstall only downloads and records the package name in
        // the settings.
        assertTrue(installer().getAllSessionCallbacks().isEmpty());
        assertEquals("com.example.lazy", cpe.server.getSettings().getLazyInstall());

        // With the served file gone, the install at the next start cannot download again and has
        // to use the copy kept before the restart.
        new File(served, "lazy.apk").delete();
        cpe.stop();
        startCpe();
        committed("com.example.lazy");
        // The setting is cleared once the start-time install is committed, so a further restart
        // would not install again.
        assertEquals("", cpe.server.getSettings().getLazyInstall());
    }

    /** The app installed as boot-start app is kept, and the start at boot launches it. */
    @Test
    public void bootStartApp() throws Exception {
        Files.write(new File(served, "boot.apk").toPath(), new byte[1000]);

        install(download("boot1", APP, url("boot.apk"), "com.example.boot", "", "BootStartApp"), "com.example.boot", true);
        String pkgName = cpe.server.getSettings().getBootStartApk();
        assertEquals("com.example.boot", pkgName);

        // A launcher activity is registered for the package so the package manager can resolve its
        // MAIN intent; the activity started must be pkgName + ".Main".
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = pkgName;
        main.activityInfo.name = pkgName + ".Main";
        shadowOf(cpe.context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkgName), main);
        // Called as the start at boot would call it, with the package name read back from the
        // settings.
        cpe.server.getManager(SoftwaremoduleManager.class).start(pkgName, null);
        Intent started = shadowOf((Application) cpe.context).getNextStartedActivity();
        assertEquals(pkgName + ".Main", started.getComponent().getClassName());
    }

    /** A writable disk that is mounted becomes the storage path for downloads; removed, it is dropped. */
    @Test
    public void usbStoragePathFollowsTheDisk() throws Exception {
        File usb = Files.createTempDirectory("usb").toFile();

        cpe.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
        // Idling the main looper delivers the broadcast before the storage path is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(usb.getPath(), StorageUtil.getExternalPath(cpe.server));

        cpe.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(usb)));
        shadowOf(Looper.getMainLooper()).idle();
        // Removal clears the stored USB path in the settings to an empty string.
        assertEquals("", cpe.server.getSettings().getUsbStoragePath());
    }

    /** "I Music Push" hands the list to StreamNet to pre-cache ("add") and removes the listed tasks ("del"). */
    @Test
    public void musicPush() throws Exception {
        // songs.lst is never written to the served directory; its URL only serves as the key of
        // the StreamNet task.
        String songs = url("songs.lst");
        // remove.lst lists the songs URL, so the later del push names the task that the add push
        // created.
        Files.write(new File(served, "remove.lst").toPath(), (songs + ",pop\n").getBytes());
        StreamNetManage streamNet = StreamNetManage.getInstance(cpe.context);
        try {
            String report = rpc(download("m1", "I Music Push", songs, "songs.lst", "", "add"), TC);
            assertTrue(report.contains("<CommandKey>m1</CommandKey>" + DONE));
            assertEquals(TaskType.TASK_PRE_CACHE, streamNet.getTaskInfo(songs).type);

            rpc(download("m2", "I Music Push", url("remove.lst"), "remove.lst", "", "del"), TC);
            await("task removed", () -> streamNet.getTaskInfo(songs) == null);
        } finally {
            streamNet.destroy();
            // StreamNet is destroyed and ProviderUtil's static mInstance is cleared by reflection,
            // so a later test builds them afresh for its own context.
            Field provider = ProviderUtil.class.getDeclaredField("mInstance");
            provider.setAccessible(true);
            provider.set(null, null);
        }
    }

    /**
     * Failures reach the ACS as TransferComplete faults: the upgrade service's download (9800), the
     * installer (9801), a download of the box's own (9010), a wallpaper image (9010), a firmware
     * image that fails verification (9010).
     */
    @Test
    public void failuresAreReportedWithFaults() throws Exception {
        // none.apk is not served, so the upgrade service's download fails before any installer
        // session exists.
        String report = rpc(download("f1", APP, url("none.apk"), "com.example.none", "", ""), TC);
        assertTrue(report.contains("<CommandKey>f1</CommandKey><FaultStruct><FaultCode>9800</FaultCode>"));

        Files.write(new File(served, "bad.apk").toPath(), new byte[100]);
        // The 100-byte file downloads, but the test makes the installer session fail.
        report = install(download("f2", APP, url("bad.apk"), "com.example.bad", "", ""), "com.example.bad", false);
        assertTrue(report.contains("<CommandKey>f2</CommandKey><FaultStruct><FaultCode>9801</FaultCode>"));

        File storage = Files.createTempDirectory("logo").toFile();
        report = rpc(download("f3", "X Jrm Boot Sound File", url("none.wav"), "boot.wav", storage.getPath(), ""), TC);
        assertTrue(report.contains("<CommandKey>f3</CommandKey><FaultStruct><FaultCode>9010</FaultCode>"));
        // A failed download leaves no file behind in the StoragePath.
        assertFalse(new File(storage, "boot.wav").exists());

        report = rpc(download("f4", WALLPAPER, url("none.png"), "none.png", "", ""), TC);
        assertTrue(report.contains("<CommandKey>f4</CommandKey><FaultStruct><FaultCode>9010</FaultCode>"));
        assertNull(Wallpaper.bitmap);

        Files.write(new File(served, "rom.zip").toPath(), new byte[1000]);
        // With verification refusing, the report carries a fault and recovery is never asked to
        // install, so verification runs before the handover.
        Recovery.refuses = true;
        report = rpc(download("f5", "X Jrm Force Upgrade Image", url("rom.zip"), "rom.zip",
                Files.createTempDirectory("cache").toFile().getPath(), ""), TC);
        assertTrue(report.contains("<CommandKey>f5</CommandKey><FaultStruct><FaultCode>9010</FaultCode>"));
        assertNull(Recovery.installed);
    }
}
