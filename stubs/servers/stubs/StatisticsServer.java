/*
 * Stand-in statistics server (not the OTT operator's): a small working replacement for the server
 * that the OTT app reports first use, use time and song scores to. It listens on 127.0.0.1, keeps
 * the fields of every report (the query of a GET, or a form-encoded POST body), prints each, and
 * answers a JSON object with the count of reports that it holds.
 *
 *   java stubs/servers/stubs/StatisticsServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatisticsServer {

    private final HttpServer server;
    private final List<Map<String, String>> reports = new ArrayList<>();

    public StatisticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public StatisticsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The reports received so far, each as its fields in order. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            if ("POST".equals(ex.getRequestMethod())) {
                try (InputStream in = ex.getRequestBody()) {
                    query = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            int count;
            synchronized (this) {
                reports.add(fields);
                count = reports.size();
            }
            System.out.println("StatisticsServer " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + fields);
            byte[] body = ("{\"result\":0,\"count\":" + count + "}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws IOException {
        new StatisticsServer(Integer.parseInt(args[0])).start();
        System.out.println("StatisticsServer on 127.0.0.1:" + args[0]);
    }
}
