// Stand-in for the maker's quote server: a small working server on loopback for runs and tests.
package in.solralio.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import in.solralio.diagnose.api.APIConstants;

/**
 * Serves the app's API at the url in the app's manifest (meta-data in.solralio.diagnose.API_URL),
 * which must be a loopback address. Quotes are kept in memory; prices come from
 * stubs/server/catalogue.csv (brand,model,base price). Paths are relative to the working
 * directory, the project root.
 * <ul>
 * <li>GET /device/image?brand=&amp;model=&amp;deviceId= : {"url"} of the model's picture, no url
 * when brand and model are not in the catalogue</li>
 * <li>GET /device/image.png?model= : that picture, a placeholder</li>
 * <li>POST /quote, the summary JSON : {"s":1,"q":price,"i":uid}, 404 for a model not in the
 * catalogue</li>
 * <li>GET /quote/latest/{deviceId} : {"s":service number or "na","q":uid,"v":price,"c":currency},
 * 404 when the device has no quote</li>
 * <li>POST /sell, JSON with refCode (a quote uid) and the seller's details : {"su":1,"sn","uuid"},
 * or {"su":0,"err"} for an unknown refCode</li>
 * <li>GET /quote/{uid}/report : {"url"} of the report page, no url for an unknown uid</li>
 * <li>GET {@link APIConstants#REPORT_DOWNLOAD_URL}?id=uid : the report page in HTML</li>
 * </ul>
 */
public class StubServer {

    static final String MANIFEST = "src/main/AndroidManifest.xml";
    static final String CATALOGUE = "stubs/server/catalogue.csv";
    static final String API_URL_NAME = "in.solralio.diagnose.API_URL";
    static final String CURRENCY = "INR";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    /** The server's own url, without the trailing slash */
    private final String baseUrl;
    /** Catalogue rows (brand, model, base price) by lower-case model */
    private final Map<String, String[]> catalogue = new HashMap<>();
    private final Map<String, Quote> quotes = new HashMap<>();
    private final Map<String, String> latestQuoteByDevice = new HashMap<>();
    private final AtomicInteger serviceNumbers = new AtomicInteger(1000);
    private byte[] placeholderPng;

    private static class Quote {
        String uid, deviceId, brand, model, condition, age, serviceNumber = "na";
        int price;
        List<String> failedTests = new ArrayList<>();
    }

    private StubServer(String url) throws IOException {
        URI uri = URI.create(url);
        InetAddress address = InetAddress.getByName(uri.getHost());
        if (!address.isLoopbackAddress()) {
            throw new IllegalStateException(url + " is not on the loopback");
        }
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        for (String line : Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
            String[] row = line.split(",");
            if (!line.startsWith("#") && row.length == 3) {
                catalogue.put(row[1].trim().toLowerCase(Locale.ROOT),
                        new String[]{row[0].trim(), row[1].trim(), row[2].trim()});
            }
        }
        server = HttpServer.create(new InetSocketAddress(address, uri.getPort() < 0 ? 80 : uri.getPort()), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server with empty state at the url the app's manifest names.
     */
    public static StubServer start() throws Exception {
        StubServer stubServer = new StubServer(readApiUrl());
        stubServer.server.start();
        return stubServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    static String readApiUrl() throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(MANIFEST)).getElementsByTagName("meta-data");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if (API_URL_NAME.equals(element.getAttribute("android:name"))) {
                return element.getAttribute("android:value");
            }
        }
        throw new IllegalStateException(MANIFEST + " has no meta-data " + API_URL_NAME);
    }

