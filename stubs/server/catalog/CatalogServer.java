/*
 * Stand-in for the catalog server: serves the files of stubs/catalog (the catalog JSON, daik.json,
 * and its thumbnails) over plain HTTP on 127.0.0.1. Run from the project's root:
 *   java stubs/server/catalog/CatalogServer.java [port]
 */
package catalog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves files under a root folder over loopback HTTP; a path outside the root or not a regular
 * file gets 404, and non-.json files are sent as image/png.
 */
public final class CatalogServer {

    public static final int PORT = 8765;

    public static HttpServer start(int port, Path root) throws IOException {
        Path base = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(base) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".json") ? "application/json" : "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, Path.of("stubs/catalog"));
        System.out.println("catalog at http://127.0.0.1:" + port + "/daik.json");
    }
}
