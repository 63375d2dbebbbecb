/*
 * Drives a CPE that runs the real notify-interface component through STUN detection, keep-alive
 * and UDP connection requests, with this class acting as the ACS's UDP side. detect() starts the
 * STUN server and boots the CPE. It writes the STUN parameters, restarts the CPE server and waits
 * until the mapped address is written and the STUN server has answered at least twice. stop()
 * closes the ACS socket, the CPE and the STUN server, and resets the static FIRST_CALL_ACS. The
 * tests talk to port 9998 through send(), which checks that the transaction ID is echoed; a
 * SocketTimeoutException from it is how a test observes that the CPE stayed silent.
 */
package com.valdafen.tm.cpe.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.lanmelia.ip.IPUtility;
import com.valdafen.network.udp.communication.protocal.Header;
import com.valdafen.network.udp.communication.protocal.Message;
import com.valdafen.network.udp.communication.protocal.Request;
import com.valdafen.network.udp.communication.protocal.RequestHeaderLine;
import com.valdafen.network.udp.communication.protocal.Response;
import com.valdafen.network.udp.communication.protocal.ResponseHeaderLine;
import com.valdafen.tm.cpe.CpeAndroidService;
import com.valdafen.tm.cpe.CpeTestSupport;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ManagementServer;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StunServer;

/**
 * STUN detection against the stand-in STUN server, the keep-alive, and the ACS's UDP connection
 * requests to the UDP server on 9998, in a CPE with the real CpeNotifyInterfaceComponent.
 */
@RunWith(RobolectricTestRunner.class)
public class CpeNotifyInterfaceComponentTest {

    /**
     * Prefix of every management-server parameter name; each leaf name is appended to it.
     */
    private static final String MS = "Device.ManagementServer.";

    private CpeTestSupport cpe;
    private StunServer stun;
    /**
     * The same object is polled after every later change, so the awaits rely on its getters
     * returning current data-model values.
     */
    private ManagementServer ms;
    /**
     * The ACS's socket for connection requests, opened only after detection so that port 9998 is
     * already served.
     */
    private DatagramSocket acs;

    @Before
    public void detect() throws Exception {
        // Port 0 lets the OS choose a free port, which is then written into STUNServerPort.
        stun = new StunServer(0).start();
        cpe = new CpeTestSupport();
        cpe.server.injectComponent(new CpeNotifyInterfaceComponent(), null);
        cpe.start();
        // the boot Inform succeeds (MonitorComonent then sets FIRST_CALL_ACS), in it the ACS
        // turns STUN on; the CPE takes that up when it restarts
        cpe.session("1 BOOT");
        // The field is static and outlives the test, so stop() sets it back to 0.
        CpeAndroidService.FIRST_CALL_ACS = 1;
        Map<String, String> values = new HashMap<String, String>();
        values.put(MS + "STUNEnable", "true");
        values.put(MS + "STUNServerAddress", "127.0.0.1");
        values.put(MS + "STUNServerPort", String.valueOf(stun.getPort()));
        values.put(MS + "STUNPassword", "stun");
        // The TR-069 unit is seconds, so keep-alive binding requests come about once a second,
        // well inside the 40-second awaits.
        values.put(MS + "STUNMaximumKeepAlivePeriod", "1");
        cpe.autoConfig.setParameterValues(values);
        cpe.server.stop();
        cpe.server.start();
        ms = cpe.server.getManager(LocalConfigManager.class).getManagementServer();
        await("address detected", () -> "127.0.0.1:9998".equals(ms.getUDPConnectionRequestAddress()));
        // StunMaintain starts once the UDP server is bound: its first binding request is answered
        await("UDP server up", () -> stun.answered() >= 2);
        // Unbound, so it gets an ephemeral port; the 3000 ms timeout turns an unanswered request
        // into a SocketTimeoutException in send().
        acs = new DatagramSocket();
        acs.setSoTimeout(3000);
    }

