/*
 * Shows MessageAlertDialog for combinations of content type and message type and checks which
 * layout the newest dialog uses. show builds MessageNotifyArgs with a fixed title and content,
 * shows the dialog, idles the main looper and returns ShadowDialog.getLatestDialog. showImage does
 * the same for content type 3 without idling. awaitVisible then polls while the image loads from a
 * local FileServer. As used here, content type 1 is text, 2 an app, 3 an image and 4 a link;
 * message type 1 gets a titled dialog and 0 a notice.
 */
package com.valdafen.tm.cpe.rpcmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdafen.tm.cpe.R;
import com.valdafen.tm.cpe.tr069.cperpcmethod.MessageNotifyArgs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.FileServer;

/** MessageAlertDialog's kinds of message, each on its layout, and the page it opens. */
@RunWith(RobolectricTestRunner.class)
public class MessageAlertDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The same content string is used for every kind, so assertions can compare against it in
     * whichever view it lands.
     */
    private Dialog show(int contentType, int messageType, String expandAttr) {
        MessageNotifyArgs args = new MessageNotifyArgs();
        args.setTitle("Title");
        args.setContent("http://127.0.0.1:1/content");
        args.setContentType(contentType);
        args.setMessageType(messageType);
        args.setExpandAttr(expandAttr);
        new MessageAlertDialog(context, args).showMessageDialog();
        // Lets work posted by showMessageDialog run before the newest dialog is fetched and
        // checked as showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Throws if the id is missing from the dialog or the view is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void textMessagesShowOnTheirLayouts() {
        // expandAttr is the text "null", not a null reference, so the default layout with a
        // scrolling message and a sure button is used; the button dismisses.
        Dialog dialog = show(1, 1, "null");
        assertEquals("Title", text(dialog, R.id.message_title));
        assertTrue(dialog.findViewById(R.id.messageId) instanceof ScrollTextView);
        assertEquals("http://127.0.0.1:1/content", text(dialog, R.id.messageId));
        dialog.findViewById(R.id.message_sure_button).performClick();
        assertFalse(dialog.isShowing());

        // A notice scrolls at the bottom unless its layout is "center"
        dialog = show(1, 0, "null");
        // The bottom notice joins title and content with a colon.
        assertTrue(text(dialog, R.id.bottem_text).contains("Title:http://127.0.0.1:1/content"));
        // The "center" layout shows a titled dialog with no sure button, so findViewById returns
        // null.
        dialog = show(1, 0, "{\"layout\":\"center\"}");
        assertEquals("Title", text(dialog, R.id.message_title));
        assertEquals(null, dialog.findViewById(R.id.message_sure_button));
    }

    @Test
    public void aLinkOpensInTheWebViewWhenThereIsNoBrowser() {
        // Clicking the link view closes the dialog and starts WebViewActivity with the content as
        // its page.
        Dialog dialog = show(4, 1, "null");
        assertEquals("Title", text(dialog, R.id.message_url));
        dialog.findViewById(R.id.message_url).performClick();
        assertFalse(dialog.isShowing());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        // setup runs the full lifecycle so the page load has happened; the WebView shadow records
        // the last URL loaded.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:1/content", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anAppMessageShowsItsLinkLayout() {
        // An app message swaps the fields: content goes in the title view and the title in the
        // link view.
        Dialog dialog = show(2, 1, "null");
        assertEquals("http://127.0.0.1:1/content", text(dialog, R.id.message_title));
        assertEquals("Title", text(dialog, R.id.message_url));
    }

    @Test
    public void anImageShowsWhenItLoadsAndAFailureSaysSo() throws Exception {
        File folder = Files.createTempDirectory("img").toFile();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "ad.png"));
        FileServer files = new FileServer(0, folder).start();
        try {
            Dialog dialog = showImage("http://127.0.0.1:" + files.getPort() + "/ad.png");
            // A loaded image shows its layout and hides both the progress bar and the failure
            // text.
            awaitVisible(dialog.findViewById(R.id.notyfy_image_layout));
            assertEquals(View.GONE, dialog.findViewById(R.id.notyfy_progressBar).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.load_fail).getVisibility());

            // A file the server does not hold makes the failure view appear and keeps the image
            // layout hidden.
            dialog = showImage("http://127.0.0.1:" + files.getPort() + "/missing.png");
            awaitVisible(dialog.findViewById(R.id.load_fail));
            assertEquals(View.GONE, dialog.findViewById(R.id.notyfy_image_layout).getVisibility());
        } finally {
            files.stop();
        }
    }

    private Dialog showImage(String url) {
        MessageNotifyArgs args = new MessageNotifyArgs();
        args.setTitle("Image");
        args.setContent(url);
        args.setContentType(3);
        args.setMessageType(1);
        new MessageAlertDialog(context, args).showMessageDialog();
        // No idle before this, so the title must already be set during showMessageDialog itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Image", text(dialog, R.id.image_title));
        return dialog;
    }

    /**
     * Package-private and static so other tests in this package can reuse it. It polls up to 500
     * times at 10 ms (about 5 seconds), idling the main looper each round, then asserts the view
     * is visible.
     */
    static void awaitVisible(View view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
