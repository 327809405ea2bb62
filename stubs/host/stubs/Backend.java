/*
 * Stand-in for the app's backend (vctest.example and the upload URLs that the page hands in): a
 * small HTTPS server on this machine. It answers CheckSourceUpdate from the CRC32 of the dist.zip
 * it holds, serves that zip on DownloadSrc, serves the files it is given on GET, stores what is
 * posted to it and answers {"ret":200}, or the error status it is told to fail with and an error
 * page, as a web server or proxy would. The runs map the host names to 127.0.0.1
 * (stubs/host/hosts) and trust its certificate (make-certificate.sh).
 */
package stubs;

import com.alibaba.fastjson2.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** One POST that the backend took. */
    public static class Post {
        public final String uri;
        public final Map<String, String> headers = new ConcurrentHashMap<>();
        public final byte[] body;

        Post(HttpExchange exchange, byte[] body) {
            this.uri = exchange.getRequestURI().toString();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A field of a multipart form: its value, or for a file part the file's bytes as ISO-8859-1. */
        public String formField(String name) {
            Matcher m = Pattern.compile("name=\"" + name + "\"[^\r]*\r\n(?:[^\r]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL)
                    .matcher(new String(body, StandardCharsets.ISO_8859_1));
            return m.find() ? m.group(1) : null;
        }
    }

    private final HttpsServer server;
    private volatile byte[] dist = new byte[0];
    private volatile int failStatus = 0;
    private volatile String failPath = "/";
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Post> posts = new CopyOnWriteArrayList<>();
    public final AtomicInteger distDownloads = new AtomicInteger();

    public Backend(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void setDist(byte[] zip) {
        dist = zip;
    }

    public void serve(String path, byte[] data) {
        files.put(path, data);
    }

    /** From now on every request is answered with this HTTP status and an error page; 0 ends it. */
    public void failWith(int status) {
        failWith(status, "/");
    }

    /** The same for the requests whose path starts with path. */
    public void failWith(int status, String path) {
        failPath = path;
        failStatus = status;
    }

    public void stop() {
        server.stop(0);
    }

    /** A zip of the files in a folder, as the stand-in's dist.zip. */
    public static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); var paths = Files.walk(folder)) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(path).toString()));
                zip.write(Files.readAllBytes(path));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        byte[] answer;
        if (failStatus != 0 && exchange.getRequestURI().getPath().startsWith(failPath)) {
            status = failStatus;
            answer = ("<html><body><h1>" + failStatus + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        } else if ("s=App.AppView_Index.CheckSourceUpdate".equals(query)) {
            CRC32 crc32 = new CRC32();
            crc32.update(dist);
            boolean isNew = !Long.toHexString(crc32.getValue()).equals(JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getString("crc32"));
            answer = ("{\"ret\":200,\"data\":" + isNew + "}").getBytes(StandardCharsets.UTF_8);
        } else if ("s=App.AppView_Index.DownloadSrc".equals(query)) {
            distDownloads.incrementAndGet();
            answer = dist;
        } else if ("POST".equals(exchange.getRequestMethod())) {
            posts.add(new Post(exchange, body));
            answer = "{\"ret\":200}".getBytes(StandardCharsets.UTF_8);
        } else {
            answer = files.get(exchange.getRequestURI().getPath());
            if (answer == null) {
                status = 404;
                answer = "{\"ret\":404}".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
