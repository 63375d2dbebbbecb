package com.valdafen.tm.cpe;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valdafen.tm.cpe.autoconfig.AutoConfigComponent;
import com.valdafen.tm.cpe.autoconfig.db.DataModelProvider;
import com.valdafen.tm.cpe.core.AcsAgent;
import com.valdafen.tm.cpe.core.CpeComonent;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.CpeInitWorker;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.CpeManager;
import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;
import com.valdafen.tm.cpe.core.manager.ImageManager;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.MonitorManager;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.core.manager.SoftwaremoduleManager;
import com.valdafen.tm.cpe.core.manager.listener.OperatorListner;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckParam;
import com.valdafen.tm.cpe.core.settings.SettingsFactory;
import com.valdafen.tm.cpe.rpcmethod.AddObject;
import com.valdafen.tm.cpe.rpcmethod.DeleteObject;
import com.valdafen.tm.cpe.rpcmethod.Download;
import com.valdafen.tm.cpe.rpcmethod.GetParameterAttributes;
import com.valdafen.tm.cpe.rpcmethod.GetParameterNames;
import com.valdafen.tm.cpe.rpcmethod.GetParameterValues;
import com.valdafen.tm.cpe.rpcmethod.GetRPCMethods;
import com.valdafen.tm.cpe.rpcmethod.Reboot;
import com.valdafen.tm.cpe.rpcmethod.SetParameterAttributes;
import com.valdafen.tm.cpe.rpcmethod.SetParameterValues;
import com.valdafen.tm.cpe.server.CpeServer;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.valdafen.tm.cpe.tr069.connection.Tr069Connection;
import com.valdafen.tm.cpe.tr069.connection.Tr069ConnectionImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.AcsServer;

/**
 * A CPE for tests: the CpeServer as SimpleCpeServerBuilderImpl assembles it, with the parts that
 * are in the build, the real DataModelProvider, and the stand-in ACS at Device.ManagementServer.URL.
 * <pre>
 * CpeTestSupport cpe = new CpeTestSupport();         // built, not started
 * cpe.server.injectComponent(new X(), XManager.class); // optional: real components of later issues
 * cpe.start();                                        // empty doubles for the managers still missing
 * cpe.acsSends("&lt;cwmp:Reboot&gt;...");                  // what the ACS asks in the next sessions
 * List&lt;String&gt; bodies = cpe.session("6 CONNECTION REQUEST"); // what the CPE posted in that session
 * cpe.stop();
 * </pre>
 */
public class CpeTestSupport {

    /**
     * The Robolectric application, from which the server and its settings are built.
     */
    public final Context context = RuntimeEnvironment.getApplication();
    public final CpeServer server = new CpeServer(context);
    public final AutoConfigComponent autoConfig = new AutoConfigComponent();
    public final AcsAgent agent = new AcsAgent();
    /**
     * Set once in the constructor and shared with the agent; awaitSession polls its status.
     */
    public final Tr069Connection connection;
    public final AcsServer acs;
    /**
     * Temporary directory into which acsSends writes the envelopes that the ACS serves.
     */
    private final File folder;
    /**
     * Count of envelopes queued so far; it numbers both the files and the cwmp:ID values.
     */
    private int envelopes;

    public CpeTestSupport() throws Exception {
        // Registers the data-model provider under its authority before settings or parameters are
        // read through it.
        Robolectric.setupContentProvider(DataModelProvider.class, "com.zalverex.streamnet.datamodel");
        server.injectSettings(SettingsFactory.getSettings(context));
        // One AutoConfigComponent is registered under three manager interfaces, so auto, local and
        // remote config share its state.
        server.injectComponent(autoConfig, AutoConfigManager.class);
        server.injectComponent(autoConfig, LocalConfigManager.class);
        server.injectComponent(autoConfig, RemoteConfigManager.class);
        // Points the CPE at the stand-in ACS once the data model is read, before a later component
        // (the monitor's boot Inform) calls the ACS; a restart keeps what the ACS itself set.
        server.injectComponent(new CpeComonent() {
            // Starts false, so only the first onStart of this instance writes the URL.
            private boolean pointed;

            public void setContext(CpeContext context) {
            }

            protected void onStart() throws Exception {
                if (!pointed) {
                    pointed = true;
                    // acs is assigned at the end of the constructor and read here only when the
                    // server starts, after the constructor has returned.
                    autoConfig.setParameterValues(Collections.singletonMap("Device.ManagementServer.URL",
                            "http://127.0.0.1:" + acs.getPort() + "/cpe"));
                }
            }
        }, null);
        server.injectCpeInitWorker(new CpeInitWorker());
        // The connection needs the server and is handed to the agent before the agent is injected.
        connection = new Tr069ConnectionImpl(server);
        agent.setTr069Connection(connection);
        server.injectAcsAgent(agent);
        // Each handler is keyed by its RPC method name.
        server.injectCpeRpcMethod("AddObject", new AddObject());
        server.injectCpeRpcMethod("DeleteObject", new DeleteObject());
        server.injectCpeRpcMethod("Download", new Download());
        server.injectCpeRpcMethod("GetParameterAttributes", new GetParameterAttributes());
        server.injectCpeRpcMethod("GetParameterNames", new GetParameterNames());
        server.injectCpeRpcMethod("GetParameterValues", new GetParameterValues());
        server.injectCpeRpcMethod("GetRPCMethods", new GetRPCMethods());
        server.injectCpeRpcMethod("Reboot", new Reboot());
        server.injectCpeRpcMethod("SetParameterAttributes", new SetParameterAttributes());
        server.injectCpeRpcMethod("SetParameterValues", new SetParameterValues());
        // Each instance gets its own folder, so envelopes queued by one test never reach the ACS
        // of another.
        folder = Files.createTempDirectory("acs").toFile();
        // Port 0 picks a free port, which onStart above reads back through getPort.
        acs = new AcsServer(0, folder).start();
    }

