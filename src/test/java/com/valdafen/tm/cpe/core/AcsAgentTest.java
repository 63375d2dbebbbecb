/*
 * Runs TR-069 sessions through AcsAgent against the ACS that CpeTestSupport serves. Tests prime
 * the ACS with requests through acsSends and trigger a connection-request session, then check the
 * recorded bodies: the session opening, then the CPE's answer to each request in turn, with fault
 * codes for bad input. Other tests cover a session the CPE opens itself with queued requests,
 * sessions cut short, and the broadcasts that Download and Reboot send. A fresh CPE per test keeps
 * changed values from carrying over.
 */
package com.valdafen.tm.cpe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valdafen.tm.cpe.CpeTestSupport;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AutonomousTransferCompleteRequest;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformResponse;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.TransferCompleteRequest;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.TransferCompleteResponse;
import com.valdafen.tm.cpe.tr069.common.FaultStruct;
import com.valdafen.tm.cpe.tr069.cperpcmethod.DownloadResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TR-069 sessions through AcsAgent and Tr069ConnectionImpl with the stand-in ACS. */
@RunWith(RobolectricTestRunner.class)
public class AcsAgentTest {

    private CpeTestSupport cpe;

    @Before
    public void startCpe() throws Exception {
        cpe = new CpeTestSupport().start();
    }

    @After
    public void stopCpe() throws Exception {
        cpe.stop();
    }

    /** The CPE's answers to the ACS's requests, in order, after a connection request Inform. */
    private List<String> answers(String... acsRequests) throws Exception {
        cpe.acsSends(acsRequests);
        List<String> bodies = cpe.session("6 CONNECTION REQUEST");
        assertEquals(3 + acsRequests.length, bodies.size());
        return bodies.subList(3, bodies.size());
    }

    /**
     * The failure message includes the whole body, so a mismatch can be read without a debugger.
     */
    private static void assertHas(String body, String... parts) {
        for (String part : parts) {
            assertTrue(part + " not in " + body, body.contains(part));
        }
    }

    /**
     * Reads through getParameterNode, so hidden parameters give their stored value.
     */
    private String value(String name) throws Exception {
        return cpe.autoConfig.getParameterNode(name).getValue();
    }

    /**
     * Keeps successful responses only; onFailed does nothing, so a failed call shows up as an
     * empty list.
     */
    private static class Recorder implements AcsRpcMethodCallback {
        final List<AcsRpcMethodResponse> responses = new ArrayList<AcsRpcMethodResponse>();

        @Override
        public void onResponse(AcsRpcMethodResponse response) {
            responses.add(response);
        }

        @Override
        public void onFailed(AcsRpcMethodResponse response) {
        }
    }

    @Test
    public void informOpensASessionAndRequestsQueuedMeanwhileGoInIt() throws Exception {
        Recorder transfer = new Recorder();
        Recorder inform = new Recorder();
        TransferCompleteRequest complete = new TransferCompleteRequest();
        complete.setCommandKey("k7");
        // TransferComplete is queued before the Inform call, and both travel in the single session
        // awaited below, whose first and last bodies are empty.
        cpe.agent.callAcs(complete, transfer, false);
        cpe.agent.callAcsInform(new InformRequest.EventStruct("2 PERIODIC", ""), null, inform, true);
        List<String> bodies = cpe.awaitSession(0);
        assertEquals(4, bodies.size());
        assertEquals("", bodies.get(0));
        assertHas(bodies.get(1), "<cwmp:TransferComplete><CommandKey>k7</CommandKey>");
        assertHas(bodies.get(2), "<EventCode>2 PERIODIC</EventCode>", "<OUI>990001</OUI>",
                "<Name>Device.ManagementServer.ConnectionRequestURL</Name>");
        assertEquals("", bodies.get(3));
        assertEquals(1, cpe.acs.sessionsEnded());
        assertTrue(transfer.responses.get(0) instanceof TransferCompleteResponse);
        // If the pattern does not match, for example because "." stops at a line break, replaceAll
        // returns the body unchanged and the comparison fails. The ID in the Inform must equal the
        // one its InformResponse reports.
        String id = bodies.get(2).replaceAll(".*<cwmp:ID[^>]*>([0-9]+)<.*", "$1");
        assertEquals(id, ((InformResponse) inform.responses.get(0)).getId());
    }

