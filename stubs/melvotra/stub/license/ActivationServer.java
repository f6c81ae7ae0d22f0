/*
 * Stand-in for the vendor's online activation server (not available here). It answers every
 * activation request, in the form melvotra.util.OnlineLicenseReq reads, with a refusal: it
 * activates no key. It listens on this machine's loopback address only.
 *
 * Start: java -cp <classes> melvotra.stub.license.ActivationServer [port]
 * and point the program at it with -Dmelvotra.activation.url=http://localhost:<port>/activate
 */
package melvotra.stub.license;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public final class ActivationServer {
    /** The error code of a refused activation. */
    public static final int REFUSED = 1;

    private ActivationServer() {}

    /** Starts the server; port 0 picks a free port (see getAddress()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String key = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("key=")) key = URLDecoder.decode(param.substring(4), StandardCharsets.UTF_8);
            }
            byte[] body = String.format("%d%nActivation key \"%s\" was not accepted (the activation server stand-in accepts none).",
                                        REFUSED, key).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("activation server stand-in at http://localhost:" + server.getAddress().getPort() + "/activate");
    }
}