    public CpeTestSupport start() throws Exception {
        // One Absent instance stands in for every missing manager.
        Absent absent = new Absent();
        for (Class<? extends CpeManager> manager : Absent.MANAGERS) {
            // Managers that the test injected before start keep their components; only empty slots
            // are filled.
            if (server.getManager(manager) == null) {
                server.injectComponent(absent, manager);
            }
        }
        // Starts only after the Absent slots are filled, since every manager must then have a
        // component.
        server.start();
        return this;
    }

    public void stop() throws Exception {
        server.stop();
        acs.stop();
    }

    /** Queues ACS requests: each body, wrapped in an envelope with cwmp:ID "1", "2"..., in order. */
    public void acsSends(String... bodies) throws Exception {
        for (String body : bodies) {
            // Incremented before use, so the first envelope has ID 1 and the file 001.xml.
            envelopes++;
            String xml = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' "
                    + "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>"
                    + "<SOAP-ENV:Header><cwmp:ID SOAP-ENV:mustUnderstand='1'>" + envelopes
                    + "</cwmp:ID></SOAP-ENV:Header><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
            // %03d pads to three digits: envelope 7 goes to 007.xml, envelope 12 to 012.xml.
            Files.write(new File(folder, String.format("%03d.xml", envelopes)).toPath(),
                    xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A SetParameterValues body with the parameter key and the names, each followed by its value. */
    public static String set(String parameterKey, String... namesAndValues) {
        StringBuilder set = new StringBuilder("<cwmp:SetParameterValues><ParameterList>");
        // Arguments come in pairs: set("k", "A", "1", "B", "2") yields the structs A=1 and B=2,
        // then ParameterKey k; an odd count throws ArrayIndexOutOfBoundsException on the missing
        // value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            set.append("<ParameterValueStruct><Name>").append(namesAndValues[i]).append("</Name><Value>")
                    .append(namesAndValues[i + 1]).append("</Value></ParameterValueStruct>");
        }
        return set.append("</ParameterList><ParameterKey>").append(parameterKey)
                .append("</ParameterKey></cwmp:SetParameterValues>").toString();
    }

    /** Informs with the event and returns the bodies that the ACS received in the session. */
    public List<String> session(String eventCode) throws Exception {
        // Counted before the Inform, so only the bodies of this session are returned.
        int before = acs.received().size();
        agent.callAcsInform(new InformRequest.EventStruct(eventCode, ""), null, null, true);
        return awaitSession(before);
    }

    /** Waits until the ACS got a body past the first {@code before} and the session is closed. */
    public List<String> awaitSession(int before) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // A Closed status alone could be the state from before the session opened, so at least one
        // new body is required as well.
        while (acs.received().size() <= before
                || connection.getConnectionStatus() != Tr069Connection.ConnectionStatus.Closed) {
            // At most twenty seconds, polled every 20 ms.
            assertTrue("session still open", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        List<String> bodies = acs.received();
        // A subList view of the list that received() returned, from the first new body to its end.
        return bodies.subList(before, bodies.size());
    }

    /** The managers whose components come with later issues, doing nothing. */
    private static class Absent extends CpeComonent implements MonitorManager, DiagnosticsManager,
            ImageManager, SoftwaremoduleManager {

        /**
         * The four interfaces that Absent implements; start fills each one that the test left
         * empty, and every method below does nothing.
         */
        @SuppressWarnings("unchecked")
        static final Class<? extends CpeManager>[] MANAGERS = new Class[] { MonitorManager.class,
                DiagnosticsManager.class, ImageManager.class, SoftwaremoduleManager.class };

        @Override
        public void setContext(com.valdafen.tm.cpe.core.CpeContext context) {
        }

        public void adjustKeeyAliveInterval(long interval, long timelong) {
        }

        public void startAppStatusMonitor(long delay, long period) {
        }

        public void startNetAndDeskMonitor(long delay, long period) {
        }

        public void callAcsWhenBoot(List<ParameterNode> list) {
        }

        public void startKeeyAlive(long delay, long period) {
        }

        public void diagnostics(CheckParam checkParam, String successURL, String failureURL) {
        }

        public Map<String, String> nativeDiagnostics(Map<String, String> params, String operatorType) {
            // No diagnostics run, so there is no result map.
            return null;
        }

        public void install(String url, String username, String password, int delaySeconds,
                boolean isReboot, boolean isForce, OperatorListner listener) {
        }

        public void uninstall(String name, int delaySeconds, OperatorListner listener) {
        }

        public void update(String url, String username, String password, int delaySeconds,
                boolean isReboot, boolean isForce, OperatorListner listener) {
        }

        public void stop(String name, OperatorListner listener) {
        }

        public void start(String name, OperatorListner listener) {
        }

        public void executeCmd(String cmd, OperatorListner listener) {
        }
    }
}