    public static void main(String[] args) throws Exception {
        StubServer stubServer = start();
        System.out.println("Stub server listening at " + stubServer.baseUrl + " (Ctrl-C stops it)");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if ("GET".equals(method) && path.equals("/device/image")) {
                imageUrl(exchange, query.get("brand"), query.get("model"));
            } else if ("GET".equals(method) && path.equals("/device/image.png")) {
                image(exchange, query.get("model"));
            } else if ("POST".equals(method) && path.equals("/quote")) {
                quote(exchange, readJson(exchange));
            } else if ("GET".equals(method) && path.startsWith("/quote/latest/")) {
                latestQuote(exchange, path.substring("/quote/latest/".length()));
            } else if ("GET".equals(method) && path.matches("/quote/[^/]+/report")) {
                reportUrl(exchange, path.split("/")[2]);
            } else if ("POST".equals(method) && path.equals("/sell")) {
                sell(exchange, readJson(exchange));
            } else if ("GET".equals(method) && path.equals(APIConstants.REPORT_DOWNLOAD_URL)) {
                report(exchange, query.get("id"));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void imageUrl(HttpExchange exchange, String brand, String model) throws IOException {
        String[] row = model == null ? null : catalogue.get(model.toLowerCase(Locale.ROOT));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (row != null && row[0].equalsIgnoreCase(brand)) {
            answer.put("url", baseUrl + "/device/image.png?model=" + URLEncoder.encode(row[1], "UTF-8"));
        }
        sendJson(exchange, answer);
    }

    private void image(HttpExchange exchange, String model) throws IOException {
        if (model == null || !catalogue.containsKey(model.toLowerCase(Locale.ROOT))) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if (placeholderPng == null) {
            // A dark phone shape on a light ground
            BufferedImage image = new BufferedImage(120, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(0xEEEEEE));
            graphics.fillRect(0, 0, 120, 200);
            graphics.setColor(new Color(0x37474F));
            graphics.fillRoundRect(25, 15, 70, 170, 16, 16);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            placeholderPng = png.toByteArray();
        }
        send(exchange, 200, "image/png", placeholderPng);
    }

    /**
     * The price is the model's base price lowered for the condition, the age and 5% for each
     * failed (0) entry of the diagnosis, to at least a tenth of the base.
     */
    private void quote(HttpExchange exchange, JsonObject summary) throws IOException {
        JsonObject overview = summary.getAsJsonObject("overview");
        String[] row = catalogue.get(text(overview, "model").toLowerCase(Locale.ROOT));
        if (row == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Quote quote = new Quote();
        quote.uid = UUID.randomUUID().toString();
        quote.deviceId = text(summary, "deviceId");
        quote.brand = row[0];
        quote.model = row[1];
        quote.condition = text(overview, "condition");
        quote.age = text(overview, "age");
        JsonObject diagnosis = summary.has("diagnosis") ? summary.getAsJsonObject("diagnosis") : new JsonObject();
        for (Map.Entry<String, JsonElement> test : diagnosis.entrySet()) {
            if (test.getValue().getAsInt() == 0) {
                quote.failedTests.add(test.getKey());
            }
        }
        double conditionFactor = "Flawless".equals(quote.condition) ? 1.0 : "Good".equals(quote.condition) ? 0.85 : 0.6;
        double ageFactor = "0M-3M".equals(quote.age) ? 1.0 : "3M-6M".equals(quote.age) ? 0.9
                : "6M-11M".equals(quote.age) ? 0.8 : 0.65;
        double testFactor = Math.max(0.1, 1 - 0.05 * quote.failedTests.size());
        quote.price = (int) Math.round(Integer.parseInt(row[2]) * conditionFactor * ageFactor * testFactor);
        quotes.put(quote.uid, quote);
        if (!quote.deviceId.isEmpty()) {
            latestQuoteByDevice.put(quote.deviceId, quote.uid);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("s", 1);
        answer.put("q", quote.price);
        answer.put("i", quote.uid);
        sendJson(exchange, answer);
    }

    private void latestQuote(HttpExchange exchange, String deviceId) throws IOException {
        Quote quote = quotes.get(latestQuoteByDevice.get(deviceId));
        if (quote == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("s", quote.serviceNumber);
        answer.put("q", quote.uid);
        answer.put("v", String.valueOf(quote.price));
        answer.put("c", CURRENCY);
        sendJson(exchange, answer);
    }

    private void sell(HttpExchange exchange, JsonObject query) throws IOException {
        Quote quote = quotes.get(text(query, "refCode"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (quote == null) {
            answer.put("su", 0);
            answer.put("err", "No quote with reference " + text(query, "refCode"));
        } else {
            quote.serviceNumber = "SN" + serviceNumbers.incrementAndGet();
            answer.put("su", 1);
            answer.put("sn", quote.serviceNumber);
            answer.put("uuid", quote.uid);
        }
        sendJson(exchange, answer);
    }

    private void reportUrl(HttpExchange exchange, String uid) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (quotes.containsKey(uid)) {
            answer.put("url", baseUrl + APIConstants.REPORT_DOWNLOAD_URL + "?id=" + URLEncoder.encode(uid, "UTF-8"));
        }
        sendJson(exchange, answer);
    }

    private void report(HttpExchange exchange, String uid) throws IOException {
        Quote quote = uid == null ? null : quotes.get(uid);
        if (quote == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String[][] rows = {{"Quote", quote.uid}, {"Device", quote.brand + " " + quote.model},
                {"Condition", quote.condition}, {"Age", quote.age},
                {"Failed checks", quote.failedTests.isEmpty() ? "none" : String.join(", ", quote.failedTests)},
                {"Price", quote.price + " " + CURRENCY}, {"Service number", quote.serviceNumber}};
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Quote report</title></head><body><h1>Quote report</h1><table>");
        for (String[] row : rows) {
            html.append("<tr><th>").append(row[0]).append("</th><td>").append(escape(row[1])).append("</td></tr>");
        }
        html.append("</table></body></html>");
        send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject readJson(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            if (json == null) {
                throw new IllegalArgumentException("Empty body");
            }
            return json;
        }
    }

    /** The text of a member, or "" when it is missing or null */
    private static String text(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
