package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the tracker's three servers, which cannot be had here: the configuration server
 * (GET /config/config.json), the identity server CIS (POST /cis/api/v2/identify/{guest|user}) and
 * the data collector (POST /collector). It listens on this machine only; the tracker's
 * configuration_url option points at configurationUrl().
 */
public class PulseServers implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> environmentIdsByJwe = new ConcurrentHashMap<>();
    private final List<JsonObject> collectedEvents = new CopyOnWriteArrayList<>();
    private final List<String> collectorEncodings = new CopyOnWriteArrayList<>();
    private final List<JsonObject> identifyRequests = new CopyOnWriteArrayList<>();
    private final AtomicInteger refusedBatches = new AtomicInteger();
    private final AtomicInteger configurationRequests = new AtomicInteger();
    private final List<String> answeredEnvironmentIds = new CopyOnWriteArrayList<>();
    private volatile String configurationBody;
    private volatile boolean collectorFails;
    private volatile boolean doTracking = true;

    public PulseServers() throws IOException {
        // Listens on the loopback address at a port the system picks, so the tracker reaches it
        // only through baseUrl(), by plain HTTP, rather than at the real servers' hosts.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/config.json", this::configuration);
        server.createContext("/cis/api/v2/identify/", this::identify);
        server.createContext("/collector", this::collect);
        server.start();
        configurationBody = defaultConfiguration();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String configurationUrl() {
        return baseUrl() + "config/";
    }

    /** Each company belonging's "default" configuration names this server's CIS and collector. */
    private String defaultConfiguration() {
        JsonObject root = new JsonObject();
        root.add("media", configuration("default", baseUrl() + "cis/", 3600));
        root.add("classifieds", configuration("default", baseUrl() + "cis/", 3600));
        return root.toString();
    }

    /** One named configuration with this server's collector. */
    public JsonObject configuration(String name, String cisUrl, int refreshIntervalSeconds) {
        JsonObject configuration = new JsonObject();
        configuration.addProperty("cis", cisUrl);
        configuration.addProperty("dataCollector", baseUrl() + "collector");
        configuration.addProperty("minVersion", 1);
        configuration.addProperty("refreshInterval", refreshIntervalSeconds);
        JsonObject named = new JsonObject();
        named.add(name, configuration);
        return named;
    }

    public void setConfigurationBody(String body) {
        configurationBody = body;
    }

    public void setCollectorFails(boolean fails) {
        collectorFails = fails;
    }

    /** The doTracking answer CIS gives from now on. */
    public void setDoTracking(boolean doTracking) {
        this.doTracking = doTracking;
    }

    public List<JsonObject> collectedEvents() {
        return collectedEvents;
    }

    /** The Content-Encoding of each batch the collector took, "" when none. */
    public List<String> collectorEncodings() {
        return collectorEncodings;
    }

    public int configurationRequests() {
        return configurationRequests.get();
    }

    public int refusedBatches() {
        return refusedBatches.get();
    }

    /** The environment id of each identify answer, in order. */
    public List<String> answeredEnvironmentIds() {
        return answeredEnvironmentIds;
    }

    public List<JsonObject> identifyRequests() {
        return identifyRequests;
    }

    private void configuration(HttpExchange exchange) throws IOException {
        configurationRequests.incrementAndGet();
        respond(exchange, 200, configurationBody);
    }

    /**
     * A request without a known JWE gets a new environment id and JWE; a known JWE keeps its
     * environment id. The user id is the request's; ppIds are made for the asked vendors.
     */
    private void identify(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
        identifyRequests.add(request);
        String jwe = string(request, "jwe");
        String environmentId = jwe != null ? environmentIdsByJwe.get(jwe) : null;
        if (environmentId == null) {
            environmentId = UUID.randomUUID().toString();
            jwe = "jwe." + UUID.randomUUID();
            environmentIdsByJwe.put(jwe, environmentId);
        }
        answeredEnvironmentIds.add(environmentId);
        JsonObject data = new JsonObject();
        data.addProperty("environmentId", environmentId);
        data.addProperty("jwe", jwe);
        data.addProperty("userId", string(request, "userId"));
        data.addProperty("doTracking", doTracking);
        if (request.has("vendors") && request.get("vendors").isJsonArray()) {
            data.addProperty("adId", "ad-" + environmentId);
            JsonObject ppId = new JsonObject();
            for (JsonElement vendor : request.getAsJsonArray("vendors")) {
                JsonObject ids = new JsonObject();
                ids.addProperty("ppId1", vendor.getAsString() + "-1-" + environmentId);
                ids.addProperty("ppId2", vendor.getAsString() + "-2-" + environmentId);
                ppId.add(vendor.getAsString(), ids);
            }
            data.add("ppId", ppId);
        }
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        envelope.addProperty("status", "success");
        envelope.addProperty("code", 200);
        respond(exchange, 200, envelope.toString());
    }

    /** Takes a JSON array of events, gzipped or plain; refuses all while told to fail. */
    private void collect(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        InputStream body = exchange.getRequestBody();
        String text = read("gzip".equals(encoding) ? new GZIPInputStream(body) : body);
        if (collectorFails) {
            refusedBatches.incrementAndGet();
            respond(exchange, 503, "{}");
            return;
        }
        JsonArray events = JsonParser.parseString(text).getAsJsonArray();
        for (JsonElement event : events) {
            collectedEvents.add(event.getAsJsonObject());
        }
        collectorEncodings.add(encoding == null ? "" : encoding);
        respond(exchange, 200, "{}");
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String read(InputStream stream) throws IOException {
        return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
