/*
 * Stand-in file server (not the operator's): a small working replacement for the servers the box
 * downloads from and uploads to. It serves the files of a folder over HTTP on 127.0.0.1 (GET and
 * HEAD with Content-Length and Range) and keeps what is POSTed or PUT under the folder, at the
 * request's path. It prints and keeps every request line (a report sent as a GET query is taken so).
 * It also takes a log upload as the box sends it (header "method"): "prepare" is answered with the
 * bytes it already keeps of the file "fileName" under the request's path, "upload" writes the body
 * there from "uploadedFileSize" on.
 *
 *   java stubs/servers/stubs/FileServer.java PORT FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final File root;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public FileServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public FileServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Each request so far, as "METHOD URI". */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** The file that a request path names under the folder. */
    public File file(String path) {
        return new File(root, path.replaceFirst("^/+", ""));
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String step = ex.getRequestHeaders().getFirst("method");
        File file = file(ex.getRequestURI().getPath() + (step == null ? "" : "/" + ex.getRequestHeaders().getFirst("fileName")));
        System.out.println("FileServer " + method + " " + ex.getRequestURI() + (step == null ? "" : " " + step + " " + file));
        requests.add(method + " " + ex.getRequestURI());
        try {
            if ("prepare".equals(step)) {
                send(ex, 200, ("status=1&uploadedFileSize=" + file.length()).getBytes("UTF-8"));
                return;
            }
            if ("POST".equals(method) || "PUT".equals(method)) {
                file.getParentFile().mkdirs();
                String from = ex.getRequestHeaders().getFirst("uploadedFileSize");
                long offset = from == null ? 0 : Long.parseLong(from);
                try (InputStream in = ex.getRequestBody(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(offset);
                    out.seek(offset);
                    out.write(in.readAllBytes());
                }
                System.out.println("FileServer kept " + file + " (" + file.length() + " bytes)");
                send(ex, 200, "OK".getBytes("UTF-8"));
                return;
            }
            if (!file.isFile()) {
                send(ex, 404, new byte[0]);
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            int status = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    send(ex, 416, new byte[0]);
                    return;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            long count = end - start + 1;
            if ("HEAD".equals(method)) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
                ex.sendResponseHeaders(status, -1);
                return;
            }
            ex.sendResponseHeaders(status, count);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(start);
                byte[] buf = new byte[8192];
                while (count > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    count -= n;
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new FileServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("FileServer on 127.0.0.1:" + args[0] + " serving " + args[1]);
    }
}
