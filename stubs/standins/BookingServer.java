/*
 * Stand-in for the booking service (GlobalVars.URLBASE + "mobile/..."), state in memory. Each of the
 * eleven endpoints that HttpRequestHelper calls takes the app's form (ISO-8859-1, as HttpJsonAux
 * sends it) and answers a JSON array holding one object with "status", GlobalVars' HTTP_RESULT codes:
 * 3 for missing fields, 2 for a token that is not MCryptUtil's token of the fields the app builds it
 * from, 4 for a number already registered, 7 for a wrong user or password, 8 for an unknown number,
 * code, request or user, else 1 with the fields the app reads. Reset codes go to its log in place
 * of the SMS. The dispatcher side (the driver's end) assigns, moves and ends trips and sends the
 * driver's messages; each push it makes is for the user's registration id.
 */
package standins;

import com.belrolix.util.MCryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingServer implements HttpHandler {

    /** A GCM push: the registration id it is for and the extras GCMIntentService reads. */
    public static class Push {
        public final String to;
        public final Map<String, String> data = new LinkedHashMap<String, String>();

        Push(String to, String... pairs) {
            this.to = to;
            for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        }
    }

    /** The fields each endpoint's token is built from, in the app's order, then its other required fields. */
    private static final Map<String, String[][]> FIELDS = new HashMap<String, String[][]>();
    static {
        FIELDS.put("userregistration", new String[][] {{"imei", "number", "pass", "datetime"}, {"names"}});
        FIELDS.put("login", new String[][] {{"imei", "user", "pass", "datetime"}, {}});
        FIELDS.put("solicitud", new String[][] {{"imei", "user", "coordenadas", "datetime"},
                {"pass", "direccion", "descripcion", "zona", "telefono"}});
        FIELDS.put("cancelarsolicitud", new String[][] {{"imei", "user", "idcarrera", "datetime"}, {}});
        FIELDS.put("ubicacionvehiculo", new String[][] {{"imei", "user", "idconductor", "datetime"}, {"idcarrera"}});
        FIELDS.put("actualizarmensajes", new String[][] {{"imei", "user", "idconductor", "datetime"}, {"idcliente"}});
        FIELDS.put("calificar", new String[][] {{"imei", "user", "idconductor", "datetime"}, {"idcliente", "calificacion"}});
        FIELDS.put("restablecerpass", new String[][] {{"imei", "number", "datetime"}, {}});
        FIELDS.put("verificarpasscode", new String[][] {{"imei", "codigo", "datetime"}, {}});
        FIELDS.put("actualizarpassword", new String[][] {{"imei", "newspass", "datetime"}, {}});
        FIELDS.put("syncaddress", new String[][] {{"imei", "user", "datetime"}, {"idcliente"}});
    }

    /** Users by number: id, pass, names, email, gcm and their saved addresses. */
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    /** Requests by id: the form's fields, estado, idconductor and calificacion. */
    public final Map<String, JSONObject> carreras = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> drivers = new HashMap<String, JSONObject>();
    /** Password resets by imei: number, code and whether the code was verified. */
    private final Map<String, JSONObject> resets = new HashMap<String, JSONObject>();
    private final Map<String, JSONArray> mensajes = new HashMap<String, JSONArray>();
    public final List<String> log = new ArrayList<String>();
    private final Random random = new Random();
    private int lastId = 100;

    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[1].isEmpty()) form.put(kv[0], URLDecoder.decode(kv[1], "ISO-8859-1"));
        }
        String endpoint = exchange.getRequestURI().getPath().substring("/mobile/".length());
        try {
            JSONObject answer = FIELDS.containsKey(endpoint) ? answer(endpoint, form) : null;
            if (answer == null) {
                StandIns.send(exchange, 404, new byte[0]);
                return;
            }
            StandIns.send(exchange, 200, ascii(new JSONArray().put(answer).toString()).getBytes(StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private JSONObject answer(String endpoint, Map<String, String> f) throws Exception {
        String[][] fields = FIELDS.get(endpoint);
        StringBuilder signed = new StringBuilder();
        for (String name : fields[0]) signed.append(f.get(name));
        for (String[] group : new String[][] {fields[0], fields[1], {"token"}}) {
            for (String name : group) if (!f.containsKey(name)) return status(3);
        }
        if (!new MCryptUtil().getToken(signed.toString()).equals(f.get("token"))) return status(2);

        JSONObject user = users.get(f.containsKey("user") ? f.get("user") : f.get("number"));
        if (f.containsKey("idcliente") && user != null && !user.getString("id").equals(f.get("idcliente"))) user = null;
        JSONObject driver = f.containsKey("idconductor") ? drivers.get(f.get("idconductor")) : null;
        JSONObject carrera = f.containsKey("idcarrera") ? carreras.get(f.get("idcarrera")) : null;
        JSONObject reset = resets.get(f.get("imei"));

        switch (endpoint) {
            case "userregistration":
                if (user != null) return status(4);
                user = new JSONObject().put("id", nextId()).put("number", f.get("number")).put("pass", f.get("pass"))
                        .put("names", f.get("names")).put("email", f.get("email")).put("gcm", f.get("gcm"))
                        .put("direcciones", new JSONArray());
                users.put(f.get("number"), user);
                return status(1).put("idcliente", user.getString("id"));
            case "login":
                if (user == null || !user.getString("pass").equals(f.get("pass"))) return status(7);
                user.put("gcm", f.get("gcm"));
                return status(1).put("idcliente", user.getString("id"));
            case "solicitud":
                if (user == null || !user.getString("pass").equals(f.get("pass"))) return status(7);
                carrera = new JSONObject(f).put("id", nextId()).put("estado", "buscando");
                carrera.remove("token");
                carreras.put(carrera.getString("id"), carrera);
                if ("1".equals(f.get("grabar_direccion")) && !hasAddress(user, f.get("coordenadas"))) {
                    user.getJSONArray("direcciones").put(new JSONObject().put("direccion", f.get("direccion"))
                            .put("zona", f.get("zona")).put("coordenadas", f.get("coordenadas")));
                }
                return status(1).put("idcarrera", carrera.getString("id"));
            case "cancelarsolicitud":
                if (carrera == null || user == null || !carrera.getString("user").equals(f.get("user"))
                        || carrera.getString("estado").matches("cancelada|terminada")) return status(8);
                carrera.put("estado", "cancelada");
                return status(1);
            case "ubicacionvehiculo":
                if (user == null || carrera == null || driver == null || !driver.getString("id").equals(carrera.optString("idconductor"))) return status(8);
                return status(1).put("ubicacion", driver.getString("ubicacion"));
            case "actualizarmensajes":
                if (user == null || driver == null) return status(8);
                JSONArray chat = chat(user.getString("id"), driver.getString("id"));
                if (f.containsKey("mensaje")) chat.put(message("1", f.get("mensaje")));
                return status(1).put("mensajes", chat);
            case "calificar":
                int calificacion = Integer.parseInt(f.get("calificacion"));
                if (user == null || driver == null) return status(8);
                if (calificacion < 1 || calificacion > 4) return status(3);
                for (JSONObject trip : carreras.values()) {
                    if (trip.getString("user").equals(f.get("user")) && driver.getString("id").equals(trip.optString("idconductor"))) {
                        trip.put("calificacion", calificacion);
                    }
                }
                return status(1);
            case "restablecerpass":
                if (user == null) return status(8);
                String code = Integer.toString(10000 + random.nextInt(90000));
                resets.put(f.get("imei"), new JSONObject().put("number", f.get("number")).put("code", code).put("verified", false));
                log.add("restablecerpass: codigo " + code + " para " + f.get("number"));
                System.out.println("[booking] " + log.get(log.size() - 1));
                return status(1);
            case "verificarpasscode":
                if (reset == null || !reset.getString("code").equals(f.get("codigo"))) return status(8);
                reset.put("verified", true);
                return status(1);
            case "actualizarpassword":
                if (reset == null || !reset.getBoolean("verified")) return status(8);
                users.get(reset.getString("number")).put("pass", f.get("newspass"));
                resets.remove(f.get("imei"));
                return status(1);
            default: // syncaddress
                if (user == null) return status(8);
                return status(1).put("direcciones", user.getJSONArray("direcciones"));
        }
    }

    // ---- The dispatcher side: the driver's end of a request ----

    public synchronized Push assignDriver(String idcarrera, String nombres, String vehiculo, String celular,
            String avatar, String ubicacion) throws JSONException {
        JSONObject carrera = carreras.get(idcarrera);
        JSONObject driver = new JSONObject().put("id", nextId()).put("ubicacion", ubicacion);
        drivers.put(driver.getString("id"), driver);
        carrera.put("idconductor", driver.getString("id")).put("estado", "asignada");
        return new Push(gcm(carrera), "type", "vehiculo_asignado", "message", "El vehículo que solicitó está en camino",
                "idconductor", driver.getString("id"), "ubicacion", ubicacion, "nombres", nombres, "avatar", avatar,
                "vdescripcion", vehiculo, "celular", celular);
    }

    public synchronized void moveDriver(String idconductor, String ubicacion) throws JSONException {
        drivers.get(idconductor).put("ubicacion", ubicacion);
    }

    public synchronized Push sendDriverMessage(String idcarrera, String mensaje) throws JSONException {
        JSONObject carrera = carreras.get(idcarrera);
        chat(users.get(carrera.getString("user")).getString("id"), carrera.getString("idconductor")).put(message("2", mensaje));
        return new Push(gcm(carrera), "type", "mensajes", "message", mensaje);
    }

    public synchronized Push endTrip(String idcarrera) throws JSONException {
        JSONObject carrera = carreras.get(idcarrera).put("estado", "terminada");
        return new Push(gcm(carrera), "type", "carrera_terminada", "idconductor", carrera.getString("idconductor"));
    }

    // ---- Helpers ----

    private String nextId() {
        return Integer.toString(++lastId);
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private String gcm(JSONObject carrera) throws JSONException {
        return users.get(carrera.getString("user")).optString("gcm", null);
    }

    private static boolean hasAddress(JSONObject user, String coordenadas) throws JSONException {
        JSONArray direcciones = user.getJSONArray("direcciones");
        for (int i = 0; i < direcciones.length(); i++) {
            if (direcciones.getJSONObject(i).getString("coordenadas").equals(coordenadas)) return true;
        }
        return false;
    }

    private JSONArray chat(String idcliente, String idconductor) {
        if (!mensajes.containsKey(idcliente + "-" + idconductor)) mensajes.put(idcliente + "-" + idconductor, new JSONArray());
        return mensajes.get(idcliente + "-" + idconductor);
    }

    private static JSONObject message(String owner, String mensaje) throws JSONException {
        String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return new JSONObject().put("owner", owner).put("leido", "0").put("fecha", fecha).put("mensaje", mensaje);
    }

    /** JSON with every character past ASCII as a \\u escape, as PHP's json_encode writes it. */
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }
}
