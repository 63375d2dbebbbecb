/*
 * Stand-in for the TMS servers (not the operator's): a small working replacement on 127.0.0.1 for
 *  - the client service, /interface/clientService.jsp (host tvosapp.example), by the request's ifid:
 *    AppIdea keeps the user's comment with its log (unpacked) under FOLDER/feedback/;
 *    ApkDetail answers the newest FOLDER/<package>-<versionCode>.apk of the package asked for, to be
 *    downloaded from DOWNLOAD_BASE (a FileServer serving FOLDER), or an empty list when there is none;
 *    AppBehavior keeps the reported usage session under FOLDER/behavior/;
 *  - the authorisation server, /interface/babaoService.jsp (host auth.example): it always refuses.
 * It prints every request.
 *
 *   java stubs/servers/stubs/TmsServer.java PORT FOLDER DOWNLOAD_BASE
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class TmsServer {

    private final HttpServer server;
    private final File root;
    private final String downloadBase;

    public TmsServer(int port, File root, String downloadBase) throws IOException {
        this.root = root;
        this.downloadBase = downloadBase;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/interface/clientService.jsp", this::client);
        server.createContext("/interface/babaoService.jsp", ex -> {
            System.out.println("TmsServer refuses the authorisation asked for");
            send(ex, 200, "{\"err\":1,\"msg\":\"not authorised\"}");
        });
    }

    public TmsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void client(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String ifid = field(body, "ifid");
        System.out.println("TmsServer " + ifid + " (" + body.length() + " chars)");
        if ("AppIdea".equals(ifid)) {
            String log = field(body, "log");
            if (!log.isEmpty()) {
                log = new String(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(log)))
                        .readAllBytes(), StandardCharsets.UTF_8);
            }
            keep("feedback", field(body, "pkgName") + ": " + field(body, "text") + "\n" + log);
            send(ex, 200, "{\"err\":0}");
        } else if ("ApkDetail".equals(ifid)) {
            Pattern apk = Pattern.compile(Pattern.quote(field(body, "pkgName")) + "-(\\d+)\\.apk");
            String newest = null;
            int ver = -1;
            for (String name : root.list()) {
                Matcher m = apk.matcher(name);
                if (m.matches() && Integer.parseInt(m.group(1)) > ver) {
                    ver = Integer.parseInt(m.group(1));
                    newest = name;
                }
            }
            send(ex, 200, "{\"err\":0,\"bd\":{\"apkList\":[" + (newest == null ? "" : "{\"url\":\"" + downloadBase
                    + newest + "\",\"ver\":\"" + ver + "\",\"vershow\":\"" + ver + "\"}") + "]}}");
        } else if ("AppBehavior".equals(ifid)) {
            keep("behavior", body);
            send(ex, 200, "{\"err\":0}");
        } else {
            send(ex, 400, "{\"err\":1,\"msg\":\"unknown ifid\"}");
        }
    }

    private void keep(String folder, String text) throws IOException {
        File dir = new File(root, folder);
        dir.mkdirs();
        Files.write(Files.createTempFile(dir.toPath(), folder, ".txt"), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A string field of the request's JSON (the first element where it is an array), unescaped. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\\[?\"").matcher(json);
        StringBuilder sb = new StringBuilder();
        for (int i = m.find() ? m.end() : json.length(); i < json.length() && json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Connection", "close"); // a client keeps no connection to a server that may restart
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new TmsServer(Integer.parseInt(args[0]), new File(args[1]), args[2]).start();
        System.out.println("TmsServer on 127.0.0.1:" + args[0] + " with " + args[1] + ", downloads from " + args[2]);
    }
}
