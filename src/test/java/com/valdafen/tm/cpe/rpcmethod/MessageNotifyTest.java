/*
 * Sends a MessageNotify with a full ParameterList through CpeTestSupport and checks both the CWMP
 * answer and the broadcast to the message centre. ImageComponent is injected as the ImageManager
 * and the RPC is registered before start. The session's answer must hold MessageNotifyResponse
 * with ID 1. The MessageBroadcastNotify intent must carry every parameter as a string extra, plus
 * a task id.
 */
package com.valdafen.tm.cpe.rpcmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valdafen.tm.cpe.CpeTestSupport;
import com.valdafen.tm.cpe.core.manager.ImageManager;
import com.valdafen.tm.cpe.image.ImageComponent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ACS's MessageNotify, from the stand-in ACS to the message centre's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotifyTest {

    /**
     * Name and value are joined without escaping; the quotes in the ExpandAttr JSON are allowed as
     * XML element text.
     */
    private static String param(String name, String value) {
        return "<ParameterValueStruct><Name>" + name + "</Name><Value>" + value + "</Value></ParameterValueStruct>";
    }

    @Test
    public void theMessageGoesToTheMessageCentreAndIsAnswered() throws Exception {
        CpeTestSupport cpe = new CpeTestSupport();
        cpe.server.injectComponent(new ImageComponent(), ImageManager.class);
        cpe.server.injectCpeRpcMethod("MessageNotify", new MessageNotify());
        cpe.start();
        try {
            // Confirms the server started and hands back the injected component when asked for
            // ImageManager.
            assertTrue(cpe.server.isStarted());
            assertTrue(cpe.server.getManager(ImageManager.class) instanceof ImageComponent);
            // A struct may have its children on indented lines
            cpe.acsSends("<cwmp:MessageNotify><ParameterList>\n"
                    + "<ParameterValueStruct>\n  <Name>Title</Name>\n  <Value>Notice</Value>\n</ParameterValueStruct>\n"
                    + param("Content", "Tonight")
                    + param("SendTime", "1700000000") + param("ShowTimes", "2") + param("ValidTime", "3600")
                    + param("MessageType", "1") + param("ContentType", "1") + param("ExpandAttr", "{\"layout\":\"center\"}")
                    + "</ParameterList></cwmp:MessageNotify>");
            // Index 3 holds the CPE's answer; passing the body as the assertion message shows it
            // when a check fails.
            List<String> bodies = cpe.session("6 CONNECTION REQUEST");
            assertTrue(bodies.get(3), bodies.get(3).contains("<cwmp:MessageNotifyResponse>"));
            // The response's ID reads 1, the same value the broadcast reports as MessageTaskId
            // below.
            assertTrue(bodies.get(3), bodies.get(3).contains(">1</cwmp:ID>"));

            Intent sent = null;
            // Scans every recorded broadcast and keeps the last with this action. If none matches,
            // sent stays null and the first getStringExtra throws.
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.valdafen.tm.cpe.rpcmethod.MessageBroadcastNotify".equals(intent.getAction())) {
                    sent = intent;
                }
            }
            // Each value arrives as a string, including numeric ones such as ShowTimes and
            // ValidTime.
            assertEquals("Notice", sent.getStringExtra("MessageTitle"));
            assertEquals("Tonight", sent.getStringExtra("MessageContent"));
            assertEquals("1", sent.getStringExtra("MessageContentType"));
            assertEquals("{\"layout\":\"center\"}", sent.getStringExtra("MessageExpandAttr"));
            assertEquals("3600", sent.getStringExtra("MessageValidTime"));
            assertEquals("1700000000", sent.getStringExtra("MessageSendTime"));
            assertEquals("2", sent.getStringExtra("MessageShowTimes"));
            assertEquals("1", sent.getStringExtra("MessageTaskId"));
        } finally {
            // Stops the server even when an assertion has failed.
            cpe.stop();
        }
    }
}