    @Test
    public void failedSessionsCloseAndTheNextOneWorks() throws Exception {
        // A SOAP fault from the ACS ends the session like 204; an unknown request closes it.
        cpe.acsSends("<cwmp:GetRPCMethods></cwmp:GetRPCMethods>",
                "<SOAP-ENV:Fault><faultcode>Client</faultcode><faultstring>CWMP fault</faultstring><detail>"
                        + "<cwmp:Fault><FaultCode>8005</FaultCode><FaultString>Retry</FaultString></cwmp:Fault>"
                        + "</detail></SOAP-ENV:Fault>");
        // The ACS's SOAP fault after GetRPCMethods ends the session, and sessionsEnded stays 0,
        // unlike the normal close counted in the test above.
        assertHas(cpe.session("6 CONNECTION REQUEST").get(3), "<cwmp:GetRPCMethodsResponse>");
        assertEquals(0, cpe.acs.sessionsEnded());
        cpe.acsSends("<cwmp:ScheduleInform><DelaySeconds>1</DelaySeconds></cwmp:ScheduleInform>");
        // ScheduleInform gets no answer, so only the three opening bodies are recorded; the
        // following session must still answer normally.
        assertEquals(3, cpe.session("6 CONNECTION REQUEST").size());
        assertHas(answers("<cwmp:GetRPCMethods></cwmp:GetRPCMethods>").get(0), "<cwmp:GetRPCMethodsResponse>");
    }

    @Test
    public void getRPCMethods() throws Exception {
        // IDs count from 1 within a session, and "cwmp:string[10]" declares the array of ten
        // method names.
        assertHas(answers("<cwmp:GetRPCMethods></cwmp:GetRPCMethods>").get(0),
                "<cwmp:ID SOAP-ENV:mustUnderstand='1'>1</cwmp:ID>", "cwmp:string[10]",
                "<string>SetParameterValues</string>", "<string>Download</string>");
    }

    @Test
    public void getParameterNames() throws Exception {
        List<String> answers = answers(
                "<cwmp:GetParameterNames><ParameterPath>Device.DeviceInfo.</ParameterPath><NextLevel>1</NextLevel></cwmp:GetParameterNames>",
                "<cwmp:GetParameterNames><ParameterPath>Device.Nothing.</ParameterPath><NextLevel>0</NextLevel></cwmp:GetParameterNames>");
        // 17 next-level entries under DeviceInfo, with Writable written as 0 or 1. The second
        // request carries ID 2 and faults 9005.
        assertHas(answers.get(0), "cwmp:ParameterInfoStruct[17]",
                "<Name>Device.DeviceInfo.Manufacturer</Name><Writable>0</Writable>",
                "<Name>Device.DeviceInfo.ProvisioningCode</Name><Writable>1</Writable>");
        assertHas(answers.get(1), "<cwmp:ID SOAP-ENV:mustUnderstand='1'>2</cwmp:ID>", "<FaultCode>9005</FaultCode>");
    }

    @Test
    public void getParameterValues() throws Exception {
        // CpeTestSupport.set builds the SetParameterValues. The escaped value comes back escaped
        // identically in GetParameterValues, and the boolean is typed xsd:boolean.
        List<String> answers = answers(CpeTestSupport.set("k1", "Device.DeviceInfo.ProvisioningCode", "a&amp;b&lt;c"),
                "<cwmp:GetParameterValues><ParameterNames><string>Device.DeviceInfo.Manufacturer</string>"
                        + "<string>Device.ManagementServer.PeriodicInformEnable</string>"
                        + "<string>Device.DeviceInfo.ProvisioningCode</string></ParameterNames></cwmp:GetParameterValues>",
                "<cwmp:GetParameterValues><ParameterNames><string>Device.Nothing</string></ParameterNames></cwmp:GetParameterValues>");
        assertHas(answers.get(1), "<cwmp:GetParameterValuesResponse>",
                "<Name>Device.DeviceInfo.Manufacturer</Name><Value xsi:type='xsd:string'>MSTAR</Value>",
                "<Name>Device.ManagementServer.PeriodicInformEnable</Name><Value xsi:type='xsd:boolean'>true</Value>",
                "<Name>Device.DeviceInfo.ProvisioningCode</Name><Value xsi:type='xsd:string'>a&amp;b&lt;c</Value>");
        assertHas(answers.get(2), "<FaultCode>9005</FaultCode><FaultString>Invalid parameter name error!</FaultString>");
    }

