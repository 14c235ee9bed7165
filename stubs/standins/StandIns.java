/*
 * Starts the stand-ins of the servers this app talks to, on 127.0.0.1: the booking service
 * (BookingServer), Google's Geocoding web service (GeocoderServer) and the avatar images
 * (placeholder PNGs of stubs/avatars). It then sets the system properties that GlobalVars and
 * GoogleMapsHelper read once, so it has to run before they are loaded.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StandIns {
    private static BookingServer booking;

    /** Starts the stand-ins once per class loader and gives the booking service's dispatcher side. */
    public static synchronized BookingServer start() throws IOException {
        if (booking == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            booking = new BookingServer();
            server.createContext("/mobile/", booking);
            server.createContext("/maps/api/geocode/json", new GeocoderServer(new File("stubs/geocoder/lugares.txt")));
            server.createContext("/src/images/avatars/formats/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    String name = exchange.getRequestURI().getPath().substring("/src/images/avatars/formats/".length());
                    File image = new File("stubs/avatars", name);
                    send(exchange, image.isFile() ? 200 : 404, image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("logdis.urlbase", base);
            System.setProperty("logdis.urlhttpbase", base);
            System.setProperty("logdis.geocoder", base + "maps/api/geocode/json");
        }
        return booking;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
