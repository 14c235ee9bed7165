/*
 * Stand-in for Google's Geocoding web service (GET .../geocode/json?address=... or ?latlng=lat,lng),
 * from the places of stubs/geocoder/lugares.txt: an address gives the first place that holds all
 * its words, a point gives the nearest place within 400 m, else ZERO_RESULTS. Answers in Google's
 * shape: status, results[0].formatted_address, .geometry.location and .address_components.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderServer implements HttpHandler {
    private static final double MAX_METERS = 400;
    /** Each place: address, zone, latitude, longitude. */
    private final List<String[]> places = new ArrayList<String[]>();

    public GeocoderServer(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|");
            String[] latLng = fields[2].split(",");
            places.add(new String[] {fields[0], fields[1], latLng[0], latLng[1]});
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        String address = null, latLng = null;
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("address")) address = value;
            if (kv[0].equals("latlng")) latLng = value;
        }
        // Neither address nor latlng gives ZERO_RESULTS here, where Google's Geocoding service
        // answers INVALID_REQUEST for a request missing both.
        String[] place = latLng != null ? nearest(latLng) : address != null ? find(address) : null;
        try {
            JSONObject answer = new JSONObject().put("status", place != null ? "OK" : "ZERO_RESULTS");
            JSONArray results = new JSONArray();
            if (place != null) {
                // Every place gets Guayaquil as locality and Ecuador as country, whatever its
                // coordinates, and results never holds more than one entry, unlike Google's
                // service, which builds components from its own data and can return several
                // matches.
                JSONArray components = new JSONArray()
                        .put(component(place[1], "sublocality", "sublocality_level_1", "political"))
                        .put(component("Guayaquil", "locality", "political"))
                        .put(component("Ecuador", "country", "political"));
                JSONObject location = new JSONObject().put("lat", Double.parseDouble(place[2])).put("lng", Double.parseDouble(place[3]));
                results.put(new JSONObject().put("formatted_address", place[0])
                        .put("address_components", components)
                        .put("geometry", new JSONObject().put("location", location)));
            }
            StandIns.send(exchange, 200, answer.put("results", results).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject component(String name, String... types) throws JSONException {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray(Arrays.asList(types)));
    }

    private String[] find(String address) {
        Set<String> wanted = words(address);
        for (String[] place : places) {
            if (words(place[0] + " " + place[1]).containsAll(wanted)) return place;
        }
        return null;
    }

    private String[] nearest(String latLng) {
        String[] point = latLng.split(",");
        double lat = Double.parseDouble(point[0]), lng = Double.parseDouble(point[1]);
        String[] best = null;
        double bestMeters = MAX_METERS;
        for (String[] place : places) {
            double dy = (Double.parseDouble(place[2]) - lat) * 110574;
            double dx = (Double.parseDouble(place[3]) - lng) * 111320 * Math.cos(Math.toRadians(lat));
            double meters = Math.sqrt(dx * dx + dy * dy);
            if (meters <= bestMeters) {
                best = place;
                bestMeters = meters;
            }
        }
        return best;
    }

    private static Set<String> words(String text) {
        String plain = Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        Set<String> words = new HashSet<String>(Arrays.asList(plain.split("[^a-z0-9]+")));
        words.remove("");
        return words;
    }
}