    @Test
    public void setParameterValues() throws Exception {
        String set = "<cwmp:SetParameterValues><ParameterList>"
                + "<ParameterValueStruct><Name>Device.ManagementServer.PeriodicInformEnable</Name><Value>0</Value></ParameterValueStruct>"
                + "<ParameterValueStruct><Name>%s</Name><Value>%s</Value></ParameterValueStruct>"
                + "</ParameterList><ParameterKey>%s</ParameterKey></cwmp:SetParameterValues>";
        // Each request sets PeriodicInformEnable to 0 plus one pair. A bad value (9007) or name
        // (9005) rejects the whole request, so only k1's changes remain: enable reads "false" and
        // the key is k1.
        List<String> answers = answers(String.format(set, "Device.ManagementServer.PeriodicInformInterval", "60000", "k1"),
                String.format(set, "Device.ManagementServer.PeriodicInformInterval", "soon", "k2"),
                String.format(set, "Device.Nothing", "1", "k3"));
        assertHas(answers.get(0), "<cwmp:SetParameterValuesResponse><Status>0</Status>");
        assertHas(answers.get(1), "<FaultCode>9007</FaultCode>");
        assertHas(answers.get(2), "<FaultCode>9005</FaultCode>");
        assertEquals("false", value("Device.ManagementServer.PeriodicInformEnable"));
        assertEquals("60000", value("Device.ManagementServer.PeriodicInformInterval"));
        assertEquals("k1", value("Device.ManagementServer.ParameterKey"));
    }

    @Test
    public void getParameterAttributes() throws Exception {
        // The URL parameter starts with notification 0.
        assertHas(answers("<cwmp:GetParameterAttributes><ParameterNames><string>Device.ManagementServer.URL</string>"
                + "</ParameterNames></cwmp:GetParameterAttributes>").get(0),
                "<cwmp:GetParameterAttributesResponse>",
                "<Name>Device.ManagementServer.URL</Name><Notification>0</Notification>");
    }

    @Test
    public void setParameterAttributes() throws Exception {
        String set = "<cwmp:SetParameterAttributes><ParameterList><SetParameterAttributesStruct><Name>%s</Name>"
                + "<NotificationChange>1</NotificationChange><Notification>1</Notification><AccessListChange>0</AccessListChange>"
                + "<AccessList><string>Subscriber</string></AccessList></SetParameterAttributesStruct></ParameterList>"
                + "</cwmp:SetParameterAttributes>";
        // Host accepts passive notification 1; ParameterKey refuses with 9007.
        List<String> answers = answers(String.format(set, "Device.LAN.IPPingDiagnostics.Host"),
                String.format(set, "Device.ManagementServer.ParameterKey"));
        assertHas(answers.get(0), "<cwmp:SetParameterAttributesResponse>");
        assertHas(answers.get(1), "<FaultCode>9007</FaultCode>");
        assertEquals(1, cpe.autoConfig.getParameterNode("Device.LAN.IPPingDiagnostics.Host").getActiveNotify());
    }

    @Test
    public void addAndDeleteObject() throws Exception {
        String add = "<cwmp:AddObject><ObjectName>%s</ObjectName><ParameterKey>k1</ParameterKey></cwmp:AddObject>";
        String delete = "<cwmp:DeleteObject><ObjectName>%s</ObjectName><ParameterKey>k2</ParameterKey></cwmp:DeleteObject>";
        String hops = "Device.LAN.TraceRouteDiagnostics.RouteHops.";
        List<String> answers = answers(String.format(add, hops), String.format(add, "Device.DeviceInfo."));
        // The instance number is taken from the AddObjectResponse. Deleting that instance twice
        // faults the second time, and the successful delete leaves k2 as ParameterKey.
        String instance = answers.get(0).replaceAll(".*<InstanceNumber>([0-9]+)<.*", "$1");
        assertHas(answers.get(0), "<Status>0</Status>");
        assertHas(answers.get(1), "<FaultCode>9003</FaultCode>");
        assertEquals("", value(hops + instance + ".HopHost"));
        answers = answers(String.format(delete, hops + instance + "."), String.format(delete, hops + instance + "."));
        assertHas(answers.get(0), "<cwmp:DeleteObjectResponse><Status>0</Status>");
        assertHas(answers.get(1), "<FaultCode>9005</FaultCode>");
        assertEquals("k2", value("Device.ManagementServer.ParameterKey"));
    }