    @After
    public void stop() throws Exception {
        acs.close();
        cpe.stop();
        stun.stop();
        CpeAndroidService.FIRST_CALL_ACS = 0;
    }

    @Test
    public void detectionWritesTheMappedAddressAndTheBindingIsKeptAlive() throws Exception {
        boolean behindNat = !"127.0.0.1".equals(IPUtility.getLocalIpOfLinux());
        assertEquals(behindNat, ms.getNATDetected());
        // the UDP server is up: it challenges a request without credentials
        assertEquals(401, status(send("1", null)));

        // Snapshot, so the await below needs two more binding requests beyond those already seen
        // during detection.
        int answered = stun.answered();
        await("keep-alive binding requests", () -> stun.answered() >= answered + 2);
        // a changed mapping is written back when a keep-alive answer shows it
        cpe.autoConfig.setParameterValues(Collections.singletonMap(MS + "UDPConnectionRequestAddress", "10.0.0.1:1"));
        await("mapping rewritten", () -> "127.0.0.1:9998".equals(ms.getUDPConnectionRequestAddress()));
    }

    @Test
    public void rightCredentialsMakeTheCpeInformTheAcs() throws Exception {
        // Transaction "1" fetches the 401 challenge, whose realm and nonce the digest for
        // transaction "2" uses.
        String authorization = authorization(send("1", null), "cpe", ms.getConnectionRequestPassword());
        // Count taken before the request, so awaitSession returns only the session that this
        // request opens.
        int before = cpe.acs.received().size();
        assertEquals(200, status(send("2", authorization)));
        List<String> session = cpe.awaitSession(before);
        // The second message of the new session must carry the connection-request event code.
        assertTrue(session.get(1).contains("6 CONNECTION REQUEST"));

        // the same datagram again: its transaction ID was seen, so no answer and no Inform
        try {
            // Identical bytes, transaction ID "2" included; the CPE is expected to drop them, so
            // the receive times out after 3 s.
            send("2", authorization);
            fail("a repeated transaction ID was answered");
        } catch (SocketTimeoutException expected) {
        }
        // The ACS received nothing beyond the first session, so the duplicate opened no session.
        assertEquals(before + session.size(), cpe.acs.received().size());
    }

    @Test
    public void wrongCredentialsAreRefused() throws Exception {
        // Every attempt takes a fresh challenge and new IDs, because a reused transaction ID gets
        // no answer at all.
        String authorization = authorization(send("1", null), "cpe", "wrong");
        assertEquals(401, status(send("2", authorization)));
        // the right password under another user name
        authorization = authorization(send("3", null), "other", ms.getConnectionRequestPassword());
        assertEquals(401, status(send("4", authorization)));
        // no password in the data model: no built-in one is taken
        cpe.context.getContentResolver().delete(Uri.parse("content://com.zalverex.streamnet.datamodel/tab_parameter"),
                "name=?", new String[] { MS + "ConnectionRequestPassword" });
        // With the stored password removed, "cpe" is tried as both user and password and must
        // still be refused.
        authorization = authorization(send("5", null), "cpe", "cpe");
        assertEquals(401, status(send("6", authorization)));
        // Gives any wrongly started session a second to reach the ACS before the count, which
        // would otherwise pass too early.
        Thread.sleep(1000);
        assertEquals(0, cpe.acs.received().stream().filter(b -> b.contains("6 CONNECTION REQUEST")).count());
    }

