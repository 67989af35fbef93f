/*
 * Answers the app's HTTP calls from the JSON tree in data. handle serves files under storage/ with
 * no token check, gives a new token for the refresh call from any token issued before, expired or
 * not, answers 401 to other calls unless tokenExpired holds false for the token, and passes the
 * rest to route, keyed by method and path with a trailing number replaced by {id}. handle is
 * synchronized, so calls run one at a time and a test holding the lock sees no change. Handlers
 * change data in place, and a runtime error becomes a 500 with its text.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the driver app's backend, which is not part of this program: an in-memory HTTP
 * server on 127.0.0.1, seeded from seed.json beside this file. Every /api/ call but the token
 * refresh needs "Authorization: Bearer <token>" with a token it issued and has not expired, else
 * it answers 401. Run it by hand as the README says; tests start it on port 0.
 */
public class StubBackend {
    /** The seeded data that the endpoints read and change; a test may too, holding this backend's lock while the app runs. */
    public final JsonObject data;
    private final HttpServer server;
    private final Map<String, Boolean> tokenExpired = new HashMap<>();
    private final Map<String, byte[]> storage = new HashMap<>();
    private String currentToken;
    private int nextId = 100;

    public StubBackend(int port) throws IOException {
        data = new JsonParser().parse(new InputStreamReader(
                StubBackend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        storage.put("avatar.png", readAll(StubBackend.class.getResourceAsStream("avatar.png")));
        issueToken();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = new StubBackend(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in at " + backend.url() + " with token " + backend.token());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The token issued last. */
    public synchronized String token() {
        return currentToken;
    }

    /** From now on the current token gets 401, except from the refresh. */
    public synchronized void expireToken() {
        tokenExpired.put(currentToken, true);
    }

    /** Changes what the profile answers for key, such as a switch the screens read. */
    public synchronized void setSetting(String key, String value) {
        data.getAsJsonObject("profile").addProperty(key, value);
    }

    public void stop() {
        server.stop(0);
    }

    private String issueToken() {
        currentToken = UUID.randomUUID().toString();
        tokenExpired.put(currentToken, false);
        return currentToken;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith("storage/")) {
                byte[] file = storage.get(path.substring("storage/".length()));
                if (file == null) send(exchange, 404, message("No such file"));
                else send(exchange, 200, file, "image/png");
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
            if (path.equals("api/provider/refresh/token")) {
                if (!tokenExpired.containsKey(token)) send(exchange, 401, message("Unauthenticated."));
                else {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("access_token", issueToken());
                    answer.addProperty("token_type", "Bearer");
                    send(exchange, 200, answer);
                }
                return;
            }
            if (!Boolean.FALSE.equals(tokenExpired.get(token))) {
                send(exchange, 401, message("Unauthenticated."));
                return;
            }
            route(exchange, exchange.getRequestMethod() + " " + path.replaceFirst("/\\d+$", "/{id}"),
                    path.replaceFirst("^.*/", ""), body);
        } catch (RuntimeException e) {
            send(exchange, 500, message(String.valueOf(e)));
        }
    }

    private void route(HttpExchange exchange, String route, String pathId, byte[] body) throws IOException {
        switch (route) {
            case "GET api/provider/profile":
                send(exchange, 200, data.get("profile"));
                break;
            case "POST api/provider/block/": {
                String providerId = form(body).get("provider_id");
                if (providerId != null && !providerId.isEmpty()
                        && removeWhere(list("blocked"), "user_id", providerId) == null) {
                    send(exchange, 404, message("No such blocked user"));
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.add("users", list("blocked"));
                send(exchange, 200, answer);
                break;
            }
            case "GET api/provider/services": {
                JsonObject answer = new JsonObject();
                answer.add("serviceslist", list("services"));
                send(exchange, 200, answer);
                break;
            }
            case "POST api/provider/create-vehicle":
                createVehicle(exchange, json(body));
                break;
            case "GET api/provider/documents":
                documents(exchange, query(exchange).get("vid"));
                break;
            case "POST api/provider/documents":
                upload(exchange, body);
                break;
            case "GET api/provider/trip":
                send(exchange, 200, list("trips"));
                break;
            case "POST api/provider/trip/{id}": {
                JsonObject trip = removeWhere(list("trips"), "id", pathId);
                if (trip == null) {
                    send(exchange, 404, message("No such request"));
                    return;
                }
                list("accepted").add(trip);
                JsonArray answer = new JsonArray();
                answer.add(trip);
                send(exchange, 200, answer);
                break;
            }
            case "POST api/provider/nextpro": {
                JsonObject trip = removeWhere(list("trips"), "id", json(body).get("id").getAsString());
                if (trip == null) send(exchange, 404, message("No such request"));
                else {
                    list("passed").add(trip);
                    send(exchange, 200, message("Request passed on"));
                }
                break;
            }
            case "POST api/provider/paymob":
                paymob(exchange, json(body));
                break;
            case "GET api/provider/notifications":
                send(exchange, 200, list("notifications"));
                break;
            case "DELETE api/provider/notifications/{id}":
                if (removeWhere(list("notifications"), "id", pathId) == null)
                    send(exchange, 404, message("No such notification"));
                else send(exchange, 200, message("Notification deleted"));
                break;
            case "GET api/provider/customer-requests":
                send(exchange, 200, list("customer_requests"));
                break;
            case "POST api/provider/offer":
                offer(exchange, json(body));
                break;
            default:
                send(exchange, 404, message("No route " + route));
        }
    }

    private void createVehicle(HttpExchange exchange, JsonObject vehicle) throws IOException {
        String number = vehicle.get("vehicle_number").getAsString().trim();
        for (JsonElement each : list("vehicles")) {
            if (each.getAsJsonObject().get("vehicle_number").getAsString().equalsIgnoreCase(number)) {
                invalid(exchange, "vehicle_number", "The vehicle number has already been taken.");
                return;
            }
        }
        vehicle.addProperty("id", String.valueOf(nextId++));
        list("vehicles").add(vehicle);
        JsonObject created = new JsonObject();
        created.addProperty("id", vehicle.get("id").getAsString());
        JsonObject answer = message("Vehicle added");
        answer.add("vehicle", created);
        send(exchange, 200, answer);
    }

    /** Each document type, with the url and expiry of what was uploaded for this vehicle. */
    private void documents(HttpExchange exchange, String vid) throws IOException {
        if (find(list("vehicles"), "id", vid) == null) {
            send(exchange, 404, message("No such vehicle"));
            return;
        }
        JsonArray answer = new JsonArray();
        for (JsonElement type : list("document_types")) {
            JsonObject document = type.getAsJsonObject().deepCopy();
            for (JsonElement each : list("uploads")) {
                JsonObject upload = each.getAsJsonObject();
                if (upload.get("vid").getAsString().equals(vid)
                        && upload.get("document_id").getAsString().equals(document.get("id").getAsString())) {
                    document.addProperty("url", url() + "storage/" + upload.get("path").getAsString());
                    String expiry = upload.get("expiry_date").getAsString();
                    document.addProperty("expiry_date", expiry);
                    long days = TimeUnit.MILLISECONDS.toDays(parseDay(expiry).getTime() - parseDay(today()).getTime());
                    document.addProperty("expiry_days_left", days + " days left");
                }
            }
            answer.add(document);
        }
        send(exchange, 200, answer);
    }

    /** Multipart vid, document_id and document: stores the file and gives it a year's expiry. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String vid = new String(parts.getOrDefault("vid", new byte[0]), StandardCharsets.UTF_8);
        String documentId = new String(parts.getOrDefault("document_id", new byte[0]), StandardCharsets.UTF_8);
        if (find(list("vehicles"), "id", vid) == null || find(list("document_types"), "id", documentId) == null
                || !parts.containsKey("document")) {
            send(exchange, 422, message("vid, document_id and document are required"));
            return;
        }
        String path = "documents/" + vid + "-" + documentId + "-" + (nextId++);
        storage.put(path, parts.get("document"));
        removeWhere(list("uploads"), "vid", vid, "document_id", documentId);
        JsonObject upload = new JsonObject();
        upload.addProperty("vid", vid);
        upload.addProperty("document_id", documentId);
        upload.addProperty("path", path);
        upload.addProperty("expiry_date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                .format(new Date(parseDay(today()).getTime() + TimeUnit.DAYS.toMillis(365))));
        list("uploads").add(upload);
        send(exchange, 200, message("Document uploaded"));
    }

    private void paymob(HttpExchange exchange, JsonObject request) throws IOException {
        double amount;
        try {
            amount = Double.parseDouble(request.get("amount").getAsString());
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0) {
            invalid(exchange, "amount", "The amount must be greater than 0.");
            return;
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_key", UUID.randomUUID().toString());
        payment.addProperty("iframe_id", data.getAsJsonObject("profile").get("paymob_iframe_id").getAsString());
        payment.addProperty("endpoint", url() + "api/provider/paymob/pay");
        payment.addProperty("amount", amount);
        list("payments").add(payment);
        send(exchange, 200, payment);
    }

    /** request_id with offer_price, or with skip_request: takes the request off the list. */
    private void offer(HttpExchange exchange, JsonObject offer) throws IOException {
        String requestId = offer.get("request_id").getAsString();
        JsonObject found = null;
        for (Iterator<JsonElement> it = list("customer_requests").iterator(); it.hasNext(); ) {
            JsonObject request = it.next().getAsJsonObject();
            if (request.getAsJsonObject("request").get("id").getAsString().equals(requestId)) {
                found = request;
                it.remove();
            }
        }
        if (found == null) {
            send(exchange, 404, message("No such request"));
            return;
        }
        list("offers").add(offer);
        send(exchange, 200, message(offer.has("skip_request") ? "Request skipped" : "Offer sent"));
    }

    private JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement each : list) {
            JsonElement field = each.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) return each.getAsJsonObject();
        }
        return null;
    }

    /** Removes every item whose fields match the key and value pairs; gives the last one removed. */
    private static JsonObject removeWhere(JsonArray list, String... keysAndValues) {
        JsonObject removed = null;
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject item = it.next().getAsJsonObject();
            boolean matches = true;
            for (int i = 0; i < keysAndValues.length; i += 2) {
                JsonElement field = item.get(keysAndValues[i]);
                matches &= field != null && field.getAsString().equals(keysAndValues[i + 1]);
            }
            if (matches) {
                removed = item;
                it.remove();
            }
        }
        return removed;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    private static Date parseDay(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(day);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A 422 that names the refused field with its message, as {"field":["message"]}. */
    private static void invalid(HttpExchange exchange, String field, String text) throws IOException {
        JsonArray messages = new JsonArray();
        messages.add(text);
        JsonObject errors = new JsonObject();
        errors.add(field, messages);
        send(exchange, 422, errors);
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }

    private static JsonObject json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        return pairs(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        return pairs(query == null ? "" : query);
    }

    private static Map<String, String> pairs(String encoded) throws IOException {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            String[] keyValue = pair.split("=", 2);
            pairs.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return pairs;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) return parts;
        // ISO-8859-1 keeps every byte as one char, so the file's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) continue;
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
