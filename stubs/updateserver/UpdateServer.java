/*
 * Stand-in for the publisher's update server, which can't be reached here: a small static file
 * server for one folder (by default stubs/updateserver/www, which holds
 * werbung/medikamenteversion.txt). MainActivity fetches
 * http://updates.example/werbung/medikamenteversion.txt; the JVM is pointed at this machine with
 * -Djdk.net.hosts.file=stubs/updateserver/hosts, and the URL names no port, so it answers on 80.
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

    public static HttpServer start(final File ordner, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File datei = new File(ordner, exchange.getRequestURI().getPath());
            boolean erlaubt = datei.isFile();
            byte[] inhalt = erlaubt ? Files.readAllBytes(datei.toPath()) : new byte[0];
            exchange.sendResponseHeaders(erlaubt ? 200 : 404, erlaubt ? inhalt.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(inhalt);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File ordner = new File(args.length > 0 ? args[0] : "stubs/updateserver/www");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(ordner, port);
        System.out.println("Update-Server liefert " + ordner + " auf Port " + port);
    }
}
