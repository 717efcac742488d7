/*
 * Stand-in, on this machine, for the two hosts the app talks to over HTTP: the media host that
 * serves the items' audio files from a folder, and the inquiry endpoint that takes the feedback
 * form at ".../insertInquiry". Requests are matched by their path, so it also serves requests sent
 * to it as an HTTP proxy (absolute URIs), which is how the items' fixed URLs reach it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer implements HttpHandler {

    private static final String[] INQUIRY_FIELDS = {"name", "email", "country", "skypid", "mobile", "time", "appid"};

    /** Each inquiry that was stored, as received. */
    public final List<JSONObject> inquiries = new CopyOnWriteArrayList<>();
    /** How many audio files were asked for. */
    public final AtomicInteger mediaRequests = new AtomicInteger();

    private final File mediaDir;
    private final String authorization;
    private final HttpServer server;

    /** Serves the files in mediaDir and stores inquiries whose Authorization header is the one given. */
    public StandInServer(File mediaDir, String authorization) throws IOException {
        this.mediaDir = mediaDir;
        this.authorization = authorization;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.endsWith("/insertInquiry") && "POST".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            body = ("{\"flag\":\"" + storeInquiry(exchange) + "\"}").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(mediaDir, new File(path).getName());
            mediaRequests.incrementAndGet();
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Stores the inquiry when its header and every field are right. */
    private boolean storeInquiry(HttpExchange exchange) throws IOException {
        byte[] received = exchange.getRequestBody().readAllBytes();
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return false;
        }
        try {
            JSONObject inquiry = new JSONObject(new String(received, StandardCharsets.UTF_8));
            for (String field : INQUIRY_FIELDS) {
                if (inquiry.optString(field).isEmpty()) {
                    return false;
                }
            }
            inquiries.add(inquiry);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