    @Test
    public void emptyAndIndentedFieldsAreRead() throws Exception {
        // An empty ParameterKey or ParameterPath, NextLevel written as "true", structs with their
        // children on indented lines, an empty AccessList.
        String hops = "Device.LAN.TraceRouteDiagnostics.RouteHops.";
        String attributes = "<SetParameterAttributesStruct>\n <Name>%s</Name>\n <NotificationChange>1</NotificationChange>\n"
                + " <Notification>%s</Notification>\n <AccessListChange>0</AccessListChange>\n <AccessList>%s</AccessList>\n"
                + "</SetParameterAttributesStruct>\n";
        List<String> answers = answers(
                "<cwmp:AddObject><ObjectName>" + hops + "</ObjectName><ParameterKey></ParameterKey></cwmp:AddObject>",
                "<cwmp:GetParameterNames><ParameterPath>Device.</ParameterPath><NextLevel>true</NextLevel></cwmp:GetParameterNames>",
                "<cwmp:GetParameterNames><ParameterPath></ParameterPath><NextLevel>1</NextLevel></cwmp:GetParameterNames>",
                "<cwmp:SetParameterValues><ParameterList>\n <ParameterValueStruct>\n  <Name>Device.ManagementServer.PeriodicInformInterval</Name>\n"
                        + "  <Value>70000</Value>\n </ParameterValueStruct>\n</ParameterList><ParameterKey>k4</ParameterKey></cwmp:SetParameterValues>",
                "<cwmp:SetParameterAttributes><ParameterList>\n"
                        + String.format(attributes, "Device.LAN.IPPingDiagnostics.Host", "2", "")
                        + String.format(attributes, "Device.LAN.IPPingDiagnostics.Timeout", "1", "<string>Subscriber</string>")
                        + "</ParameterList></cwmp:SetParameterAttributes>");
        // NextLevel "true" acts as 1: Device.DeviceInfo. is listed but not its children. An empty
        // ParameterPath is still answered, whitespace around struct fields is ignored, and an
        // empty AccessList still lets notifications 2 and 1 apply.
        String instance = answers.get(0).replaceAll(".*<InstanceNumber>([0-9]+)<.*", "$1");
        assertHas(answers.get(0), "<Status>0</Status>");
        assertHas(answers.get(1), "<Name>Device.DeviceInfo.</Name>");
        assertFalse(answers.get(1).contains("<Name>Device.DeviceInfo.Manufacturer</Name>"));
        assertHas(answers.get(2), "<cwmp:GetParameterNamesResponse>");
        assertHas(answers.get(3), "<cwmp:SetParameterValuesResponse><Status>0</Status>");
        assertEquals("70000", value("Device.ManagementServer.PeriodicInformInterval"));
        assertHas(answers.get(4), "<cwmp:SetParameterAttributesResponse>");
        assertEquals(2, cpe.autoConfig.getParameterNode("Device.LAN.IPPingDiagnostics.Host").getActiveNotify());
        assertEquals(1, cpe.autoConfig.getParameterNode("Device.LAN.IPPingDiagnostics.Timeout").getActiveNotify());
        // Removes the added instance in a new session, again with an empty ParameterKey.
        assertHas(answers("<cwmp:DeleteObject><ObjectName>" + hops + instance + ".</ObjectName><ParameterKey></ParameterKey>"
                + "</cwmp:DeleteObject>").get(0), "<cwmp:DeleteObjectResponse><Status>0</Status>");
    }