    @Test
    public void aFailedDetectionStartsNoUdpServer() throws Exception {
        // A raw socket that plays a STUN server with a malformed answer; the 10 s timeout bounds
        // the wait for the CPE's binding request.
        DatagramSocket stunFault = new DatagramSocket(0);
        try {
            stunFault.setSoTimeout(10000);
            Map<String, String> values = new HashMap<String, String>();
            // Cleared so that the last assertion shows detection wrote nothing.
            values.put(MS + "UDPConnectionRequestAddress", "");
            values.put(MS + "STUNServerPort", String.valueOf(stunFault.getLocalPort()));
            cpe.autoConfig.setParameterValues(values);
            cpe.server.stop();
            cpe.server.start();
            // an answer without MAPPED-ADDRESS
            DatagramPacket request = new DatagramPacket(new byte[2048], 2048);
            stunFault.receive(request);
            // Sent to the request's source; the body is the size of a STUN message header and
            // carries no attributes.
            stunFault.send(new DatagramPacket(new byte[20], 20, request.getSocketAddress()));
            // Lets the CPE handle the bad answer before port 9998 is probed.
            Thread.sleep(1000);
            try {
                send("1", null);
                fail("a UDP server was started");
            } catch (SocketTimeoutException expected) {
            }
            // A fresh lookup, because the server was restarted inside this test.
            assertEquals("", cpe.server.getManager(LocalConfigManager.class).getManagementServer().getUDPConnectionRequestAddress());
        } finally {
            // In finally, so the socket's port is released even when an assertion fails.
            stunFault.close();
        }
    }

    /** Sends a UDP connection request as an ACS does and returns the CPE's answer. */
    private Response send(String transactionId, String authorization) throws Exception {
        Request request = new Request();
        RequestHeaderLine line = new RequestHeaderLine();
        line.setUri("/cpe");
        request.setHeaderLine(line);
        // The CPE echoes this header, and send() checks the echo; the CPE also uses it to spot
        // repeated datagrams.
        request.addHeader(new Header(Message.TRANSACTIONIDHEADERNAME, transactionId));
        if (authorization != null) {
            request.addHeader(new Header(Message.AUTHENTICATION, authorization));
        }
        byte[] data = request.encode(false);
        // Always loopback port 9998, the port the UDP server binds.
        acs.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", 9998)));
        DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
        // Blocks for at most the 3 s timeout set in detect().
        acs.receive(in);
        // Trims the 2048-byte buffer to the received length, so decoding never sees trailing zero
        // bytes.
        Response response = (Response) Message.decode(Arrays.copyOf(in.getData(), in.getLength()), Response.class);
        assertEquals(transactionId, response.getHeader(Message.TRANSACTIONIDHEADERNAME).getValue());
        return response;
    }

    private static int status(Response response) {
        // Reads the status-code element of the response line, for example 401 for a challenge.
        return Integer.parseInt(response.getHeaderLine().getElement(ResponseHeaderLine.STATUS_CODE));
    }

    /** The digest answer (RFC 2617, qop auth) to the challenge, for the user and the password. */
    private static String authorization(Response challenge, String user, String password) throws Exception {
        assertEquals(401, status(challenge));
        String www = challenge.getHeader(Message.UNAUTHORIZATION).getValue();
        // If the header has no quoted realm, replaceAll finds no match and returns the whole
        // header unchanged; the same holds for the nonce.
        String realm = www.replaceAll(".*realm=\"([^\"]*)\".*", "$1");
        String nonce = www.replaceAll(".*nonce=\"([^\"]*)\".*", "$1");
        // The response is MD5(HA1:nonce:nc:cnonce:qop:HA2), where HA1 = MD5(user:realm:password)
        // and HA2 = MD5("GET:/cpe"), with nc 00000001 and a fixed cnonce.
        String response = md5(md5(user + ":" + realm + ":" + password) + ":" + nonce + ":00000001:c0ffee:auth:"
                + md5("GET:/cpe"));
        // The uri, nc, cnonce and qop here must be the same values hashed above, or the CPE's
        // check fails.
        return "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                + "\", uri=\"/cpe\", qop=auth, nc=00000001, cnonce=\"c0ffee\", response=\"" + response + "\"";
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
        // Signum 1 makes the digest a positive number, and %032x pads with leading zeros, so a
        // digest that starts with a zero byte still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void await(String what, BooleanSupplier done) throws Exception {
        // A 40-second deadline, checked before each 50 ms sleep; once it passes, the assertion
        // fails with the given description.
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
