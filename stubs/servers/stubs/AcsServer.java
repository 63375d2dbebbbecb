/*
 * Stand-in ACS (not the operator's): a plain replacement for the auto-configuration server that
 * commands the box over TR-069. It listens on 127.0.0.1 and answers each POST of the CPE:
 *  - the empty POST that opens a session (on a new connection): 200 with no body;
 *  - Inform, TransferComplete, AutonomousTransferComplete and DUStateChangeComplete: the matching
 *    response, with the request's cwmp:ID; but when the folder's next unsent envelope holds a SOAP
 *    Fault body (e.g. a cwmp Fault 8844), that envelope answers the request instead, and the
 *    session ends there (the CPE closes it);
 *  - any other POST within the session (an empty one, or the CPE's answer or fault): the next SOAP
 *    envelope of the folder that it has not sent yet, in name order; when none is left, 204, which
 *    ends the session.
 * It prints every body that it receives and sends, and makes up no answer of the CPE's.
 *
 *   java stubs/servers/stubs/AcsServer.java PORT FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AcsServer {

    private static final Pattern METHOD = Pattern.compile("Body>\\s*<cwmp:(\\w+)");
    private static final Pattern FAULT = Pattern.compile("Body>\\s*<[\\w-]+:Fault>");
    private static final Pattern ID = Pattern.compile("<cwmp:ID[^>]*>([^<]*)</cwmp:ID>");
    private static final List<String> CPE_REQUESTS = Arrays.asList("Inform", "TransferComplete",
            "AutonomousTransferComplete", "DUStateChangeComplete");

    private final HttpServer server;
    private final File folder;
    private final Set<String> sentFiles = new HashSet<>();
    private final List<String> received = new ArrayList<>();
    private boolean inSession;
    private String sessionPeer;
    private int sessionsEnded;

    public AcsServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public AcsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Every body received so far, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** How many sessions ended with 204 so far. */
    public synchronized int sessionsEnded() {
        return sessionsEnded;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            received.add(body);
            String peer = String.valueOf(ex.getRemoteAddress());
            if (!peer.equals(sessionPeer)) {
                sessionPeer = peer;
                inSession = false;
            }
            System.out.println("AcsServer received: " + body);
            String answer = answer(body);
            System.out.println("AcsServer sends: " + (answer == null ? "204" : answer));
            if (answer == null) {
                sessionsEnded++;
                ex.sendResponseHeaders(204, -1);
                return;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    /** The body to send back, "" for an empty 200, or null for 204. */
    private String answer(String body) throws IOException {
        Matcher method = METHOD.matcher(body);
        if (method.find() && CPE_REQUESTS.contains(method.group(1))) {
            String next = nextEnvelope(true);
            if (next != null) {
                inSession = false;
                return next;
            }
            inSession = true;
            Matcher id = ID.matcher(body);
            String name = method.group(1) + "Response";
            String content = "Inform".equals(method.group(1)) ? "<MaxEnvelopes>1</MaxEnvelopes>" : "";
            return "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' "
                    + "xmlns:cwmp='urn:dslforum-org:cwmp-1-0'><SOAP-ENV:Header><cwmp:ID SOAP-ENV:mustUnderstand='1'>"
                    + (id.find() ? id.group(1) : "") + "</cwmp:ID></SOAP-ENV:Header><SOAP-ENV:Body><cwmp:" + name
                    + ">" + content + "</cwmp:" + name + "></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        }
        if (!inSession) {
            return body.isEmpty() ? "" : null;
        }
        String next = nextEnvelope(false);
        if (next == null) {
            inSession = false;
        }
        return next;
    }

    /** The folder's next unsent envelope, marked sent; with faultOnly, only if it holds a Fault. */
    private String nextEnvelope(boolean faultOnly) throws IOException {
        String[] names = folder.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                File file = new File(folder, name);
                if (file.isFile() && !sentFiles.contains(name)) {
                    String envelope = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    if (faultOnly && !FAULT.matcher(envelope).find()) {
                        return null;
                    }
                    sentFiles.add(name);
                    return envelope;
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        new AcsServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("AcsServer on 127.0.0.1:" + args[0] + " sending the envelopes of " + args[1]);
    }
}
