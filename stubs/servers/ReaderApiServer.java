package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the reader's API server, which cannot be had here. It answers the JSON-RPC methods
 * titles, titleGroups, templateInfo and issue at /rpc from the data it is given, and serves the
 * files it is given by path. It answers a method with an error only when told to. It listens on
 * this machine only; RepositoryFactory.apiUrl points the app at url().
 */
public class ReaderApiServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, JsonElement> results = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> errors = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();

    public ReaderApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rpc", this::rpc);
        server.createContext("/", this::file);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The result of a method, as JSON; templateInfo answers the entries of the asked names, and issue
     * the entry with the asked titleId and id (null when there is none).
     */
    public void setResult(String method, String json) {
        results.put(method, JsonParser.parseString(json));
    }

    /** From now on the method answers this error. */
    public void setError(String method, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        errors.put(method, error);
    }

    public void setFile(String path, byte[] content) {
        files.put(path, content);
    }

    public int calls(String method) {
        return calls.getOrDefault(method, 0);
    }

    private void rpc(HttpExchange exchange) throws IOException {
        JsonObject call = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String method = call.get("method").getAsString();
        calls.merge(method, 1, Integer::sum);
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        answer.add("id", call.get("id"));
        if (errors.containsKey(method)) {
            answer.add("error", errors.get(method));
        } else if ("templateInfo".equals(method)) {
            answer.add("result", templatesNamed(call.getAsJsonObject("params").getAsJsonArray("names")));
        } else if ("issue".equals(method)) {
            answer.add("result", issueNamed(call.getAsJsonObject("params")));
        } else {
            answer.add("result", results.getOrDefault(method, new JsonArray()));
        }
        respond(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray templatesNamed(JsonArray names) {
        Set<String> wanted = new HashSet<>();
        names.forEach(name -> wanted.add(name.getAsString()));
        JsonArray answer = new JsonArray();
        results.getOrDefault("templateInfo", new JsonArray()).getAsJsonArray().forEach(template -> {
            if (wanted.contains(template.getAsJsonObject().get("name").getAsString())) {
                answer.add(template);
            }
        });
        return answer;
    }

    private JsonElement issueNamed(JsonObject params) {
        for (JsonElement issue : results.getOrDefault("issue", new JsonArray()).getAsJsonArray()) {
            JsonObject fields = issue.getAsJsonObject();
            if (fields.get("titleId").equals(params.get("titleId")) && fields.get("id").equals(params.get("issueId"))) {
                return issue;
            }
        }
        return JsonNull.INSTANCE;
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] content = files.get(exchange.getRequestURI().getPath().substring(1));
        if (content == null) {
            respond(exchange, 404, new byte[0]);
        } else {
            respond(exchange, 200, content);
        }
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