    @Test
    public void incompleteRequestsAreNotCarriedOut() throws Exception {
        // A Download without FileSize, a SetParameterValues without ParameterKey: each session ends
        // unanswered.
        cpe.acsSends("<cwmp:Download><CommandKey>d2</CommandKey><FileType>1 Firmware Upgrade Image</FileType>"
                + "<URL>http://files.example/image.bin</URL><Username></Username><Password></Password>"
                + "<TargetFileName>image.bin</TargetFileName><DelaySeconds>0</DelaySeconds><SuccessURL></SuccessURL>"
                + "<FailureURL></FailureURL><StoragePath></StoragePath></cwmp:Download>");
        // A Download lacking FileSize gets no DownloadResponse. Likewise, a SetParameterValues
        // lacking ParameterKey gets no response and leaves the interval at some value other than
        // 1234.
        assertFalse(cpe.session("6 CONNECTION REQUEST").toString().contains("<cwmp:DownloadResponse>"));
        cpe.acsSends("<cwmp:SetParameterValues><ParameterList><ParameterValueStruct>"
                + "<Name>Device.ManagementServer.PeriodicInformInterval</Name><Value>1234</Value>"
                + "</ParameterValueStruct></ParameterList></cwmp:SetParameterValues>");
        assertFalse(cpe.session("6 CONNECTION REQUEST").toString().contains("<cwmp:SetParameterValuesResponse>"));
        assertFalse("1234".equals(value("Device.ManagementServer.PeriodicInformInterval")));
    }

    private Intent lastBroadcast() {
        // Returns the last intent the application broadcast; it throws if none was sent.
        List<Intent> intents = shadowOf((android.app.Application) cpe.context).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }

    @Test
    public void downloadIsAnsweredAndHandedToTheBox() throws Exception {
        assertHas(answers("<cwmp:Download><CommandKey>d1</CommandKey><FileType>1 Firmware Upgrade Image</FileType>"
                + "<URL>http://files.example/image.bin</URL><Username></Username><Password></Password><FileSize>10</FileSize>"
                + "<TargetFileName>image.bin</TargetFileName><DelaySeconds>0</DelaySeconds><SuccessURL></SuccessURL>"
                + "<FailureURL></FailureURL><StoragePath></StoragePath><AppType></AppType></cwmp:Download>").get(0),
                "<cwmp:DownloadResponse><Status>0</Status>");
        Intent download = lastBroadcast();
        assertEquals("tr069.rpcmethod.download", download.getAction());
        // Position 2 of parameterList holds the URL; the other positions are not checked.
        assertEquals("http://files.example/image.bin", download.getStringArrayExtra("parameterList")[2]);
        assertEquals("d1", download.getStringExtra("parameterKey"));
    }

    /** A Download still under way is answered with Status 1; a transfer's URL and file name are escaped. */
    @Test
    public void pendingDownloadAndAutonomousTransferComplete() throws Exception {
        // Both messages are built without a session. toSoapXml writes Status 1, and XML-escapes
        // "&", "<" and ">" in the URL and file name.
        DownloadResponse pending = new DownloadResponse();
        pending.setStatus(1);
        assertHas(pending.toSoapXml(), "<cwmp:DownloadResponse><Status>1</Status>");
        AutonomousTransferCompleteRequest complete = new AutonomousTransferCompleteRequest();
        complete.setTransferURL("http://files.example/get?a=1&b=2");
        complete.setTargetFileName("<image>.bin");
        complete.setFaultStruct(new FaultStruct());
        assertHas(complete.toSoapXml(), "<TransferURL>http://files.example/get?a=1&amp;b=2</TransferURL>",
                "<TargetFileName>&lt;image&gt;.bin</TargetFileName>");
    }

    @Test
    public void rebootIsAnsweredAndHandedToTheBox() throws Exception {
        assertHas(answers("<cwmp:Reboot><CommandKey>r1</CommandKey></cwmp:Reboot>").get(0),
                "<cwmp:ID SOAP-ENV:mustUnderstand='1'>1</cwmp:ID>", "<cwmp:RebootResponse>");
        // The reboot broadcast must be the last intent sent once the response has been given.
        assertEquals("tr069.rpcmethod.reboot", lastBroadcast().getAction());
    }
}
