/*
 * Sends connectivity broadcasts to the application and checks the prompt shown by PromptReceiver.
 * With no connectivity, an alert dialog offers to open a live TV activity. Its positive button
 * starts that activity when the package manager resolves it, and otherwise shows a toast. A
 * broadcast reporting connectivity raises no dialog.
 */
package com.valdafen.tm.cpe.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** PromptReceiver, as the manifest registers it for the connectivity broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PromptReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper delivers the broadcast and shows any dialog. getLatestAlertDialog
     * returns null when none was shown.
     */
    private AlertDialog connectivity(boolean none) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, none));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void losingTheNetworkOffersTheLiveTvApp() {
        // Registers a ResolveInfo for the VIEW intent aimed at the settings root activity, so the
        // package manager reports that activity as installed. The next test omits this and takes
        // the toast path.
        Intent view = new Intent("android.intent.action.VIEW")
                .setClassName("com.mstar.tv.setting", "com.mstar.tv.setting.ui.root.RootActivity");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.mstar.tv.setting";
        info.activityInfo.name = "com.mstar.tv.setting.ui.root.RootActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, info);

        AlertDialog prompt = connectivity(true);
        assertEquals("网络中断，是否进入单向直播电视？", shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive click both closes the dialog and starts the activity named by the intent.
        assertFalse(prompt.isShowing());
        assertEquals("com.mstar.tv.setting.ui.root.RootActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheLiveTvAppThePromptEndsInAToast() {
        AlertDialog prompt = connectivity(true);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("单向直播应用不存在，请检测您的设备上是否有安装！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConnectedNetworkRaisesNoPrompt() {
        assertNull(connectivity(false));
    }
}
