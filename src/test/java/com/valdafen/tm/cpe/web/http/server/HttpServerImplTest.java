/*
 * Starts a CPE with DiagnosticsComponent, points the HTTP port preference at a port just found
 * free, and starts HttpServerImpl on it; every test talks to it through an Apache
 * DefaultHttpClient that carries credentials. The connection request URL, user name and password
 * are read from the data model through value, so tests follow whatever the CPE configured. send
 * returns status and body as a two-string array, and lan posts JSON in the REQUEST_BODY form field
 * to /setting/<call> and requires HTTP 200, so API errors show up only inside the JSON.
 */
package com.valdafen.tm.cpe.web.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.lanmelia.ip.IPUtility;
import com.valdafen.tm.cpe.CpeTestSupport;
import com.valdafen.tm.cpe.R;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;
import com.valdafen.tm.cpe.diagnostics.DiagnosticsComponent;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HTTP side as JettyServer starts it (ServerFactory's HttpServerImpl and JettyService): the
 * ACS's connection request and the LAN pages and API, over HTTP with digest credentials.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerImplTest {

    private CpeTestSupport cpe;
    private HttpServerImpl<CpeContext> http;
    private int port;
    private String url;

    @Before
    public void startCpe() throws Exception {
        cpe = new CpeTestSupport();
        cpe.server.injectComponent(new DiagnosticsComponent(), DiagnosticsManager.class);
        cpe.start();
        // try closes the socket, so the port is free again for the HTTP server to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // commit writes the port at once; the first test expects the connection request URL to
        // carry this port.
        PreferenceManager.getDefaultSharedPreferences(cpe.context).edit()
                .putString(cpe.context.getString(R.string.pref_port_key), "" + port).commit();
        http = new HttpServerImpl<CpeContext>(cpe.server);
        http.start();
        // Read only after start, from the data model, so the URL reflects the running server.
        url = value("Device.ManagementServer.ConnectionRequestURL");
    }

    @After
    public void stopCpe() throws Exception {
        // The HTTP server goes down before the CPE it was built on.
        http.stop();
        cpe.stop();
    }

    private String value(String name) throws Exception {
        return cpe.autoConfig.getParameterNode(name).getValue();
    }

    /** Status and body of the request, sent with digest credentials: the connection request user name and the password. */
    private String[] send(HttpUriRequest request, String password) throws Exception {
        // Uses the configured connection request user name, so only the password varies between
        // calls.
        return send(request, value("Device.ManagementServer.ConnectionRequestUsername"), password);
    }

    private String[] send(HttpUriRequest request, String user, String password) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        // AuthScope.ANY lets the client answer the server's challenge whatever realm it names.
        client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
        try {
            HttpResponse response = client.execute(request);
            return new String[] { "" + response.getStatusLine().getStatusCode(),
                    EntityUtils.toString(response.getEntity()) };
        } finally {
            // Shut down after every request so no connection is left open between calls or tests.
            client.getConnectionManager().shutdown();
        }
    }

    /** The LAN API's answer to the JSON request. */
    private String lan(String call, String json) throws Exception {
        HttpPost post = new HttpPost(url.replace("/cpe", "/setting/" + call));
        post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("REQUEST_BODY", json))));
        String[] answer = send(post, value("Device.ManagementServer.ConnectionRequestPassword"));
        assertEquals("200", answer[0]);
        return answer[1];
    }

    @Test
    public void connectionRequestWithTheRightCredentialsMakesTheCpeInform() throws Exception {
        assertEquals("http://" + IPUtility.getLocalIpOfLinux() + ":" + port + "/cpe", url);
        int before = cpe.acs.received().size();
        String[] answer = send(new HttpGet(url), value("Device.ManagementServer.ConnectionRequestPassword"));
        assertEquals("200", answer[0]);
        // awaitSession returns the bodies from before on; the test expects the Inform at index 1
        // to carry the connection request event.
        List<String> bodies = cpe.awaitSession(before);
        assertTrue(bodies.get(1), bodies.get(1).contains("<EventCode>6 CONNECTION REQUEST</EventCode>"));
    }

    @Test
    public void connectionRequestWithAWrongPasswordOrNotAGetIsRefused() throws Exception {
        assertEquals("401", send(new HttpGet(url), "wrong")[0]);
        // The right password on a POST gives 404, so only GET is served at /cpe.
        assertEquals("404", send(new HttpPost(url), value("Device.ManagementServer.ConnectionRequestPassword"))[0]);
        assertEquals("401", send(new HttpGet(url.replace("/cpe", "/setting")), "wrong")[0]);
        // the right password under another user name
        assertEquals("401", send(new HttpGet(url), "acs", value("Device.ManagementServer.ConnectionRequestPassword"))[0]);
        // with no password set, no built-in one is taken
        cpe.autoConfig.setParameterValues(Collections.singletonMap("Device.ManagementServer.ConnectionRequestPassword", ""));
        // After the password is set to empty, a request using admin as password is still refused.
        assertEquals("401", send(new HttpGet(url), "admin")[0]);
    }

    @Test
    public void settingServesThePage() throws Exception {
        String password = value("Device.ManagementServer.ConnectionRequestPassword");
        String[] page = send(new HttpGet(url.replace("/cpe", "/setting")), password);
        assertEquals("200", page[0]);
        // /setting, /setting/ and /setting/index.html must give this same body, and an unknown
        // page gives 404 even with the right password.
        assertTrue(page[1], page[1].contains("action=\"/setting/getParameterValues\""));
        assertEquals(page[1], send(new HttpGet(url.replace("/cpe", "/setting/")), password)[1]);
        assertEquals(page[1], send(new HttpGet(url.replace("/cpe", "/setting/index.html")), password)[1]);
        assertEquals("404", send(new HttpGet(url.replace("/cpe", "/setting/noSuchPage.html")), password)[0]);
    }

    @Test
    public void lanApiSetsAndGetsParameterValues() throws Exception {
        // A set answers with status only, a get returns the values under data; an unknown
        // parameter gives error 300 and unreadable JSON error 500, both still inside an HTTP 200
        // answer.
        assertEquals("{\"status\":\"200\"}",
                lan("setParameterValues", "{\"data\":[{\"Device.ManagementServer.PeriodicInformEnable\":\"false\"}]}"));
        assertEquals("false", value("Device.ManagementServer.PeriodicInformEnable"));
        assertEquals("{\"status\":\"200\",\"data\":[{\"Device.ManagementServer.PeriodicInformEnable\":\"false\"}]}",
                lan("getParameterValues", "{\"parameters\":[\"Device.ManagementServer.PeriodicInformEnable\"]}"));
        assertTrue(lan("setParameterValues", "{\"data\":[{\"Device.NoSuch\":\"1\"}]}").contains("\"error\":\"300\""));
        assertTrue(lan("getParameterValues", "not json").contains("\"error\":\"500\""));
    }

    @Test
    public void lanApiRunsTheDiagnostics() throws Exception {
        // no.such.host cannot be resolved, so both calls, fed the same IPPing parameters, must
        // report Error_CannotResolveHostName with a FailureCount equal to the two repetitions
        // asked.
        String ping = "{\"data\":[{\"Device.LAN.IPPingDiagnostics.Host\":\"no.such.host\"},"
                + "{\"Device.LAN.IPPingDiagnostics.NumberOfRepetitions\":\"2\"}]}";
        for (String call : new String[] { "pingDiagnostics", "traceRouteDiagnostics" }) {
            String answer = lan(call, ping);
            assertTrue(answer, answer.contains("{\"Device.LAN.IPPingDiagnostics.DiagnosticsState\":\"Error_CannotResolveHostName\"}"));
            assertTrue(answer, answer.contains("{\"Device.LAN.IPPingDiagnostics.FailureCount\":\"2\"}"));
        }
        assertTrue(lan("pingDiagnostics", "not json").contains("\"error\":\"500\""));
        // Disk, CPU and memory calls take an empty body; the disk answer must hold PhyMemSize as a
        // string of digits.
        String disk = lan("diskDiagnostics", "");
        assertTrue(disk, disk.matches("\\{\"status\":\"200\",\"data\":\\[.*\"Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize\":\"\\d+\".*"));
        String cpu = lan("cpuDiagnostics", "");
        assertTrue(cpu, cpu.contains("\"Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults\":"));
        String memory = lan("memoryDiagnostics", "");
        assertTrue(memory, memory.contains("\"Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults\":"));
    }
}
